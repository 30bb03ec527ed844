package com.welmedor.treeview;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.List;

/**
 * Model behind the tree list. Nodes are keyed by ids the caller chooses, and in the methods that
 * take a parent, null means the top level. Observers are told when the set of visible rows may
 * have changed. Each id may be added only once. A lookup of an unknown id throws
 * NodeNotFoundException.
 */
public interface TreeModel extends Serializable
{

    /**
     * Adds a node to the tree.
     * 
     * @param parent id of the parent node. If null, the node is added as a top level node.
     * @param id id of the node to add. May not be null.
     */
    public abstract void addNode(Object parent, Object id);

    /**
     * Collapses the node with the id specified.
     * If null, collapses all nodes.
     * 
     * @param id
     */
    public abstract void collapseNode(Object id);

    /**
     * Checks whether the object specified exists in the tree.
     *    
     * @param object node id
     * 
     * @return true if exists, otherwise false.
     */
    public abstract boolean contains(Object object);

    /**
     * Makes the direct children of the node specified by the id visible.
     * 
     * @param id If null, the top level nodes are made visible.
     */
    public abstract void expandChildren(Object id);

    /**
     * Returns the number of elements in the underlying data set
     * @return number of visible elements in the tree
     */
    public abstract int getCount();

    /**
     * Returns direct children of the specified node.
     * @param id id of the parent node. If null, returns top level nodes.
     * @return the list of children ids
     */
    public abstract List getChildren(Object id);

    /**
     * Returns information about the node.
     * @param id tree node id.
     * 
     * @return node info
     */
    public abstract TreeNodeInfo getNodeInfo(Object id);

    /**
     * Returns the level of the node in the tree.
     * 
     * @param id id of the node
     * @return level of desired node
     */
    public abstract int getLevel(Object id);

    /**
     * Returns the next sibling of the node specified by the id.
     * @param id id of this node's sibling
     * @return the sibling of the node or null if none
     */
    public abstract Object getNextSibling(Object id);

    /**
     * Returns the previous sibling of the node specified by the id.
     * @param id id of this node's sibling
     * @return the sibling of the node or null if none
     */
    public abstract Object getPreviousSibling(Object id);

    /**
     * Returns the parent element of this nodeid.
     * 
     * @param nodeid the id for which to return the parent
     * 
     * @return the id parent or null if none
     */
    public abstract Object getParent(Object nodeid);

    /**
     * Returns the list of all the visible childrenid this tree has.
     * @return the visible childrenid coll
     */
    public abstract List getVisibleNodes();

    /**
     * Allows to register for tree model events.
     */
    public abstract void registerObserver(final DataSetObserver observer);

    /**
     * Removes a registered tree model observer
     */
    public abstract void unregisterObserver(final DataSetObserver observer);

    /**
     * Removes a node from the tree. 
     */
    public abstract void removeNode(Object object);

    /**
     * Force a refresh of tree control
     */
    public abstract void refresh();
    


    /**
     * Removes every node.
     */
    public abstract void clear();
}
