/*
 * Grid cell for an edition, built on the shared edition holder. bindViews makes both the clickzone
 * and the menu button open the popup menu for the bound item. Each render ends by replacing the
 * cell's accessibility text with one comma-separated summary: creator, title, download state,
 * expiration date, book type and reading progress.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base.EditionViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditionGridViewHolder extends EditionViewHolder {

    /**
     * The pattern gives day, month and four-digit year. Because the field is static, one instance
     * is shared by every grid cell.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public EditionGridViewHolder(View itemView, IEditionsController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        View clickzone = itemView.findViewById(R.id.clickzone);
        clickzone.setOnClickListener(this::renderMenu);

        View imagebuttonMenu = itemView.findViewById(R.id.imagebutton_menu);
        imagebuttonMenu.setOnClickListener(this::renderMenu);
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        setContentDescription();
    }

    private void setContentDescription() {
        Context context = itemView.getContext();
        StringBuilder contentDescriptionBuilder = new StringBuilder();
        String creator = item.getCreator();
        if (!TextUtils.isEmpty(creator)) {
            contentDescriptionBuilder.append(creator).append(",");
        }
        contentDescriptionBuilder.append(item.getTitle()).append(",");

        // Download state is chosen in priority order: FULLY_AVAILABLE first, then a pending or
        // running download, otherwise online. Exactly one state phrase is added.
        if (item.is("FULLY_AVAILABLE")) {
            contentDescriptionBuilder.append(context.getString(R.string.accessibility_label_downloaded)).append(",");
        } else if (item.isPendingDownload() || isDownloading(item)) {
            contentDescriptionBuilder.append(context.getString(R.string.accessibility_label_downloading)).append(",");
        } else {
            contentDescriptionBuilder.append(context.getString(R.string.accessibility_label_online)).append(",");
        }

        // With no expiration date nothing is added, not even a comma.
        Date expirationDate = item.getExpirationDate();
        if (expirationDate != null) {
            contentDescriptionBuilder.append(dateFormat.format(expirationDate)).append(",");
        }
        if (item.isAudio() && item.isText()) {
            contentDescriptionBuilder.append(context.getString(R.string.audiotextbook_description)).append(",");
        } else if (item.isAudio()) {
            contentDescriptionBuilder.append(context.getString(R.string.audiobook_description)).append(",");
        } else if (item.isText()) {
            contentDescriptionBuilder.append(context.getString(R.string.textbook_description)).append(",");
        }

        // A value of -1 means no progress, so nothing is spoken. Zero and above are spoken through
        // book_progress_text; for example, 40 formats that string with 40. This last part gets no
        // trailing comma, unlike the earlier ones.
        int progress = item.getProgress();
        if (progress > -1) {
            contentDescriptionBuilder.append(context.getString(R.string.book_progress_text, progress));
        }

        itemView.setContentDescription(contentDescriptionBuilder.toString());
    }

    /**
     * Opens the inherited popup for the currently bound item. It is attached to both the clickzone
     * and the menu button in bindViews.
     */
    protected void renderMenu(View view) {
        super.openPopUpMenu(view, item);
    }

}
