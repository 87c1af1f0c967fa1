/*
 * Builds the fragment for a tab; TabAdapter.getItem calls create once for each page it needs.
 */
package be.jalrato.daisyonlineandroid.app.ui.tab;

public abstract class TabFactory<T extends Enum<T>> {
    public abstract FragmentTab<T, ?> create(Tab<T> tab);
}
