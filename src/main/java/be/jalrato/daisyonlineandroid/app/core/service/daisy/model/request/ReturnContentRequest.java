/*
 * Builds the SOAP envelope for the DAISY Online returnContent call. The one content ID given to
 * the constructor is written at soapenv:Body/dais:returnContent/dais:contentID.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "soapenv:Envelope", strict = false)
@NamespaceList({
        @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soapenv"),
        @Namespace(reference = "http://www.daisy.org/ns/daisy-online/", prefix = "dais")
})
public class ReturnContentRequest {
    public ReturnContentRequest(String contentId) {
        this.contentId = contentId;
    }

    @Element(name = "dais:contentID")
    @Path("soapenv:Body/dais:returnContent")
    private String contentId;
}
