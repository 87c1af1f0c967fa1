/*
 * Binds the getServiceAnnouncements SOAP reply into a list of announcements, each with an id, an
 * optional priority and type, and an optional label carrying text and an audio value.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class ServiceAnnouncementsResponse {

    /**
     * The announcements wrapper element is not marked optional, so a reply lacking it fails to
     * bind.
     */
    @ElementList(entry = "announcement", name = "announcements")
    @Path("Body/getServiceAnnouncementsResponse")
    public List<Announcement> announcements = new ArrayList<>();

    @Root(strict = false)
    public static class Announcement {
        @Attribute(name = "id")
        public String id;

        /**
         * An absent priority attribute leaves the Java default of 0.
         */
        @Attribute(name = "priority", required = false)
        public int priority;

        @Attribute(name = "type", required = false)
        public String type;

        @Element(name = "label", required = false)
        public Label label;

    }

    @Root(strict = false)
    public static class Label {
        @Element(name = "audio", required = false)
        public String audio;

        /**
         * Text is required once a label element exists, while audio may be missing.
         */
        @Element(name = "text")
        public String text;
    }
}
