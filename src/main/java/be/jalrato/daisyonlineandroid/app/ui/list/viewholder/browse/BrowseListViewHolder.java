/*
 * Renders a content item as a detailed list row. The base class draws the cover and title, and
 * this holder adds author, year, production date, language, an availability icon and book-type
 * icons. A separate menu container opens the options menu, next to the long press from the base
 * class. Every field is set or cleared on each render, so nothing from an item shown earlier in
 * this holder remains.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base.BrowseViewHolder;

public class BrowseListViewHolder extends BrowseViewHolder {

    TextView author, publishedYear, underProduction, language, txtBooktype;
    ViewGroup menuContainer;
    ImageView imgBooktype, imgBooktypeAudio, imgSource;

    public BrowseListViewHolder(View itemView, IBrowseController controller) {
        super(itemView, controller);

        // menuContainer is used here, so bindViews must already have filled it while super(...)
        // ran.
        menuContainer.setOnClickListener((v) -> renderMenu(v));
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        // author and published year
        author.setText(item.getCreator());

        String publishedTime = item.getPublishedYear();
        if (!TextUtils.isEmpty(publishedTime)) {
            // A year such as 2001 is shown as "(2001)"; an empty or null year clears the text.
            publishedYear.setText("(" + publishedTime + ")");
        } else {
            publishedYear.setText("");
        }

        // under Production
        String underProductionDate = item.getUnderProduction();
        if (!TextUtils.isEmpty(underProductionDate)) {
            underProduction.setText(underProductionDate);
        } else {
            underProduction.setText("");
        }

        // Language
        if(item.getLanguages() != null && !item.getLanguages().isEmpty()) {
            if (("anderslezen").equals("passendlezen") ) {
                this.language.setText(WordUtils.capitalize(item.getGenre()));
            } else {
                // Shows the first language tag named in the default locale and capitalised by
                // WordUtils; e.g. "nl" becomes "Dutch" under an English locale.
                this.language.setText(WordUtils.capitalize(java.util.Locale.forLanguageTag(item.getLanguages().get(0))
                        .getDisplayLanguage()));
            }
        } else {
            this.language.setText("");
        }



        //Source
        boolean isFullyAvailable = item.is("FULLY_AVAILABLE");
        if (isFullyAvailable) {
            imgSource.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between available and other items.
            imgSource.setVisibility(View.INVISIBLE);
        }

        // type
        renderBookType(item.isAudio(), item.isText());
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
        txtBooktype = itemView.findViewById(R.id.textview_book_type);
        imgBooktypeAudio = itemView.findViewById(R.id.imageview_booktype_audio);

    }

    /**
     * All three views are hidden first, and then only the matching ones are shown. Audio and text
     * shows both icons, audio only shows the audio icon, and text only shows the text icon.
     * Neither leaves all three hidden with no type text.
     */
    private void renderBookType(boolean isAudio, boolean isText) {
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);
        if (!isAudio && !isText){
            return;
        }
        txtBooktype.setVisibility(View.VISIBLE);
        Context c = itemView.getContext();
        if(isAudio && isText){
            imgBooktype.setVisibility(View.VISIBLE);
            imgBooktypeAudio.setVisibility(View.VISIBLE);
            // In the combined case only the text-book icon gets a content description, and it
            // names both types.
            imgBooktype.setContentDescription(c.getString(R.string.audio_text_book_type));
            this.txtBooktype.setText(R.string.audio_text_book_type);
        } else if (isAudio){
            imgBooktypeAudio.setVisibility(View.VISIBLE);
            imgBooktypeAudio.setContentDescription(c.getString(R.string.audio_book_type));
            txtBooktype.setText(R.string.audio_book_type);
        } else {
            imgBooktype.setVisibility(View.VISIBLE);
            imgBooktype.setContentDescription(c.getString(R.string.text_book_type));
            this.txtBooktype.setText(R.string.text_book_type);
        }
    }
}
