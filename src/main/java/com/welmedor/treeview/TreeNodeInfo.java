package com.welmedor.treeview;

/**
 * Stores information about a node in the tree.
 */
public final class TreeNodeInfo
{

    
    private final boolean withChildren;

    private final boolean visible;

    /**
     * The first child's visibility at snapshot time. It is always false for a leaf.
     */
    private final boolean expanded;

    private final Object id;

    private final int level;

    /**
     * Snapshot of the node when it was built. The values do not follow later tree changes, so
     * fetch a new one after any change.
     */
    public TreeNodeInfo(final Object nodeid, final int level, final boolean withChildren, final boolean visible,
            final boolean expanded)
    {
        this.id = nodeid;
        this.level = level;
        this.withChildren = withChildren;
        this.visible = visible;
        this.expanded = expanded;
    }


    public final Object getId()
    {
        return id;
    }


    /**
     * Returns whether this node has any childrenid or not. If true, it is
     * possible to get the childid via
     * {@link TreeModel#getChildren(Object)}.
     * 
     * @return returns true if childrenid exist, false otherwise.
     */
    public final boolean hasChildren()
    {
        return withChildren;
    }


    /**
     * Returns whether the node is expanded or not.
     */
    public final boolean isExpanded()
    {
        return expanded;
    }

    /**
     * Returns the level of the node in the tree.
     * 
     * @return level of the node
     */
    public final int getLevel()
    {
        return level;
    }


    @Override
    public final String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append("TreeNodeInfo").append(" [");
        b.append("id=").append(id);
        b.append(", level=").append(level);
        b.append(", withChildren=").append(withChildren);
        b.append(", visible=").append(visible);
        b.append(", expanded=").append(expanded);
        b.append("]");
        return b.toString();
    }
    
}
