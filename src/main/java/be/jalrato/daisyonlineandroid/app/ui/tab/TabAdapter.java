package be.jalrato.daisyonlineandroid.app.ui.tab;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments are cached by position only between instantiateItem and destroyItem. Outside that
 * window getFragment returns null.
 */
public class TabAdapter<T extends Enum<T>> extends FragmentPagerAdapter {
    private final TabFactory<T> tabFactory;
    private final SparseArray<FragmentTab<T, ?>> fragments; // TODO: Check if we can use WeakReference

    private List<Tab<T>> tabs;

    public TabAdapter(FragmentManager fragmentManager, TabFactory<T> tabFactory) {
        super(fragmentManager);

        this.tabFactory = tabFactory;

        tabs = new ArrayList<>();
        fragments = new SparseArray<>();
    }

    public void setTabs(List<Tab<T>> tabList) {
        tabs = tabList;
        // Cached fragments belong to the old list. Clearing them before the refresh keeps
        // getFragment from returning a tab of the previous set.
        fragments.clear();
        notifyDataSetChanged();
    }

    /**
     * Get the fragment at the specified position.
     * @param position Tab position
     * @return Null if not instantiated yet or out of bounds.
     */
    public FragmentTab<T, ?> getFragment(int position) {
        return fragments.get(position);
    }

    public Tab<T> getTab(int position) {
        return tabs.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // position; otherwise the existing one is reused.
        return tabFactory.create(tabs.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Fragments restored by the FragmentManager must also be FragmentTabs, or this cast throws
        // ClassCastException.
        final FragmentTab<T, ?> tab = (FragmentTab<T, ?>) super.instantiateItem(container, position);
        fragments.put(position, tab);
        return tab;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Re-instantiate every item on refresh so the cache is filled again after setTabs.
        return POSITION_NONE;
    }
}
