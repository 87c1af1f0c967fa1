/*
 * Shows the reading system's SearchResultItem values in a SimpleAdapter, binding each row through
 * a holder that receives the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.searchepubtext;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchEpubTextController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.searchepubtext.SearchEpubTextViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

import com.telnetro.readingsystem.base.SearchResultItem;

/**
 * Lists EPUB search results with a single row type, the same row as the DAISY text search.
 */
public class SearchEpubTextAdapter extends SimpleAdapter<SearchResultItem, SearchEpubTextViewHolder> {

    /**
     * Each SearchEpubTextViewHolder gets this same controller.
     */
    private final ISearchEpubTextController controller;

    public SearchEpubTextAdapter(ISearchEpubTextController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.search_text_list_item;
    }

    @Override
    protected SearchEpubTextViewHolder createViewHolder(View view) {
        // Every row is built the same way; the adapter does no per-item branching.
        return new SearchEpubTextViewHolder(view, controller);
    }
}
