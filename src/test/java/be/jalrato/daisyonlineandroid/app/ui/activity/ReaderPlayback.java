package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * What reader tests need beyond DaisyBooks: the states the DaisyPlayer service announces on the app's bus, to wait
 * until playback stands still, the reader's navigation level spinner and the tabs of its navigation screen.
 */
final class ReaderPlayback {
    final List<DaisyPlayer.State> states = new ArrayList<>();
    private final Disposable listening =
            RxBus.getInstance().register(DaisyPlayer.PlayerStateChanged.class, changed -> states.add(changed.getState()));

    boolean paused() {
        return !states.isEmpty() && states.get(states.size() - 1) == DaisyPlayer.State.PAUSED;
    }

    /** Lets the app run until the player has stood still, paused, on the same clip for half a second. */
    void settle(List<String> clips) {
        int[] seen = {-1, -1};
        long[] since = {0};
        StandIns.idleUntil(() -> {
            if (seen[0] != clips.size() || seen[1] != states.size()) {
                seen[0] = clips.size();
                seen[1] = states.size();
                since[0] = System.currentTimeMillis();
            }
            return paused() && System.currentTimeMillis() - since[0] > 500;
        });
    }

    static List<String> levels(DaisyReaderActivity reader) {
        Spinner spinner = reader.findViewById(R.id.spinner_navigation);
        List<String> levels = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) levels.add(String.valueOf(spinner.getAdapter().getItem(i)));
        return levels;
    }

    /** Picks a level in the reader's navigation spinner as the user does. */
    static void choose(DaisyReaderActivity reader, String level) {
        Spinner spinner = reader.findViewById(R.id.spinner_navigation);
        int position = levels(reader).indexOf(level);
        assertTrue(level, position >= 0);
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
        StandIns.idleUntil(() -> true);
    }

    void stop() {
        listening.dispose();
    }

    /** Opens the table of contents from the reader's menu on one of its tabs, once the tab shows its list. */
    static ReaderNavigationActivity navigationTab(DaisyReaderActivity reader, int tab, int listId) {
        shadowOf(reader).clickMenuItem(R.id.nav_item_table_of_content);
        StandIns.idleUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
        ReaderNavigationActivity navigation = Robolectric.buildActivity(ReaderNavigationActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        ((TabLayout) navigation.findViewById(R.id.tablayout)).getTabAt(tab).select();
        StandIns.idleUntil(() -> navigation.findViewById(listId) != null);
        return navigation;
    }
}
