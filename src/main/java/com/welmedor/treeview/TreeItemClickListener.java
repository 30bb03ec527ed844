/*
 * Handles a short tap on a tree row. The adapter first gets the click, which toggles expansion
 * only for nodes with children. The rest applies only to leaf nodes whose row data has no "group"
 * entry. In a NomenclatureActivity, pick mode hands the id back to the activity; otherwise a table
 * task starts, the node's label becomes the title, and the search views and the tree are hidden.
 * In a ContractorActivity, the row's fields are returned as the selection unless the screen is
 * internal. Any exception is sent to the background log instead of propagating.
 */
package com.welmedor.treeview;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.ContractorActivity;
import com.welmedor.main.IdRes;
import com.welmedor.main.NomenclatureActivity;
import com.welmedor.main.StringRes;
import com.welmedor.task.NomenclatureTableTask;

final class TreeItemClickListener implements AdapterView.OnItemClickListener
{
  final TreeViewList treeList;
  
  TreeItemClickListener(TreeViewList list)
  {
    treeList = list;
  }
  
  @Override
  public final void onItemClick(AdapterView parent, View v, int position, long id)
  {
    try
    {
      // This must run before the leaf handling below, because the adapter forwards to the base row
      // click only for nodes with children.
      treeList.treeAdapter.onRowClick(v, v.getTag());
        
      // The row view's tag holds the node id, and its string form is used for the lookup.
      TreeNodeInfo nodeInfo =
      treeList.treeAdapter.getTreeModel().getNodeInfo(v.getTag().toString());
      Object nodeUUID = nodeInfo.getId();
      final String nodeDescr = ((TreeViewAdapter) treeList.treeAdapter).getLabel(nodeUUID);

      // A node with a "group" entry is treated like a branch even when it has no children in the
      // tree, so it never opens a table or returns a selection.
      final boolean hasGroup = ((TreeViewAdapter) treeList.treeAdapter).hasGroup(nodeUUID);
      
        if (!nodeInfo.hasChildren() && treeList.treeAdapter.getActivity() instanceof NomenclatureActivity && !hasGroup)
        {
          // When the activity's parentId equals selectNomenclature, the activity is in pick mode:
          // the id is handed back and no table is opened.
          final boolean parent2NomenclatureLevel = ((NomenclatureActivity)treeList.treeAdapter.getActivity()).parentId == StringRes.selectNomenclature;
          if (parent2NomenclatureLevel)
          {
            ((NomenclatureActivity)treeList.treeAdapter.getActivity()).returnNomenclature((String) nodeInfo.getId());
            return;
          }
          else
          {
            new NomenclatureTableTask(treeList.treeAdapter.getActivity(), (String) nodeInfo.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            final TextView textView = (TextView) treeList.treeAdapter.getActivity().findViewById(IdRes.nomenclatureTitle);
            // The title's original size is cached once, on the first click, in density-independent
            // units (pixel size divided by density), so later shrinking does not compound. For
            // example, 42px at density 3 caches 14. A label longer than 32 characters is then
            // shown at 9.8, and a shorter one at 14.
            if (treeList.titleTextSize == 0)
              treeList.titleTextSize = textView.getTextSize() / treeList.treeAdapter.getActivity().getResources().getDisplayMetrics().density;
              if (nodeDescr.length() > 32)
                textView.setTextSize(treeList.titleTextSize * 0.7f);
              else
                textView.setTextSize(treeList.titleTextSize);
                textView.setText(nodeDescr);
              textView.setVisibility(View.VISIBLE);
              // Hiding the search edit, the optional search panel and this tree leaves the title
              // visible in their place.
              EditText edit = ((EditText) treeList.treeAdapter.getActivity().findViewById(IdRes.searchEdit));
              edit.setVisibility(View.GONE);
              RelativeLayout relative = ((RelativeLayout) treeList.treeAdapter.getActivity().findViewById(IdRes.searchPanel));
              if (relative != null)
              relative.setVisibility(View.GONE);
              ((TreeViewList) v.getParent()).setVisibility(View.GONE);
            }
        }
        // This is a separate check, not an else branch. It applies only when the activity is a
        // ContractorActivity.
        if (!nodeInfo.hasChildren() && treeList.treeAdapter.getActivity() instanceof ContractorActivity && !hasGroup)
        {
          ContractorActivity contractor = (ContractorActivity) treeList.treeAdapter.getActivity();
          // Internal contractor screens get a toast reporting the action as unavailable instead of
          // a returned selection.
          if (!contractor.isInternal)
          {
            // Row fields are read by key exactly as they stand, and a missing key yields null.
            String endTrade = ((TreeViewAdapter) treeList.treeAdapter).getRowValue(nodeUUID, "A08");
            String DDN = ((TreeViewAdapter) treeList.treeAdapter).getRowValue(nodeUUID, "A09");
            String ESKLN = ((TreeViewAdapter) treeList.treeAdapter).getRowValue(nodeUUID, "A010");
            String sleep = ((TreeViewAdapter) treeList.treeAdapter).getRowValue(nodeUUID, "A015");
            contractor.returnSelection((String) nodeUUID, nodeDescr, endTrade, DDN, ESKLN, sleep);
          }
          else
          {
            AppUtils2.showToast(v.getContext(), v.getContext().getString(StringRes.actionUnavailable) + "!", true);
          }
        }
    }
    catch (Exception e)
    {
      AppUtils2.sendLogInBackground("Ош.TreeClick: " + e.getLocalizedMessage(), v.getContext());
    }
  }
}
