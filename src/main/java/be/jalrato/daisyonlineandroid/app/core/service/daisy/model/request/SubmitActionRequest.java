/*
 * Answers a question by sending the chosen action's id as the single response to the given
 * question id, reusing the getQuestions request.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import be.jalrato.daisyonlineandroid.app.core.model.content.Action;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class SubmitActionRequest extends GetQuestionsRequest {
    public SubmitActionRequest(String questionId, Action action) {
        super(Collections.singletonList(new UserResponse(questionId, action.getId())));
    }
}
