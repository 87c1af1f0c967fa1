/*
 * List row for search results that extends the base search row with author, year, production
 * status, language, an availability icon, and book-type icons and label. The constructor hooks the
 * menu container to the base class's menu. render fills each extra view per item and clears or
 * hides every one that has no data, so a reused row never keeps the values of the item shown
 * before it.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.base.SearchViewHolder;

import java.util.List;
import java.util.Locale;

public class SearchListViewHolder extends SearchViewHolder {
    TextView author;
    ImageView imgBooktype;
    ImageView imgBooktypeAudio;
    ImageView imgSource;
    TextView language;
    ViewGroup menuContainer;
    TextView publishedYear;
    TextView underProduction;
    TextView txtBooktype;

    public SearchListViewHolder(View itemView, ISearchController controller) {
        super(itemView, controller);

        // Dereferences menuContainer, so it must already be bound by the time the superclass
        // constructor returns.
        menuContainer.setOnClickListener(v -> renderMenu(v));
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

    @Override
    protected void render(Content item) {
        super.render(item);

        // The author is marked as a heading for screen readers, and the delegate is set again on
        // each render that has a creator.
        if (!TextUtils.isEmpty(item.getCreator())) {
            author.setVisibility(View.VISIBLE);
            author.setText(item.getCreator());

            ViewCompat.setAccessibilityDelegate(author, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the author's space, so the rest of the row keeps
            // its layout when there is no creator.
            author.setVisibility(View.INVISIBLE);
        }

        final String publishedYearText = item.getPublishedYear();
        if (!TextUtils.isEmpty(publishedYearText)) {
            // A year of "2001" shows as "(2001)".
            publishedYear.setText("(" + publishedYearText + ")");
        } else {
            publishedYear.setText("");
        }

        final String underProductionText = item.getUnderProduction();
        if (!TextUtils.isEmpty(underProductionText)) {
            underProduction.setText(underProductionText);
        } else {
            // Cleared explicitly so a reused row does not keep the previous item's status.
            underProduction.setText("");
        }

        final List<String> bcp47Languages = item.getLanguages();
        if (bcp47Languages != null && !bcp47Languages.isEmpty()) {
            if ("anderslezen".equals("passendlezen")) {
                language.setText(WordUtils.capitalize(item.getGenre()));
            } else {
                // The first BCP 47 tag is turned into a display name in the default locale, so
                // "fr" in an English locale gives "French".
                final String languageText = Locale.forLanguageTag(item.getLanguages().get(0)).getDisplayLanguage();
                language.setText(WordUtils.capitalize(languageText));
            }
        } else {
            language.setText("");
        }

        // Show the source icon only when the book is fully available
        if (item.is("FULLY_AVAILABLE")) {
            imgSource.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the icon's space entirely when the book is not fully available.
            imgSource.setVisibility(View.GONE);
        }

        renderBookType(item.isAudio(), item.isText());
    }

    /**
     * Hides all three views first, then shows only what the flags call for. Both flags show both
     * icons with the audio-and-text label, audio alone shows the audio icon, and text alone shows
     * the other icon. With neither flag set, everything stays hidden.
     */
    private void renderBookType(boolean isAudiobook, boolean isTextbook) {
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);

        if (!isAudiobook && !isTextbook) {
            return;
        }

        // The label is shown in every remaining case, so only its text changes below.
        txtBooktype.setVisibility(View.VISIBLE);
        final Context context = itemView.getContext();

        if (isAudiobook && isTextbook) {
            imgBooktype.setVisibility(View.VISIBLE);
            imgBooktypeAudio.setVisibility(View.VISIBLE);
            imgBooktype.setContentDescription(context.getString(R.string.audio_text_book_type));
            txtBooktype.setText(R.string.audio_text_book_type);

        } else if (isAudiobook) {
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
