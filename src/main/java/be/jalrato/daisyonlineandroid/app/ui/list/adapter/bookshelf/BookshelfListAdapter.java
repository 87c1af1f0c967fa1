/*
 * List form of the bookshelf, matching the grid adapter except for the bookshelf_list_item layout
 * and the BookshelfListViewHolder row type.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf.base.BookshelfAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.BookshelfListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.base.BookshelfViewHolder;

public class BookshelfListAdapter extends BookshelfAdapter {

    public BookshelfListAdapter(IBookshelfController controller) {
        super(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.bookshelf_list_item;
    }

    @Override
    protected BookshelfViewHolder createViewHolder(View view) {
        // As in the grid form, the holder gets both this adapter and the controller inherited from
        // BookshelfAdapter.
        return new BookshelfListViewHolder(view, this, controller);
    }
}
