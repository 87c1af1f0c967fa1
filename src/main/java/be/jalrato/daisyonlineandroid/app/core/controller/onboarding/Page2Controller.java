/*
 * Onboarding page controller whose content is the second onboarding page string resource.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.onboarding;

import android.content.Context;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.base.OnboardingScreenController;

public class Page2Controller extends OnboardingScreenController {

    /**
     * The supplier resolves the string through the Context only when the base controller calls it.
     */
    public Page2Controller(UIHandler uiHandler, final Context context) {
        super(uiHandler, context, () -> context.getString(R.string.onboarding_page_2));
    }
}
