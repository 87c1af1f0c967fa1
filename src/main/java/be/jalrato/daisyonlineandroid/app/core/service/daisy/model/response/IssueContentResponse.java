/*
 * Reads the boolean issueContentResult from issueContentResponse and exposes it through isIssued.
 * The element is required, so a reply without it fails to parse rather than reading as false.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class IssueContentResponse {
    @Element(name = "issueContentResult")
    @Path(value = "Body/issueContentResponse")
    private boolean issued;
    public boolean isIssued() { return issued; }
}
