/*
 * Extends the AlertDialog builder so that a multiple-choice list can be filled from objects that
 * supply their own display name. Each item's name becomes one row, in array order, and the checked
 * flags are passed through unchanged.
 */
package be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.Stream;

public class MultipleChoiceBuilder extends AlertDialog.Builder {

    public MultipleChoiceBuilder(Context context) {
        super(context);
    }

    public MultipleChoiceBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * checkedItems lines up with items index by index. No listener is attached here, so toggling a
     * row is not reported through this call.
     */
    public AlertDialog.Builder setMultipleChoiceItems(@NonNull MultipleChoiceItem[] items, @NonNull boolean[] checkedItems) {
        try (Stream<MultipleChoiceItem> stream = Stream.of(items)) {
            return setMultiChoiceItems(
                    stream
                            .map(MultipleChoiceItem::getName)
                            .toArray(CharSequence[]::new),
                    checkedItems,
                    null
            );
        }
    }

    public interface MultipleChoiceItem {
        CharSequence getName();
    }
}
