/*
 * Requests the subscriptions menu by answering the fixed question id "main" with "subscriptions"
 * in a getQuestions request.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class SubscriptionsRequest extends GetQuestionsRequest {
    public SubscriptionsRequest() {
        super(Collections.singletonList(new UserResponse("main", "subscriptions")));
    }
}
