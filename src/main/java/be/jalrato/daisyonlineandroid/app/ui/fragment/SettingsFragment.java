/*
 * Shows the app settings grouped by category and opens a choice dialog whenever the controller
 * asks for one setting to be edited. onViewCreated sets up the list and makes the
 * battery-optimisation warning open the system battery settings, with a spoken click label. It
 * then calls controller.initialize(). Each render...Settings method lists an enum's values as
 * dialog rows, preselects the current value and reports the confirmed row back through the
 * matching controller setter. The open dialog is kept in selectionDialog and is dismissed and
 * cleared on stop and when the view is destroyed.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.enums.AudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubAudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubFontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubNavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.FontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.LineSpacing;
import be.jalrato.daisyonlineandroid.app.core.enums.NavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsCategory;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsViewType;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.settings.NewSettingsAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.MultipleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.SingleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultiAdapterModel;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends BaseFragment<SettingsController> implements SettingsController.UIHandler {

    //region Childs
    //*********************************************************************************************************************************
    public static class CategoryListItem extends MultiAdapterModel {

        private final SettingsCategory category;

        public CategoryListItem(SettingsCategory category) {
            this.category = category;
        }

        public SettingsCategory getCategory() {
            return category;
        }

        @Override
        public int getViewType() {
            return SettingsViewType.CATEGORY.getValue();
        }
    }
    //*********************************************************************************************************************************
    //endregion

    public RecyclerView recyclerView;
    /**
     * Shown or hidden by renderBatteryOptimization.
     */
    public View batteryOptimizationWarning;

    private NewSettingsAdapter adapter;

    /**
     * The one dialog currently shown. Each render...Settings call overwrites it, and its confirm
     * callback reads the checked rows back from this same field.
     */
    private AlertDialog selectionDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new NewSettingsAdapter(controller);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // Go to battery settings when clicking warning
        batteryOptimizationWarning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                // This action string is the platform's
                // Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, which opens the system
                // list of apps and their battery optimisation state.
                intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");

                startActivity(intent);
            }
        });
        // Give the click action of the battery warning a spoken description
        AccessibilityDelegateCompat delegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Adds a click action with its own label, so screen readers say what tapping the
                // warning does instead of only a generic activate hint.
                AccessibilityNodeInfoCompat.AccessibilityActionCompat action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfo.ACTION_CLICK, getString(R.string.battery_settings_click_description)
                );
                info.addAction(action);
            }
        };
        ViewCompat.setAccessibilityDelegate(batteryOptimizationWarning, delegate);

        // Runs last, so the adapter and the warning exist when the controller starts rendering.
        controller.initialize();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes any open choice dialog once the screen stops being visible, and clears the field
        // so no later code works with the closed dialog.
        Dialogs.dismiss(selectionDialog);
        selectionDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Same cleanup when the view is destroyed.
        Dialogs.dismiss(selectionDialog);
        selectionDialog = null;
    }

    //region Binding lifecycle
    //*********************************************************************************************************************************
    @Override
    protected SettingsController createController() {
        return  new SettingsController(getContext(), this);
    }

    @Override
    protected void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerview_settings);
        batteryOptimizationWarning = rootView.findViewById(R.id.battery_optimization_warning_container);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_settings;
    }
    //*********************************************************************************************************************************
    //endregion

    //region UIHandler
    //*********************************************************************************************************************************
    @Override
    public void renderSettings(Map<SettingsCategory, List<Setting>> settings) {
        // Each map entry becomes a (category, settings) section, so the sections appear in the
        // map's own iteration order.
        List<Pair<SettingsCategory, List<Setting>>> sections = new ArrayList<>();

        for (Map.Entry<SettingsCategory, List<Setting>> entry : settings.entrySet()) {
            sections.add(new Pair<>(entry.getKey(), entry.getValue()));
        }

        adapter.setItems(sections);
    }

    @Override
    public void renderSortBookshelfSettings(SortType selectedSortType) {
        // Row i of the dialog shows options[i]'s label, and the confirm callback maps the checked
        // row back through the same array, so rows and values stay aligned.
        final SortType[] options = SortType.values();
        SingleChoiceBuilder.SingleChoiceItem[] choices = Stream.of(options)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(option.getLabel())).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        final List<SortType> selectedItems = Arrays.asList(options);
        // Example: if the current value is the second enum constant, index 1 is preselected. A
        // null or absent value gives -1.
        final int selectedIndex = selectedItems.indexOf(selectedSortType);

        selectionDialog = Dialogs.options(getContext(), R.string.settings_sort_bookshelf_title, choices, selectedIndex,
                () -> {
                    // Reads the row checked when the dialog is confirmed, not the one it opened
                    // with.
                    int itemChecked = selectionDialog.getListView().getCheckedItemPosition();
                    controller.setSelectedSortingMethod(options[itemChecked]);
                });

        selectionDialog.show();
    }

    @Override
    public void renderNavigationModeSettings(NavigationMode navigationMode) {
        final NavigationMode[] options = NavigationMode.values();
        SingleChoiceBuilder.SingleChoiceItem[] choices = Stream.of(options)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(option.getLabel())).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        final List<NavigationMode> selectedItems = Arrays.asList(options);
        final int selectedIndex = selectedItems.indexOf(navigationMode);

        // Shares its dialog title with the EPUB navigation-mode dialog below.
        selectionDialog = Dialogs.options(getContext(), R.string.settings_navigation_mode_title, choices, selectedIndex,
                () -> {
                    int itemChecked = selectionDialog.getListView().getCheckedItemPosition();
                    controller.setSelectedNavigationMode(options[itemChecked]);
                });

        selectionDialog.show();
    }

    @Override
    public void renderEpubNavigationModeSettings(EpubNavigationMode epubNavigationMode) {
        final EpubNavigationMode[] options = EpubNavigationMode.values();
        SingleChoiceBuilder.SingleChoiceItem[] choices = Stream.of(options)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(option.getLabel())).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        final List<EpubNavigationMode> selectedItems = Arrays.asList(options);
        final int selectedIndex = selectedItems.indexOf(epubNavigationMode);

        selectionDialog = Dialogs.options(getContext(), R.string.settings_navigation_mode_title, choices, selectedIndex,
                () -> {
                    int itemChecked = selectionDialog.getListView().getCheckedItemPosition();
                    controller.setSelectedEpubNavigationMode(options[itemChecked]);
                });

        selectionDialog.show();
    }

    @Override
    public void renderFontStyleSettings(FontStyle fontStyle) {
        final FontStyle[] options = FontStyle.values();
        SingleChoiceBuilder.SingleChoiceItem[] choices = Stream.of(options)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(option.getLabel())).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        final List<FontStyle> selectedItems = Arrays.asList(options);
        final int selectedIndex = selectedItems.indexOf(fontStyle);

        selectionDialog = Dialogs.options(getContext(), R.string.settings_font_style_title, choices, selectedIndex,
                () -> {
                    int itemChecked = selectionDialog.getListView().getCheckedItemPosition();
                    controller.setSelectedFontStyle(options[itemChecked]);
                });

        selectionDialog.show();
    }

    @Override
    public void renderFontSizeSettings(FontSize fontSize) {
        final FontSize[] options = FontSize.values();
        // Unlike most options here, FontSize builds its own label from the context instead of
        // returning a string resource id.
        SingleChoiceBuilder.SingleChoiceItem[] choices = Stream.of(options)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) () -> option.getLabel(getContext())).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        final List<FontSize> selectedItems = Arrays.asList(options);
        final int selectedIndex = selectedItems.indexOf(fontSize);

        selectionDialog = Dialogs.options(getContext(), R.string.settings_font_size_title, choices, selectedIndex,
                () -> {
                    int itemChecked = selectionDialog.getListView().getCheckedItemPosition();
                    controller.setSelectedFontSize(options[itemChecked]);
                });

        selectionDialog.show();
    }

    @Override
    public void renderEpubFontSizeSettings(EpubFontSize epubFontSize) {
        final EpubFontSize[] options = EpubFontSize.values();
        // EpubFontSize's getLabel is used directly as the item, so it returns text and not a
        // resource id.
        SingleChoiceBuilder.SingleChoiceItem[] choices = Stream.of(options)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) option::getLabel).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        final List<EpubFontSize> selectedItems = Arrays.asList(options);
        final int selectedIndex = selectedItems.indexOf(epubFontSize);

        selectionDialog = Dialogs.options(getContext(), R.string.settings_font_size_title, choices, selectedIndex,
                () -> {
                    int itemChecked = selectionDialog.getListView().getCheckedItemPosition();
                    controller.setSelectedEpubFontSize(options[itemChecked]);
                });

        selectionDialog.show();
    }

    @Override
    public void renderLineSpacingSettings(LineSpacing lineSpacing) {
        final LineSpacing[] options = LineSpacing.values();
        // LineSpacing, like FontSize, builds its label text from the context.
        SingleChoiceBuilder.SingleChoiceItem[] choices = Stream.of(options)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) () -> option.getLabel(getContext())).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        final List<LineSpacing> selectedItems = Arrays.asList(options);
        final int selectedIndex = selectedItems.indexOf(lineSpacing);

        selectionDialog = Dialogs.options(getContext(), R.string.settings_line_spacing_title, choices, selectedIndex,
                () -> {
                    int itemChecked = selectionDialog.getListView().getCheckedItemPosition();
                    controller.setSelectedLineSpacing(options[itemChecked]);
                });

        selectionDialog.show();
    }

    @Override
    public void renderThemeColourSettings(ThemeColour colour) {
        final ThemeColour[] options = ThemeColour.values();
        SingleChoiceBuilder.SingleChoiceItem[] choices = Stream.of(options)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(option.getLabel())).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        final List<ThemeColour> selectedItems = Arrays.asList(options);
        final int selectedIndex = selectedItems.indexOf(colour);

        selectionDialog = Dialogs.options(getContext(), R.string.settings_theme_colors_title, choices, selectedIndex,
                () -> {
                    int itemChecked = selectionDialog.getListView().getCheckedItemPosition();
                    controller.setSelectedThemeColour(options[itemChecked]);
                });

        selectionDialog.show();
    }

    @Override
    public void renderHighlightColourSettings(HighlightColour colour) {
        final HighlightColour[] options = HighlightColour.values();
        SingleChoiceBuilder.SingleChoiceItem[] choices = Stream.of(options)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(option.getLabel())).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        final List<HighlightColour> selectedItems = Arrays.asList(options);
        final int selectedIndex = selectedItems.indexOf(colour);

        selectionDialog = Dialogs.options(getContext(), R.string.settings_highlight_title, choices, selectedIndex,
                () -> {
                    int itemChecked = selectionDialog.getListView().getCheckedItemPosition();
                    controller.setSelectedHighlightColour(options[itemChecked]);
                });

        selectionDialog.show();
    }

    @Override
    public void renderAudioSkipSettings(AudioSkip[] selectedOptions) {
        final List<AudioSkip> selectedItems = Arrays.asList(selectedOptions);

        // Only these two AudioSkip values are offered, whatever other constants the enum may have;
        // row order follows this array.
        final AudioSkip[] options = new AudioSkip[] {
                AudioSkip.SKIP_NOTES,
                AudioSkip.SKIP_NODES_WITHOUT_AUDIO
        };

        boolean[] selectedIndexes = new boolean[options.length];

        MultipleChoiceBuilder.MultipleChoiceItem[] choices = new MultipleChoiceBuilder.MultipleChoiceItem[options.length];
        for (int i = 0; i < choices.length; i++) {
            // Copied into a local because the lambda can only capture an effectively final
            // variable, and i changes.
            int finalI = i;
            choices[i] = () -> getString(options[finalI].getLabel());
            // Preselects each offered option that is already in the current selection. Example:
            // selectedOptions {SKIP_NOTES} gives {true, false}.
            selectedIndexes[i] = selectedItems.contains(options[i]);
        }

        selectionDialog = Dialogs.options(getContext(), R.string.settings_audio_skip_data_title, choices, selectedIndexes,
                () -> {
                    List<AudioSkip> values = new ArrayList<>(0);
                    // The checked positions may also hold entries that are false (rows checked and
                    // then unchecked), so each key's value is tested. Example: {0:true, 1:false}
                    // yields [SKIP_NOTES].
                    for (int i = 0; i < selectionDialog.getListView().getCheckedItemPositions().size(); i++) {
                        int key = selectionDialog.getListView().getCheckedItemPositions().keyAt(i);
                        if (selectionDialog.getListView().getCheckedItemPositions().get(key)) {
                            values.add(options[key]);
                        }
                    }
                    // An empty array is sent when nothing is checked.
                    controller.setSelectedAudioSkip(values.toArray(new AudioSkip[0]));
                });

        selectionDialog.show();
    }

    @Override
    public void renderBatteryOptimization(boolean isDisabled) {
        // The warning shows only when isDisabled is true; otherwise GONE removes it from the
        // layout.
        batteryOptimizationWarning.setVisibility(isDisabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderEpubAudioSkipSettings(EpubAudioSkip epubAudioSkip) {
        final EpubAudioSkip[] options = EpubAudioSkip.values();
        SingleChoiceBuilder.SingleChoiceItem[] choices = Stream.of(options)
                .map(option -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(option.getLabel())).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);

        final List<EpubAudioSkip> selectedItems = Arrays.asList(options);
        final int selectedIndex = selectedItems.indexOf(epubAudioSkip);

        // Reuses the DAISY audio-skip dialog title, but offers a single choice from all
        // EpubAudioSkip values.
        selectionDialog = Dialogs.options(getContext(), R.string.settings_audio_skip_data_title, choices, selectedIndex,
                () -> {
                    int itemChecked = selectionDialog.getListView().getCheckedItemPosition();
                    controller.setSelectedEpubAudioSkip(options[itemChecked]);
                });

        selectionDialog.show();
    }
    //*********************************************************************************************************************************
    //endregion
}
