/*
 * Shows one EPUB search result as a single row: the preceding context, the matched text and the
 * following context joined together. The matched text is highlighted wherever it appears in that
 * joined string, and a tap on the row is handed to the EPUB search controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.searchepubtext;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchEpubTextController;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

import com.telnetro.readingsystem.base.SearchResultItem;

public class SearchEpubTextViewHolder extends BaseViewHolder<SearchResultItem> {
    private final ISearchEpubTextController controller;

    TextView textView;

    public SearchEpubTextViewHolder(final View view, final ISearchEpubTextController controller){
        super(view);
        this.controller = controller;
    }

    @Override
    protected void bindViews() {
        textView = itemView.findViewById(R.id.textview_search_item_text);
    }

    @Override
    protected void render(final SearchResultItem item) {
        final String rawText = item.getTextBefore() + item.getMatchingText() + item.getTextAfter();
        final SpannableString spannable = new SpannableString(rawText);

        // The query is the matched text itself, so the loop always finds at least the match that
        // sits right after the preceding context.
        final String query = item.getMatchingText();

        //Find Query in whole text, highlight every occurrence of it
        int index = 0;
        while(index != -1){
            // The search is case-sensitive, so only exact repeats of the match are highlighted.
            // With before "the ", match "cat" and after " sat on a cat", the spans cover 4 to 7
            // and 17 to 20.
            index = rawText.indexOf(query, index);
            if(index != -1){
                spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.search_item_highlight_yellow)), index, index + query.length(), 0);
                spannable.setSpan(new ForegroundColorSpan(Color.BLACK), index, index + query.length(), 0);
                index += query.length();
            }
        }

        textView.setText(spannable);

        // The listener is replaced on each bind, so the tap reports the result this row currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.selected(item);
            }
        });
    }
}
