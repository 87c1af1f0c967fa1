/*
 * Shows one locally stored book in a list where several items can be picked, and switches what a
 * tap does between opening the book and toggling its selection. A selection change updates the
 * item flag, notifies the shared selection mode, announces the change to screen readers and asks
 * the controller for the matching menu. The holder registers as a selection-mode listener, so its
 * accessibility delegate is swapped when the mode changes and again on every render. The delegate
 * is one of three shared instances, chosen by mode and selected state. A small popup offers open
 * and remove.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.localbookshelf.base;

import android.content.Context;
import android.view.Gravity;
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
import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.MultipleSelectionViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

public class LocalBookshelfViewHolder extends MultipleSelectionViewHolder<LocalBookshelfController.LocalContent>
        implements OnSelectionMode.OnSelectionModeChangeListener {


    protected ILocalBookshelfController controller;
    protected ImageView cover;
    protected TextView title;
    ImageButton imagebuttonMenu;
    ImageView imageviewChecked;
    /**
     * Shared selection state for the whole list; this holder reports its own selections to it and
     * asks it whether selection mode is on.
     */
    private final OnSelectionMode<LocalBookshelfController.LocalContent> selectionMode;
    /**
     * getSystemService may return null, which sendAccessibilityMessage checks before use.
     */
    private final AccessibilityManager accessibilityManager;
    /**
     * The three delegates are static and shared by every holder; they take their labels from the
     * host view's context rather than a captured view, so one instance serves any cell. Outside
     * selection mode, click is labelled open and long click select.
     */
    private static final AccessibilityDelegateCompat NOT_SELECTABLE_DELEGATE = new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.popup_item_open_book)));
            info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, host.getContext().getString(R.string.label_select)));
        }
    };
    /**
     * In selection mode with the item unselected, both gestures toggle, so both are labelled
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
     * Counterpart for a selected item: both gestures are labelled unselect.
     */
    private static final AccessibilityDelegateCompat SELECTABLE_DELEGATE_SELECTED = new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.label_unselect)));
            info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, host.getContext().getString(R.string.label_unselect)));
        }
    };

    public LocalBookshelfViewHolder(final View itemView, final OnSelectionMode<LocalBookshelfController.LocalContent> selectionMode, ILocalBookshelfController controller) {
        super(itemView, null);

        this.selectionMode = selectionMode;
        this.controller = controller;
        AccessibilityManager accessibilityManager = (AccessibilityManager) itemView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.accessibilityManager = accessibilityManager;

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                // In selection mode a tap toggles the bound item instead of opening it.
                if (selectionMode.isSelectionModeEnabled()) {
                    setSelected(item, !item.isSelected());
                } else {
                    controller.open(item);
                }
            }
        });

        itemView.setOnLongClickListener(view -> {

            // A long press always toggles selection, whatever the current mode.
            setSelected(item, !item.isSelected());
            return true;
        });


        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK,
                        itemView.getContext().getString(R.string.popup_item_open_book)));
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK,
                        itemView.getContext().getString(R.string.label_select)));
            }
        });

        // imagebuttonMenu must already be assigned by bindViews before this line runs, since the
        // constructor never sets it.
        imagebuttonMenu.setOnClickListener(view -> openPopUpMenu(view, item));

        // No item may be bound yet; in that case renderAccessibility picks the unselected delegate
        // when selection mode is on.
        renderAccessibility(selectionMode.isSelectionModeEnabled());

        // Registering here lets onSelectionModeChanged swap this cell's delegate whenever the mode
        // flips.
        selectionMode.addChangeListener(this);

    }

    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        renderAccessibility(selectionMode);
    }

    @Override
    protected void setSelected(LocalBookshelfController.LocalContent item, boolean selected) {
        item.setSelected(selected);

        sendAccessibilityMessage(selected ? R.string.label_selected : R.string.label_unselected);

        if (selected) {
            selectionMode.onSelected(item);
        } else {
            selectionMode.onUnselected(item);
        }

        // The mode is read after onSelected or onUnselected, so the menu choice reflects the state
        // after this change; the selection menu gets the full current selection list, otherwise
        // the original menu is restored.
        if (selectionMode.isSelectionModeEnabled()) {
            controller.showSelectionMenu(selectionMode.getSelectedItems());
        } else {
            controller.showOriginalMenu();
        }
    }

    @Override
    protected void bindViews() {
        cover = itemView.findViewById(R.id.imageview_cover);
        title = itemView.findViewById(R.id.textview_title);
        imagebuttonMenu = itemView.findViewById(R.id.imagebutton_menu);
        imageviewChecked = itemView.findViewById(R.id.imageview_checked);
    }

    @Override
    protected void render(LocalBookshelfController.LocalContent item) {
        // The menu button's label includes the book title, so a screen reader can tell apart the
        // menu buttons of different cells.
        imagebuttonMenu.setContentDescription(imagebuttonMenu.getContext().getString(R.string.label_more_actions, item.getTitle()));

        GlideApp.with(itemView).load(item.getCover())
                .placeholder(R.drawable.nocover)
                .into(cover);

        title.setText(item.getTitle());

        // Both branches set visibility, so the checkmark always matches the current item's flag
        // rather than an earlier state of this view.
        if (item.isSelected()) {
            imageviewChecked.setVisibility(View.VISIBLE);
        } else {
            imageviewChecked.setVisibility(View.GONE);
        }

        // Rechecked on each render because the constructor call ran before any item was bound, and
        // the bound item's selected flag can differ.
        renderAccessibility(selectionMode.isSelectionModeEnabled());
    }

    protected void openPopUpMenu(View v, LocalBookshelfController.LocalContent item) {
        PopupMenu popup = new PopupMenu(v.getContext(), v, Gravity.END);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_local_book_options, popup.getMenu());

        // Open returns early and remove falls through; both, like any other id, report the click
        // as handled.
        popup.setOnMenuItemClickListener(menuItem -> {
            int i = menuItem.getItemId();
            if (i == R.id.openBook) {
                controller.open(item);
                return true;
            } else if (i == R.id.removeBook) {
                controller.remove(item);
            }
            return true;
        });

        popup.show();
    }

    private void sendAccessibilityMessage(int messageId) {
        // Announcements are skipped when accessibility is off, so no event is built when no
        // service would read it.
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            // An announcement event makes accessibility services read the added text, here the
            // resolved string for the given resource id.
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(itemView.getContext().getString(messageId));
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Chooses among the three shared delegates: outside selection mode the open/select one, inside
     * it the selected or unselected one by the item's flag, with a null item counted as
     * unselected.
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

}
