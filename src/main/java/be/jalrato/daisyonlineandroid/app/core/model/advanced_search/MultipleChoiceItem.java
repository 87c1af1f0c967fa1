/*
 * Models one multiple-choice question from an advanced search response as a list-adapter row that
 * holds its own Choice objects. The public constructor builds each Choice from the response and
 * tags it with the question id. copy builds a new item whose choices are new Choice objects
 * carrying the old selection flags, so selecting on the copy does not change the original's Choice
 * objects.
 */
package be.jalrato.daisyonlineandroid.app.core.model.advanced_search;

import be.jalrato.daisyonlineandroid.app.core.enums.AdvancedSearchViewType;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.AdvancedSearchResponse;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultiAdapterModel;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceItem extends MultiAdapterModel {

    private final String id;
    private final String label;
    /**
     * Filled only by the constructors; getChoices returns this live list, not a copy.
     */
    private final List<Choice> choices = new ArrayList<>();
    private final boolean allowMultipleSelection;

    public MultipleChoiceItem(AdvancedSearchResponse.MultipleChoiceQuestion model) {
        id = model.id;
        label = model.label.text;
        allowMultipleSelection = model.allowMultipleSelections;
        for (AdvancedSearchResponse.Choice choice : model.choices) {
            // Each Choice gets the question id as its first argument, linking the answer back to
            // its question.
            choices.add(new Choice(id, choice.id, choice.label.text));
        }
    }

    private MultipleChoiceItem(String id, String label, boolean allowMultipleSelection, List<Choice> choices) {
        this.id = id;
        this.label = label;
        this.allowMultipleSelection = allowMultipleSelection;
        for (Choice choice : choices) {
            Choice newChoice = new Choice(this.id, choice.getId(), choice.getLabel());
            newChoice.setSelected(choice.isSelected());
            this.choices.add(newChoice);
        }
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public boolean isAllowMultipleSelection() {
        return allowMultipleSelection;
    }

    @Override
    public int getViewType() {
        return AdvancedSearchViewType.MULTIPLE_CHOICE_ITEM.getValue();
    }

    public static MultipleChoiceItem copy(MultipleChoiceItem old) {
        return new MultipleChoiceItem(old.id, old.label, old.allowMultipleSelection, old.getChoices());
    }
}
