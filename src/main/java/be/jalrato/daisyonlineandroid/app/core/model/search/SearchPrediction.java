/*
 * Reduces a suggestion choice from a service response to its id and the text of its label, both
 * read once when constructed.
 */
package be.jalrato.daisyonlineandroid.app.core.model.search;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetSearchSuggestionsResponse;

public class SearchPrediction {

    private final String id;
    private final String label;

    public SearchPrediction(GetSearchSuggestionsResponse.Choice choice) {
        this.id = choice.id;
        this.label = choice.label.text;
    }

    public String getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }
}
