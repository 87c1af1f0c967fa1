/*
 * Maps getBookmarksResponse to the one bookmarkSet it carries. The element is required, so a reply
 * without it fails to deserialize.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.BookmarkSet;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class GetBookmarksResponse {
    @Element(name = "bookmarkSet")
    @Path(value = "Body/getBookmarksResponse")
    public BookmarkSet bookmarkSet;
}
