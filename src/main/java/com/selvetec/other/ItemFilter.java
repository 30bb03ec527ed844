/*
 * Filter for FilterableItemAdapter. performFiltering builds the result from allItems on a worker
 * thread, then publishResults swaps it into the adapter's items on the UI thread and notifies the
 * listener.
 */
package com.selvetec.other;

import android.util.Log;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

final class ItemFilter extends Filter
{
	final FilterableItemAdapter owner;
	
	ItemFilter(FilterableItemAdapter owner)
	{
		super();
		
		this.owner = owner;
	}
	
	@Override
	protected final FilterResults performFiltering(CharSequence constraint)
	{
		FilterResults results = new FilterResults();
		
		if (constraint.length() != 0)
		{
			Log.e("devtag", "began filtering TT");
			
			String value = constraint.toString();
			
			List<LocationItem> list = new ArrayList<LocationItem>();
			
			for(int a=0; a<owner.allItems.length; a++)
			{
				// Whole-name match ignoring case, on getName rather than the label: "Oslo" matches
				// "oslo" but not "Oslo North".
				if (owner.allItems[a].getName().equalsIgnoreCase(value))
					list.add(owner.allItems[a]);
			}
			
			
			results.count = list.size();
			results.values = list.toArray(new LocationItem[list.size()]);
			
			Log.e("devtag", "end filtering TT");
		}
		else
		{
			// An empty constraint restores the full unfiltered array.
			results.count = owner.allItems.length;
			results.values = owner.allItems;
		}
		
		return results;
	}
	
	@Override
	protected final void publishResults(CharSequence constraint, FilterResults results)
	{
		owner.items = (LocationItem[]) results.values;
		// Refreshes the list before the listener runs, so the listener sees the new items.
		owner.notifyDataSetChanged();
		
		Log.e("devtag", "publish filtering TT");
		
		if (owner.listener != null)
			owner.listener.onResultsPublished();
	}
}
