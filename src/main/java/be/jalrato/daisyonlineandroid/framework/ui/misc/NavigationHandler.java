/*
 * Screen navigation contract: launch an activity, with options to finish the caller or skip the
 * animation, show a fragment under a back-stack tag, or go back.
 */
package be.jalrato.daisyonlineandroid.framework.ui.misc;

import androidx.appcompat.app.AppCompatActivity;

import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public interface NavigationHandler {

	public void launch(Class<? extends AppCompatActivity> activity, boolean finish, boolean withoutAnimation);

	public void goTo(Class<? extends BaseFragment> fragmentClass, String backstackTag);

	public void goBack();
}
