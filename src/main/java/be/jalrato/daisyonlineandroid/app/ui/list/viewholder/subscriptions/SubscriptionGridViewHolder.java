/*
 * Renders a subscription as a grid tile. On top of the base cover and title, it builds one spoken
 * description from the item's author, title, availability, expiry date, media type and reading
 * progress. The click zone and the menu button both open the popup menu that the base class
 * builds, so a tile offers details, subscribe and cancel through either control.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base.SubscriptionsViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscriptionGridViewHolder extends SubscriptionsViewHolder {

    /**
     * The pattern gives a two-digit day, a two-digit month and a four-digit year separated by
     * slashes, and one instance serves every tile.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public SubscriptionGridViewHolder(View itemView, ISubscriptionsController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The click zone and the menu button share one handler, so a tap on either opens the same
        // popup for the bound item.
        itemView.findViewById(R.id.clickzone).setOnClickListener((View view) ->
                renderMenu(view));
        itemView.findViewById(R.id.imagebutton_menu).setOnClickListener(view ->
                renderMenu(view));
    }

    @Override
    protected void render(Content item) {
        super.render(item);
        // Runs after super.render, so the description is set once the base views hold this item.
        setContentDescription();
    }

    /**
     * Parts are joined with commas in a fixed order, reading the holder's item field rather than
     * the render argument. For example, no creator, title "T", not fully available, no expiry
     * date, audio only and progress 40 give "T,<online label>,<audiobook label>,<progress text for
     * 40>". With progress -1 the string ends on a trailing comma.
     */
    private void setContentDescription(){
        Context context = itemView.getContext();
        StringBuilder builder = new StringBuilder();
        String author = item.getCreator();
        if (!TextUtils.isEmpty(author)){
            builder
                    .append(author)
                    .append(",");
        }
        builder.append(item.getTitle()).append(",");

        // Any status other than FULLY_AVAILABLE gets the online label.
        if (item.is("FULLY_AVAILABLE")) {
            builder.append(context.getString(R.string.accessibility_label_downloaded)).append(",");
        } else {
            builder.append(context.getString(R.string.accessibility_label_online)).append(",");
        }

        Date expirationDate = item.getExpirationDate();
        if (expirationDate != null){
            builder.append(dateFormat.format(expirationDate)).append(",");
        }

        // Audio and text together get one combined label, not both single labels, and an item with
        // neither gets no media label.
        if (item.isAudio() && item.isText()){
            builder.append(context.getString(R.string.audiotextbook_description)).append(",");
        } else if (item.isAudio()){
            builder.append(context.getString(R.string.audiobook_description)).append(",");
        } else {
            if (item.isText()){
                builder.append(context.getString(R.string.textbook_description)).append(",");
            }
        }
        int progress = item.getProgress();
        // A progress of -1 means there is nothing to report, so no progress text is added.
        if (progress > -1){
            builder.append(context.getString(R.string.book_progress_text, progress));
        }
        itemView.setContentDescription(builder.toString());
    }

    protected void renderMenu(View view){
        openPopUpMenu(view, item);
    }
}
