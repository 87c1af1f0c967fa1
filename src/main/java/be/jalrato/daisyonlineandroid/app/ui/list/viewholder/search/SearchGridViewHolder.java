/*
 * Grid cell for search results that adds a click zone opening the item menu. On each render it
 * composes one comma-separated spoken description for the whole cell from the item's metadata.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.base.SearchViewHolder;

import java.util.List;
import java.util.Locale;

/**
 * ViewHolder for search listing in grid style
 */

public class SearchGridViewHolder extends SearchViewHolder {
    public SearchGridViewHolder(View itemView, ISearchController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // The clickzone view opens the same menu as the menu button set up by the base class.
        itemView.findViewById(R.id.clickzone).setOnClickListener(v -> renderMenu(v));
    }

    @Override
    protected void render(Content item) {
        super.render(item);
        setContentDescription();
    }

    /**
     * Builds the description in a fixed order (creator, title, year, production status, language,
     * book type), skipping empty parts and adding a comma after each part. For example, creator
     * "A", title "T", year "2001", no status, language tag "en" in an English locale and audio
     * only give "A,T,2001,English," followed by the audiobook string and a comma.
     */
    private void setContentDescription() {
        final Context context = itemView.getContext();
        final StringBuilder builder = new StringBuilder();
        final String creator = item.getCreator();

        if (!TextUtils.isEmpty(creator)) {
            builder.append(creator).append(",");
        }

        builder.append(item.getTitle()).append(",");

        final String publishedYear = item.getPublishedYear();
        if (!TextUtils.isEmpty(publishedYear)) {
            builder.append(publishedYear).append(",");
        }

        final String underProduction = item.getUnderProduction();
        if (!TextUtils.isEmpty(underProduction)) {
            builder.append(underProduction).append(",");
        }

        final List<String> bcp47Languages = item.getLanguages();
        if (bcp47Languages != null && !bcp47Languages.isEmpty()) {
            // Only the first language tag is used, and its name comes out in the device's default
            // locale; capitalize uppercases the first letter of each word, which matters for
            // locales that write language names in lowercase.
            final String language = Locale.forLanguageTag(item.getLanguages().get(0)).getDisplayLanguage();
            builder.append(WordUtils.capitalize(language)).append(",");
        }

        // Audio and text together get their own string, and that case is checked first so a mixed
        // book is not described as audio only.
        if(item.isAudio() && item.isText()) {
            builder.append(context.getString(R.string.audiotextbook_description)).append(",");
        } else if(item.isAudio()) {
            builder.append(context.getString(R.string.audiobook_description)).append(",");
        } else if(item.isText()) {
            builder.append(context.getString(R.string.textbook_description)).append(",");
        }

        itemView.setContentDescription(builder.toString());
    }

    @Override
    protected void renderMenu(View v) {
        super.renderMenu(v);
    }
}
