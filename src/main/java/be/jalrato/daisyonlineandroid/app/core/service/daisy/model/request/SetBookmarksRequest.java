/*
 * Builds the SOAP envelope for setBookmarks. Because both fields share the path
 * soapenv:Body/dais:setBookmarks, the content ID and the bookmark set end up as sibling children
 * of one setBookmarks element.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.BookmarkSet;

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
public class SetBookmarksRequest {
    public SetBookmarksRequest(String contentId, BookmarkSet bookmarkSet) {
        this.contentId = contentId;
        this.bookmarkSet = bookmarkSet;
    }

    @Element(name = "dais:contentID")
    @Path("soapenv:Body/dais:setBookmarks")
    private String contentId;
    // The bookmarkSet element is unprefixed and carries the DAISY bookmark namespace as its own
    // default namespace, not the dais one. Whatever BookmarkSet serializes inherits that
    // namespace.
    @Element(name = "bookmarkSet")
    @Namespace(reference = "http://www.daisy.org/z3986/2005/bookmark/")
    @Path("soapenv:Body/dais:setBookmarks")
    private BookmarkSet bookmarkSet;
}
