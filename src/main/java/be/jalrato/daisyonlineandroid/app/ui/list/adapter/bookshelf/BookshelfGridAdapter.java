/*
 * Grid form of the bookshelf: Content items go through the multiple-selection base with the
 * bookshelf_grid_item layout and BookshelfGridViewHolder rows.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf.base.BookshelfAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.BookshelfGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.base.BookshelfViewHolder;

public class BookshelfGridAdapter extends BookshelfAdapter {

    public BookshelfGridAdapter(IBookshelfController controller) {
        super(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.bookshelf_grid_item;
    }

    @Override
    protected BookshelfViewHolder createViewHolder(View view) {
        // The holder receives this adapter as well as the inherited controller, giving each row a
        // reference back to the MultipleSelectionAdapter it belongs to.
        return new BookshelfGridViewHolder(view, this, controller);
    }
}
