/*
 * Unchecked exception for a node id that the tree does not hold.
 */
package com.welmedor.treeview;

public final class NodeNotFoundException extends RuntimeException
{
    
    public NodeNotFoundException(String node)
    {
        super("The tree does not contain the node specified: " + node);
    }

}
