package com.welmedor.treeview;

/**
 * Fills a TreeModel: top-level nodes and children of known nodes.
 */
public class TreeBuilder {
	private final TreeModel model;

	public TreeBuilder(TreeModel model) {
		this.model = model;
	}

	public void addRoot(Object id) {
		model.addNode(null, id);
	}

	public void addChild(Object parent, Object id) {
		model.addNode(parent, id);
	}
}
