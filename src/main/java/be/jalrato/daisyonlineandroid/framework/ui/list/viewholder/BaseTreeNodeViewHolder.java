/*
 * Handles clicks on tree rows. A click on a Heading row first sends an accessibility announcement
 * when accessibility is enabled. A branch row then passes its adapter position to the listener, if
 * one is set.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.viewholder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.framework.ui.enums.TreeViewType;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

public abstract class BaseTreeNodeViewHolder<T> extends BaseMultiViewHolder<TreeNode<T>> implements View.OnClickListener {

	private OnBranchClickListener listener;

	public BaseTreeNodeViewHolder(View itemView) {
		super(itemView);
		// The holder itself receives every click on its row.
		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		AccessibilityManager msgR = (AccessibilityManager) v.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

		if (null != msgR) {

			if (item.getItem() instanceof Heading) {
				if (msgR.isEnabled()) {
					// fromHtml strips markup from the title, so only its text is announced.
					String itemTitle = Html.fromHtml(((Heading)item.getItem()).getTitle(), Html.FROM_HTML_MODE_COMPACT).toString();
					AccessibilityEvent event = AccessibilityEvent.obtain();
					event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
					// The message is picked from the state before any listener runs, so a node
					// that is currently expanded gets the collapsed-toggle string.
					if (item.isExpanded()) {
						event.getText().add(itemView.getContext().getString(R.string.toc_item_toggle_collapsed, itemTitle));
					} else {
						event.getText().add(itemView.getContext().getString(R.string.toc_item_toggle_expanded, itemTitle));
					}
					msgR.sendAccessibilityEvent(event);
				}
			}
		}

		if (listener != null) {
			// Leaf rows have no children, so only branch rows reach the listener.
			if (item.getViewType() == TreeViewType.BRANCH.getValue()) {
				int position = getAdapterPosition();
				// getAdapterPosition returns -1 (NO_POSITION) while the holder has no bound
				// position, and such clicks are dropped.
				if (position >= 0) {
					listener.onBranchClick(position);
				}
			}
		}
	}

	public void setOnBranchClickListener(OnBranchClickListener listener) {
		this.listener = listener;
	}

	public interface OnBranchClickListener {
		public void onBranchClick(int position);
	}
}
