/*
 * Binds the getServiceAttributes SOAP reply: one required serviceAttributes element becomes Body,
 * which carries capability flags, the service and provider identifiers, an optional configuration
 * and lists of supported selection methods, uplink codecs and optional operations. Enum list
 * entries are matched against the element text by constant name.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Identifier;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class ServiceAttributesResponse {

    @Element(name = "serviceAttributes")
    @Path("Body/getServiceAttributesResponse")
    public Body body;

    @Root(strict = false)
    public static class Body {

        @Element(name = "configuration", required = false)
        public Configuration configuration;

        @Element(name = "service", required = false)
        public Identifier service;

        @Element(name = "serviceProvider", required = false)
        public Identifier serviceProvider;

        /**
         * The three support flags are required, so a reply missing any of them fails to bind.
         */
        @Element(name = "supportsAudioLabels")
        public boolean supportsAudioLabels;

        @Element(name = "supportsSearch")
        public boolean supportsSearch;

        @Element(name = "supportsServerSideBack")
        public boolean supportsServerSideBack;

        /**
         * Each method entry must spell a constant exactly, such as BROWSE, and unknown text fails
         * the whole parse.
         */
        @ElementList(entry = "method", name = "supportedContentSelectionMethods")
        public List<ContentSelectionMethod> supportedContentSelectionMethods = new ArrayList<>();

        /**
         * Only the codec list is optional, while the other two lists are required.
         */
        @ElementList(entry = "codec", name = "supportedUplinkAudioCodecs", required = false)
        public List<String> supportedUplinkAudioCodecs = new ArrayList<>();

        @ElementList(entry = "operation", name = "supportedOptionalOperations")
        public List<OptionalOperation> supportedOptionalOperations = new ArrayList<>();

    }

    @Root(strict = false)
    public static class Configuration {

        /**
         * An absent interval leaves 0.
         */
        @Element(name = "setBookmarksInterval", required = false)
        public int setBookmarksInterval;

    }

    @Root
    public enum ContentSelectionMethod {
        OUT_OF_BAND,
        BROWSE
    }

    @Root
    public enum OptionalOperation {
        SET_BOOKMARKS,
        GET_BOOKMARKS,
        DYNAMIC_MENUS,
        SERVICE_ANNOUNCEMENTS,
        PDTB2_KEY_PROVISION
    }
}
