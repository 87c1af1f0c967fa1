/*
 * Holds the optional contentListRef and label found under Body/getQuestionsResponse/questions, so
 * either field stays null when its element is missing.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;

public class SearchContentResponse {

    @Element(name = "contentListRef", required = false)
    @Path("Body/getQuestionsResponse/questions")
    public String contentListRef;

    @Element(name = "label", required = false)
    @Path("Body/getQuestionsResponse/questions")
    public Label label;

    public static class Label {
        @Attribute(name = "lang", required = false)
        public String lang;

        /**
         * Required whenever a label element is present, while the lang attribute above may be
         * absent.
         */
        @Element(name = "text")
        public String text;
    }
}
