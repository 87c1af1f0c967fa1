/*
 * Builds the SOAP envelope for getServiceAttributes, an operation without arguments. Its body is
 * just an Empty value mapped to the dais:getServiceAttributes element under soapenv:Body, so the
 * element name alone selects the call.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Empty;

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
public class ServiceAttributesRequest {
    @Element(name = "dais:getServiceAttributes")
    @Path("soapenv:Body")
    private static Empty empty = new Empty();
}
