/*
 * Binds tree rows to per-node row data. Each node id maps in data to a HashMap of string fields
 * such as "label", "price" and "goodsCount". bindView colors and fills a row from those fields.
 * Row clicks toggle expansion only for nodes with children. Helper methods read fields for the
 * click listeners, track the selected id used for highlighting, and walk the TreeModel to reveal,
 * collapse or list expanded nodes. Every field reader expects the id to have an entry in data.
 */
package com.welmedor.treeview;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.DrawableRes;
import com.welmedor.main.IdRes;
import com.welmedor.main.LayoutRes;
import com.welmedor.main.NomenclatureActivity;
import com.welmedor.main.StringRes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TreeViewAdapter extends BaseTreeAdapter
{

    /**
     * Id of the highlighted row, compared case-insensitively with each bound node id.
     */
    private String selectedId;
    

    /**
     * Maps each node id to a HashMap of field name to string value.
     */
    private final Map data;


    private final Set keys;
    


    public TreeViewAdapter(final Activity aController, final Set keys, final Map objects,
            final TreeModel treeModel)
    {
        super(aController, treeModel);
        this.keys = keys;
        this.data = objects;
    }


    private LinearLayout bindView(View aView, TreeNodeInfo aNode)
    {
        final LinearLayout layout = (LinearLayout) aView;
        // The selected row is drawn on opaque cyan and the others on a transparent background;
        // every bind resets the color, because a reused view keeps its old one.
        if (selectedId != null && selectedId.equalsIgnoreCase((String) aNode.getId())) {
          layout.setBackgroundColor(0xff00ffff);
        } else {
          layout.setBackgroundColor(0x00000000);
        }
        final TextView n = (TextView) layout.findViewById(IdRes.treeRowLabel);
        final String label = (String) getLabel(aNode.getId());
        // Every span covers the whole label, and each later foreground span is applied over the
        // earlier ones. The effective order is therefore rowcolor, stock, novelty, then A010.
        SpannableString str = new SpannableString(label);
        final String color = getRowField(aNode.getId(), "rowcolor");
        if ( color != null && color.length() > 0)
        {
          str.setSpan(new ForegroundColorSpan(AppUtils2.parseColor(color)), 0, str.length(), 0);
        }
        
        final String stock = getRowField(aNode.getId(), "stock");
        // Stock rows use a configured color when it splits into exactly three comma-separated
        // parts, and red otherwise.
        if (stock != null && stock.equalsIgnoreCase("1"))
        {
        	final String cellColor = AppUtils2.getConstant1C(aView.getContext(), "CA319084-FE48-42DD-B5E1-9A3182F62B9C");
        	if (cellColor != null && cellColor.split(",").length == 3)
                str.setSpan(new ForegroundColorSpan(AppUtils2.parseColor(cellColor)),0,str.length(),0);
        	else
        		{
        			str.setSpan(new ForegroundColorSpan(0xFFFF0000),0,str.length(),0);
        		}
        }
        final String novelty = getRowField(aNode.getId(), "novelty");
        if (novelty != null && novelty.equalsIgnoreCase("1"))
        {
        	str.setSpan(new ForegroundColorSpan(0xFFFF00FF),0,str.length(),0);
        }
        final String a010 = getRowField(aNode.getId(), "A010");
        if (a010 != null && a010.equalsIgnoreCase("1"))
        {
        	str.setSpan(new ForegroundColorSpan(0xFFFF0000),0,str.length(),0);
        }
        final String pictures = getRowField(aNode.getId(), "pictutes");
        // Rows with a "pictutes" value other than "0" get a background from a second configured
        // color; if that color is not valid, no background is added.
        if (pictures != null && !pictures.equalsIgnoreCase("0"))
        {
        	final String cellColor = AppUtils2.getConstant1C(aView.getContext(), "FCB7E847-726C-4B24-B158-5422D431705C");
        	if (cellColor != null && cellColor.split(",").length == 3)
        		str.setSpan(new BackgroundColorSpan(AppUtils2.parseColor(cellColor)),0,str.length(),0);
        }
          // Every label is underlined, whatever its fields hold.
          str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
          n.setText(str);

        final TextView amount = (TextView) layout.findViewById(IdRes.treeRowAmount);
        String amountText = getRowField(aNode.getId(), "goodsCount");
        // Both amount views are optional in the layout. A missing goodsCount shows as empty text,
        // and a missing goodsCountF1 hides its view.
        if (amount != null)
        {
        	amount.setText(amountText != null ? amountText : "");
        }
        final TextView amountF1 = (TextView) layout.findViewById(IdRes.treeRowAmountF1);
        if (amountF1 != null)
        {
            String amount1 = getRowField(aNode.getId(), "goodsCountF1");
            if (amount1 != null)
            {
                amountF1.setText(amount1);
                amountF1.setVisibility(View.VISIBLE);
            }
            	else
            		amountF1.setVisibility(View.GONE);
        }

		final View view = layout.findViewById(IdRes.treeRowBody);
    	final View details = layout.findViewById(IdRes.treeRowDetails);
    	final View price = layout.findViewById(IdRes.treeRowPriceBlock);
    	// The body background, details and price block are reset to shown before the checks below,
    	// because a reused row may have had them hidden.
    	view.setBackgroundResource(DrawableRes.treeRowBackground);
    	details.setVisibility(View.VISIBLE);
		price.setVisibility(View.VISIBLE);
        final TextView priceTxt = (TextView) layout.findViewById(IdRes.treeRowPrice);
        if (priceTxt != null)
        {
            String priceValue = getRowField(aNode.getId(), "price");
            // A null price hides the whole price block.
            if (priceValue != null)
            	priceTxt.setText(priceValue);
            	else
            		price.setVisibility(View.GONE);
        }
    	// Details and price are hidden in pick mode, for branches (children or a "group" entry)
    	// and outside a NomenclatureActivity. Because && binds tighter than ||, the pick-mode test
    	// is evaluated only for a NomenclatureActivity.
    	if (this.getActivity() instanceof NomenclatureActivity && ((NomenclatureActivity)this.getActivity()).parentId == StringRes.selectNomenclature || aNode.hasChildren() || hasGroup(aNode.getId()) || (!(this.getActivity() instanceof NomenclatureActivity)))
    	{
    		view.setBackgroundResource(android.R.color.transparent);
    		details.setVisibility(View.GONE);
    		price.setVisibility(View.GONE);
    	}

        return layout;
    }

    
    /**
     * Rebinds the passed view in place, while newView inflates a fresh row with no parent.
     */
    @Override
    public final View getView(View view, TreeNodeInfo node)
    {
        LinearLayout layout = (LinearLayout) view;
        layout = bindView(layout, (TreeNodeInfo) node);
        return layout;
        
    }

    @Override
    public final View newView(TreeNodeInfo node)
    {
        final LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(LayoutRes.treeRow, null);
        final LinearLayout nlayout = bindView(layout, (TreeNodeInfo) node);
        return nlayout;
    }

    /**
     * Every position reports id 0.
     */
    @Override
    public final long getItemId(int position)
    {
        return 0;
    }
    

    
    /**
     * A missing field returns null, but a node id with no entry in data throws
     * NullPointerException.
     */
    public final String getRowField(Object nodeid, String fieldname)
    {
        HashMap map = (HashMap) data.get(nodeid);
        return (String) map.get(fieldname);
    }

    /**
     * Only nodes with children reach the base class's click handling, so a click on a leaf does
     * nothing here.
     */
    @Override
    public final void onRowClick(View view, Object nodeid)
    {
        String id = (String) nodeid;
        TreeNodeInfo node =  getTreeModel().getNodeInfo(id);
        if (node.hasChildren())
          super.onRowClick(view, nodeid);

    }

    public final void setSelectedId(String id)
    {
      this.selectedId = id;

    }
    
    
    public final String getLabel(Object nodeid)
    {
      HashMap map = (HashMap) data.get(nodeid);
        final String name = (String) map.get("label");
        return name;
    }


    public final String getRowValue(final Object nodeid, final String aKey)
    {
        HashMap map = (HashMap) data.get(nodeid);
        return ((String) map.get(aKey));
    }


    /**
     * Sets the selection, then expands each ancestor, nearest first, until it reaches a node
     * without a parent. For a node two levels deep, its parent's children are shown first, then
     * the grandparent's. The walk stops early if an id is not in the tree.
     */
    public final void selectAndRevealNode(String id)
    {
        this.selectedId = id;
        if (id != null)
        {
            while (getTreeModel().contains(id)
                    && getTreeModel().getParent(id) != null)
            {
                String parent = (String) getTreeModel().getParent(id);
              getTreeModel().expandChildren(parent);
                id = parent;
            }
        }
    }
    
    
    public final String getPreviousSiblingId(String id)
    {
      return (String) getTreeModel().getPreviousSibling(id);
    }
    
    
    /**
     * Returns true for any non-null "group" value, whatever that value is.
     */
    public final boolean hasGroup(Object nodeid)
    {
      HashMap map = (HashMap) data.get(nodeid);
        final Object cmap = map.get("group");
        if (cmap == null)
            return false;
        else
            return true;
    }


    public final String getNextSiblingId(String id)
    {
      return (String) getTreeModel().getNextSibling(id);
    }


    /**
     * Each collapseNode call notifies observers and drops the model's cache. The loop still runs
     * over the list taken at the start, because that old list object is not changed.
     */
    public final void collapseAll()
    {
      final List vnodes = getTreeModel().getVisibleNodes();
      final Iterator iterator = vnodes.iterator();
      while (iterator.hasNext())
      {
        String id = (String) iterator.next();
        getTreeModel().collapseNode(id);
      }      
    }
    
    
    /**
     * Builds a comma-separated list of quoted ids for visible nodes that have children and a
     * visible first child, such as 'a','b'. It returns an empty string when there are none.
     */
    public final String getExpandedIds()
    {
      String ids = "";
      final List vnodes = getTreeModel().getVisibleNodes();
      final Iterator iterator = vnodes.iterator();
      while (iterator.hasNext())
      {
        final String id = (String) iterator.next();
        TreeNodeInfo nodeinfo = getTreeModel().getNodeInfo(id);
        if (nodeinfo.isExpanded() && nodeinfo.hasChildren())
        {
          if (ids.length() == 0)
            ids = "'" + (String) nodeinfo.getId() + "'";
          else
            ids = ids + ",'" + (String) nodeinfo.getId() + "'";
        }
      }
      
      return ids;
    }

    
    /**
     * Searches the visible rows linearly, comparing the item's string form without regard to case.
     * It returns 0 when no row matches, the same value as a match at the first row.
     */
    public final int indexOfId(String aId)
    {
      for (int i = 0; i < getCount(); i++)
      {
        final Object tag = getItem(i);
        if (tag.toString().equalsIgnoreCase(aId))
          return i;
      }
      return 0;
    }
}
