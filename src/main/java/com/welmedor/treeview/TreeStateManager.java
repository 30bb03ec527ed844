/*
 * Keeps the tree's structure and row visibility. A map from id to TreeNode holds the nodes, and a
 * root node stands for the null id; its children are the top-level nodes. Each node stores its own
 * visibility, and a node counts as expanded when its first child is visible. The list of visible
 * ids is built lazily by walking getNextVisible in depth-first order. It stays cached until
 * notifyChanged drops it and calls the registered DataSetObservers. Public methods synchronize on
 * the instance, so structural changes and reads are serialized.
 */
package com.welmedor.treeview;

import android.database.DataSetObserver;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TreeStateManager implements TreeModel
{

private static final String TAG = TreeStateManager.class.getSimpleName();


/**
 * Maps every node id except the root's to its TreeNode, and contains() answers from its keys.
 */
private final Map nodes = new HashMap();


private final TreeNode root = new TreeNode(null, null, -1, true);

/**
 * Holds the cached visible ids in display order; null means the list is stale and is rebuilt on
 * the next getVisibleNodes call.
 */
private transient List visibleNodes = null;

private transient List unmodifiableVisibleNodes = null;


/**
 * This is the visibility given to the first child added under a parent. Later siblings copy the
 * first sibling's visibility, so a parent's children are all shown or all hidden.
 */
private boolean defaultVisible = true;

private final transient Set observers = new HashSet();


@Override
public final synchronized void registerObserver(DataSetObserver observer)
{
    observers.add(observer);
}


@Override
public final synchronized void unregisterObserver(DataSetObserver observer)
{
    observers.remove(observer);
}

/**
 * Strict lookup: a null or unknown id throws NodeNotFoundException instead of returning null.
 */
private TreeNode getNode(Object node)
{
    if (node == null)
    {
        throw new NodeNotFoundException("(null)");
    }
    final TreeNode treeNode = (TreeNode) nodes.get(node);
    if (treeNode == null)
    {
        throw new NodeNotFoundException(node.toString());
    }
    return treeNode;
}


/**
 * Null stands for the root, so top-level nodes are treated as children of null.
 */
private TreeNode getNodeOrRoot(Object node)
{
    return node == null ? root : getNode(node);
}


@Override
public final synchronized List getChildren(Object parentId)
{
    return getNodeOrRoot(parentId).getChildIdList();
}


@Override
public final synchronized Object getParent(Object id)
{
    return getNodeOrRoot(id).getParent();
}


@Override
public final synchronized void addNode(Object parentId, Object object)
{
    // Ids must be unique across the whole tree, not only among siblings.
    final TreeNode existing = (TreeNode) nodes.get(object);
    if (existing != null)
    {
        throw new DuplicateNodeException(object.toString(), existing
                .toString());
    }
    final TreeNode parent = getNodeOrRoot(parentId);
    final List siblings = parent.getChildren();
    // For example, adding under a collapsed parent, whose first child is hidden, makes the new
    // node hidden too. No observer is notified then, because the visible list is unchanged.
    boolean visible = siblings.isEmpty() ? defaultVisible
            : ((TreeNode) siblings.get(0)).isVisible();
    // A new node is always appended after its existing siblings.
    final TreeNode node = parent.add(parent.getChildrenCount(), object, visible);
    nodes.put(object, node);
    if (visible)
    {
        notifyChanged();
    }
}


@Override
public final synchronized void removeNode(Object id)
{
    final TreeNode node = getNodeOrRoot(id);
    // Descendants are detached first, and observers are told only if a removed node was visible.
    final boolean removeVisibleNode = removeSubtree(node);
    final TreeNode parent = getNodeOrRoot(node.getParent());
    parent.removeChild(id);
    if (removeVisibleNode)
    {
        notifyChanged();
    }
}


/**
 * Removes depth-first: each node's children are cleared after recursing, and the ids are dropped
 * from the map. It returns true if any node in the subtree, the given one included, was visible.
 */
private boolean removeSubtree(TreeNode node)
{
    List children = node.getChildren();
    boolean removed = false;
    for (Iterator iterator = children.iterator(); iterator.hasNext();)
    {
        TreeNode child = (TreeNode) iterator.next();
        final boolean subtreeRemoved = removeSubtree(child);
        if (subtreeRemoved)
        {
            removed = true;
        }
    }
    node.clearChildren();
    if (node.getId() != null)
    {
        nodes.remove(node.getId());
        if (node.isVisible())
        {
            removed = true;
        }
    }
    return removed;
}


/**
 * Both caches are cleared before the observers run, so an observer that calls getVisibleNodes or
 * getCount gets a rebuilt list.
 */
private synchronized void notifyChanged()
{
    visibleNodes = null;
    unmodifiableVisibleNodes = null;
    for (Iterator iterator = observers.iterator(); iterator.hasNext();)
    {
        DataSetObserver observer = (DataSetObserver) iterator.next();
        observer.onChanged();
    }
}


@Override
public synchronized String toString()
{
    StringBuilder sb = new StringBuilder();
    dumpNode(sb, null);
    return sb.toString();
}


/**
 * Writes one line per node, indented four spaces per level, followed by the node's index path from
 * the top level down. For example, the second child of the first top-level node prints [0, 1]. A
 * null node prints nothing itself and recurses into the top level.
 */
private void dumpNode(StringBuilder sb, Object node)
{
    if (node != null)
    {
        TreeNodeInfo ninfo = this.getNodeInfo(node);
        char[] cc = new char[ninfo.getLevel() * 4];
        Arrays.fill(cc, ' ');
        sb.append(cc);
        sb.append(ninfo.toString());
        int pos = this.getLevel(node);
        Object child = node;
        Object parent = this.getParent(child);
        Integer[] path = new Integer[pos + 1];
        while(pos >= 0)
        {
            final List children = this.getChildren(parent);
            path[pos] = children.indexOf(child);

            child = parent;
            parent = this.getParent(parent);
            --pos;
        }
        sb.append(Arrays.asList(path).toString());
        sb.append("\n");
    }

    final List children = this.getChildren(node);
    for (Iterator iter = children.iterator(); iter.hasNext();)
    {
        final Object child = iter.next();
        dumpNode(sb, child);
        
    }
    
}


/**
 * Drops the cached visible list and notifies observers without changing any node.
 */
@Override
public final void refresh()
{
    notifyChanged();
}


@Override
public final synchronized TreeNodeInfo getNodeInfo(Object node)
{
    // Unlike getChildren and getParent, null throws here instead of meaning the root.
    final TreeNode treeNode = getNode(node);
    final List children = treeNode.getChildren();
    final boolean hasChildren = !children.isEmpty();
    final TreeNode firstChild = hasChildren ? (TreeNode) children.get(0)
            : null;
    // The expanded flag is derived from whether the first child is visible, so a leaf always
    // reports not expanded.
    final boolean isFirstChildVisible = hasChildren ? firstChild.isVisible() : false;
    TreeNodeInfo ti = new TreeNodeInfo(node, treeNode.getLevel(), !children
            .isEmpty(), treeNode.isVisible(), isFirstChildVisible);
    return ti;
}


/**
 * Hides all descendants recursively, while the node itself keeps its visibility. With null, every
 * top-level node is collapsed, but the top-level nodes stay visible.
 */
@Override
public final synchronized void collapseNode(Object node)
{
    final TreeNode treeNode = getNodeOrRoot(node);
    if (treeNode == root)
    {
        List children = root.getChildren();
        for (Iterator iter = children.iterator(); iter.hasNext();)
        {
            TreeNode child = (TreeNode) iter.next();
            setExpanded(child, false, true);
        }

    } else
    {
        setExpanded(treeNode, false, true);
    }
    notifyChanged();
}


/**
 * Sets the visibility of tn's children. With recursive set, it descends through every level;
 * without it, only the direct children change.
 */
private void setExpanded(TreeNode tn, boolean expanded, boolean recursive)
{
    final List children = tn.getChildren();
    for (Iterator iter = children.iterator(); iter.hasNext();)
    {
        TreeNode child = (TreeNode) iter.next();
        child.setVisible(expanded);
        if (recursive)
        {
            setExpanded(child, expanded, true);
        }
    }
}


/**
 * Only the direct children become visible, and deeper descendants keep their current visibility,
 * so a subtree collapsed earlier stays hidden below the first level.
 */
@Override
public final synchronized void expandChildren(Object node)
{
    Log.d(TAG, "Expanding direct children of " + node);
    final TreeNode treeNode = getNodeOrRoot(node);
    setExpanded(treeNode, true, false);
    notifyChanged();
}

/**
 * Returns the id that follows id in display order: the first child if it is visible, else the next
 * sibling, else the nearest ancestor's next sibling. Null ends the walk, and a hidden node also
 * yields null.
 */
private synchronized Object getNextVisible(Object id)
{
    final TreeNode node = getNodeOrRoot(id);
    if (!node.isVisible())
    {
        return null;
    }
    List children = node.getChildren();
    if (!children.isEmpty())
    {
        final TreeNode firstChild = (TreeNode) children.get(0);
        if (firstChild.isVisible())
        {
            return firstChild.getId();
        }
    }
    // The next sibling is returned without checking its visibility; this relies on siblings
    // sharing one visibility.
    final Object nextSibling = getNextSibling(id);
    if (nextSibling != null)
    {
        return nextSibling;
    }
    else
    {
        Object pid = node.getParent();
        while (pid != null)
        {
            final Object ancestorNextSibling = getNextSibling(pid);
            if (ancestorNextSibling != null)
            {
                return ancestorNextSibling;
            }
            else
            {
                TreeNode parent = getNode(pid);
                pid = parent.getParent();
            }
        }
        return null;
    }
}

@Override
public final synchronized int getCount()
{
    return getVisibleNodes().size();
}


/**
 * Scans the parent's children linearly and returns null for the last child or an id that is not
 * found.
 */
@Override
public final synchronized Object getNextSibling(Object id)
{
    boolean returnNext = false;
    final Object parent = getParent(id);
    final TreeNode parentNode = getNodeOrRoot(parent);
    final List children = parentNode.getChildren();
    for (Iterator iter = children.iterator(); iter.hasNext();)
    {
        TreeNode child = (TreeNode) iter.next();
        if (returnNext)
        {
            return child.getId();
        }
        if (child.getId().equals(id))
        {
            returnNext = true;
        }
    }
    return null;
}


/**
 * Returns null both for the first child and when id is not among its parent's children.
 */
@Override
public final synchronized Object getPreviousSibling(Object id)
{
    Object previousSibling = null;
    final Object parent = getParent(id);
    final TreeNode parentNode = getNodeOrRoot(parent);
    final List children = parentNode.getChildren();
    for (Iterator iter = children.iterator(); iter.hasNext();)
    {
        TreeNode child = (TreeNode) iter.next();
        if (child.getId().equals(id))
        {
            return previousSibling;
        }
        previousSibling = child.getId();
    }
    return null;
}


/**
 * Drops every node and, unlike removeNode, always notifies observers.
 */
@Override
public final synchronized void clear()
{
    nodes.clear();
    root.clearChildren();
    notifyChanged();
}


@Override
public final synchronized boolean contains(Object object)
{
    return nodes.containsKey(object);
}


/**
 * Rebuilds by calling getNextVisible from null until it returns null, so the cost is linear in the
 * number of visible nodes. Callers get a read-only view of the cached list.
 */
@Override
public final synchronized List getVisibleNodes()
{
    if (visibleNodes == null)
    {
        visibleNodes = new ArrayList(nodes.size());
        Object id = null;
        while ((id = getNextVisible(id)) != null)
        {
            visibleNodes.add(id);
        }        
    }
    if (unmodifiableVisibleNodes == null)
    {
        unmodifiableVisibleNodes = Collections.unmodifiableList(visibleNodes);
    }
    return unmodifiableVisibleNodes;
}


/**
 * Throws NodeNotFoundException for null or unknown ids, so null does not mean the root here.
 */
@Override
public final int getLevel(Object id)
{
    return getNode(id).getLevel();
}


}
