/*
 * Row for one wishlist item in a list, showing more metadata than the grid cell: author, year in
 * brackets, production notice, first language, a fully-available marker, and a book-type icon with
 * its label. Views are looked up once in bindViews and filled again on each render. Every optional
 * field is written even when empty, so a value from a previous item can't remain. The menu
 * container opens the same action menu as the base menu button.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.base.WishlistViewHolder;

import java.util.Locale;

public class WishlistListViewHolder extends WishlistViewHolder {
    /**
     * These fields have no initializers, so the values bindViews assigns inside the super
     * constructor are kept. Adding "= null" would reset them after super returns.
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

    public WishlistListViewHolder(View view, IWishlistController controller) {
        super(view, controller);

        // Relies on bindViews having run inside super(view, controller); otherwise menuContainer
        // would still be null here.
        menuContainer.setOnClickListener(this::renderMenu);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        this.author = itemView.findViewById(R.id.textview_author);
        this.imgBooktype = itemView.findViewById(R.id.imageview_booktype);
        this.imgSource = itemView.findViewById(R.id.imageview_source);
        this.menuContainer = itemView.findViewById(R.id.menu_container);
        this.publishedYear = itemView.findViewById(R.id.textview_published);
        this.underProduction = itemView.findViewById(R.id.textview_under_production);
        this.language = itemView.findViewById(R.id.textview_language);
        this.txtBooktype = itemView.findViewById(R.id.textview_book_type);
        this.imgBooktypeAudio = itemView.findViewById(R.id.imageview_booktype_audio);
    }

    @Override
    protected void render(Content content) {
        super.render(content);
        this.author.setText(content.getCreator());
        final String year = content.getPublishedYear();
        if (!TextUtils.isEmpty(year)) {
            // A year of "2001" is shown as "(2001)". A null or empty year clears the field instead
            // of showing "()".
            this.publishedYear.setText("(" + year + ")");
        } else {
            this.publishedYear.setText("");
        }
        final String underProductionNotice = content.getUnderProduction();
        if (!TextUtils.isEmpty(underProductionNotice)) {
            this.underProduction.setText(underProductionNotice);
        } else {
            this.underProduction.setText("");
        }

        if (content.getLanguages() != null && !content.getLanguages().isEmpty()) {
            // Shows only the first language, named in the default locale and capitalized, e.g. tag
            // "en" becomes "English".
            this.language.setText(WordUtils.capitalize(Locale.forLanguageTag(content.getLanguages().get(0))
                    .getDisplayLanguage()));
        } else {
            this.language.setText("");
        }

        // INVISIBLE, unlike GONE, keeps the icon's space in the layout, so the rest of the row
        // does not shift when the marker is hidden.
        if (content.is("FULLY_AVAILABLE")) {
            this.imgSource.setVisibility(View.VISIBLE);
        } else {
            this.imgSource.setVisibility(View.INVISIBLE);
        }

        renderBookType(content.isAudio(), content.isText());
    }


    /**
     * Starts with all three views GONE, so each call fully decides visibility, and with neither
     * flag set everything stays hidden. Audio plus text shows both icons, audio only shows just
     * the audio icon, and text only shows just imgBooktype. The label text matches each case.
     */
    private void renderBookType(boolean isAudio, boolean isText) {
        this.imgBooktype.setVisibility(View.GONE);
        this.imgBooktypeAudio.setVisibility(View.GONE);
        this.txtBooktype.setVisibility(View.GONE);

        if (isAudio || isText) {
            this.txtBooktype.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        Context context = itemView.getContext();
        // Checked before the single-format branches so that an item with both formats is not
        // labelled as audio only.
        if (isAudio && isText) {
            this.imgBooktype.setVisibility(View.VISIBLE);
            this.imgBooktypeAudio.setVisibility(View.VISIBLE);
            this.imgBooktype.setContentDescription(context.getString(R.string.audio_text_book_type));
            this.txtBooktype.setText(R.string.audio_text_book_type);

        } else if (isAudio) {
            this.imgBooktypeAudio.setVisibility(View.VISIBLE);
            this.imgBooktype.setContentDescription(context.getString(R.string.audio_book_type));
            this.txtBooktype.setText(R.string.audio_book_type);

        } else {
            this.imgBooktype.setVisibility(View.VISIBLE);
            this.imgBooktype.setContentDescription(context.getString(R.string.text_book_type));
            this.txtBooktype.setText(R.string.text_book_type);
        }
        return;
    }
}
