/*
 * Common base for discovery content cells. It looks up the cover, title and menu button, renders
 * the cover through Glide along with the title, and routes user actions to the controller. A tap
 * on the cell opens details, while a long press or the menu button opens the action popup built
 * from menu_content_discovery_options; that popup's openDetails entry also leads to details.
 * Visibility callbacks are forwarded to processVisible and processHidden with the bound item.
 * Subclasses extend bindViews and render and call super, so these views exist and are filled.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.ActionPopupViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

public abstract class ContentDiscoveryContentViewHolder extends ActionPopupViewHolder {
    
    protected ImageView cover;
    protected TextView title;
    ImageButton imagebuttonMenu;
    protected IContentDiscoveryController controller;

    public ContentDiscoveryContentViewHolder(View itemView, final IContentDiscoveryController controller) {
        super(itemView, controller);
        this.controller = controller;

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                // item is read when the tap happens, so the handler needs no re-registration on
                // each render and follows whichever content the holder currently shows.
                controller.details(item);
            }
        });

        itemView.setOnLongClickListener(view -> {
            renderMenu(view);
            // Returning true reports the long click as handled, so the click listener does not
            // also fire when the finger is lifted.
            return true;
        });

        // Gives the click and long-click actions spoken labels, so accessibility services announce
        // opening details and showing more actions instead of generic click names.
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                Context context = itemView.getContext();
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfoCompat.ACTION_CLICK, context.getString(R.string.popup_item_open_details)));
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK,
                        context.getString(R.string.label_show_more_actions)));
            }
        });

        // imagebuttonMenu is assigned only in bindViews, so this line relies on the superclass
        // constructor having already called it.
        imagebuttonMenu.setOnClickListener(this::renderMenu);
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
        imagebuttonMenu = itemView.findViewById(R.id.imagebutton_menu);
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        // Embedding the title in the menu button's description lets screen readers tell apart the
        // buttons of different rows.
        imagebuttonMenu.setContentDescription(imagebuttonMenu.getContext().getString(R.string.label_more_actions, item.getTitle()));

        // The request is tied to itemView. nocover shows while the image loads, and loading into
        // the same ImageView replaces any request left over from a previous item.
        GlideApp
                .with(itemView)
                .load(item.getCover())
                .placeholder(R.drawable.nocover)
                .into(cover);

        title.setText(item.getTitle());
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_content_discovery_options;
    }

    @Override
    protected boolean onMenuAction(int menuId) {
        // Only openDetails is handled. For any other id the method returns false, reporting the
        // action as not consumed.
        if (menuId == R.id.openDetails) {
            controller.details(item);
            return true;
        }
        return false;
    }

}
