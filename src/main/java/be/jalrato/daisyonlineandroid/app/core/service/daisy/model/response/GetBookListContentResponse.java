/*
 * Extends the getQuestions response mapping with an optional contentListRef text read beside the
 * questions. It stays null when the reply has none.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class GetBookListContentResponse extends GetQuestionsResponse {
    public GetBookListContentResponse() {
    }

    @Element(name = "contentListRef", required = false)
    @Path(value = "Body/getQuestionsResponse/questions")
    public String contentListRef;
}
