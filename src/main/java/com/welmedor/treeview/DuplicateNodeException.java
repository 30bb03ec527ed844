/*
 * Unchecked exception raised when an id is added twice; its message names both nodes.
 */
package com.welmedor.treeview;

public final class DuplicateNodeException extends RuntimeException
{

  
    public DuplicateNodeException(String newNode, String existing)
    {
        super("The node has already been added to the tree: " + newNode
                + ". Old node is:" + existing);
    }

}
