/*
 * Onboarding page that uses the OnboardingScreenFragment layout and hands its content to a
 * Page4Controller built with the context.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding;

import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.Page4Controller;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.base.OnboardingScreenFragment;

public class Page4Fragment extends OnboardingScreenFragment {
    public Page4Fragment() {}

    @Override
    protected Page4Controller createController() {
        return new Page4Controller(this, getContext());
    }
}
