package com.welmedor.main;

import android.widget.CompoundButton;

/**
 * Keeps secondaryActivity.items in step with checked rows by GUID tag. The cancel button stays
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
			
			owner.secondaryActivity.items.add(tag);
			
		} else {
			
			owner.secondaryActivity.items.remove(tag);
			
		}
		
		if (owner.secondaryActivity.items.size() > 0) {
			
			owner.secondaryActivity.cancelButton.setEnabled(true);
			
		} else {
			
			owner.secondaryActivity.cancelButton.setEnabled(false);
			
		}
		
	}

}
