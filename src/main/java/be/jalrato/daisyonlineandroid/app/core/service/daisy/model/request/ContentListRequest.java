/*
 * Builds a SOAP envelope for getContentList in the DAISY Online namespace, carrying a list id plus
 * first and last item indexes. The constructors chain: a ContentType becomes its lowercase enum
 * name, and an id alone is sent with firstItem 0 and lastItem -1.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "soapenv:Envelope")
@NamespaceList({
        @Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
        @Namespace(prefix = "dais", reference = "http://www.daisy.org/ns/daisy-online/")
})
public class ContentListRequest {

    @Element(name = "dais:getContentList")
    @Path("soapenv:Body")
    private Params params;

    public ContentListRequest(String contentId, int firstItem, int lastItem) {
        this.params = new Params(contentId, firstItem, lastItem);
    }

    public ContentListRequest(String contentId) {
        this(contentId, 0, -1);
    }

    public ContentListRequest(ContentType contentType) {
        // name() returns the declared constant name, so a constant named NEW would be sent as id
        // "new".
        this(contentType.name().toLowerCase());
    }

    // Groups the three fields inside dais:getContentList, which the outer @Path places under
    // soapenv:Body.
    private static class Params {

        @Element(name = "dais:id")
        private String id;

        @Element(name = "dais:firstItem")
        private int firstItem;

        @Element(name = "dais:lastItem")
        private int lastItem;

        public Params(String contentId, int firstItem, int lastItem) {
            this.id = contentId;
            this.firstItem = firstItem;
            this.lastItem = lastItem;
        }
    }
}
