/*
 * Shows one most-read title as a list row with author, year, production note, language,
 * availability icon and book-type icons and label, added to what the base holder draws. The
 * superclass constructor calls bindViews, which looks up every view, before this constructor wires
 * the menu container. For each item, render lets the base set cover and title, then fills or
 * clears every row field so a recycled row shows nothing from its previous item. Book type is
 * shown by renderBookType, which hides all type views and then shows only those that fit the audio
 * and text flags.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IMostReadController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.base.MostReadViewHolder;

import java.util.List;
import java.util.Locale;

public class MostReadListViewHolder extends MostReadViewHolder {
    /**
     * These fields are assigned inside bindViews while the superclass constructor runs. They have
     * no initializers, which would otherwise run after super() returns and overwrite what
     * bindViews stored.
     */
    TextView author;
    ImageView imgBooktype;
    ImageView imgBooktypeAudio;
    ImageView imgSource;
    ViewGroup menuContainer;

    TextView publishedYear;
    TextView underProduction;
    TextView language;
    TextView txtBooktype;

    public MostReadListViewHolder(final View itemView, IMostReadController controller) {
        super(itemView, controller);
        // menuContainer is only non-null here because bindViews already ran inside super(), so
        // this line must stay after that call.
        menuContainer.setOnClickListener(v -> renderMenu(v));
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        author = (TextView) itemView.findViewById(R.id.textview_author);
        imgBooktype = (ImageView) itemView.findViewById(R.id.imageview_booktype);
        imgSource = (ImageView) itemView.findViewById(R.id.imageview_source);
        menuContainer = (ViewGroup) itemView.findViewById(R.id.menu_container);
        publishedYear = (TextView) itemView.findViewById(R.id.textview_published);
        underProduction = (TextView) itemView.findViewById(R.id.textview_under_production);
        language = (TextView) itemView.findViewById(R.id.textview_language);
        txtBooktype = (TextView) itemView.findViewById(R.id.textview_book_type);
        imgBooktypeAudio = (ImageView) itemView.findViewById(R.id.imageview_booktype_audio);
    }

    @Override
    protected void render(Content item) {
        super.render(item);
        author.setText(item.getCreator());

        final String strPublishedYear = item.getPublishedYear();
        if (!TextUtils.isEmpty(strPublishedYear)) {
            // A year is wrapped in parentheses, so "2001" shows as "(2001)"; empty or null values
            // take the else branch.
            publishedYear.setText("(" + strPublishedYear + ")");
        } else {
            // Every field is explicitly cleared when empty because rows are reused and would
            // otherwise keep the previous item's text.
            publishedYear.setText("");
        }

        final String strUnderProduction = item.getUnderProduction();
        if (!TextUtils.isEmpty(strUnderProduction)) {
            underProduction.setText(strUnderProduction);
        } else {
            underProduction.setText("");
        }

        List<String> languageTags = item.getLanguages();
        if (null != languageTags && !languageTags.isEmpty()) {
            if ("anderslezen".equals("passendlezen")) {
                language.setText(WordUtils.capitalize(item.getGenre()));
            } else {
                // Only the first language tag is used, shown as its language name in the device
                // locale with each word capitalized.
                Locale locale = Locale.forLanguageTag(item.getLanguages().get(0));
                language.setText(WordUtils.capitalize(locale.getDisplayLanguage()));
            }
        } else {
            language.setText("");
        }

        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without the icon
        // keep the same layout.
        if (item.is("FULLY_AVAILABLE")) {
            imgSource.setVisibility(View.VISIBLE);
        } else {
            imgSource.setVisibility(View.INVISIBLE);
        }

        renderBookType(item.isAudio(), item.isText());
    }

    /**
     * Starts by hiding all three type views so that no state from a recycled row remains, then
     * makes visible only what the flags call for.
     */
    private void renderBookType(boolean audio, boolean text ) {
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);

        // With neither flag set, the type label and both icons stay hidden.
        if( !audio && !text ) {
            return;
        }
        Context context = itemView.getContext();
        txtBooktype.setVisibility(View.VISIBLE);

        // Both flags show both icons, and the combined string serves as the label and the icon's
        // spoken description.
        if(audio && text) {
            imgBooktype.setVisibility(View.VISIBLE);
            imgBooktypeAudio.setVisibility(View.VISIBLE);
            imgBooktype.setContentDescription(context.getString(R.string.audio_text_book_type));
            txtBooktype.setText(R.string.audio_text_book_type);
            return;
        }

        // Audio only shows just the audio icon; the description is still written to imgBooktype,
        // which stays hidden in this case.
        if(audio) {
            imgBooktypeAudio.setVisibility(View.VISIBLE);
            imgBooktype.setContentDescription(context.getString(R.string.audio_book_type));
            txtBooktype.setText(R.string.audio_book_type);
            return;
        }

        // Reached only when text is true and audio is false.
        imgBooktype.setVisibility(View.VISIBLE);
        imgBooktype.setContentDescription(context.getString(R.string.text_book_type));
        txtBooktype.setText(R.string.text_book_type);
    }

}
