/*
 * List variant of the local bookshelf cell: it also shows the author and a labelled
 * reading-progress bar, and opens the item's popup menu from a menu container.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.base.LocalBookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

public class LocalBookshelfListViewHolder extends LocalBookshelfViewHolder {

    TextView author;
    LabeledProgressBar progressBar;

    public LocalBookshelfListViewHolder(View itemView, OnSelectionMode<LocalBookshelfController.LocalContent> selectionMode, ILocalBookshelfController controller) {
        super(itemView, selectionMode, controller);

    }

    @Override
    protected void bindViews() {
        super.bindViews();

        this.author = itemView.findViewById(R.id.textview_author);
        this.progressBar = itemView.findViewById(R.id.progressbar_readingProgress);

        // Wired after super.bindViews, and the menu opens for whichever item is bound when the
        // container is tapped.
        itemView.findViewById(R.id.menu_container).setOnClickListener(view -> renderMenu(view));
    }

    @Override
    protected void render(LocalBookshelfController.LocalContent item) {
        super.render(item);
        author.setText(item.getCreator());
        // A progress below 0 hides the bar with GONE, so it takes no space in the row; otherwise
        // the percentage becomes a fraction, so 40 sets 0.4 and the label shows the formatted
        // string with 40.
        int progress = item.getProgress();
        if (progress > -1) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress / 100f);

            String progressText = itemView.getContext().getString(R.string.book_progress_text, progress);
            progressBar.setText(progressText);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    void renderMenu(View view) {
        openPopUpMenu(view, item);
    }
}
