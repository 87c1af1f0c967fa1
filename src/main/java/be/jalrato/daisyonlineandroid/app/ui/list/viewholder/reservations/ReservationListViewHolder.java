/*
 * Shows one reserved title as a list row with author, year, production note, language,
 * availability icon and book-type icons and label, added to the base holder's cover and title.
 * bindViews runs inside the superclass constructor and stores every view before this constructor
 * wires the menu container. For each item, render fills or clears each field so recycled rows
 * carry nothing over from their last item. renderBookType hides all book-type views, then shows
 * the ones that match the audio and text flags.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.reservations;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IReservationsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.reservations.base.ReservationViewHolder;

import java.util.List;
import java.util.Locale;

public class ReservationListViewHolder extends ReservationViewHolder {
    /**
     * Assigned by bindViews during super(); these fields need no initializers, since an
     * initializer would run after super() and reset the stored views.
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

    public ReservationListViewHolder(final View itemView, IReservationsController controller) {
        super(itemView, controller);
        // Depends on bindViews having run inside the superclass constructor, which is what sets
        // menuContainer.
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
        // A non-empty year is shown in parentheses, so "1998" becomes "(1998)".
        if (!TextUtils.isEmpty(strPublishedYear)) {
            publishedYear.setText("(" + strPublishedYear + ")");
        } else {
            // Cleared explicitly so a reused row does not show the previous item's year.
            publishedYear.setText("");
        }

        final String strUnderProduction = item.getUnderProduction();
        if (!TextUtils.isEmpty(strUnderProduction)) {
            underProduction.setText(strUnderProduction);
        } else {
            underProduction.setText("");
        }

        List<String> languageTags = item.getLanguages();
        // A null or empty tag list clears the field; otherwise only the first tag is turned into a
        // capitalized language name in the device locale.
        if (null != languageTags && !languageTags.isEmpty()) {
            Locale locale = Locale.forLanguageTag(item.getLanguages().get(0));
            language.setText(WordUtils.capitalize(locale.getDisplayLanguage()));
        } else {
            language.setText("");
        }

        // INVISIBLE keeps the icon's space so that rows stay aligned whether or not the item has
        // this status.
        if (item.is("FULLY_AVAILABLE")) {
            imgSource.setVisibility(View.VISIBLE);
        } else {
            imgSource.setVisibility(View.INVISIBLE);
        }

        renderBookType(item.isAudio(), item.isText());
    }

    /**
     * All three views are hidden first so a recycled row cannot keep icons from an earlier item;
     * then each case shows its own set and returns.
     */
    private void renderBookType(boolean audio, boolean text ) {
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);

        // Neither flag: the row shows no type label or icon.
        if( !audio && !text ) {
            return;
        }
        Context context = itemView.getContext();
        txtBooktype.setVisibility(View.VISIBLE);

        // Both flags: both icons appear and the combined label also serves as the icon's
        // description.
        if(audio && text) {
            imgBooktype.setVisibility(View.VISIBLE);
            imgBooktypeAudio.setVisibility(View.VISIBLE);
            imgBooktype.setContentDescription(context.getString(R.string.audio_text_book_type));
            txtBooktype.setText(R.string.audio_text_book_type);
            return;
        }

        // Audio only: just the audio icon appears, while the label and imgBooktype's description
        // use the audio string.
        if(audio) {
            imgBooktypeAudio.setVisibility(View.VISIBLE);
            imgBooktype.setContentDescription(context.getString(R.string.audio_book_type));
            txtBooktype.setText(R.string.audio_book_type);
            return;
        }

        // Reached only for text without audio.
        imgBooktype.setVisibility(View.VISIBLE);
        imgBooktype.setContentDescription(context.getString(R.string.text_book_type));
        txtBooktype.setText(R.string.text_book_type);
    }

}
