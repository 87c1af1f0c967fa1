/*
 * Static tab definitions shared by screens that build tabbed navigation, each pairing an enum
 * value with a string resource for its label. The full reader gets three tabs and the PDF reader
 * only a bookmark tab. The onboarding lists vary in which Onboarding pages they include. Several
 * onboarding tabs reuse reader labels such as the table-of-contents, page and bookmark strings, so
 * changing those strings also changes onboarding tab titles.
 */
package be.jalrato.daisyonlineandroid.app.ui;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.enums.Onboarding;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;

import java.util.Arrays;
import java.util.List;

public class UIConstants {

    /**
     * Arrays.asList gives fixed-size lists: adding or removing throws
     * UnsupportedOperationException. Because these lists are static and shared, a set() on one
     * would change the tabs for every screen using it.
     */
    public static final List<Tab<ReaderNavigation>> READER_NAVIGATION_TABS = Arrays.asList(
            new Tab<>(ReaderNavigation.HEADING, R.string.label_tab_table_of_contents),
            new Tab<>(ReaderNavigation.PAGE, R.string.label_tab_page),
            new Tab<>(ReaderNavigation.BOOKMARK, R.string.label_tab_bookmark));

    /**
     * Only bookmarks are offered for PDF content.
     */
    public static final List<Tab<ReaderNavigation>> PDF_READER_NAVIGATION_TABS = Arrays.asList(
            new Tab<>(ReaderNavigation.BOOKMARK, R.string.label_tab_bookmark));

    public static final List<Tab<Onboarding>> ONBOARDING_NAVIGATION_TABS = Arrays.asList(
            new Tab<>(Onboarding.PAGE_1, R.string.label_tab_table_of_contents),
            new Tab<>(Onboarding.PAGE_2, R.string.label_tab_page),
            new Tab<>(Onboarding.KEY_FEATURES, R.string.label_tab_bookmark));

    /**
     * The base onboarding list plus PAGE_3, inserted before KEY_FEATURES.
     */
    public static final List<Tab<Onboarding>> ONBOARDING_NAVIGATION_TABS_LEGIMUS = Arrays.asList(
            new Tab<>(Onboarding.PAGE_1, R.string.label_tab_table_of_contents),
            new Tab<>(Onboarding.PAGE_2, R.string.label_tab_page),
            new Tab<>(Onboarding.PAGE_3, R.string.label_tab_page),
            new Tab<>(Onboarding.KEY_FEATURES, R.string.label_tab_bookmark));

    /**
     * Same entries as ONBOARDING_NAVIGATION_TABS, but held in a separate list instance.
     */
    public static final List<Tab<Onboarding>> ONBOARDING_NAVIGATION_TABS_PRATSAM = Arrays.asList(
            new Tab<>(Onboarding.PAGE_1, R.string.label_tab_table_of_contents),
            new Tab<>(Onboarding.PAGE_2, R.string.label_tab_page),
            new Tab<>(Onboarding.KEY_FEATURES, R.string.label_tab_bookmark));

    /**
     * Has no KEY_FEATURES tab; the last tab is PAGE_3.
     */
    public static final List<Tab<Onboarding>> ONBOARDING_NAVIGATION_TABS_ANDERSLEZEN = Arrays.asList(
            new Tab<>(Onboarding.PAGE_1, R.string.label_tab_table_of_contents),
            new Tab<>(Onboarding.PAGE_2, R.string.label_tab_page),
            new Tab<>(Onboarding.PAGE_3, R.string.label_tab_page));

    /**
     * Four pages and no KEY_FEATURES tab; PAGE_3 and PAGE_4 both use the bookmark label.
     */
    public static final List<Tab<Onboarding>> ONBOARDING_NAVIGATION_TABS_LYDHOR  = Arrays.asList(
            new Tab<>(Onboarding.PAGE_1, R.string.label_tab_table_of_contents),
            new Tab<>(Onboarding.PAGE_2, R.string.label_tab_page),
            new Tab<>(Onboarding.PAGE_3, R.string.label_tab_bookmark),
            new Tab<>(Onboarding.PAGE_4, R.string.label_tab_bookmark));
}
