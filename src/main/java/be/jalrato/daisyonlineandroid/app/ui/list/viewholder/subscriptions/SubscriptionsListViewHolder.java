/*
 * Renders a subscription as a list row. On top of the base cover and title, it shows the creator,
 * a checkmark for subscribed items and a labelled reading-progress bar. It also gives the menu
 * button a spoken label that names the book. The menu button and the container around it both open
 * the base popup menu.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base.SubscriptionsViewHolder;

public class SubscriptionsListViewHolder extends SubscriptionsViewHolder {
    TextView author;
    AppCompatImageButton btnMenu;
    LabeledProgressBar progressBar;
    ImageView subscribedCheckmark;

    public SubscriptionsListViewHolder(View itemView, ISubscriptionsController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        author = (TextView) itemView.findViewById(R.id.textview_author);
        btnMenu = (AppCompatImageButton) itemView.findViewById(R.id.imagebutton_menu);
        progressBar = (LabeledProgressBar) itemView.findViewById(R.id.progressbar_readingProgress);
        subscribedCheckmark = (ImageView) itemView.findViewById(R.id.imagview_subscribed_checkmark);
        btnMenu.setOnClickListener((View view) -> renderMenu(view));
        // The container gets the same listener, so taps on the larger area around the button also
        // open the menu.
        itemView.findViewById(R.id.imagebutton_menu_container).setOnClickListener(view -> renderMenu(view));
    }

    @Override
    protected void render(Content item) {
        super.render(item);
        // The label is rebuilt on every render so that it names the title of the item now shown.
        btnMenu.setContentDescription(btnMenu.getContext().getString(R.string.label_more_actions, item.getTitle()));
        // Both branches set visibility because the same row views are rendered again for other
        // items. GONE also removes the checkmark's space from the layout.
        if (item.isSubscribed()){
            subscribedCheckmark.setVisibility(View.VISIBLE);
        } else {
            subscribedCheckmark.setVisibility(View.GONE);
        }
        author.setText(item.getCreator());
        int progress = item.getProgress();
        // A progress of -1 marks an item without progress and hides the bar. The bar takes a
        // fraction from 0 to 1, so 40 becomes 0.4f, while the label keeps the whole number 40.
        if (progress > -1) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress/100f);
            String progressText = itemView.getContext().getString(R.string.book_progress_text, progress);
            progressBar.setText(progressText);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    void renderMenu(View view){
        openPopUpMenu(view, item);
    }
}
