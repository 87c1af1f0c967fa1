/*
 * Shows the detail screen for one content item: a header with cover, title, creators, book type
 * and languages, then a summary, a list of information rows, a sample-play button, up to two
 * action buttons and dialogs. The fragment creates a DetailController that holds the logic and
 * calls back through the UIHandler methods to update the views. The UIHandler methods include
 * renderContent, renderActions and renderPlayerState. Views are looked up in bindViews and the
 * controller is initialized in onViewCreated, so the render methods rely on those fields being
 * set. Taps on the action buttons, the play button and searchable rows are passed back to the
 * controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.detail.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.detail.base.DetailController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import org.apache.commons.text.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.activity.SearchActivity;
import be.jalrato.daisyonlineandroid.app.ui.custom.DetailInfo;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DetailFragment extends BaseFragment implements DetailController.UIHandler {
    /**
     * Formats the expiration date as two-digit day, two-digit month and four-digit year separated
     * by slashes, e.g. the fifth of March shows as 05/03 followed by the year.
     */
    private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Set by createController; user actions, play toggles and searches in this fragment are
     * forwarded to it.
     */
    protected DetailController controller;

    protected ImageView imgCover;
    protected TextView txtTitle;
    protected TextView txtAuthors;
    protected RatingBar ratingBar;
    protected ImageView imgBtnPlayPause;
    protected ImageView imgBooktype;
    protected ImageView imgBooktypeAudio;
    protected ImageView imgLanguage;
    protected TextView txtLanguage;
    protected TextView txtBooktype;
    protected FloatingActionButton fabPlay;
    protected ProgressBar actionProgress;
    protected Button btnAction1;
    protected Button btnAction2;
    /**
     * Heading of the summary section; setHeadings marks it as an accessibility heading like the
     * other titles.
     */
    protected TextView getTxtSummaryTitle;
    protected TextView txtSummary;
    protected TextView informationTitle;
    protected ViewGroup infoContainer;

    /**
     * Last dialog shown of each kind, kept so onDestroyView can dismiss it when the view goes
     * away.
     */
    private AlertDialog errorDialog;
    private AlertDialog infoDialog;
    private AlertDialog pendingDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // controller must already have been assigned by createController. setHeadings reads the
        // view fields, so bindViews must have run before this point.
        controller.initialize();
        setHeadings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissing here keeps dialogs from outliving the view they belong to; nulling the fields
        // drops the references so a new view starts with none.
        Dialogs.dismiss(errorDialog, infoDialog, pendingDialog);
        pendingDialog = null;
        infoDialog = null;
        errorDialog = null;
    }

    @Override
    protected BaseController createController() {
        // Assigns the field as well as returning it, so this fragment can call the
        // DetailController methods directly.
        return controller = new DetailController(getContext(), this);
    }

    @Override
    protected void bindViews(View view) {
        imgCover = view.findViewById(R.id.imageview_bookcover);
        txtAuthors = view.findViewById(R.id.textview_authors);
        txtTitle = view.findViewById(R.id.textview_title);
        ratingBar = view.findViewById(R.id.ratingBar);
        fabPlay = view.findViewById(R.id.fab_play);
        // Tapping the play button goes through togglePlay, which subclasses may override.
        fabPlay.setOnClickListener(v -> togglePlay());
        imgBtnPlayPause = view.findViewById(R.id.imageview_play_pause);
        imgBooktype = view.findViewById(R.id.img_booktype);
        imgBooktypeAudio = view.findViewById(R.id.img_booktype_audio);
        imgLanguage = view.findViewById(R.id.img_language);
        txtLanguage = view.findViewById(R.id.textview_language);
        txtBooktype = view.findViewById(R.id.textview_book_type);

        actionProgress = view.findViewById(R.id.progressBar_actions);
        btnAction1 = view.findViewById(R.id.button_action1);
        btnAction2 = view.findViewById(R.id.button_action2);

        getTxtSummaryTitle = view.findViewById(R.id.textview_summary_title);
        txtSummary = view.findViewById(R.id.textview_summary);

        informationTitle = view.findViewById(R.id.textview_information_title);
        infoContainer = view.findViewById(R.id.info_container);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_detail;
    }

    /**
     * Sets the accessibility delegate to let accessibility aware services (like TalkBack) know
     * that a TextView is a Text Heading (like H1 tag)
     */
    private void setHeadings() {
        // Each of the four TextViews gets its own delegate. super fills in the default node
        // information first, then setHeading adds the heading flag on top of it.
        ViewCompat.setAccessibilityDelegate(txtAuthors, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        ViewCompat.setAccessibilityDelegate(txtTitle, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        ViewCompat.setAccessibilityDelegate(getTxtSummaryTitle, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        ViewCompat.setAccessibilityDelegate(informationTitle, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
    }

    private void renderHeader(Content content) {
        // Glide loads the cover into imgCover and shows the nocover drawable while the image
        // loads.
        GlideApp.with(getContext())
                .load(content.getCover())
                .placeholder(R.drawable.nocover)
                .into(imgCover);

        txtTitle.setText(content.getTitle());
        txtAuthors.setText(content.getCreator());
        // Book type and languages in the header are shown as icons and short text, apart from the
        // information rows below.
        renderBookType(content.isAudio(), content.isText());
        renderHeaderLanguages(content.getLanguages());
    }

    private void renderSummary(Content content) {
        txtSummary.setText(content.getDescription());
    }

    /**
     * Rows are appended to infoContainer in the order of the calls below, which fixes their order
     * on screen. Nothing is removed first, so each call adds another set of rows.
     */
    private void renderInformation(Content content, boolean searchable, DetailController.AllowedInfoRecords allowed) {
        // Render the content information

        if (content.getExpirationDate() != null) {
            // The expiration date only gets a row when the content has one. Single values below
            // are passed straight through, and allowed decides whether each one appears.
            renderInfoRecord(
                    R.string.label_expiration_date,
                    DATE_FORMATTER.format(content.getExpirationDate()),
                    allowed
            );
        }
        renderInfoRecord(
                R.string.label_under_production,
                content.getUnderProduction(),
                allowed
        );
        renderInfoRecord(
                R.string.label_format,
                content.getFormat(),
                allowed
        );

        // Sizes below 1024 bytes add no row. Larger sizes are formatted by Android's Formatter
        // with a unit suited to the size and locale.
        if (content.getSize() >= 1024L) {
            renderInfoRecord(
                    R.string.label_size,
                    Formatter.formatFileSize(getContext(), content.getSize()),
                    allowed
            );
        }
        // A duration of zero adds no row.
        if(content.getAudioDuration() != 0) {
            int hours;
            int minutes;
            int seconds;
            // The seconds are split by whole-hour and then whole-minute division. For 3725
            // seconds: hours = 1, remainder 125, minutes = 2, remainder 5, seconds = 5.
            double duration = content.getAudioDuration();//get duration in seconds
            hours = (int) Math.floor((double) duration / 3600);
            duration = duration % 3600;//get remaining seconds
            minutes = (int) Math.floor((double) duration / 60);
            duration = duration % 60;//get remaining seconds
            seconds = (int) (duration);

            if("anderslezen".equals("anderslezen")
                    || "anderslezen".equals("passendlezen")
            ) {
                // Shows hours and minutes padded to two digits, so the 3725-second example reads
                // 01:02.
                renderInfoRecord(
                        R.string.label_audio_duration,
                        String.format("%02d", hours) + ":" + String.format("%02d", minutes),
                        allowed
                );
            }
            else {
                // This form adds seconds, giving 01:02:05 for the same example.
                renderInfoRecord(
                        R.string.label_audio_duration,
                        String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" +
                                String.format("%02d", seconds),
                        allowed
                );
            }
        }
        // When searchable, the creator and narrator rows get a click listener that searches for
        // all names of that row. Otherwise they are plain rows.
        if (searchable) {
            renderInfoRecord(R.string.label_creator, content.getCreators(), __ -> search(content.getCreators()), allowed);
            renderInfoRecord(R.string.label_narrator, content.getNarrators(), __ -> search(content.getNarrators()), allowed);
        } else {
            renderInfoRecord(R.string.label_creator, content.getCreators(), allowed);
            renderInfoRecord(R.string.label_narrator, content.getNarrators(), allowed);
        }
        renderInfoRecord(R.string.label_translator, content.getTranslator(), allowed);
        // Languages go through renderLanguages, which turns tags into display names before adding
        // a single row.
        renderLanguages(content.getLanguages(), allowed);
        renderInfoRecord(R.string.label_audience, content.getAudience(), allowed);
        renderInfoRecord(R.string.label_publisher, content.getPublisher(), allowed);
        renderInfoRecord(R.string.label_identifier, content.getIdentifier(), allowed);
        renderInfoRecord(R.string.label_reading_type, content.getReadingType(), allowed);
        renderInfoRecord(R.string.label_categories, content.getCategories(), allowed);
        renderInfoRecord(R.string.label_published_on, content.getPublishedYear(), allowed);
        renderInfoRecord(R.string.label_available_on, content.getAvailableDate(), allowed);
        renderInfoRecord(R.string.label_isbn, content.getISBN(), allowed);
        renderInfoRecord(R.string.label_booknumber, content.getBookNumber(), allowed);
        renderInfoRecord(R.string.label_subject, content.getSubject(), allowed);
        renderInfoRecord(R.string.label_orginaltitle, content.getOriginalTitle(), allowed);
        renderInfoRecord(R.string.label_genre, content.getGenre(), allowed);
        renderInfoRecord(R.string.label_series, content.getSeries(), allowed);
        renderInfoRecord(R.string.label_voice, content.getVoice(), allowed);
        renderInfoRecord(R.string.label_originallanguage, content.getOriginalLanguage(), allowed);
        renderInfoRecord(R.string.label_originalpublisher, content.getOriginalPublisher(), allowed);
        renderInfoRecord(R.string.label_dtb_producer, content.getDtbProducer(), allowed);
        renderInfoRecord(R.string.label_pages, content.getPages(), allowed);
        renderInfoRecord(R.string.label_subtitle, content.getSubtitle(), allowed);
        renderInfoRecord(R.string.label_edition, content.getEdition(), allowed);
        renderInfoRecord(R.string.label_keywords, content.getKeywords(), allowed);
        renderInfoRecord(R.string.label_bib_not, content.getBibNot(), allowed);
        renderInfoRecord(R.string.label_back_cover_id, content.getBackCoverId(), allowed);
    }

    /**
     * A null or empty list hides both the icon and the text, so values from earlier content do not
     * stay visible.
     */
    private void renderHeaderLanguages(List<String> languages) {
        if (languages == null || languages.isEmpty()) {
            imgLanguage.setVisibility(View.GONE);
            txtLanguage.setVisibility(View.GONE);
            return;
        }

        imgLanguage.setVisibility(View.VISIBLE);
        txtLanguage.setVisibility(View.VISIBLE);

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < languages.size(); i++) {
            if (i != 0) {
                builder.append(", ");
            }

            // Tags are parsed as BCP 47 and named in the device's default locale. With an English
            // default, "nl-BE" becomes "Dutch (Belgium)". A tag that yields no language name is
            // shown as the raw tag instead.
            Locale locale = Locale.forLanguageTag(languages.get(i));
            if (!TextUtils.isEmpty(locale.getDisplayLanguage())) {
                // WordUtils.capitalize upper-cases the first letter of each word, since some
                // locales give language names in lower case.
                builder.append(WordUtils.capitalize(locale.getDisplayLanguage()));
                if (!TextUtils.isEmpty(locale.getDisplayCountry())) {
                    builder.append(" (").append(locale.getDisplayCountry()).append(")");
                }
            } else {
                builder.append(languages.get(i));
            }
        }

        txtLanguage.setText(builder.toString());
    }

    private void renderBookType(boolean isAudio, boolean isText) {
        // Both icons are hidden first so each call starts from the same state. When neither flag
        // is set the method returns here, leaving txtBooktype as it was.
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        if (!isAudio && !isText) return;

        txtBooktype.setVisibility(View.VISIBLE);
        // Both flags show both icons, but only imgBooktype gets the combined content description.
        // txtBooktype shows the same combined label.
        if(isAudio && isText){
            imgBooktype.setVisibility(View.VISIBLE);
            imgBooktypeAudio.setVisibility(View.VISIBLE);
            imgBooktype.setContentDescription(getString(R.string.audio_text_book_type)); // Set the combined label
            txtBooktype.setText(R.string.audio_text_book_type);

        }
        else
        {
            // With a single flag set, only the matching icon is shown, and it gets the description
            // that txtBooktype also shows.
            if(isAudio){
                imgBooktypeAudio.setVisibility(View.VISIBLE);
                imgBooktypeAudio.setContentDescription(getString(R.string.audio_book_type));
                txtBooktype.setText(R.string.audio_book_type);
            }
            else{
                imgBooktype.setVisibility(View.VISIBLE);
                imgBooktype.setContentDescription(getString(R.string.text_book_type)); // Set the text label
                txtBooktype.setText(R.string.text_book_type);
            }
        }
    }

    /**
     * Builds the same "Language (Country)" text as the header, joined with ", ", and passes it on
     * as one language row. A null or empty list adds no row.
     */
    private void renderLanguages(List<String> data, DetailController.AllowedInfoRecords allowed) {
        if (data == null || data.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            if (i != 0) {
                builder.append(", ");
            }

            Locale locale = Locale.forLanguageTag(data.get(i));
            builder.append(WordUtils.capitalize(locale.getDisplayLanguage()));
            if (!TextUtils.isEmpty(locale.getDisplayCountry())) {
                builder.append(" (").append(locale.getDisplayCountry()).append(")");
            }
        }

        renderInfoRecord(R.string.label_language,builder.toString(), allowed);
    }

    /**
     * allowed decides, from the label resource and the value, whether the row appears. When it
     * does, a DetailInfo with the label text and the value is appended to infoContainer.
     */
    private void renderInfoRecord(int resId, String data, DetailController.AllowedInfoRecords allowed) {
        if (allowed.renderRecord(resId, data)) {
            DetailInfo detailInfo = new DetailInfo(getContext(), getString(resId), data);
            infoContainer.addView(detailInfo);
        }
    }

    /**
     * Same as the plain variant, but the DetailInfo also gets the click listener, so the row
     * reacts to taps.
     */
    private void renderInfoRecord(int resId, String data, View.OnClickListener  listener, DetailController.AllowedInfoRecords allowed) {
        if(allowed.renderRecord(resId, data)) {
            DetailInfo detailInfo = new DetailInfo(getContext(), getString(resId), data, listener);
            infoContainer.addView(detailInfo);
        }
    }

    /**
     * List values are joined with "; ", e.g. ["A", "B"] becomes "A; B". A null or empty list adds
     * no row and never reaches allowed.
     */
    private void renderInfoRecord(int resId, List<String> data, DetailController.AllowedInfoRecords allowed) {
        if (data == null || data.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            if (i != 0) {
                builder.append("; ");
            }

            builder.append(data.get(i));
        }

        renderInfoRecord(resId, builder.toString(), allowed);
    }

    /**
     * Joins the list like the variant above and keeps the listener for the resulting row.
     */
    private void renderInfoRecord(int labelResId, List<String> data, View.OnClickListener listener, DetailController.AllowedInfoRecords allowed) {
        if (data == null || data.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            if (i != 0) {
                builder.append("; ");
            }

            builder.append(data.get(i));
        }

        renderInfoRecord(labelResId, builder.toString(), listener, allowed);
    }

    /**
     * Joins names with "; " the same way the rows display them, e.g. ["A", "B"] gives "A; B", and
     * hands that query to the controller. A null list starts no search.
     */
    private void search(List<String> data) {
        if (data != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < data.size(); i++) {
                builder.append(data.get(i));
                if (i + 1 < data.size()) {
                    builder.append("; ");
                }
            }

            controller.search(builder.toString());
        }
    }

    /**
     * Protected so subclasses can change what the play button does; by default the controller
     * switches playback.
     */
    protected void togglePlay() {
        controller.togglePlay();
    }

    @Override
    public void renderContent(Content content, boolean searchable, DetailController.AllowedInfoRecords allowed) {
        // The header, summary and information rows are filled in that order from the same content.
        renderHeader(content);
        renderSummary(content);
        renderInformation(content, searchable, allowed);
    }

    @Override
    public void renderPlayerState(DetailController.State state) {
        // Only STOPPED and PLAYING change the button; any other state leaves its icon and
        // description as they are. Icon and description change together, so a screen reader reads
        // the same action the icon shows.
        switch (state) {
            case STOPPED:
                fabPlay.setImageResource(R.drawable.ic_play);
                fabPlay.setContentDescription(getString(R.string.play_description));
                break;
            case PLAYING:
                fabPlay.setImageResource(R.drawable.ic_stop);
                fabPlay.setContentDescription(getString(R.string.stop_description));
                break;
        }
    }

    @Override
    public void renderSample(boolean visible) {
        // The FAB and the play/pause image are shown or hidden together.
        if (visible) {
            fabPlay.show();
            imgBtnPlayPause.setVisibility(View.VISIBLE);

        } else {
            fabPlay.hide();
            imgBtnPlayPause.setVisibility(View.GONE);
        }
    }

    @Override
    public void renderActionProgress(boolean visible) {
        actionProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderActions(List<Action> actions) {
        // At most two actions are shown: the first and second entries map to the two buttons and
        // any further ones are ignored. actions must not be null. Each listener captures its own
        // Action, so a tap submits the action that button shows.
        if (!actions.isEmpty()) {
            Action action1 = actions.get(0);
            btnAction1.setVisibility(View.VISIBLE);
            btnAction1.setText(action1.getLabel());
            btnAction1.setOnClickListener(__ -> controller.submit(action1));
            if (actions.size() > 1) {
                Action action2 = actions.get(1);
                btnAction2.setVisibility(View.VISIBLE);
                btnAction2.setText(action2.getLabel());
                btnAction2.setOnClickListener(__ -> controller.submit(action2));
            } else {
                btnAction2.setVisibility(View.GONE);
            }
        } else {
            btnAction1.setVisibility(View.GONE);
            btnAction2.setVisibility(View.GONE);
        }
    }

    @Override
    public void renderError(int messageResId) {
        // Zero means there is no message, so no dialog is created or shown.
        if (messageResId != 0) {
            errorDialog = Dialogs.error(getContext(), messageResId);
            errorDialog.show();
        }
    }

    @Override
    public void renderInfo(String message, be.jalrato.daisyonlineandroid.framework.core.general.Action action) {
        // The title argument is null. The action is handed to Dialogs together with the message.
        infoDialog = Dialogs.message(getContext(), null, message, action);
        infoDialog.show();
    }

    @Override
    public void renderPending(String taskDescription, boolean visible, be.jalrato.daisyonlineandroid.framework.core.general.Action action) {
        if (visible) {
          // The task description is filled into the performing-action string. Hiding dismisses
          // whatever dialog pendingDialog currently holds.
          String message = getString(R.string.performing_action_subtext, taskDescription);
          pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, message,action);
          pendingDialog.show();
        } else {
          Dialogs.dismiss(pendingDialog);
        }
    }

    @Override
    public void renderActionSubmitted() {
        // A submitted action ends this screen by going back.
        goBack();
    }

    @Override
    public void renderSearch() {
        // Opens SearchActivity and then finishes the host activity, so the detail screen does not
        // stay behind the search screen.
        launch(SearchActivity.class, false, true);
        getActivity().finish();
    }

    /**
     * Returns true here; subclasses may override it.
     */
    protected boolean renderExpirationDate() { return true; }
}
