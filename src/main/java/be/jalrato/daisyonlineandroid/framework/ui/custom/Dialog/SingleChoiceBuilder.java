/*
 * Extends the AlertDialog builder so that a single-choice list can be filled from objects that
 * supply their own display name. Each item's name becomes one row, in array order, and checkedItem
 * picks the preselected row.
 */
package be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.Stream;

public class SingleChoiceBuilder extends AlertDialog.Builder {

    public SingleChoiceBuilder(Context context) {
        super(context);
    }

    public SingleChoiceBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * checkedItem is an index into items, and -1 preselects nothing. The listener is null, so
     * selection changes are not delivered through this call.
     */
    public AlertDialog.Builder setSingleChoiceItems(@NonNull SingleChoiceItem[] items, int checkedItem) {
        try (Stream<SingleChoiceItem> stream = Stream.of(items)) {
            return setSingleChoiceItems(
                    stream
                            .map(SingleChoiceItem::getName)
                            .toArray(CharSequence[]::new),
                    checkedItem,
                    null
            );
        }
    }

    public interface SingleChoiceItem {
        CharSequence getName();
    }
}
