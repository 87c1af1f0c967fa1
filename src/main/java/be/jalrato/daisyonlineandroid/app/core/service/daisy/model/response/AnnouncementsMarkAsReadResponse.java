/*
 * Maps the SOAP reply to markAnnouncementsAsRead onto the boolean result element. strict = false
 * lets other elements pass without a mapping.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Reply to markAnnouncementsAsRead.
 */
@Root(name = "Envelope", strict = false)
public class AnnouncementsMarkAsReadResponse {
    @Element(name = "markAnnouncementsAsReadResult")
    @Path("Body/markAnnouncementsAsReadResponse")
    private boolean marked;
}
