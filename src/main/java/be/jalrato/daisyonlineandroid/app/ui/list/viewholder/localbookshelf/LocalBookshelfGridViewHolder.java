/*
 * Grid variant of the local bookshelf cell: it builds one spoken description for the whole cell
 * from author, title and reading progress, and opens the item's popup menu from a separate touch
 * area.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.base.LocalBookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

public class LocalBookshelfGridViewHolder extends LocalBookshelfViewHolder {

    public LocalBookshelfGridViewHolder(View itemView, OnSelectionMode<LocalBookshelfController.LocalContent> selectionMode, ILocalBookshelfController controller) {
        super(itemView, selectionMode, controller);
    }

    @Override
    protected void bindViews() {
        // Runs first so the base views are found before this layout's extra click zone is wired.
        super.bindViews();

        itemView.findViewById(R.id.clickzone).setOnClickListener(view -> renderMenu(view));
    }

    @Override
    protected void render(LocalBookshelfController.LocalContent item) {
        super.render(item);
        setContentDescription();
    }

    /**
     * Joins author and title, each followed by a comma, then adds the formatted progress when it
     * is 0 or more; author "A", title "T" and progress 40 give "A,T," plus the progress string,
     * and a missing author gives "T," alone. It reads the inherited item field rather than
     * render's argument.
     */
    private void setContentDescription(){
        Context context = itemView.getContext();

        StringBuilder contentDescription = new StringBuilder();

        String author = item.getCreator();
        if(!TextUtils.isEmpty(author)) {
            contentDescription.append(author).append(",");
        }
        contentDescription.append(item.getTitle()).append(",");

        int progress = item.getProgress();
        if (progress > -1) {
            contentDescription.append(context.getString(R.string.book_progress_text, progress));
        }

        itemView.setContentDescription(contentDescription.toString());
    }

    protected void renderMenu(View view) {
        openPopUpMenu(view, item);
    }
}
