/*
 * Requests search suggestions by sending the typed query as the answer to the fixed question id
 * "autocomplete" in a getQuestions request.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.Collections;

import org.simpleframework.xml.Root;

@Root(strict = false, name = "soap:Envelope")
public class SearchPredictionRequest extends GetQuestionsRequest {
    public SearchPredictionRequest(String query) {
        super(Collections.singletonList(new UserResponse("autocomplete", query)));
    }
}
