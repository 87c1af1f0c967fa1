/*
 * Builds the grid cell's spoken description from the bound item and routes taps on a dedicated
 * click zone to the shared popup menu. render lets the base class fill the cover and title first,
 * then joins the author, title, download state, expiration date, book type and progress into one
 * comma-separated string on the item view. Only the availability label and title are always
 * present; every other segment is added only when its data exists.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.base.BookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookshelfGridViewHolder extends BookshelfViewHolder {

    /**
     * Day/month/year pattern for the expiration date that is read aloud in the description.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public BookshelfGridViewHolder(View itemView, OnSelectionMode<Content> selectionMode, IBookshelfController controller) {
        super(itemView, selectionMode, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The grid layout must contain a view with this id, or findViewById returns null and this
        // call throws.
        itemView.findViewById(R.id.clickzone).setOnClickListener(this::renderMenu);
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        // Runs after super.render and reads the holder's item field rather than the render
        // argument.
        setContentDescription();
    }

    private void setContentDescription() {

        Context context = itemView.getContext();
        StringBuilder sb = new StringBuilder();

        String author = item.getCreator();
        // A null or empty creator adds no segment, so the description then starts with the title.
        if (!TextUtils.isEmpty(author)) {
            sb.append(author)
                    .append(",");
        }

        sb.append(item.getTitle())
                .append(",");

        // Exactly one availability label is added, checked in this order: fully available wins
        // over a pending or active user download, and anything else counts as online.
        if (item.is("FULLY_AVAILABLE")) {

            sb.append(context.getString(R.string.accessibility_label_downloaded))
                    .append(",");

        } else if (item.isPendingDownload() || isDownloading(item)) {

            sb.append(context.getString(R.string.accessibility_label_downloading))
                    .append(",");

        } else {

            sb.append(context.getString(R.string.accessibility_label_online))
                    .append(",");
        }

        Date expirationDate = item.getExpirationDate();
        if (expirationDate != null) {

            sb.append(dateFormat.format(expirationDate)).append(",");
        }

        // Audio plus text gets a combined label rather than two separate ones; an item that is
        // neither adds nothing.
        if (item.isAudio() && item.isText()) {
            sb.append(context.getString(R.string.audiotextbook_description))
                    .append(",");
        } else if (item.isAudio()) {
            sb.append(context.getString(R.string.audiobook_description))
                    .append(",");
        } else if (item.isText()) {
            sb.append(context.getString(R.string.textbook_description))
                    .append(",");
        }

        int progress = item.getProgress();
        // Any negative progress means none is known. Only this segment has no trailing comma, so
        // without progress the text ends in a comma, e.g. "Title,online label,".
        if (progress > -1) {
            sb.append(context.getString(R.string.book_progress_text, progress));
        }

        itemView.setContentDescription(sb.toString());
    }

    protected void renderMenu(View v) {
        openPopUpMenu(v, item);
    }
}
