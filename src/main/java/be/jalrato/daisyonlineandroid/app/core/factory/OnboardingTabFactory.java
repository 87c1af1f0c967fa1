/*
 * Turns an onboarding tab into the fragment that shows it, making a new fragment on every call.
 */
package be.jalrato.daisyonlineandroid.app.core.factory;

import be.jalrato.daisyonlineandroid.app.core.enums.Onboarding;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.KeyFeaturesFragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.Page1Fragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.Page2Fragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.Page3Fragment;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.Page4Fragment;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;
import be.jalrato.daisyonlineandroid.app.ui.tab.Tab;
import be.jalrato.daisyonlineandroid.app.ui.tab.TabFactory;

public class OnboardingTabFactory extends TabFactory<Onboarding> {

    @Override
    public FragmentTab<Onboarding, ?> create(Tab<Onboarding> tab) {
        // Five Onboarding values have a page here: KEY_FEATURES and PAGE_1 to PAGE_4.
        switch (tab.type) {
            case KEY_FEATURES:
                return new KeyFeaturesFragment();
            case PAGE_1:
                return new Page1Fragment();
            case PAGE_2:
                return new Page2Fragment();
            case PAGE_3:
                return new Page3Fragment();
            case PAGE_4:
                return new Page4Fragment();
            default:
                // An Onboarding value with no case here fails at run time with
                // IllegalArgumentException, so adding a page also needs a case in this switch.
                throw new IllegalArgumentException("Unknown tab " + tab.type);
        }
    }
}
