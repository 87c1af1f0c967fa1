/*
 * Passes GetQuestionsRequest a single UserResponse pairing "removeFromBookshelf" with the content
 * id, under a soap:Envelope root.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class DynamicReturnContentRequest extends GetQuestionsRequest {

    public DynamicReturnContentRequest(String contentId) {
        super(Collections.singletonList(new UserResponse("removeFromBookshelf", contentId)));
    }
}
