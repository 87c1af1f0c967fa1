/*
 * Onboarding page that uses the OnboardingScreenFragment layout and hands its content to a
 * Page1Controller built with the context.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding;

import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.Page1Controller;
import be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding.base.OnboardingScreenFragment;

public class Page1Fragment extends OnboardingScreenFragment {

    public Page1Fragment() {}

    @Override
    protected Page1Controller createController() {
        return new Page1Controller(this, getContext());
    }
}
