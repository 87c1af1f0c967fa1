/*
 * Feeds KeyFeaturesController.FeatureItem values into a SimpleAdapter, inflating feature_list_item
 * for each row.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.onboarding;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IFeaturesController;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.KeyFeaturesController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.onboarding.FeaturesViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

/**
 * Lists the key features of the onboarding, one icon, title and description per row.
 */
public class FeaturesAdapter extends SimpleAdapter<KeyFeaturesController.FeatureItem, FeaturesViewHolder> {

    /**
     * Every FeaturesViewHolder gets this same controller. The adapter itself never calls it.
     */
    private final IFeaturesController controller;

    public FeaturesAdapter(IFeaturesController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.feature_list_item;
    }

    @Override
    protected FeaturesViewHolder createViewHolder(View view) {
        // The holder receives the inflated row together with the controller, so it can both bind
        // the row and report actions on it.
        return new FeaturesViewHolder(view, controller);
    }
}
