/*
 * Shows one bookmark's title. A tap on the row goes to the controller as a selection, and a tap on
 * its edit button as an edit request.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.colibriotoc;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookmarkController;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

public class BookmarkViewHolder extends BaseViewHolder<Bookmark> {

    protected TextView bookmark;
    protected Button editButton;

    public BookmarkViewHolder(View itemView, IBookmarkController controller) {
        super(itemView);
        itemView.setOnClickListener((view) -> controller.select(item));
        // Both listeners read the item field when clicked, and editButton must already be bound by
        // bindViews during super(...) for this line to work.
        editButton.setOnClickListener((v) ->  controller.edit(item));
    }

    @Override
    protected void render(Bookmark item) {
        bookmark.setText(item.getTitle());
    }

    @Override
    protected void bindViews() {
        editButton = itemView.findViewById(R.id.button_edit);
        bookmark = itemView.findViewById(R.id.textview_bookmark);
    }
}
