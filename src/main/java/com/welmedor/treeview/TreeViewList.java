package com.welmedor.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView showing a tree through a BaseTreeAdapter; row clicks expand, collapse or pick a node.
 */
public class TreeViewList extends ListView {
	BaseTreeAdapter treeAdapter;
	/** Title text size in dp, remembered at the first pick (see TreeItemClickListener). */
	float titleTextSize = 0;

	public TreeViewList(Context context) {
		super(context);
	}

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof BaseTreeAdapter) {
			treeAdapter = (BaseTreeAdapter) adapter;
			setOnItemClickListener(new TreeItemClickListener(this));
			setOnItemLongClickListener(new TreeItemLongClickListener(this));
		}
	}

	/** Redraws the rows from the tree model. */
	public void refresh() {
		if (treeAdapter != null)
			treeAdapter.getTreeModel().refresh();
	}
}
