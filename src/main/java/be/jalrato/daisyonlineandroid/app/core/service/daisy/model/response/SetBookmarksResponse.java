/*
 * Binds the setBookmarks SOAP reply, reading its required boolean result under
 * Body/setBookmarksResponse into success.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class SetBookmarksResponse {

    @Element(name = "setBookmarksResult")
    @Path("Body/setBookmarksResponse")
    public boolean success;
}
