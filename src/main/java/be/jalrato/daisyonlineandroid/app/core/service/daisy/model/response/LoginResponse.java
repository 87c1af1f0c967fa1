/*
 * Binds a SOAP logOn reply envelope, taking the logOnResult boolean under Body/logOnResponse as
 * signedIn and ignoring any other elements.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class LoginResponse {
    @Element(name = "logOnResult")
    @Path("Body/logOnResponse")
    public boolean signedIn;
}
