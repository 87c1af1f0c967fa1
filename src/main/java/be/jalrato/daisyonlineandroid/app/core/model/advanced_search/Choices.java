/*
 * Wraps a list of Choice objects as one list-adapter entry, so a whole group of choices fills a
 * single row of the CHOICE advanced-search view type.
 */
package be.jalrato.daisyonlineandroid.app.core.model.advanced_search;

import be.jalrato.daisyonlineandroid.app.core.enums.AdvancedSearchViewType;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultiAdapterModel;

import java.util.List;

public class Choices extends MultiAdapterModel {

    private final List<Choice> choiceList;

    public Choices(List<Choice> choiceList) {
        // The list is kept as given, so later changes the caller makes to it show through
        // getChoiceList.
        this.choiceList = choiceList;
    }

    public List<Choice> getChoiceList() {
        return choiceList;
    }


    @Override
    public int getViewType() {
        return AdvancedSearchViewType.CHOICE.getValue();
    }
}
