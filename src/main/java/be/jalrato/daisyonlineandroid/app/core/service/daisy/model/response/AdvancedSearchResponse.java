/*
 * Maps a getQuestionsResponse that describes an advanced search form. The form can mix free-input
 * questions with multiple-choice ones. Both top-level lists read from the same
 * Body/getQuestionsResponse/questions element: as inline lists, each picks out only its own entry
 * name among the children. Both lists are optional and initialised, so a form without one kind of
 * question leaves that list empty rather than null. Every class is non-strict, so elements and
 * attributes not mapped here are ignored.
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
public class AdvancedSearchResponse {
    @Root(strict = false)
    public static class QuestionLabel {
        /**
         * Unlike the label classes of the other question responses, lang is required here, so a
         * label without it makes deserialization fail.
         */
        @Attribute(name = "lang")
        public String lang;
        @Element(name = "text")
        public String text;
    }

    @Root(strict = false)
    public static class InputTypes {
        /**
         * Inline, so the input elements sit directly under inputTypes, and each one contributes
         * its type attribute.
         */
        @ElementList(entry = "input", inline = true)
        public List<Input> input = new ArrayList<>();
    }

    @Root(strict = false)
    public static class Input {
        @Attribute(name = "type")
        public String type;
    }

    @Root(strict = false)
    public static class InputQuestion {
        @Attribute(name = "id")
        public String id;
        @Element(name = "label")
        public QuestionLabel label;
        @Element(name = "inputTypes")
        public InputTypes inputTypes;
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
        @Attribute(name = "id")
        public String id;
        @Element(name = "label")
        public QuestionLabel label;
        /**
         * When the attribute is absent, the field keeps its default of false, meaning a single
         * selection.
         */
        @Attribute(name = "allowMultipleSelections", required = false)
        public boolean allowMultipleSelections;
        /**
         * Not inline: the choice entries are read from a wrapper element named after the field,
         * choices.
         */
        @ElementList(entry = "choice")
        public List<Choice> choices = new ArrayList<>();
    }

    @ElementList(entry = "inputQuestion", inline = true, required = false)
    @Path(value = "Body/getQuestionsResponse/questions")
    public List<InputQuestion> inputQuestions = new ArrayList<>();
    @ElementList(entry = "multipleChoiceQuestion", inline = true, required = false)
    @Path(value = "Body/getQuestionsResponse/questions")
    public List<MultipleChoiceQuestion> multipleChoiceQuestions = new ArrayList<>();
}
