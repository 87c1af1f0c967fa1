/*
 * Passes GetQuestionsRequest a single UserResponse of "getUserBookData" and the content id, under
 * a soap:Envelope root.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class ContentActionsRequest extends GetQuestionsRequest {

    public ContentActionsRequest(String contentId) {
        super(Collections.singletonList(new UserResponse("getUserBookData", contentId)));
    }
}
