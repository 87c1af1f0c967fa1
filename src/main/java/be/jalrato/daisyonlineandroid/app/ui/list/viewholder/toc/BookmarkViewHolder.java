/*
 * Shows a bookmark's title in a row. Tapping the row asks the controller to select the bookmark,
 * and the edit button asks it to edit the bookmark.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc;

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
        itemView.setOnClickListener((View view) -> controller.select(item));
        // editButton is assigned only in bindViews, so this line needs bindViews to have run
        // inside super(itemView). The field has no initializer, so the value set there is not
        // cleared when this constructor continues.
        editButton.setOnClickListener((View view) -> controller.edit(item));
    }

    @Override
    protected void bindViews() {
        editButton = (Button) itemView.findViewById(R.id.button_edit);
        bookmark = (TextView) itemView.findViewById(R.id.textview_bookmark);
    }

    @Override
    protected void render(Bookmark item) {
        bookmark.setText(item.getTitle());
    }

}
