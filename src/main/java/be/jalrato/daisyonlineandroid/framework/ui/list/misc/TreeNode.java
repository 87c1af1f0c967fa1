/*
 * Tree of items shown in a list adapter, where each node holds one item, its children, an optional
 * parent and an expanded flag. A node's view type is branch or leaf depending on whether it has
 * children, and its whole subtree can be flattened.
 */
package be.jalrato.daisyonlineandroid.framework.ui.list.misc;

import be.jalrato.daisyonlineandroid.framework.ui.enums.TreeViewType;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultiAdapterModel;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T> extends MultiAdapterModel {

	private boolean isExpanded = false;
	private T item;
	private TreeNode<T> parent = null;
	private List<TreeNode<T>> children = new ArrayList<>();

	public TreeNode(T item) {
		this.item = item;
	}

	public T getItem() {
		return item;
	}

	@Override
	public int getViewType() {
		// Worked out on every call, so adding a first child turns a leaf into a branch.
		return hasChildren() ? TreeViewType.BRANCH.getValue() : TreeViewType.LEAF.getValue();
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean expanded) {
		isExpanded = expanded;
	}

	/**
	 * Pre-order: for A with children B (which has child C) and D, A returns B, C, D. The node
	 * itself is left out.
	 */
	public List<TreeNode<T>> getOffspring() {
		List<TreeNode<T>> result = new ArrayList<>();
		for (TreeNode<T> child : children) {
			result.add(child);
			result.addAll(child.getOffspring());
		}
		return result;
	}

	public List<TreeNode<T>> getChildren() {
		return children;
	}

	public TreeNode<T> getChild(int index) {
		return children.get(index);
	}


	/**
	 * The child's parent is not set here; call setParent on it as well.
	 */
	public void addChild(TreeNode<T> treeNode) {
		children.add(treeNode);
	}

	public void setParent(TreeNode<T> treeNode) {
		this.parent = treeNode;
	}

	public TreeNode<T> getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}
}
