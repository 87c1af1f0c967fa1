/*
 * Pairs a display name with a predicate over Content. The name is either a plain string or a
 * string resource that is resolved only in getName(Resources), so equality and hashing compare the
 * unresolved forms.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import android.content.res.Resources;

import androidx.annotation.StringRes;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.framework.core.general.Predicate;

import java.util.Objects;

/**
 * A named bookshelf filter. DEFAULT lets every item through; two filters with the same name are
 * equal, so a filter rebuilt for the dialog still matches the one in use.
 */
public class CategoryFilter {

    /**
     * Built from a resource id, so getName() returns null for it and only getName(Resources) gives
     * its label.
     */
    public static final CategoryFilter DEFAULT = new CategoryFilter(R.string.settings_default, content -> true);

    private final String name;
    @StringRes
    private final int nameRes;
    private final Predicate<Content> predicate;

    public CategoryFilter(String name, Predicate<Content> predicate) {
        this.name = name;
        // A nameRes of 0 means no resource, so getName(Resources) returns the plain name.
        this.nameRes = 0;
        this.predicate = predicate;
    }

    private CategoryFilter(@StringRes int nameRes, Predicate<Content> predicate) {
        this.name = null;
        this.nameRes = nameRes;
        this.predicate = predicate;
    }

    public String getName() {
        return name;
    }

    public String getName(Resources resources) {
        return nameRes != 0 ? resources.getString(nameRes) : name;
    }

    public Predicate<Content> getPredicate() {
        return predicate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryFilter)) return false;
        CategoryFilter that = (CategoryFilter) o;
        // The predicate is not compared. A string-named filter never equals DEFAULT, even when its
        // text matches DEFAULT's label.
        return nameRes == that.nameRes && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, nameRes);
    }
}
