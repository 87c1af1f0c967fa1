/*
 * Builds a SOAP envelope whose body holds getContentMetadata in the DAISY Online namespace with a
 * single contentID child. The @Path on the field creates both wrapper elements, so no nested class
 * is needed.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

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
public class ContentMetadataRequest {

    @Element(name = "dais:contentID")
    @Path("soapenv:Body/dais:getContentMetadata")
    private String contentId;

    public ContentMetadataRequest(String contentId) {
        this.contentId = contentId;
    }
}
