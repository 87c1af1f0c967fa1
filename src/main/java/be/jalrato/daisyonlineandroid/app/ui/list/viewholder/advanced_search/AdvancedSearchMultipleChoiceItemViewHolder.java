/*
 * Shows one MultipleChoiceItem as its label text and an AdvancedSearchChoiceSpinner that is handed
 * the whole item; the views are found in bindViews and refilled on each render.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.advanced_search;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAdvancedSearchController;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.MultipleChoiceItem;
import be.jalrato.daisyonlineandroid.app.ui.custom.AdvancedSearchChoiceSpinner;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

public class AdvancedSearchMultipleChoiceItemViewHolder extends BaseMultiViewHolder<MultipleChoiceItem> {

    protected TextView label;
    protected AdvancedSearchChoiceSpinner selections;
    /**
     * The item most recently rendered, replaced on every render call.
     */
    private MultipleChoiceItem item;

    public AdvancedSearchMultipleChoiceItemViewHolder(View itemView, IAdvancedSearchController controller) {
        super(itemView);
    }

    @Override
    protected void render(MultipleChoiceItem item) {
        this.item = item;

        label.setText(item.getLabel());

        // Passing the item on every render rebinds a recycled spinner to the row's current item.
        selections.setMultipleChoiceItem(item);
    }

    @Override
    protected void bindViews() {
        label = itemView.findViewById(R.id.label);
        selections = itemView.findViewById(R.id.selections);
    }
}
