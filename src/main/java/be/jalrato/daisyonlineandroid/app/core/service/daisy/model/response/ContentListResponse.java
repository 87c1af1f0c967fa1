/*
 * Maps getContentListResponse to the contentList element's optional id and its contentItem
 * children. Each item gives an id, a title taken from label/text and an optional lastModifiedDate
 * kept as a raw string.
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
public class ContentListResponse {
    @Root(strict = false)
    public static class Body {
        @Attribute(name = "id", required = false)
        public String id;
        /**
         * A list without items leaves this initialised list empty instead of null.
         */
        @ElementList(entry = "contentItem", inline = true, required = false)
        public List<ContentItem> contentItems = new ArrayList<>();
    }

    @Root(strict = false)
    public static class ContentItem {
        @Attribute(name = "id", required = true)
        public String id;
        @Element(name = "text")
        @Path(value = "label")
        public String title;
        @Attribute(name = "lastModifiedDate", required = false)
        public String date;
    }

    @Element(name = "contentList")
    @Path(value = "Body/getContentListResponse")
    public Body body;
}
