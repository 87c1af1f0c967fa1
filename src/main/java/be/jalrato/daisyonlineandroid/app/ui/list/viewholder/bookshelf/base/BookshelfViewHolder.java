/*
 * Shared base for bookshelf rows and cells: it binds the cover, title, menu button and selection
 * tick, and handles tap, long press and the options popup for one item. A tap opens the book, or
 * toggles selection while selection mode is on; a long press always toggles selection. Each toggle
 * updates the item, announces the change to screen readers, reports it to the shared selection
 * mode and asks the controller for the matching toolbar menu. The holder listens for
 * selection-mode changes and swaps one of three static accessibility delegates, so screen readers
 * hear what a tap and a long press will do in the current state.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.base;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.enums.Feature;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.MultipleSelectionViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public abstract class BookshelfViewHolder extends MultipleSelectionViewHolder<Content> implements OnSelectionMode.OnSelectionModeChangeListener {

    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Outside selection mode: a tap opens the book and a long press selects, so the actions are
     * labelled that way. The three delegates keep no per-item state and read only the host's
     * context, which is why one static instance can be shared by every holder.
     */
    private static final AccessibilityDelegateCompat NOT_SELECTABLE_DELEGATE = new AccessibilityDelegateCompat() {

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);

            AccessibilityNodeInfoCompat.AccessibilityActionCompat action = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.popup_item_open_book));
            info.addAction(action);
            info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, host.getContext().getString(R.string.label_select)));
        }
    };

    /**
     * In selection mode with the item unselected, both tap and long press toggle, so both read as
     * select.
     */
    private static final AccessibilityDelegateCompat SELECTABLE_DELEGATE_UNSELECTED = new AccessibilityDelegateCompat() {

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);

            info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.label_select)));
            info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, host.getContext().getString(R.string.label_select)));
        }

    };

    /**
     * In selection mode with the item selected, both gestures read as unselect.
     */
    private static final AccessibilityDelegateCompat SELECTABLE_DELEGATE_SELECTED = new AccessibilityDelegateCompat() {

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);

            info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.label_unselect)));
            info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, host.getContext().getString(R.string.label_unselect)));
        }

    };

    protected ImageView cover;
    protected TextView title;
    ImageButton imagebuttonMenu;
    ImageView imageviewChecked;
    protected IBookshelfController controller;

    private final AccessibilityManager accessibilityManager;
    private final OnSelectionMode<Content> selectionMode;

    public BookshelfViewHolder(View itemView, OnSelectionMode<Content> selectionMode, IBookshelfController controller) {
        super(itemView, selectionMode);

        this.controller = controller;
        this.selectionMode = selectionMode;

        // May be null; sendAccessibilityMessage checks before using it.
        accessibilityManager = (AccessibilityManager) itemView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {

                // The mode is read at click time, not when the listener is set, so a holder
                // created before selection mode started still toggles correctly.
                if (selectionMode.isSelectionModeEnabled()) {

                    setSelected(item, !item.isSelected());

                } else {

                    controller.open(item);
                }
            }
        });
        // Returning true consumes the long press, so no normal click fires after it.
        itemView.setOnLongClickListener(v -> {
            setSelected(item, !item.isSelected());
            return true;
        });

        // No item is bound yet at this point, which is why renderAccessibility allows a null item.
        renderAccessibility(selectionMode.isSelectionModeEnabled());

        // Registers this holder so its delegate follows mode switches even for rows that are not
        // rebound.
        selectionMode.addChangeListener(this);
    }

    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        renderAccessibility(selectionMode);
    }

    /**
     * Steps run in order: model flag, spoken announcement, selection-mode callback, then the
     * toolbar. The mode is read only after onSelected or onUnselected, so the chosen menu matches
     * whatever state those calls leave.
     */
    @Override
    protected void setSelected(Content item, boolean selected) {
        item.setSelected(selected);

        sendAccessibilityMessage(selected ? R.string.label_selected : R.string.label_unselected);

        if (selected) {
            selectionMode.onSelected(item);
        } else {
            selectionMode.onUnselected(item);
        }
        if (selectionMode.isSelectionModeEnabled()) {
            controller.showSelectionMenu(selectionMode.getSelectedItems());
        } else {
            controller.showOriginalMenu();
        }
    }

    @Override
    protected void render(Content item) {
        // The menu button's label includes the book title, so each row's button is told apart by
        // screen readers.
        imagebuttonMenu.setContentDescription(imagebuttonMenu.getContext().getString(R.string.label_more_actions, item.getTitle()));
        // Shows a no-cover placeholder until the cover loads, or in place of it.
        GlideApp.with(itemView).load(item.getCover()).placeholder(R.drawable.nocover).into(cover);
        title.setText(item.getTitle());

        if (item.isSelected()) {
            imageviewChecked.setVisibility(View.VISIBLE);
        } else {
            imageviewChecked.setVisibility(View.GONE);
        }

        // Re-chosen on every bind because a recycled holder may now show an item with a different
        // selected state.
        renderAccessibility(selectionMode.isSelectionModeEnabled());
    }

    @Override
    protected void bindViews() {
        cover = (ImageView) itemView.findViewById(R.id.imageview_cover);
        title = (TextView) itemView.findViewById(R.id.textview_title);
        imagebuttonMenu = (ImageButton) itemView.findViewById(R.id.imagebutton_menu);
        imageviewChecked = (ImageView) itemView.findViewById(R.id.imageview_checked);

        // The generic item field is cast to Content, and it is read at click time, so the menu
        // always uses the currently bound item.
        imagebuttonMenu.setOnClickListener(v -> openPopUpMenu(v, (Content) item));
    }

    /**
     * Inflates the full options menu, hides the entries that do not fit the current download and
     * server state, then sends the chosen entry to the matching controller method.
     */
    protected void openPopUpMenu(View v, final Content item) {
        PopupMenu popup = new PopupMenu(v.getContext(), v, Gravity.END);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_book_options, popup.getMenu());

        boolean isDownloading = isDownloading(item);
        renderMenu(popup.getMenu(), isDownloading);

        popup.setOnMenuItemClickListener(menuItem -> {

            // Every menu choice is logged with its visible title before being handled.
            AnalyticsManager.getInstance().log("book menu option", menuItem.getTitle().toString(), "lydhor");

            int itemId = menuItem.getItemId();
            if (itemId == R.id.openDetails) {

                controller.details(item);
                return true;

            } else if (itemId == R.id.openBook) {

                controller.open(item);
                return true;

            } else if (itemId == R.id.downloadBook) {

                controller.download(item);
                return true;

            } else if (itemId == R.id.returnBook) {

                controller.sendBack(item);
                return true;

            } else if (itemId == R.id.removeDownload) {

                controller.removeDownload(item);
                return true;

            } else if (itemId == R.id.cancelDownload) {

                controller.cancelDownload(item);
                return true;

            } else if (itemId == R.id.sendFeedback) {
                // Feedback and any unmatched id also end at the final return true, so every click
                // is reported as consumed.
                controller.sendFeedback(item);
            }

            return true;
        });
        popup.show();
    }

    /**
     * Counts only user-started downloads; a download found under this id but not started by the
     * user reads as false. The lookup key is the hash code of the item's download id, so that id
     * must not be null.
     */
    protected boolean isDownloading(Content item) {
        Download download = DownloadManager.getInstance().getDownload(item.getDownloadId().hashCode());
        return download != null && download.isUserDownload();
    }

    private void sendAccessibilityMessage(int messageResId) {
        // Nothing is announced when no accessibility service is running.
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            AccessibilityEvent message = AccessibilityEvent.obtain();
            message.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            message.getText().add(itemView.getContext().getString(messageResId));
            accessibilityManager.sendAccessibilityEvent(message);
        }
    }

    /**
     * Picks one of the three delegates from the mode and the bound item's selected flag; a null
     * item is treated as unselected.
     */
    private void renderAccessibility(boolean selectionMode) {

        if (selectionMode) {

            if (item != null && item.isSelected()) {

                ViewCompat.setAccessibilityDelegate(itemView, SELECTABLE_DELEGATE_SELECTED);

            } else {

                ViewCompat.setAccessibilityDelegate(itemView, SELECTABLE_DELEGATE_UNSELECTED);
            }

        } else {

            ViewCompat.setAccessibilityDelegate(itemView, NOT_SELECTABLE_DELEGATE);
        }
    }

    private void renderMenu(Menu menu, boolean isDownloading) {

        // show menuItems according to downloaded and downloading state
        menu.findItem(R.id.downloadBook).setVisible(!item.is("FULLY_AVAILABLE") && !isDownloading);
        // Example: a fully available item with no download running hides Download and Cancel and
        // shows Remove. An item that is not available and is downloading shows only Cancel.
        menu.findItem(R.id.removeDownload).setVisible(item.is("FULLY_AVAILABLE"));
        menu.findItem(R.id.cancelDownload).setVisible(isDownloading);

        // With no current session, Return and Feedback keep the visibility they have in the
        // inflated menu.
        Session session = SessionManager.getInstance().getCurrent();
        if (session != null) {

            Server server = session.getServer();

            // Return and Feedback are only ever hidden here, never shown. Like the download
            // entries, these checks read the holder's item field, not the item passed to
            // openPopUpMenu.
            if (shouldNotShowReturnContent(server)) {
                menu.findItem(R.id.returnBook).setVisible(false);
            }

            if (!server.supports(Feature.FEEDBACK)) {
                menu.findItem(R.id.sendFeedback).setVisible(false);
            }
        }
    }

    /**
     * True when the return entry should be hidden, checking the app configuration first and the
     * server features second.
     */
    private boolean shouldNotShowReturnContent(Server server) {

        // not valid return when:
        // the server requires returning and the book does not require a return
        if (Application.getInstance().getConfig().serverRequiresReturn() && !item.requiresReturn()) {
            // Example: the configuration requires returns but this item does not, so the entry is
            // hidden whatever the server supports.
            return true;
        }

        // not valid return when:
        // server does not support RETURN_CONTENT
        // and server does not support DYNAMIC_RETURN_CONTENT
        return !server.supports(Feature.RETURN_CONTENT) && !server.supports(Feature.DYNAMIC_RETURN_CONTENT);
    }
}
