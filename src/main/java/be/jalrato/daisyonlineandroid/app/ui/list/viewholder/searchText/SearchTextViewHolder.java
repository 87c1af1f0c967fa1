/*
 * Shows one text search hit in a list row. Every case-insensitive, non-overlapping occurrence of
 * the query inside the hit's text is highlighted, and a tap on the row goes to the search
 * controller. render copies the text into a SpannableString and walks it with indexOfIgnoreCase,
 * starting each search at the end of the previous match. It puts two color spans on each match and
 * then installs the click listener.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.searchText;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchTextController;
import be.jalrato.daisyonlineandroid.app.core.model.searchtext.SearchText;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

public class SearchTextViewHolder extends BaseViewHolder<SearchText> {
    private final ISearchTextController controller;

    TextView textView;

    public SearchTextViewHolder(final View view, final ISearchTextController controller){
        super(view);
        this.controller = controller;
    }

    @Override
    protected void bindViews() {
        textView = itemView.findViewById(R.id.textview_search_item_text);
    }

    @Override
    protected void render(final SearchText item) {
        // Spans go on the original text, so the displayed casing is kept. Positions are found
        // with a case-insensitive comparison on that same text.
        final SpannableString spannable = new SpannableString(item.getText());

        final String text = item.getText();
        final String query = item.getQuery();

        //Find Query in whole text, highlight every occurrence of it
        int index = 0;
        // Each pass resumes just past the previous match, so matches never overlap. For text "aaa"
        // and query "aa", the first search returns 0. The next search starts at 2, where the
        // two-character query no longer fits, so only 0 to 2 is highlighted.
        while(index != -1){
            index = indexOfIgnoreCase(text, query, index);
            if(index != -1){
                // The yellow background and black foreground together make highlighted text black
                // on yellow, whatever the row's normal text color is.
                spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.search_item_highlight_yellow)), index, index + query.length(), 0);
                spannable.setSpan(new ForegroundColorSpan(Color.BLACK), index, index + query.length(), 0);
                index += query.length();
            }
        }

        textView.setText(spannable);

        // The listener is set on every bind, so a recycled row reports the item it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.selected(item);
            }
        });
    }

    /**
     * Tries each start position from from onward at which the query still fits and compares that
     * region ignoring case. Returns -1 when nothing matches or when the query is longer than the
     * text left after from.
     */
    private static int indexOfIgnoreCase(final String text, final String query, final int from) {
        for (int i = from; i + query.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, query, 0, query.length())) {
                return i;
            }
        }
        return -1;
    }
}
