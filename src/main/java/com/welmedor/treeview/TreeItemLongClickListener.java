/*
 * Handles a long press on a tree row and always consumes it. It first marks the row as selected in
 * the adapter. If the row's "pictutes" value is present and not "0", it reads up to 20 photo names
 * and file names for the node from the database. Depending on the photo gallery preference, these
 * go either to the activity's photo and price screen or to a list dialog whose picks reach
 * PhotoPickListener. Without photos, the gallery opens with nulls, or a toast is shown.
 */
package com.welmedor.treeview;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.NomenclatureActivity;
import com.welmedor.main.StringRes;
import com.welmedor.prefs.PrefsTrade;

final class TreeItemLongClickListener implements AdapterView.OnItemLongClickListener
{
  final TreeViewList treeList;
  
  TreeItemLongClickListener(TreeViewList list)
  {
    treeList = list;
  }
  
  @Override
  public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
  {
    Context c = view.getContext();
    Object nodeUUID = treeList.treeAdapter.getItem(position);
    ((TreeViewAdapter) treeList.treeAdapter).setSelectedId(nodeUUID.toString());
    final String p = ((TreeViewAdapter) treeList.treeAdapter).getRowValue(nodeUUID, "pictutes");
    if(p != null && !p.equalsIgnoreCase("0") )
    {
      String SQLQuery = "SELECT T1.Name AS Name, T2.FileName AS FileName, T2.Format AS Format, T2.Description AS Description FROM CATALOG_PHOTOS AS T1 LEFT JOIN PICTURES AS T2 ON T2.GUID=T1.A01 " + "WHERE T1.A02=? LIMIT 20;";
      
      Cursor pics = AppUtils2.dbHelper.getReadableDatabase().rawQuery(SQLQuery, new String[]{nodeUUID.toString()});
      // The arrays are sized from the row count, so they hold at most 20 entries; a null or empty
      // cursor gives empty arrays.
      int size = pics != null && pics.getCount() > 0 ? pics.getCount() : 0;
      String[] names = new String[size];
      String[] photos = new String[size];
      if (pics != null && pics.getCount() > 0)
      {
        pics.moveToFirst();
        for (int i = 0; i < size; i ++)
        {
          names[i] = pics.getString(0);
          photos[i] = pics.getString(1);
          pics.moveToNext();
        }
      }
      if (pics != null && !pics.isClosed())
        pics.close();
      
      // The dialog listener gets the file names, while the dialog itself shows the names at the
      // same indices.
      PhotoPickListener listener = new PhotoPickListener(this, view, photos);
      if(PrefsTrade.isPhotoGallery(c))
        ((NomenclatureActivity)treeList.treeAdapter.getActivity()).showPhotoAndPrices(nodeUUID.toString(), 0, names, photos);
       else
         AppUtils2.showListDialog(c, c.getString(StringRes.photosTitle), names, listener);
    }
    else
    {
      if(PrefsTrade.isPhotoGallery(c))
        ((NomenclatureActivity)treeList.treeAdapter.getActivity()).showPhotoAndPrices(nodeUUID.toString(), 0, null, null);
       else
         AppUtils2.showToast(view.getContext(), "НЕТ фото", false);
    }
    // Returning true consumes the long press, so no regular item click follows.
    return true;
  }
  
}
