/*
 * Maps getQuestionsResponse, whose questions element may hold a multiple-choice question, a bare
 * label, or both. Both are optional, so a caller must null-check each. A question holds a label
 * and its choices, and each choice pairs an id with a label.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class GetQuestionsResponse {
    @Root(strict = false)
    public static class QuestionLabel {
        /**
         * Optional here, so labels without a lang attribute still parse and leave lang null.
         */
        @Attribute(name = "lang", required = false)
        public String lang;
        @Element(name = "text")
        public String text;
    }

    @Root(strict = false)
    public static class Choice {
        @Attribute(name = "id")
        public String id;
        @Element(name = "label")
        public QuestionLabel label;
    }

    @Root(strict = false)
    public static class MultipleChoiceQuestion {
        @Attribute(name = "id", required = false)
        public String id;
        @Element(name = "label")
        public QuestionLabel label;
        /**
         * Read from a choices wrapper element named after the field. The list is required, so a
         * question without it fails to parse.
         */
        @ElementList(entry = "choice")
        public List<Choice> choices = new ArrayList<>();
    }

    @Element(name = "multipleChoiceQuestion", required = false)
    @Path(value = "Body/getQuestionsResponse/questions")
    public MultipleChoiceQuestion multipleChoiceQuestion;
    /**
     * A label placed directly under questions, outside any question. It is null when the reply
     * carries only a question.
     */
    @Element(name = "label", required = false)
    @Path(value = "Body/getQuestionsResponse/questions")
    public QuestionLabel label;
}
