/*
 * Shared base for the bookshelf grid and list adapters that fixes the item type to Content and the
 * holder type to BookshelfViewHolder on MultipleSelectionAdapter, and stores the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.bookshelf.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.base.BookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.MultipleSelectionAdapter;

public abstract class BookshelfAdapter  extends MultipleSelectionAdapter<Content, BookshelfViewHolder> {
   /**
    * Protected so the grid and list subclasses can pass it to their holders.
    */
   protected IBookshelfController controller;

    public BookshelfAdapter(IBookshelfController controller) {
        this.controller = controller;
    }


}
