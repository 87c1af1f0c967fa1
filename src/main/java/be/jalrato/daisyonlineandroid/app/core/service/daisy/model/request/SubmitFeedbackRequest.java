/*
 * Sends the user's free-text feedback as the answer to the fixed question id "userfeedback" in a
 * getQuestions request.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class SubmitFeedbackRequest extends GetQuestionsRequest {
    public SubmitFeedbackRequest(String feedback) {
        super(Collections.singletonList(new UserResponse("userfeedback", feedback)));
    }
}
