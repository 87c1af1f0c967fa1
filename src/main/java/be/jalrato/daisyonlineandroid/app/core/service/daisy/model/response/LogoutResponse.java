/*
 * Binds a SOAP logOff reply envelope, taking the logOffResult boolean under Body/logOffResponse as
 * signedOut and ignoring other elements.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class LogoutResponse {
    @Element(name = "logOffResult")
    @Path("Body/logOffResponse")
    public boolean signedOut;
}
