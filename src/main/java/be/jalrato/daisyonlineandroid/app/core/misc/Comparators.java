package be.jalrato.daisyonlineandroid.app.core.misc;

import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

import java.util.Comparator;
import java.util.Map;

/**
 * The content sort orders shared by the online lists, and the lookup of the sort a list applies.
 */
public class Comparators {

    /**
     * A null title on either side compares as equal to anything.
     */
    public static final Comparator<Content> TITLE_COMPARATOR = (a, b) -> {
        if (a.getTitle() == null || b.getTitle() == null) {
            return 0;
        }

        return a.getTitle().compareToIgnoreCase(b.getTitle());
    };

    /**
     * Sorts newest first.
     */
    public static final Comparator<Content> LAST_USED_COMPARATOR = (a, b) -> {
        if (a.getLastUsed().getTime() == b.getLastUsed().getTime()) {
            return 0;
        }

        if (a.getLastUsed().getTime() > b.getLastUsed().getTime()) {
            return -1;
        }

        return 1;
    };

    public static final Comparator<Content> AUTHOR_COMPARATOR = (a, b) -> {
        if (a.getCreator() == null || b.getCreator() == null) {
            return 0;
        }

        return a.getCreator().compareToIgnoreCase(b.getCreator());
    };

    /**
     * Newest first; equal dates fall back to the title.
     */
    public static final Comparator<Content> DATE_COMPARATOR = (a, b) -> {
        if (a.getDate() == null || b.getDate() == null) {
            return 0;
        }

        if (a.getDate().getTime() == b.getDate().getTime()) {
            if (a.getTitle() == null || b.getTitle() == null) {
                return 0;
            }
            return a.getTitle().compareTo(b.getTitle());
        }

        if (a.getDate().getTime() > b.getDate().getTime()) {
            return -1;
        }

        return 1;
    };

    /**
     * The user's stored sort when the list offers it, else the server's default when offered, else
     * sorting by title.
     */
    public static SortType getSortType(Map<SortType, Comparator<Content>> comparatorMap, UserSettings settings, SortType defaultSortType) {
        SortType sortType = settings.get(UserSetting.BOOKSHELF_SORT, SortType.class, defaultSortType);
        if (comparatorMap.containsKey(sortType)) {
            return sortType;
        }
        if (comparatorMap.containsKey(defaultSortType)) {
            return defaultSortType;
        }
        return SortType.SORT_BY_TITLE;
    }
}
