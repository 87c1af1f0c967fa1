/*
 * Shows an Announcement's text in a list row and, on tap, asks the announcement controller to open
 * the row's current item.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.announcements;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

public class AnnouncementViewHolder extends BaseViewHolder<Announcement> {

    /**
     * Bound to announcement_title in bindViews; render puts the announcement text in it.
     */
    protected TextView serverName;

    public AnnouncementViewHolder(View itemView, IAnnouncementController controller) {
        super(itemView);

        // item is read when the row is tapped, so the announcement opened is the one last
        // rendered.
        itemView.setOnClickListener((view) -> controller.open(item));
    }

    @Override
    protected void render(Announcement item) {

        serverName.setText(item.getText());
    }

    @Override
    protected void bindViews() {

        serverName = itemView.findViewById(R.id.announcement_title);
    }
}
