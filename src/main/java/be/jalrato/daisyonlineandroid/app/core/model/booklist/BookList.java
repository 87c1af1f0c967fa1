/*
 * Holds the id and display text of one choice from a get-questions response, read once in the
 * constructor and never changed.
 */
package be.jalrato.daisyonlineandroid.app.core.model.booklist;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;

public class BookList {

    private final String id;
    private final String label;

    public BookList(GetQuestionsResponse.Choice choice) {
        id = choice.id;
        label = choice.label.text;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
