/*
 * Single-method callback contract with no arguments and no result.
 */
package com.welmedor.task;

public interface Callback {
   void run();
}
