/*
 * Base for the local bookshelf lists: a multiple-selection adapter over LocalContent rows, which
 * keeps the controller interface for its subclasses to hand on to their holders.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.localbookshelf.base;

import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.base.LocalBookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.MultipleSelectionAdapter;

public abstract class LocalBookshelfAdapter extends MultipleSelectionAdapter<LocalBookshelfController.LocalContent, LocalBookshelfViewHolder> {
    /**
     * The interface type is stored, so subclasses can work with any ILocalBookshelfController.
     */
    protected ILocalBookshelfController controller;

    public LocalBookshelfAdapter(ILocalBookshelfController controller) {
        this.controller = controller;
    }
}
