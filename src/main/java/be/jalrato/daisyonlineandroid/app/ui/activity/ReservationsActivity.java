/*
 * Shows the reservations list in the alternate app bar layout, supplying ReservationsFragment as
 * its content and reservations_title as its title resource.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.fragment.ReservationsFragment;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class ReservationsActivity extends AltAppBarActivity {

    @Override
    protected Class<? extends BaseFragment> getInitialFragment() {
        return ReservationsFragment.class;
    }

    @Override
    protected int getTitleResource() {
        return R.string.reservations_title;
    }
}
