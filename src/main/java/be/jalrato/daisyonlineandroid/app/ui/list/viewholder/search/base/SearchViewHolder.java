/*
 * Shared base for search result rows that binds the cover, title and menu button, fills them from
 * a Content, and sends taps, long presses and the menu's open-details entry to the search
 * controller. Unlike the reservations row, the menu button goes through renderMenu, which
 * subclasses can override, while the long press opens the popup directly. The title is also marked
 * as a heading for screen readers.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.base;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.ActionPopupViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

/**
 * Base ViewHolder for the search listing
 */
public abstract class SearchViewHolder extends ActionPopupViewHolder {
    protected ImageView cover;
    protected TextView title;
    ImageButton imagebuttonMenu;
    /**
     * Protected, so subclasses can reach the search controller.
     */
    protected ISearchController controller;

    public SearchViewHolder(View itemView, ISearchController controller) {
        super(itemView, controller);
        this.controller = controller;

        // The listener reads item when it fires, so it acts on the Content last rendered into this
        // holder.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.details((Content) item);
            }
        });

        // Returns true to consume the long press, so no click follows it.
        itemView.setOnLongClickListener(v -> {
            openPopUpMenu(v, (Content) item);

            return true;
        });

        // Replaces the spoken labels of the standard click and long-click actions with open
        // details and show more actions.
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK,
                       itemView.getContext().getString(R.string.popup_item_open_details)));

                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_LONG_CLICK,
                        itemView.getContext().getString(R.string.label_show_more_actions)));
            }
        });

        // Dereferences title, so it must be bound by the time the superclass constructor returns;
        // marking it as a heading lets screen-reader users move between results by heading.
        ViewCompat.setAccessibilityDelegate(title, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });

        imagebuttonMenu.setOnClickListener(v -> renderMenu(v));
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
        // The label is formatted with the title, so each result's menu button has a distinct
        // spoken name.
        imagebuttonMenu.setContentDescription(imagebuttonMenu.getContext().getString(R.string.label_more_actions, item.getTitle()));
        // The nocover drawable is shown while the cover loads.
        GlideApp.with(itemView).load(item.getCover()).placeholder(R.drawable.nocover).into(cover);
        title.setText(item.getTitle());
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_search_options;
    }

    @Override
    protected boolean onMenuAction(int menuItemId) {
        // Other ids return false and stay unhandled here.
        if (menuItemId == R.id.openDetails) {
            controller.details((Content) item);
            return true;
        }
        return false;
    }
}
