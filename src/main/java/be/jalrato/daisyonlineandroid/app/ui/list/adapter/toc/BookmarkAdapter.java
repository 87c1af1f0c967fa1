/*
 * Lists Bookmark items using the bookmark_list_item layout, creating one BookmarkViewHolder for
 * each view it is given.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookmarkController;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc.BookmarkViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class BookmarkAdapter extends SimpleAdapter<Bookmark, BookmarkViewHolder> {

    /**
     * Final and set once in the constructor; every BookmarkViewHolder gets this same
     * IBookmarkController, so whatever is passed here, including null, reaches every row.
     */
    private final IBookmarkController controller;

    public BookmarkAdapter(IBookmarkController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.bookmark_list_item;
    }

    @Override
    protected BookmarkViewHolder createViewHolder(View view) {
        return new BookmarkViewHolder(view, controller);
    }
}
