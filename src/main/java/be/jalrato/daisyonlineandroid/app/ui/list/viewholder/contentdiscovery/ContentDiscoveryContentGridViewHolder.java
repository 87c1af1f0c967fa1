/*
 * Grid cell for a content item in discovery results, built on the shared content holder that draws
 * the cover and title and wires the details and menu actions. On top of that, it makes the
 * clickzone view open the action menu. After each render it replaces the cell's accessibility text
 * with one comma-separated summary of the item, so a screen reader reads the cell as a whole
 * rather than view by view.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.base.ContentDiscoveryContentViewHolder;

import java.util.List;
import java.util.Locale;

public class ContentDiscoveryContentGridViewHolder extends ContentDiscoveryContentViewHolder {

    public ContentDiscoveryContentGridViewHolder(View itemView, IContentDiscoveryController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Setting a listener makes the clickzone a separate tap target for the menu. Taps
        // elsewhere on the cell still reach the details listener registered in the base
        // constructor.
        View clickzone = itemView.findViewById(R.id.clickzone);
        clickzone.setOnClickListener(this::renderMenu);
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        setContentDescription();
    }

    /**
     * Appends each non-empty field followed by a comma, in this order: creator, title, year,
     * production note, first language, book type. For example, creator "A", title "T", year
     * "2001", languages ["nl"] and audio only give "A,T,2001,<language name>,<audiobook text>,",
     * which keeps the trailing comma.
     */
    private void setContentDescription() {
        Context context = itemView.getContext();
        StringBuilder contentDescriptionBuilder = new StringBuilder();
        String creator = item.getCreator();
        if (!TextUtils.isEmpty(creator)) {
            contentDescriptionBuilder.append(creator).append(",");
        }
        contentDescriptionBuilder.append(item.getTitle()).append(",");
        String publishedYear = item.getPublishedYear();
        if (!TextUtils.isEmpty(publishedYear)) {
            contentDescriptionBuilder.append(publishedYear).append(",");
        }
        String underProduction = item.getUnderProduction();
        if (!TextUtils.isEmpty(underProduction)) {
            contentDescriptionBuilder.append(underProduction).append(",");
        }
        List<String> languages = item.getLanguages();
        if (languages != null && !languages.isEmpty()) {
            // Only the first language tag is used. getDisplayLanguage names it in the device's
            // default locale, and capitalize upper-cases the first letter of each word because
            // some locales return lower-case names.
            String language = item.getLanguages().get(0);

            Locale locale = Locale.forLanguageTag(language);
            String displayLanguage = locale.getDisplayLanguage();
            contentDescriptionBuilder.append(WordUtils.capitalize(displayLanguage)).append(",");
        }
        // Both flags pick the combined description. The else-if chain adds at most one book-type
        // phrase, and none when neither flag is set.
        if (item.isAudio() && item.isText()) {
            contentDescriptionBuilder.append(context.getString(R.string.audiotextbook_description)).append(",");
        } else if (item.isAudio()) {
            contentDescriptionBuilder.append(context.getString(R.string.audiobook_description)).append(",");
        } else if (item.isText()) {
            contentDescriptionBuilder.append(context.getString(R.string.textbook_description)).append(",");
        }
        itemView.setContentDescription(contentDescriptionBuilder.toString());
    }

    @Override
    protected void renderMenu(View view) {
        super.renderMenu(view);
    }
}
