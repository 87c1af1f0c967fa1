/*
 * Shared base for browse cells and rows that draws the cover and title and routes user actions on
 * a content item to the browse controller. A tap opens details, a long press opens the options
 * menu whose open-details entry does the same, and visibility changes are reported to the
 * controller for the current item.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.ActionPopupViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

public abstract class BrowseViewHolder extends ActionPopupViewHolder {

    private final IBrowseController controller;

    protected ImageView cover;
    protected TextView title;

    public BrowseViewHolder(View itemView, IBrowseController controller) {
        super(itemView, controller);

        this.controller = controller;
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                // Reads the item field at click time, so the tap acts on whichever item was
                // rendered last.
                controller.details(item);
            }
        });
        itemView.setOnLongClickListener((View view) -> {
            renderMenu(view);
            // Returning true consumes the long press, so it is not also treated as a tap.
            return true;
        });
    }

    @Override
    public void onVisible() {
        controller.processVisible(item);
    }

    @Override
    public void onHidden() {
        controller.processHidden(item);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        cover = itemView.findViewById(R.id.imageview_cover);
        title = itemView.findViewById(R.id.textview_title);
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        // Loads the item's cover into the image view, with the nocover drawable as placeholder
        // while loading.
        GlideApp.with(itemView).load(item.getCover()).placeholder(R.drawable.nocover).into(cover);
        title.setText(item.getTitle());
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_browse_options;
    }

    @Override
    protected boolean onMenuAction(int id) {
        switch (id) {
            case R.id.openDetails:
                controller.details(item);
                return true;
        }

        // Ids other than openDetails are not handled here and return false.
        return false;
    }
}
