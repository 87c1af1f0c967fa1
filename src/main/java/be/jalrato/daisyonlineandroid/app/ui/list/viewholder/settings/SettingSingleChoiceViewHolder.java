/*
 * Binds a single-choice setting's icon, title and subtitle into a list row, and reports a tap on
 * the row to the settings controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISettingsController;
import be.jalrato.daisyonlineandroid.app.core.model.settings.SingleChoiceSetting;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

public class SettingSingleChoiceViewHolder extends BaseMultiViewHolder<SingleChoiceSetting> {

    ImageView icon;
    TextView title;
    TextView subtitle;

    public SettingSingleChoiceViewHolder(View itemView, final ISettingsController controller) {
        super(itemView);

        // The lambda reads the inherited item field when the tap happens, not when it is created.
        // So this single listener, made once, reports whichever setting was bound last.
        this.itemView.setOnClickListener(v -> controller.onItemClicked(item));
    }

    @Override
    protected void bindViews() {
        icon = itemView.findViewById(R.id.imageview_setting_icon);
        title = itemView.findViewById(R.id.textview_setting_title);
        subtitle = itemView.findViewById(R.id.textview_setting_subtitle);
    }

    @Override
    protected void render(SingleChoiceSetting item) {
        // getResIcon supplies a drawable resource id, so every single-choice setting needs an icon
        // resource.
        icon.setImageResource(item.getResIcon());
        title.setText(item.getTitle());
        subtitle.setText(item.getSubtitle());
    }
}
