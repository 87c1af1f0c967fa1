/*
 * Shows a tree of TreeNode items as a flat list. Items holds only the root nodes, and the visible
 * rows are the nodes met in depth-first order, descending only into nodes that have children and
 * are expanded. Every lookup walks the tree from the roots, so positions always follow the current
 * expanded flags. Each view holder gets this adapter as its branch-click listener, and a click
 * toggles that node and announces the rows that appear or vanish.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.adapter;

import android.view.ViewGroup;

import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseTreeNodeViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TreeAdapter<T> extends SimpleMultiAdapter<TreeNode<T>, BaseTreeNodeViewHolder> implements BaseTreeNodeViewHolder.OnBranchClickListener {

    @Override
    public void setItems(List<TreeNode<T>> nodes) {
        super.setItems(nodes);
    }

    @Override
    public BaseTreeNodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseTreeNodeViewHolder vh = super.onCreateViewHolder(parent, viewType);
        vh.setOnBranchClickListener(this);

        return vh;
    }

    @Override
    public void onBindViewHolder(BaseTreeNodeViewHolder holder, int position) {
        holder.setItem(getNode(position));
    }

    @Override
    public void onBranchClick(int position) {
        toggleBranch(position);
    }

    /**
     * Example: the node at row 4 has three children, and one of them is expanded with two children
     * of its own, so the count is 5; expanding inserts rows 5 to 9, and collapsing removes them.
     * The flag is flipped before notifying so that getItemCount already matches the new shape. Row
     * 4 itself is then marked changed so its holder is rebound.
     */
    public void toggleBranch(int position) {
        TreeNode<T> node = getNode(position);
        if (node.isExpanded()) {
            node.setExpanded(false);
            notifyItemUpdate(ListUpdate.remove(position+1, getVisibleItemCount(node.getChildren())));
        } else {
            node.setExpanded(true);
            notifyItemUpdate(ListUpdate.insert(position+1, getVisibleItemCount(node.getChildren())));
        }
        notifyItemUpdate(ListUpdate.change(position));
    }

    @Override
    public int getItemViewType(int position) {
        return getNode(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return getVisibleItemCount(items);
    }

    @Override
    public long getItemId(int position) {
        return getNode(position).getItem().hashCode();
    }

    /**
     * Compares by reference. Returns 0 both for null and for a node that isn't visible, which is
     * also the position of the first row.
     */
    public int getPosition(TreeNode<T> node) {
        if (node == null) {
            return 0;
        }

        List<TreeNode<T>> nodes = getVisibleNodes(items);

        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i) == node)
                return i;
        }

        return 0;
    }

    private List<TreeNode<T>> getVisibleNodes(List<TreeNode<T>> items) {
        List<TreeNode<T>> visibles = new ArrayList<>();
        for (TreeNode<T> node : items) {
            visibles.add(node);
            if (node.hasChildren() && node.isExpanded()) {
                visibles.addAll(getVisibleNodes(node.getChildren()));
            }
        }
        return visibles;
    }

    private int getVisibleItemCount(List<TreeNode<T>> items) {
        int count = 0;
        for (TreeNode<T> node : items) {
            count++;
            if (node.hasChildren() && node.isExpanded()) {
                count += getVisibleItemCount(node.getChildren());
            }
        }
        return count;
    }

    private TreeNode<T> getNode(int position) {
        return getNode(position, items);
    }

    /**
     * At this level the counter is the row of the current root. After a failed search of that
     * root's children, the counter rests on the last descendant row, so one increment reaches the
     * next root. With roots A (expanded, children a1 and a2) and B, position 2 gives a2 and
     * position 3 gives B.
     */
    private TreeNode<T> getNode(int position, List<TreeNode<T>> items) {
        AtomicInteger counter = new AtomicInteger(0);
        for (TreeNode<T> node : items) {
            if (counter.get() == position) {
                return node;
            }

            if (node.hasChildren() && node.isExpanded()) {
                TreeNode<T> helper = getNodeHelper(counter, position, node.getChildren());
                if (helper != null) {
                    return helper;
                }
            }
            counter.incrementAndGet();
        }
        throw new IllegalArgumentException("No node matches the raw position");
    }

    // Depth-first walk; the counter holds the flat position of the last visited node.
    private TreeNode<T> getNodeHelper(AtomicInteger counter, int position, List<TreeNode<T>> items) {
        for (TreeNode<T> node : items) {
            counter.incrementAndGet();

            if (counter.get() == position) {
                return node;
            }

            if (node.hasChildren() && node.isExpanded()) {
                TreeNode<T> helper = getNodeHelper(counter, position, node.getChildren());
                if (helper != null) {
                    return helper;
                }
            }
        }

        return null;
    }

}
