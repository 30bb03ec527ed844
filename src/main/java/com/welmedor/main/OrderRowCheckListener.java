package com.welmedor.main;

import android.widget.CompoundButton;

/**
 * Keeps secondaryActivity.selectedItems in step with checked rows by GUID tag. The cancel button stays
 * enabled only while at least one row is checked.
 */
final class OrderRowCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	public OrderRowCheckListener(OrderTableLoadTask orderTableLoad) {
		
		super();
		
		this.owner = orderTableLoad;
		
	}
	
	final OrderTableLoadTask owner;

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		String tag = buttonView.getTag().toString();
		
		if (isChecked) {
			
			owner.secondaryActivity.selectedItems.add(tag);
			
		} else {
			
			owner.secondaryActivity.selectedItems.remove(tag);
			
		}
		
		if (owner.secondaryActivity.selectedItems.size() > 0) {
			
			owner.secondaryActivity.cancelButton.setEnabled(true);
			
		} else {
			
			owner.secondaryActivity.cancelButton.setEnabled(false);
			
		}
		
	}

}
