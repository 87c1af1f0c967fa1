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

/**
 * Shows one search hit with every case-insensitive occurrence of its query highlighted. Tapping
 * the row passes the hit to the controller.
 */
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
        // Spans go on the original text, so the displayed casing is kept. The lowercased copies
        // below are used only to find positions.
        final SpannableString spannable = new SpannableString(item.getText());

        final String text = item.getText().toLowerCase();
        final String query = item.getQuery().toLowerCase();

        //Find Query in whole text, highlight every occurrence of it
        int index = 0;
        while(index != -1){
            index = text.indexOf(query, index);
            if(index != -1){
                spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.search_item_highlight_yellow)), index, index + query.length(), 0);
                spannable.setSpan(new ForegroundColorSpan(Color.BLACK), index, index + query.length(), 0);
                // The search resumes after the match, so matches never overlap: query "aa" in
                // "aaaa" highlights positions 0 and 2, not 1.
                index += query.length();
            }
        }

        textView.setText(spannable);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.selected(item);
            }
        });
    }
}
