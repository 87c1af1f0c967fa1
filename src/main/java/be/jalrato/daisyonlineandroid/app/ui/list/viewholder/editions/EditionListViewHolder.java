/*
 * Row layout for an edition, adding author, download-source icon, reading progress bar and
 * book-type indicator to the shared edition holder. bindViews wires both the menu button and its
 * surrounding container to renderMenu, which opens the popup for the bound item. render lets the
 * base class fill its views and labels the menu button with the title. It then shows
 * non-subscription items a source icon whose picture and description follow the download state,
 * plus a labelled progress bar when progress is known. The book-type views are recalculated on
 * every render.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base.EditionViewHolder;

public class EditionListViewHolder extends EditionViewHolder {

    TextView author;
    AppCompatImageButton btnMenu;
    ImageView imgSource;
    LabeledProgressBar progressBar;
    ImageView imgBooktype;
    ImageView imgBooktypeAudio;
    TextView txtBooktype;

    public EditionListViewHolder(View itemView, IEditionsController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        author = itemView.findViewById(R.id.textview_author);
        btnMenu = itemView.findViewById(R.id.imagebutton_menu);
        progressBar = itemView.findViewById(R.id.progressbar_readingProgress);
        imgSource = itemView.findViewById(R.id.imageview_source);
        imgBooktype = itemView.findViewById(R.id.imageview_booktype);
        txtBooktype = itemView.findViewById(R.id.textview_book_type);
        imgBooktypeAudio = itemView.findViewById(R.id.imageview_booktype_audio);
        btnMenu.setOnClickListener(this::renderMenu);
        View menuContainer = itemView.findViewById(R.id.imagebutton_menu_container);
        menuContainer.setOnClickListener(this::renderMenu);
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        // Putting the title in the description lets screen readers tell apart the menu buttons of
        // different rows.
        btnMenu.setContentDescription(btnMenu.getContext().getString(R.string.label_more_actions, item.getTitle()));

        author.setText(item.getCreator());
        Context context = itemView.getContext();

        // Subscription items hide the source icon and the progress bar.
        if (!item.isSubscription()) {
            imgSource.setVisibility(View.VISIBLE);
            // FULLY_AVAILABLE takes priority over a pending or running download. Only that state
            // gets the download icon.
            if (item.is("FULLY_AVAILABLE")) {
                imgSource.setImageResource(R.drawable.ic_download);
                imgSource.setContentDescription(context.getString(R.string.accessibility_label_downloaded));
            } else {
                // Resource id 0 clears any icon left from an earlier item. The view stays visible,
                // and its description still states downloading or online.
                imgSource.setImageResource(0);

                if (item.isPendingDownload() || isDownloading(item)) {
                    imgSource.setContentDescription(context.getString(R.string.accessibility_label_downloading));
                } else {
                    imgSource.setContentDescription(context.getString(R.string.accessibility_label_online));
                }
            }

            int progress = item.getProgress();
            // A value of -1 means unknown progress and hides the bar. Otherwise the value is
            // treated as a percentage: 45 gives setProgress(0.45f) and the text from
            // book_progress_text with 45. Dividing by 100f keeps the fraction, whereas integer
            // division would give 0.
            if (progress > -1) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress / 100f);
                String progressText = itemView.getContext().getString(R.string.book_progress_text, progress);
                progressBar.setText(progressText);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            imgSource.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        renderBookType(item.isAudio(), item.isText());
    }

    /**
     * Resets all three views to GONE, then shows only what the flags need. Both flags show both
     * icons and the combined label, audio alone shows the audio icon, and text alone shows the
     * plain icon. Neither flag leaves everything hidden.
     */
    private void renderBookType(boolean audio, boolean text) {
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);

        if (!audio && !text) {
            return;
        }

        txtBooktype.setVisibility(View.VISIBLE);

        Context context = itemView.getContext();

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

    /**
     * Package-private. Both the menu button and its container call it from their listeners, and it
     * passes the current item to the popup.
     */
    void renderMenu(View view) {
        super.openPopUpMenu(view, item);
    }

}
