/*
 * Onboarding page that uses the OnboardingScreenFragment layout and hands its content to a
 * Page3Controller built with the context.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding;

import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.Page3Controller;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.base.OnboardingScreenFragment;

public class Page3Fragment extends OnboardingScreenFragment {

    public Page3Fragment() {}

    @Override
    protected Page3Controller createController() {
        return new Page3Controller(this, getContext());
    }
}
