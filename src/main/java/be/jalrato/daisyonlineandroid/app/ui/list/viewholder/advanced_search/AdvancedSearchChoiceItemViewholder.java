/*
 * Holds a ChipGroup row for a Choices value; render leaves the views untouched, and a tap on the
 * row flips the selected state of the single Choice kept in this holder.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.advanced_search;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAdvancedSearchController;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.Choice;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.Choices;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

import com.google.android.material.chip.ChipGroup;

public class AdvancedSearchChoiceItemViewholder extends BaseMultiViewHolder<Choices> {

    protected ChipGroup chipGroup;
    /**
     * A Choice field, distinct from the Choices value given to render, and the one the click
     * listener toggles.
     */
    private Choice item;
    private final IAdvancedSearchController controller;

    public AdvancedSearchChoiceItemViewholder(View itemView, IAdvancedSearchController controller) {
        super(itemView);
        this.controller = controller;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the flag, so each tap alternates between selected and unselected.
                item.setSelected(!item.isSelected());
            }
        });

    }

    @Override
    protected void bindViews() {
        chipGroup = itemView.findViewById(R.id.chipGroup);
    }

    @Override
    protected void render(Choices item) {

    }
}
