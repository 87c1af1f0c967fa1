/*
 * Provides the shared behavior of most-read list rows and grid cells: looking up cover, title and
 * menu button, drawing them, and routing clicks to the controller. A tap on the item opens
 * details, while a long press or the menu button opens a popup built from this class's menu
 * resource. The superclass handles menu display and invokes onMenuAction with the chosen id.
 * Subclasses extend bindViews and render and must call super so these shared views are set first.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IMostReadController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.ActionPopupViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

public abstract class MostReadViewHolder extends ActionPopupViewHolder {

    protected ImageView cover;
    protected TextView title;
    ImageButton imagebuttonMenu;
    /**
     * Receives the details request from both the item tap and the popup's open-details entry.
     */
    private final IMostReadController controller;

    public MostReadViewHolder(View itemView, IMostReadController controller) {
        super(itemView, controller);
        this.controller = controller;
        // A plain tap opens details; item is the one last bound by render and is cast to Content.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.details((Content) item);
            }
        });
        // Returning true consumes the long press, so it opens the menu without also firing the tap
        // that opens details.
        itemView.setOnLongClickListener(view -> {
            MostReadViewHolder.this.renderMenu(view);
            return true;
        });

        // Gives the default tap and long-press actions spoken labels from string resources, so a
        // screen reader announces what they do instead of a generic action.
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK,
                        itemView.getContext().getString(R.string.popup_item_open_details)));
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK,
                        itemView.getContext().getString(R.string.label_show_more_actions)));
            }
        });

        // imagebuttonMenu is assigned in bindViews, which must already have run inside super() for
        // this to work.
        imagebuttonMenu.setOnClickListener(view -> renderMenu(view));
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        cover = (ImageView) itemView.findViewById(R.id.imageview_cover);
        title = (TextView) itemView.findViewById(R.id.textview_title);
        imagebuttonMenu = (ImageButton) itemView.findViewById(R.id.imagebutton_menu);

    }

    @Override
    protected void render(@NonNull Content item) {
        super.render(item);
        // The menu button's description is formatted from a resource with the title, so each row's
        // button has its own spoken name.
        imagebuttonMenu.setContentDescription(imagebuttonMenu.getContext().getString(R.string.label_more_actions, item.getTitle()));
        // The nocover drawable is shown until the cover loads; Glide ties the request to
        // itemView's lifecycle.
        GlideApp.with(itemView)
                .load(item.getCover())
                .placeholder(R.drawable.nocover)
                .into(cover);

        title.setText(item.getTitle());
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_mostread_options;
    }

    @Override
    protected boolean onMenuAction(int id) {
        if (id == R.id.openDetails) {
            controller.details(item);
            return true;
        }
        return false;
    }

}
