/*
 * Keeps the activity's productList in step with the product checkboxes, and enables the delete
 * button only while at least one product is checked.
 */
package com.welmedor.main;

import android.widget.CompoundButton;

/**
 * Обработчик отметки продукта
 * @see BackProductSecondaryActivity
 */
final class ProductCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final BackProductSecondaryActivity activity;

	ProductCheckedChangeListener(BackProductSecondaryActivity bpsa) {
		activity = bpsa;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox must carry its product guid in its tag, because that guid is what gets
		// added to or removed from the list.
		String productGuid = buttonView.getTag().toString();
		if (isChecked) activity.productList.add(productGuid);
		else activity.productList.remove(productGuid);

		// Обновляем состояние кнопки удаления
		if (activity.productList.size() > 0) activity.bc.setEnabled(true);
		else activity.bc.setEnabled(false);
	}
}
