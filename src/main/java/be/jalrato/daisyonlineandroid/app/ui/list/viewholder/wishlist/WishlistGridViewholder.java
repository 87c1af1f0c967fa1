/*
 * Grid cell for one wishlist item. It reuses the base holder's cover, title and menu handling, and
 * adds a click zone that opens the action menu. After each render it rebuilds the spoken label for
 * the whole cell from the item's metadata. bindViews wires the zone, and render calls the base
 * render before setContentDescription reads the item held by the base class.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.base.WishlistViewHolder;

import java.util.List;
import java.util.Locale;

public class WishlistGridViewholder extends WishlistViewHolder {
    public WishlistGridViewholder(View itemView, IWishlistController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // the click zone around cover and title opens the action menu
        final View clickzone = itemView.findViewById(R.id.clickzone);
        // The method reference goes through normal virtual dispatch, so any override of renderMenu
        // is still the one that runs when the zone is clicked.
        clickzone.setOnClickListener(this::renderMenu);
    }

    @Override
    protected void render(Content item) {
        // The base render runs first and fills cover, title and the menu button label, and only
        // then is the label for the whole cell set on itemView.
        super.render(item);

        // Add a clearer label for screen readers
        setContentDescription();
    }

    /**
     * Builds one comma-separated phrase in a fixed order: creator, title, year, production notice,
     * first language, book type. Null or empty optional fields are skipped, the title always goes
     * in, and every part keeps a trailing comma. For example, creator "Ann", title "Tides", year
     * "2001" on an audio-only item gives "Ann,Tides,2001,<audiobook description>,".
     */
    private void setContentDescription() {
        final Context context = itemView.getContext();
        final StringBuilder stringBuilder = new StringBuilder();
        final String creator = item.getCreator();
        if (!TextUtils.isEmpty(creator)) {
            stringBuilder.append(creator).append(",");
        }
        stringBuilder.append(item.getTitle()).append(",");
        final String publishedYear = item.getPublishedYear();
        if (!TextUtils.isEmpty(publishedYear)) {
            stringBuilder.append(publishedYear).append(",");
        }
        final String underProduction = item.getUnderProduction();
        if (!TextUtils.isEmpty(underProduction)) {
            stringBuilder.append(underProduction).append(",");
        }

        final List<String> languages = ((Content) item).getLanguages();

        if (languages != null && !languages.isEmpty()) {
            // Only the first language tag is spoken.
            // Locale.forLanguageTag("nl").getDisplayLanguage() names it in the device's default
            // locale, e.g. "Dutch", and capitalize uppercases the first letter of each word.
            stringBuilder.append(WordUtils.capitalize(Locale.forLanguageTag(((Content) item).getLanguages().get(0)).getDisplayLanguage())).append(",");
        }

        // The case with both formats is tested first, otherwise the audio branch would catch it
        // and the text part would be lost.
        if (item.isAudio() && item.isText()) {
            stringBuilder.append(context.getString(R.string.audiotextbook_description)).append(",");
        } else if (item.isAudio()) {
            stringBuilder.append(context.getString(R.string.audiobook_description)).append(",");
        } else if (item.isText()) {
            stringBuilder.append(context.getString(R.string.textbook_description)).append(",");
        }
        // Sets the label outright, so a label from an earlier render is replaced rather than
        // extended.
        itemView.setContentDescription(stringBuilder.toString());
    }

    @Override
    protected void renderMenu(View view) {
        super.renderMenu(view);
    }
}
