/*
 * Shows one onboarding feature as an icon, a title and a description taken straight from a
 * FeatureItem. bindViews looks up the three views, and render copies the item's drawable resource
 * and texts into them.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IFeaturesController;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.KeyFeaturesController;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

public class FeaturesViewHolder extends BaseViewHolder<KeyFeaturesController.FeatureItem> {

    protected ImageView icon;
    protected TextView title;
    protected TextView description;

    public FeaturesViewHolder(View itemView, IFeaturesController controller) {
        super(itemView);
    }

    /**
     * icon, title and description must already be set by bindViews, or this throws on the first
     * call.
     */
    @Override
    protected void render(KeyFeaturesController.FeatureItem item) {
        icon.setImageResource(item.drawable);
        title.setText(item.title);
        description.setText(item.description);
    }

    @Override
    protected void bindViews() {
        icon = itemView.findViewById(R.id.feature_icon);
        title = itemView.findViewById(R.id.feature_title);
        description = itemView.findViewById(R.id.feature_description);
    }
}
