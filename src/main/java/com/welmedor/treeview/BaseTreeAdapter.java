package com.welmedor.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter over the visible nodes of a TreeModel. Each row is the subclass's view, indented by
 * the node's level and tagged with the node id; a click on a node with children expands or
 * collapses it.
 */
public abstract class BaseTreeAdapter extends BaseAdapter {
	private static final int INDENT_DP = 20;
	private final Activity activity;
	private final TreeModel treeModel;

	public BaseTreeAdapter(Activity activity, TreeModel treeModel) {
		this.activity = activity;
		this.treeModel = treeModel;
		treeModel.registerObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public Activity getActivity() {
		return activity;
	}

	public TreeModel getTreeModel() {
		return treeModel;
	}

	@Override
	public int getCount() {
		return treeModel.getVisibleNodes().size();
	}

	@Override
	public Object getItem(int position) {
		return treeModel.getVisibleNodes().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TreeNodeInfo node = treeModel.getNodeInfo(getItem(position));
		View view = convertView == null ? newView(node) : getView(convertView, node);
		int indent = (int) (INDENT_DP * activity.getResources().getDisplayMetrics().density * node.getLevel());
		view.setPadding(indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		view.setTag(node.getId());
		return view;
	}

	/** Expands or collapses a node that has children. */
	public void onRowClick(View view, Object id) {
		TreeNodeInfo node = treeModel.getNodeInfo(id);
		if (node.hasChildren()) {
			if (node.isExpanded())
				treeModel.collapseNode(id);
			else
				treeModel.expandChildren(id);
		}
	}

	/** Binds an existing row view to a node. */
	public abstract View getView(View view, TreeNodeInfo node);

	/** Makes a new row view for a node. */
	public abstract View newView(TreeNodeInfo node);
}
