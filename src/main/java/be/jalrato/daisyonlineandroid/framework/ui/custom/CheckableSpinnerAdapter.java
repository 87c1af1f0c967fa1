/*
 * Spinner adapter over a list of Choice objects whose selection state is held in the Choice
 * objects themselves. The drop-down rows show a checkbox or a radio button depending on the
 * multiple-selection flag. Toggling a row reports the choice and its new state to the change
 * listener without changing the choice. The closed spinner shows the labels of all selected
 * choices joined by commas.
 */
package be.jalrato.daisyonlineandroid.framework.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.Choice;

import java.util.List;

public class CheckableSpinnerAdapter extends BaseAdapter {

    private final List<Choice> choices;
    private final Context context;
    private final OnChangeListener changeListener;
    private final boolean allowMultipleSelections;

    public CheckableSpinnerAdapter(Context context, List<Choice> choices, OnChangeListener changeListener, boolean allowMultipleSelections) {
        super();
        this.context = context;
        this.choices = choices;
        this.changeListener = changeListener;
        this.allowMultipleSelections = allowMultipleSelections;
    }

    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public Object getItem(int position) {
        return choices.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Rows are inflated once and reused through a ViewHolder kept in the view's tag. Both buttons
     * exist in every row and only the one matching the mode is visible.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.multiple_selection_spinner_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.radiobutton = (RadioButton) convertView.findViewById(R.id.radiobutton);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        CompoundButton compoundButton;

        if (allowMultipleSelections) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.radiobutton.setVisibility(View.GONE);
            compoundButton = viewHolder.checkBox;
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.radiobutton.setVisibility(View.VISIBLE);
            compoundButton = viewHolder.radiobutton;
        }

        final Choice item = choices.get(position);
        compoundButton.setText(item.getLabel());

        // The old listener is removed before setChecked, so binding a recycled row to its choice's
        // state doesn't report a click for the wrong item.
        compoundButton.setOnCheckedChangeListener(null);
        compoundButton.setChecked(item.isSelected());
        compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonCompoundButton, boolean b) {
                if (changeListener != null) {
                    changeListener.OnClicked(item, b);
                }
            }
        });

        return convertView;
    }


    /**
     * The position is ignored: the single text view lists every selected choice, for example "A,
     * C" when A and C are selected, and is empty when none are.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, viewGroup, false);
        }

        StringBuilder text = new StringBuilder();
        for (Choice i : choices) {
            if (i.isSelected()) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(i.getLabel());
            }
        }
        TextView textView = (TextView) view;
        textView.setText(text.toString());

        return view;
    }

    /**
     * Receives the choice and the state its button was toggled to. Applying the change is left to
     * the implementer.
     */
    public interface OnChangeListener {
        public void OnClicked(Choice item, boolean isChecked);
    }

    private static class ViewHolder {
        private CheckBox checkBox;
        private RadioButton radiobutton;
    }
}
