/*
 * Renders a content item as a grid cell on top of the shared browse cell, and replaces the cell's
 * spoken description with one string built from the item's details. A separate click zone opens
 * the options menu, in addition to the long press the base class sets up.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base.BrowseViewHolder;

public class BrowseGridViewholder extends BrowseViewHolder {

    public BrowseGridViewholder(View itemView, IBrowseController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Tapping the click zone opens the options menu directly, while a tap elsewhere on the
        // cell still goes to the base class's details listener.
        itemView.findViewById(R.id.clickzone).setOnClickListener((v) -> renderMenu(v));

    }

    @Override
    protected void render(Content item) {
        super.render(item);

        // content description
        setContentDescription();
    }

    /**
     * Reads the inherited item field and joins creator, title, year, production date, language and
     * type, each followed by a comma, skipping empty ones; e.g. creator "A", title "T", year
     * "2001" and language "nl" give "A,T,2001,Dutch," under an English locale, before the type
     * text.
     */
    private void setContentDescription() {
        Context c = itemView.getContext();
        StringBuilder builder = new StringBuilder();

        // creator
        String creator = item.getCreator();
        if (!TextUtils.isEmpty(creator)) {
            builder.append(creator).append(",");
        }
        // title
        builder.append(item.getTitle()).append(",");
        // publish year
        String year = item.getPublishedYear();
        if (!TextUtils.isEmpty(year)) {
            builder.append(year).append(",");
        }
        // under production
        String underProductionDate = item.getUnderProduction();
        if (!TextUtils.isEmpty(underProductionDate)) {
            builder.append(underProductionDate).append(",");
        }
        // Language
        if(item.getLanguages() != null && !item.getLanguages().isEmpty()) {
            // Only the first language tag is used, named in the default locale and capitalised,
            // since some locales write language names in lower case.
            builder.append(WordUtils.capitalize(
                    java.util.Locale.forLanguageTag(item.getLanguages().get(0))
                            .getDisplayLanguage())).append(",");
        }

        //type

        if(item.isAudio() && item.isText()) {
            builder.append(c.getString(R.string.audiotextbook_description)).append(",");
        } else if(item.isAudio()) {
            builder.append(c.getString(R.string.audiobook_description)).append(",");
        } else if(item.isText()) {
            builder.append(c.getString(R.string.textbook_description)).append(",");
        }


        itemView.setContentDescription(builder.toString());

    }

    @Override
    protected void renderMenu(View anchor) {
        super.renderMenu(anchor);
    }
}
