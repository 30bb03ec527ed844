/*
 * Handles a pick in the photo list dialog. The chosen index selects one photo file name. That
 * name, the view's context and a fixed archive path under the storage path go to an unzip task on
 * the shared thread pool. The dialog is then cancelled.
 */
package com.welmedor.treeview;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.welmedor.main.AppUtils2;
import com.welmedor.task.UnzipPhotosTask;

final class PhotoPickListener implements DialogInterface.OnClickListener
{
  final TreeItemLongClickListener owner;
  
  private final String[] photoNames;
  
  private final View anchorView;
  
  PhotoPickListener(TreeItemLongClickListener owner, View view, String[] photoNames)
  {
    this.owner = owner;
    anchorView = view;
    this.photoNames = photoNames;
    
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, int which)
  {
    UnzipPhotosTask uptask = new UnzipPhotosTask(anchorView.getContext(), AppUtils2.storagePath + "/welmedor/From1C/GoodsPhotosFromCDB.zip", photoNames[which] );
    uptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    dialog.cancel();
  }
  
}
