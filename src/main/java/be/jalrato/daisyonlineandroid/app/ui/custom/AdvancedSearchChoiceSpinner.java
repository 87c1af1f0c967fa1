/*
 * MultipleChoiceSpinner subtype with no behavior of its own. Its three constructors forward
 * unchanged, so it can be built in code or inflated from XML, with or without a style.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import be.jalrato.daisyonlineandroid.framework.ui.custom.MultipleChoiceSpinner;

public class AdvancedSearchChoiceSpinner extends MultipleChoiceSpinner {

    public AdvancedSearchChoiceSpinner(Context context) {
        super(context);
    }

    public AdvancedSearchChoiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedSearchChoiceSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
