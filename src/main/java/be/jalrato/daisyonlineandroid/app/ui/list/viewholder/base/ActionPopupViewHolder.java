/*
 * Adds an actions popup to a Content row: tapping the menu button shows a progress spinner and
 * asks the controller for the item's actions, and the next render opens the popup anchored at the
 * tapped view. The popup combines a subclass menu resource with one entry per Action; subclasses
 * handle their own entries first, and the rest are submitted to the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.PopupMenu;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

import java.util.List;

public abstract class ActionPopupViewHolder extends NotifyVisibleViewHolder<Content> {

    protected IRequestActionsController controller;
    protected ImageButton btnMenu;
    protected ProgressBar menuProgress;
    private View clickedView;

    public ActionPopupViewHolder(View itemView, IRequestActionsController controller) {
        super(itemView, controller);

        // btnMenu must already be bound at this point, since this line runs right after super.
        btnMenu.setOnClickListener((view) -> renderMenu(view));
        this.controller = controller;
    }

    @Override
    protected void render(Content item) {

        // A stored view means actions were requested, so this render opens the popup once and then
        // clears it.
        if (clickedView != null) {
            openPopUpMenu(clickedView, item);
            clickedView = null;
        }

        showMenuProgress(false);
    }

    @Override
    protected void bindViews() {
        menuProgress = itemView.findViewById(R.id.progressbar_menu);
        btnMenu = itemView.findViewById(R.id.imagebutton_menu);
    }

    protected void openPopUpMenu(View view, Content content) {

        PopupMenu menu = new PopupMenu(view.getContext(), view, Gravity.END);
        menu.getMenuInflater().inflate(getMenuResource(), menu.getMenu());
        List<Action> actions = content.getActions();

        // Each action's menu id is its list index; for actions [Read, Delete], choosing id 1
        // submits Delete.
        int i = 0;
        for (Action action : actions) {
            menu.getMenu().add(0, i, 0, action.getLabel());
            i++;
        }

        menu.setOnMenuItemClickListener(menuItem -> {

            int id = menuItem.getItemId();
            // The subclass decides first; only ids it does not consume fall through to the
            // controller.
            boolean consumed = onMenuAction(id);

            if (!consumed) {
                controller.submit(content, actions.get(id));
                return true;
            }

            return consumed;
        });

        menu.show();
    }

    protected abstract int getMenuResource();

    protected abstract boolean onMenuAction(int id);

    protected void renderMenu(View clickedView) {
        this.clickedView = clickedView;
        showMenuProgress(true);
        controller.requestActions(item);
    }

    private void showMenuProgress(boolean visible) {
        btnMenu.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        menuProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
