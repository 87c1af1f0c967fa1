/*
 * Shared base for wishlist rows and cells. It binds the cover, title and menu button, makes a
 * click open the item's details through the controller, and makes both a long click and the menu
 * button open a popup menu. It also labels those actions for screen readers. render fills the
 * views from a Content and loads the cover through Glide. The popup is built from
 * menu_wishlist_options, and only openDetails is handled here. Subclasses extend bindViews and
 * render and call the super versions first, because those set the fields used here.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.base;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.ActionPopupViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

public abstract class WishlistViewHolder extends ActionPopupViewHolder {

    /**
     * The same controller that is passed to super; it is used here for the details action from
     * both the click and the popup menu.
     */
    private final IWishlistController controller;
    protected ImageView cover;
    protected TextView title;
    /**
     * Package-private with no initializer, so the value bindViews sets during super(...) survives.
     * The constructor dereferences it on its last line.
     */
    ImageButton imagebuttonMenu;

    public WishlistViewHolder(final View view, final IWishlistController controller) {
        super(view, controller);

        this.controller = controller;

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                // Reads item when the click happens, not when the listener is created, so it opens
                // whichever item was rendered last.
                controller.details((Content) WishlistViewHolder.this.item);
            }
        });
        // Returning true reports the long click as consumed.
        view.setOnLongClickListener(view1 -> {
            openPopUpMenu(view1, (Content) WishlistViewHolder.this.item);
            return true;
        });
        // The added actions only relabel the standard click and long click, so a screen reader
        // announces "open details" and "more actions" for the listeners set above.
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // label the click and long click actions for screen readers
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfo.ACTION_CLICK,
                        itemView.getContext().getString(R.string.popup_item_open_details)));
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfo.ACTION_LONG_CLICK,
                        itemView.getContext().getString(R.string.label_show_more_actions)));
            }
        });
        imagebuttonMenu.setOnClickListener(view1 -> openPopUpMenu(view1, (Content) WishlistViewHolder.this.item));
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        this.cover = itemView.findViewById(R.id.imageview_cover);
        this.title = itemView.findViewById(R.id.textview_title);
        this.imagebuttonMenu = itemView.findViewById(R.id.imagebutton_menu);

    }

    @Override
    protected void render(Content content) {
        super.render(content);

        // The menu button's label is rebuilt for each item by formatting the title into
        // label_more_actions, so each row's button is announced with its own book.
        final Context context = imagebuttonMenu.getContext();
        this.imagebuttonMenu.setContentDescription(context.getString(
                R.string.label_more_actions, content.getTitle()));

        // Shows nocover until the image arrives. Loading into the same ImageView again replaces
        // the earlier request, so a re-rendered holder doesn't show a stale cover.
        GlideApp.with(itemView)
                .load(content.getCover())
                .placeholder(R.drawable.nocover)
                .into(this.cover);
        this.title.setText(content.getTitle());
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_wishlist_options;
    }

    @Override
    protected boolean onMenuAction(int itemId) {
        // Only openDetails is handled: the method returns true for it and false for any other item
        // id.
        if (itemId == R.id.openDetails) {
            controller.details(item);
            return true;
        }
        return false;
    }
}
