/*
 * Builds a SOAP envelope whose body holds a logOn element in the DAISY Online namespace, with
 * username and password as its dais-prefixed children. The private Params class supplies the logOn
 * level. The outer constructor passes the credentials through as given, and they are serialized as
 * plain element text.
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
public class LoginRequest {

    @Element(name = "dais:logOn")
    @Path("soapenv:Body")
    private Params params;

    public LoginRequest(String username, String password) {
        this.params = new Params(username, password);
    }

    private static class Params {

        @Element(name = "dais:username")
        private String username;

        @Element(name = "dais:password")
        private String password;

        Params(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }
}
