package com.welmedor.treeview;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One node of the in-memory tree kept by TreeStateManager: its id, parent id, level, visibility
 * and ordered children.
 */
class TreeNode {
	private final Object id;
	private final Object parent;
	private final int level;
	private boolean visible;
	private final List children = new LinkedList();
	private List childIdListCache = null;

	TreeNode(Object id, Object parent, int level, boolean visible) {
		this.id = id;
		this.parent = parent;
		this.level = level;
		this.visible = visible;
	}

	TreeNode add(int index, Object child, boolean visible) {
		childIdListCache = null;
		TreeNode node = new TreeNode(child, getId(), getLevel() + 1, visible);
		children.add(index, node);
		return node;
	}

	void removeChild(Object child) {
		for (int i = 0; i < children.size(); i++) {
			if (((TreeNode) children.get(i)).getId().equals(child)) {
				children.remove(i);
				childIdListCache = null;
				return;
			}
		}
	}

	void clearChildren() {
		children.clear();
		childIdListCache = null;
	}

	List getChildren() {
		return children;
	}

	int getChildrenCount() {
		return children.size();
	}

	List getChildIdList() {
		if (childIdListCache == null) {
			childIdListCache = new ArrayList(children.size());
			for (int i = 0; i < children.size(); i++)
				childIdListCache.add(((TreeNode) children.get(i)).getId());
		}
		return childIdListCache;
	}

	Object getId() {
		return id;
	}

	Object getParent() {
		return parent;
	}

	int getLevel() {
		return level;
	}

	boolean isVisible() {
		return visible;
	}

	void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public String toString() {
		return "TreeNode [id=" + id + ", parent=" + parent + ", level=" + level + ", visible=" + visible
				+ ", children=" + getChildIdList() + "]";
	}
}
