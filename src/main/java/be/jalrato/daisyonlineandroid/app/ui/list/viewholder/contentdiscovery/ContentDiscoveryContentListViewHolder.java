/*
 * Row layout for a content item in discovery results. It extends the shared content holder with
 * author, year, production note, language, a downloaded-source icon and a book-type indicator.
 * render first lets the base class set the cover and title, then sets every extra view on each
 * call. When a field is absent it writes empty text or hides the view, so nothing from an earlier
 * bound item stays on screen. menuContainer opens the same action menu as the menu button.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.base.ContentDiscoveryContentViewHolder;

import java.util.List;
import java.util.Locale;

public class ContentDiscoveryContentListViewHolder extends ContentDiscoveryContentViewHolder {

    TextView author;
    ViewGroup menuContainer;
    ImageView imgSource;
    TextView publishedYear;
    TextView underProduction;
    TextView language;
    ImageView imgBooktype;
    ImageView imgBooktypeAudio;
    TextView txtBooktype;

    public ContentDiscoveryContentListViewHolder(View itemView, IContentDiscoveryController controller) {
        super(itemView, controller);
        // menuContainer is assigned only in bindViews, so this line depends on the superclass
        // constructor having already called bindViews.
        menuContainer.setOnClickListener(this::renderMenu);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        author = itemView.findViewById(R.id.textview_author);
        imgBooktype = itemView.findViewById(R.id.imageview_booktype);
        imgSource = itemView.findViewById(R.id.imageview_source);
        menuContainer = itemView.findViewById(R.id.menu_container);
        publishedYear = itemView.findViewById(R.id.textview_published);
        underProduction = itemView.findViewById(R.id.textview_under_production);
        language = itemView.findViewById(R.id.textview_language);
        imgBooktypeAudio = itemView.findViewById(R.id.imageview_booktype_audio);
        txtBooktype = itemView.findViewById(R.id.textview_book_type);
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        author.setText(item.getCreator());

        String publishedYear = item.getPublishedYear();
        boolean publishedYearEmpty = TextUtils.isEmpty(publishedYear);
        if (!publishedYearEmpty) {
            // A year such as "2001" is shown as "(2001)". A null or empty year sets blank text
            // rather than leaving the previous value in place.
            this.publishedYear.setText("(" + publishedYear + ")");
        } else {
            this.publishedYear.setText("");
        }

        String underProduction = item.getUnderProduction();
        boolean underProductionEmpty = TextUtils.isEmpty(underProduction);
        if (!underProductionEmpty) {
            this.underProduction.setText(underProduction);
        } else {
            this.underProduction.setText("");
        }

        List<String> languages = item.getLanguages();
        // Only the first tag is used, named in the default locale and capitalized. A null or empty
        // list clears the label.
        if (languages != null && !languages.isEmpty()) {
            String tag = item.getLanguages().get(0);
            Locale locale = Locale.forLanguageTag(tag);
            this.language.setText(WordUtils.capitalize(locale.getDisplayLanguage()));
        } else {
            this.language.setText("");
        }

        // Only the FULLY_AVAILABLE state shows the source icon. Any other state sets it to GONE,
        // so it takes no space in the layout.
        boolean isFullyAvailable = item.is("FULLY_AVAILABLE");
        if (isFullyAvailable) {
            imgSource.setVisibility(View.VISIBLE);
        } else {
            imgSource.setVisibility(View.GONE);
        }

        renderBookType(item.isAudio(), item.isText());
    }

    /**
     * Hides all three book-type views first, so every call starts from the same state. It then
     * reveals only what the flags call for: both flags show both icons and the combined label,
     * audio alone shows the audio icon, and text alone shows the plain icon. With neither flag
     * set, everything stays hidden.
     */
    private void renderBookType(boolean audio, boolean text) {
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);

        if (!audio && !text) {
            return;
        }

        // The label is visible whenever at least one flag is set. Its text comes from the same
        // string resource used for the icon description.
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
}
