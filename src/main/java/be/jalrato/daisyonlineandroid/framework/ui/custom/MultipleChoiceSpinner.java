/*
 * Spinner for a MultipleChoiceItem that acts as its own adapter listener and writes each toggle
 * back into the shared Choice objects. It must be given an item with setMultipleChoiceItem before
 * any row is toggled.
 */
package be.jalrato.daisyonlineandroid.framework.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.Choice;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.MultipleChoiceItem;

public class MultipleChoiceSpinner extends AppCompatSpinner implements CheckableSpinnerAdapter.OnChangeListener {

    private MultipleChoiceItem multipleChoiceItem;
    private CheckableSpinnerAdapter adapter;

    public MultipleChoiceSpinner(Context context) {
        super(context);
    }

    public MultipleChoiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleChoiceSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The adapter shares the item's choice list, so selection changes made here show up in the
     * adapter after notifyDataSetChanged.
     */
    public void setMultipleChoiceItem(MultipleChoiceItem multipleChoiceItem) {
        this.multipleChoiceItem = multipleChoiceItem;

        adapter = new CheckableSpinnerAdapter(getContext(), multipleChoiceItem.getChoices(), this, this.multipleChoiceItem.isAllowMultipleSelection());
        setAdapter(adapter);
    }

    protected String format(Choice item) {
        return item.getLabel();
    }

    @Override
    public void OnClicked(Choice item, boolean isChecked) {
        // In single-selection mode, checking one choice first clears all of them. For example,
        // with A selected, checking B leaves only B selected. Unchecking only clears the toggled
        // choice.
        if (!multipleChoiceItem.isAllowMultipleSelection() && isChecked) {
            for (Choice i : multipleChoiceItem.getChoices()) {
                i.setSelected(false);
            }
        }
        item.setSelected(isChecked);
        adapter.notifyDataSetChanged();
        // In single-selection mode the spinner's onDetachedFromWindow is invoked after each
        // toggle, which for a Spinner dismisses an open popup.
        if (!multipleChoiceItem.isAllowMultipleSelection()) {
            onDetachedFromWindow();
        }
    }

    protected int getLayoutResource() {
        return android.R.layout.simple_spinner_item;
    }
}
