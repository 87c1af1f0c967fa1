/*
 * Shows a fixed placeholder layout, with a controller that adds no behavior and no views to bind.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

public class UnderConstructionFragment extends BaseFragment<BaseController> {

    @Override
    protected BaseController createController() {
        // An anonymous subclass gives the base fragment a controller without any extra behavior.
        return new BaseController() {};
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_underconstruction;
    }

    @Override
    protected void bindViews(View view) {

    }

}
