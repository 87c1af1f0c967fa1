/*
 * Binds the SOAP reply to setReadingSystemAttributes, reading its required boolean result under
 * Body/setReadingSystemAttributesResponse into ok, while skipping unknown elements because strict
 * is off.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class ReadingSystemAttributesResponse {

    @Element(name = "setReadingSystemAttributesResult")
    @Path("Body/setReadingSystemAttributesResponse")
    public boolean ok;
}
