/*
 * Presents one most-read title as a grid cell by adding a spoken summary and a menu tap zone on
 * top of the cover and title that the base holder draws. The superclass drives the flow: it calls
 * bindViews to look up views and render to fill them for each item. Here render first lets the
 * base draw, then builds the item's content description from its fields. A tap on the click zone
 * opens the same action menu that a long press on the cell opens.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IMostReadController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.base.MostReadViewHolder;

import java.util.List;
import java.util.Locale;

public class MostReadGridViewholder extends MostReadViewHolder {

    public MostReadGridViewholder(View itemView, IMostReadController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        // The base views must be looked up first; this only adds the click zone, so a tap there
        // opens the action menu rather than the details that a tap elsewhere on the cell opens.
        super.bindViews();
        itemView.findViewById(R.id.clickzone)
                .setOnClickListener(
                        view -> renderMenu(view));
    }

    @Override
    protected void render(Content item) {
        super.render(item);
        setContentDescription();
    }

    /**
     * Joins the item's fields into one comma-separated string for screen readers and skips empty
     * optional fields, so the result always ends with a comma. Example: creator "A", title "B",
     * year "2001", no production note, language tag "fr" and audio only gives
     * "A,B,2001,French,<audiobook text>," when the device language is English.
     */
    private void setContentDescription() {
        Context context = itemView.getContext();
        StringBuilder contentDescription = new StringBuilder();

        String author = item.getCreator();
        if (!TextUtils.isEmpty(author)) {
            contentDescription.append(author).append(",");
        }

        // The title is the one field added even when empty, so the summary never starts with a
        // bare comma left by a skipped field.
        contentDescription.append(item.getTitle()).append(",");

        String publishedYear = item.getPublishedYear();
        if (!TextUtils.isEmpty(publishedYear)) {
            contentDescription.append(publishedYear).append(",");
        }

        String underProduction = item.getUnderProduction();
        if (!TextUtils.isEmpty(underProduction)) {
            contentDescription.append(underProduction).append(",");
        }

        List<String> languageTags = item.getLanguages();
        if (null != languageTags && !languageTags.isEmpty()) {
            // Only the first language tag is spoken, named in the device's display language;
            // capitalize upper-cases each word, so for example "néerlandais" becomes
            // "Néerlandais".
            Locale locale = Locale.forLanguageTag(item.getLanguages().get(0));
            contentDescription.append(WordUtils.capitalize(locale.getDisplayLanguage())).append(",");
        }

        // Audio-and-text is checked first because an item with both flags would also match the
        // single-flag branches; with neither flag, no type is added.
        if (item.isAudio() && item.isText()) {
            contentDescription.append(context.getString(R.string.audiotextbook_description)).append(",");
        } else if (item.isAudio()) {
            contentDescription.append(context.getString(R.string.audiobook_description)).append(",");
        } else if (item.isText()) {
            contentDescription.append(context.getString(R.string.textbook_description)).append(",");
        }

        itemView.setContentDescription(contentDescription.toString());
    }

    @Override
    protected void renderMenu(View view) {
        super.renderMenu(view);
    }

}
