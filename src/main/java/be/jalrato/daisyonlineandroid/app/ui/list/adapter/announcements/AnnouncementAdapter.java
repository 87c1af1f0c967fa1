/*
 * Shows Announcement items by filling the SimpleAdapter hooks with the announcement_list_item
 * layout and a factory for AnnouncementViewHolder.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.announcements;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.announcements.AnnouncementViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class AnnouncementAdapter extends SimpleAdapter<Announcement, AnnouncementViewHolder> {

    private final IAnnouncementController controller;

    public AnnouncementAdapter(IAnnouncementController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.announcement_list_item;
    }

    @Override
    protected AnnouncementViewHolder createViewHolder(View view) {
        // Each row holder gets the IAnnouncementController stored at construction, so every row in
        // this adapter holds a reference to the same controller.
        return new AnnouncementViewHolder(view, controller);
    }
}
