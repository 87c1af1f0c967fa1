/*
 * Presents one edition in a list with its cover and title, and turns taps, long presses and menu
 * choices into calls on the editions controller. A tap opens the item. A long press shows a popup
 * whose entries renderMenu shows or hides using the item's subscription flag, its availability,
 * its download state and the current server's feedback support. Each listener reads the inherited
 * item field when it fires, so it acts on whatever item is bound at that time. Visibility
 * callbacks go on to the controller unchanged.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.NotifyVisibleViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

public class EditionViewHolder extends NotifyVisibleViewHolder<Content> {

    /**
     * Kept as the editions interface so menu actions can call edition-specific methods; the same
     * object is also handed to the base constructor.
     */
    protected IEditionsController controller;

    protected ImageView cover;
    protected TextView title;

    public EditionViewHolder(final View itemView, IEditionsController controller) {
        super(itemView, controller);

        this.controller = controller;

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.open(item);
            }

        });

        itemView.setOnLongClickListener(view -> {
            openPopUpMenu(view, item);
            // Returning true reports the long press as consumed, since the popup is already shown.
            return true;
        });

        // Gives screen readers spoken labels for the two gestures: click is read as opening the
        // book and long click as showing more actions, matching the listeners above.
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK,
                        itemView.getContext().getString(R.string.popup_item_open_book)));
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK,
                        itemView.getContext().getString(R.string.label_show_more_actions)));
            }
        });
    }

    @Override
    protected void bindViews() {
        cover = itemView.findViewById(R.id.imageview_cover);
        title = itemView.findViewById(R.id.textview_title);
    }

    @Override
    protected void render(Content item) {
        GlideApp.with(itemView).load(item.getCover())
                .placeholder(R.drawable.nocover)
                .into(cover);

        // The subtitle is added after one space only when it is non-empty, and TextUtils.isEmpty
        // treats null as empty; title "Book" with subtitle "Part 2" shows "Book Part 2", and with
        // a null subtitle just "Book".
        title.setText(item.getTitle() + (TextUtils.isEmpty(item.getSubtitle()) ? "" : " " + item.getSubtitle()));
    }

    protected void openPopUpMenu(View v, Content item) {
        PopupMenu popup = new PopupMenu(v.getContext(), v, Gravity.END);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_editions_book_options, popup.getMenu());

        // Visibility is adjusted after inflation and before show, so the popup opens with only the
        // entries that apply to this item.
        renderMenu(popup.getMenu());

        popup.setOnMenuItemClickListener(menuItem -> {
            int itemId = menuItem.getItemId();
            if (itemId == R.id.openBook) {
                controller.open(item);
            } else if (itemId == R.id.openDetails) {
                controller.details(item);
            } else if (itemId == R.id.downloadBook) {
                controller.download(item);
            } else if (itemId == R.id.removeDownload) {
                controller.removeDownload(item);
            } else if (itemId == R.id.cancelDownload) {
                controller.cancelDownload(item);
            } else if (itemId == R.id.sendFeedback) {
                controller.sendFeedback(item);
            }

            // Every click is reported as handled, including ids not matched above.
            return true;
        });

        popup.show();
    }

    protected boolean isDownloading(Content item) {
        // Downloads are looked up by the hash code of the item's download id, so this key must
        // match the one used when the download was registered; an entry that exists but is not a
        // user download counts as not downloading.
        Download download = DownloadManager.getInstance().getDownload(item.getDownloadId().hashCode());
        return download != null && download.isUserDownload();
    }

    @Override
    public void onVisible() {
        controller.processVisible(item);
    }

    @Override
    public void onHidden() {
        controller.processHidden(item);
    }

    private void renderMenu(Menu menu) {

        // Computed once, so all three download entries below are decided from the same snapshot.
        boolean isDownloading = isDownloading(item);

        if (item.isSubscription()) {
            // a subscription can only be opened
            menu.findItem(R.id.openBook).setVisible(true);

            menu.findItem(R.id.openDetails).setVisible(false);
            menu.findItem(R.id.downloadBook).setVisible(false);
            menu.findItem(R.id.removeDownload).setVisible(false);
            menu.findItem(R.id.cancelDownload).setVisible(false);
            menu.findItem(R.id.sendFeedback).setVisible(false);
        } else {
            //Download option
            menu.findItem(R.id.downloadBook).setVisible(!item.is("FULLY_AVAILABLE") && !isDownloading);
            // For example, a fully available item that is not downloading shows remove but neither
            // download nor cancel, while a partly available item being downloaded shows only
            // cancel of the three.
            menu.findItem(R.id.removeDownload).setVisible(item.is("FULLY_AVAILABLE"));
            menu.findItem(R.id.cancelDownload).setVisible(isDownloading);

            Session session = SessionManager.getInstance().getCurrent();

            // Feedback is hidden only when a session exists and its server lacks the feature; with
            // no current session the entry keeps its visibility from the menu resource, and open
            // and details are likewise left as inflated.
            if (session != null && !session.getServer().supports(Feature.FEEDBACK)) {
                menu.findItem(R.id.sendFeedback).setVisible(false);
            }
        }
    }
}
