/*
 * Unchecked exception that carries only the caller's message text.
 */
package com.welmedor.treeview;

public final class TreeException extends RuntimeException
{

 
    public TreeException(String string)
    {
        super(string);
    }

}
