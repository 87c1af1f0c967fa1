/*
 * Onboarding page that uses the OnboardingScreenFragment layout and hands its content to a
 * Page2Controller built with the context.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding;

import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.Page2Controller;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.base.OnboardingScreenFragment;

public class Page2Fragment extends OnboardingScreenFragment {

    public Page2Fragment() {}

    @Override
    protected Page2Controller createController() {
        return new Page2Controller(this, getContext());
    }
}
