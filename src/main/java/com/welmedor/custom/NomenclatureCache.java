package com.welmedor.custom;

import com.welmedor.treeview.TreeModel;

import java.util.Map;

/**
 * The product tree loaded by AppUtils2.loadTreeData with the options it was loaded for, so that a
 * screen can reuse it while the options stay the same.
 */
public class NomenclatureCache {
	public final TreeModel rows;
	public final Map nodes;
	public final int parentId;
	public final boolean showGroups;
	public final boolean showZeroRests;
	public final int viewMode;
	public final int priceType;
	public final int storageId;
	public final String[] filterGuids;

	public NomenclatureCache(TreeModel rows, Map nodes, int parentId, boolean showGroups, boolean showZeroRests,
			int viewMode, int priceType, int storageId, String[] filterGuids) {
		this.rows = rows;
		this.nodes = nodes;
		this.parentId = parentId;
		this.showGroups = showGroups;
		this.showZeroRests = showZeroRests;
		this.viewMode = viewMode;
		this.priceType = priceType;
		this.storageId = storageId;
		this.filterGuids = filterGuids;
	}
}
