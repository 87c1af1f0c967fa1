/*
 * Lays out a RecyclerView at a fixed 1000 by 6000 pixel size, so that its rows exist as child
 * views, then reads or clicks the TextView with the given id in each laid-out row. Only rows that
 * fit in that layout are seen, so rows past it are neither returned nor clickable.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** What a list on screen shows: the text of one view in each row the RecyclerView lays out. */
final class ShownRows {

    private ShownRows() {
    }

    static List<String> texts(RecyclerView list, int textViewId) {
        // Without this measure and layout pass the list may have no child rows to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textViewId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    static void click(RecyclerView list, int textViewId, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView view = row.findViewById(textViewId);
            if (view.getText().toString().equals(text)) {
                row.performClick();
                return;
            }
        }
        // Reached only when no laid-out row's text equals the target exactly.
        throw new AssertionError("no row shows " + text);
    }
}
