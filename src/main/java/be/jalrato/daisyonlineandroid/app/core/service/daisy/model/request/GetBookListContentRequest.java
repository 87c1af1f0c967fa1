/*
 * Passes GetQuestionsRequest one UserResponse. The two string literals being compared differ, so
 * the test is false and the response is always "bookLists" with the id.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class GetBookListContentRequest extends GetQuestionsRequest {

    public GetBookListContentRequest(String id) {
        super(Collections.singletonList("anderslezen".equals("legimus") ? new UserResponse(id, "") : new UserResponse("bookLists", id)));
    }
}
