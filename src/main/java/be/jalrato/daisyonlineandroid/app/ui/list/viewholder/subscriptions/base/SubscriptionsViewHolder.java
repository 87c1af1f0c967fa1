/*
 * Holds the behaviour shared by subscription rows and tiles. It loads the cover and title, sends a
 * tap to the controller's details action and opens an options popup on long press. It also reports
 * visibility changes of the bound item to the controller. The popup is inflated from one menu
 * resource and then trimmed, so only subscribe or only cancel shows, depending on the item's
 * subscription state. Each choice is forwarded to the controller. Subclasses call bindViews and
 * render through super before adding their own views.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.NotifyVisibleViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

public class SubscriptionsViewHolder extends NotifyVisibleViewHolder<Content> {
    protected ImageView cover;
    protected TextView title;
    /**
     * The controller is kept here as well as passed to super, so menu actions and visibility
     * callbacks can reach its subscription-specific methods.
     */
    protected ISubscriptionsController controller;

    public SubscriptionsViewHolder(View itemView, ISubscriptionsController controller) {
        super(itemView, controller);
        this.controller = controller;
        // The listeners read the item field when the event fires. They therefore act on whatever
        // item is bound at that moment, not on the one present at construction.
        itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick() {
                controller.details(item);
            }
        });
        itemView.setOnLongClickListener(view -> {
            openPopUpMenu(view, item);
            // Returning true consumes the long press so the click does not also fire.
            return true;
        });
        // Gives screen readers spoken names for the click and long-click actions, matching what a
        // tap and a long press do here.
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, itemView.getContext().getString(R.string.popup_item_open_details)));
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, itemView.getContext().getString(R.string.label_show_more_actions)));
            }
        });
    }

    @Override
    protected void bindViews() {
        cover = (ImageView) itemView.findViewById(R.id.imageview_cover);
        title = (TextView) itemView.findViewById(R.id.textview_title);
    }

    @Override
    protected void render(Content item) {
        // The nocover drawable shows as the placeholder while the cover loads.
        GlideApp.with(itemView).load(item.getCover()).placeholder(R.drawable.nocover).into(cover);
        title.setText(item.getTitle());
    }

    /**
     * Menu visibility is decided from the holder's item field, while the actions use the item
     * argument. Every caller shown passes the field, so both refer to the same content.
     */
    protected void openPopUpMenu(View view, Content item){
        PopupMenu popup = new PopupMenu(view.getContext(), view, Gravity.END);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_subscription_book_options,
                popup.getMenu());
        renderMenu(popup.getMenu());
        popup.setOnMenuItemClickListener((MenuItem menuItem) -> {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.subscribe) {
                controller.subscribe(item);
            } else if (itemId == R.id.cancel_subscription) {
                controller.cancelSubscription(item);
            } else if (itemId == R.id.open_details) {
                controller.details(item);
            }
            // Returning true marks every menu click as handled, including ids not matched above.
            return true;
        });
        popup.show();
    }

    @Override
    public void onVisible() {
        // Forwards the bound item to the controller when the view becomes visible. onHidden below
        // forwards it when the view is hidden.
        controller.processVisible(item);
    }

    @Override
    public void onHidden() {
        controller.processHidden(item);
    }

    /**
     * Leaves exactly one of subscribe and cancel visible. This private overload takes a Menu and
     * is separate from the subclasses' renderMenu(View), which opens the popup.
     */
    private void renderMenu(Menu menu){
        if (item.isSubscribed()){
            menu.findItem(R.id.subscribe).setVisible(false);
            menu.findItem(R.id.cancel_subscription).setVisible(true);
        } else {
            menu.findItem(R.id.subscribe).setVisible(true);
            menu.findItem(R.id.cancel_subscription).setVisible(false);
        }
    }


}
