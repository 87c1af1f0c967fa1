/*
 * Validates an Input by rejecting only empty text.
 */
package be.jalrato.daisyonlineandroid.app.core.model.input;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.model.Input;

public class DefaultInput extends Input {

    public DefaultInput(String text, Callback<Integer> callback) {
        super(text, callback);
    }

    @Override
    protected int validate(String text) {
        // Empty text gives the required-field error string resource; any other text, even only
        // spaces, gives -1.
        if (text.isEmpty()) {
            return R.string.error_field_required;
        }
        return -1;
    }
}
