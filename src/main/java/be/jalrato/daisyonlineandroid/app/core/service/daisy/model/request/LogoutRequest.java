/*
 * Builds a SOAP envelope whose body holds an empty logOff element. The Empty instance is created
 * when the field is initialized, so the default constructor alone yields a complete request.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Empty;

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
public class LogoutRequest {

    @Element(name = "dais:logOff")
    @Path("soapenv:Body")
    private Empty empty = new Empty();
}
