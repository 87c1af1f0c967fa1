package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * SOAP envelope for getQuestions; subclasses only choose the user responses.
 */
@Root(strict = false, name = "soap:Envelope")
@NamespaceList({
        @Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
        @Namespace(prefix = "dais", reference = "http://www.daisy.org/ns/daisy-online/")
})
public class GetQuestionsRequest {

    @ElementList(name = "dais:userResponses", entry = "dais:userResponse")
    @Path("soap:Body/dais:getQuestions")
    private ArrayList<UserResponse> userResponses;

    /**
     * Copied into the ArrayList field: with the list's own type declared, Simple XML writes no
     * class attribute on it.
     */
    public GetQuestionsRequest(List<UserResponse> userResponses) {
        this.userResponses = new ArrayList<>(userResponses);
    }

    public static class UserResponse {

        @Attribute(name = "questionID")
        private String questionID;

        @Attribute(name = "value")
        private String value;

        public UserResponse(String questionID, String value) {
            this.questionID = questionID;
            this.value = value;
        }
    }
}
