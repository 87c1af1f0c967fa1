/*
 * Fills the list row's extra views for one bookshelf item on top of the cover, title and selection
 * tick handled by the base class. bindViews looks the views up, and render then sets the author, a
 * download-state icon, the expiration date, a reading progress bar and the book-type indicators.
 * Since a holder is rebound to different items, each branch sets visibility and content both ways
 * so no value from a previous item is left behind.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.base.BookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookshelfListViewHolder extends BookshelfViewHolder {

    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * No initializers on these fields: they are assigned in bindViews while the superclass
     * constructor is still running, and an explicit "= null" would overwrite them once that
     * constructor returns.
     */
    TextView author;
    ImageView imgSource;
    ViewGroup menuContainer;
    TextView expirationDate;
    TextView labelExpirationDate;
    TextView txtBooktype;
    ImageView imgBooktype;
    ImageView imgBooktypeAudio;
    LabeledProgressBar progressBar;

    public BookshelfListViewHolder(View itemView, OnSelectionMode<Content> selectionMode, IBookshelfController controller) {
        super(itemView, selectionMode, controller);

        // menuContainer is assigned only in bindViews, so this line depends on the superclass
        // constructor having already called bindViews.
        menuContainer.setOnClickListener(v -> openPopUpMenu(v, item));
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        author = (TextView) itemView.findViewById(R.id.textview_author);
        imgBooktype = (ImageView) itemView.findViewById(R.id.imageview_booktype);
        imgSource = (ImageView) itemView.findViewById(R.id.imageview_source);
        menuContainer = (ViewGroup) itemView.findViewById(R.id.menu_container);
        labelExpirationDate = (TextView) itemView.findViewById(R.id.textview_label_expiration_date);
        expirationDate = (TextView) itemView.findViewById(R.id.textview_expiration_date);
        txtBooktype = (TextView) itemView.findViewById(R.id.textview_book_type);
        progressBar = (LabeledProgressBar) itemView.findViewById(R.id.progressbar_readingProgress);
        imgBooktypeAudio = (ImageView) itemView.findViewById(R.id.imageview_booktype_audio);
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        Context context = itemView.getContext();

        author.setText(item.getCreator());

        boolean downloaded = item.is("FULLY_AVAILABLE");
        if (downloaded) {
            imgSource.setImageResource(R.drawable.ic_download);
            imgSource.setContentDescription(context.getString(R.string.accessibility_label_downloaded));
        } else {
            // Resource 0 clears the icon, so a recycled row does not keep the download image; the
            // content description still tells screen readers whether the book is downloading or
            // online.
            imgSource.setImageResource(0);
            if (item.isPendingDownload() || isDownloading(item)) {
                imgSource.setContentDescription(context.getString(R.string.accessibility_label_downloading));
            } else {
                imgSource.setContentDescription(context.getString(R.string.accessibility_label_online));
            }
        }

        Date expirationDate = item.getExpirationDate();
        // The label and the date are shown or hidden together, so a row never shows the caption
        // without a value.
        if (expirationDate != null) {
            this.expirationDate.setText(dateFormat.format(expirationDate));
            labelExpirationDate.setVisibility(View.VISIBLE);
            this.expirationDate.setVisibility(View.VISIBLE);

        } else {
            labelExpirationDate.setVisibility(View.GONE);
            this.expirationDate.setVisibility(View.GONE);
        }

        int progress = item.getProgress();
        if (progress > -1) {
            // A negative progress hides the whole bar.
            progressBar.setVisibility(View.VISIBLE);
            // Progress arrives as a whole percentage and the bar takes a fraction: 42 becomes
            // 0.42f, while the label still reads the formatted 42.
            progressBar.setProgress(progress / 100f);
            String label = context.getString(R.string.book_progress_text, progress);
            progressBar.setText(label);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        renderBookType(item.isAudio(), item.isText());
    }

    /**
     * Shows the book-type text and whichever type images apply, choosing among three layouts from
     * the audio and text flags.
     */
    private void renderBookType(boolean audio, boolean text) {

        // Everything is hidden first, so each case below only has to switch on what it needs and
        // an item with neither flag ends up with nothing visible.
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);

        if (!audio && !text) {
            // nothing to render
            return;
        }

        txtBooktype.setVisibility(View.VISIBLE);

        Context context = itemView.getContext();

        // Audio plus text shows both images; audio only shows just the audio image; text only
        // shows just the general image.
        if (audio && text) {

            imgBooktype.setVisibility(View.VISIBLE);
            imgBooktypeAudio.setVisibility(View.VISIBLE);

            imgBooktype.setContentDescription(context.getString(R.string.audio_text_book_type));
            txtBooktype.setText(R.string.audio_text_book_type);

        } else if (audio) {

            imgBooktypeAudio.setVisibility(View.VISIBLE);
            imgBooktype.setContentDescription(context.getString(R.string.audio_book_type));
            txtBooktype.setText(R.string.audio_book_type);

        } else {

            imgBooktype.setVisibility(View.VISIBLE);
            imgBooktype.setContentDescription(context.getString(R.string.text_book_type));
            txtBooktype.setText(R.string.text_book_type);
        }
    }
}
