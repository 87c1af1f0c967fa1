/*
 * Binds a BookList row. bindViews looks up the title view once, and render puts the list's label
 * in it. render also makes a tap anywhere on the row call controller.select with that list. The
 * controller is fixed at construction and shared by every row built with it. The click handler is
 * replaced on each render, so a tap targets the list bound most recently.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

public class ContentDiscoveryBookListViewHolder extends BaseViewHolder<BookList> {

    private static final String TAG = "ContentDiscoveryBookListViewHolder";

    TextView title;
    private final IContentDiscoveryController controller;

    public ContentDiscoveryBookListViewHolder(View itemView, IContentDiscoveryController controller) {
        super(itemView);
        this.controller = controller;
    }

    @Override
    protected void bindViews() {
        title = itemView.findViewById(R.id.textview_title);
    }

    @Override
    protected void render(final BookList item) {
        Log.d(TAG, "render() called with: item = [" + item + "]");

        title.setText(item.getLabel());

        itemView.setOnClickListener(event -> controller.select(item));
    }
}
