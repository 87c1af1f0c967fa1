/*
 * Shows announcements under the alternate app bar, starting with AnnouncementsFragment. Its title
 * is the announcements string, which also becomes the accessibility heading.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.announcement.AnnouncementsFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class AnnouncementActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return AnnouncementsFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.announcements_title;
    }

}
