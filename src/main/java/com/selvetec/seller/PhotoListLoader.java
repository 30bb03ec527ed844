/*
 * Shows the photos logged for the current goods item. It looks up their paths in photo_log, then
 * shows or hides the count label, the gallery label and the gallery together.
 */
package com.selvetec.seller;

import android.view.View;

import com.selvetec.other.ImageGalleryAdapter;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;

final class PhotoListLoader implements Runnable {

	final seller_edit_goods activity;
	
	PhotoListLoader(seller_edit_goods activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if(activity.goodGuid != null) {
			String[] photos = AppUtils.queryStrings(AppUtils.tradeDbHelper, "SELECT pPath FROM photo_log WHERE goods_guid='" + activity.goodGuid.replace("'", "''") + "'");
			
			//photo count information
			Integer count = photos.length;
			if(count!=null && count>0) {
				// With two paths the label reads "2 " followed by the lower-cased photo string,
				// and the gallery adapter gets the path array as it is.
				activity.photoCountView.setText(Integer.toString(count) + " " + activity.getString(R.string.photo).toLowerCase());
				activity.photoCountView.setVisibility(View.VISIBLE);
				
				activity.galleryView.setAdapter(new ImageGalleryAdapter(activity, photos));
				activity.galleryLabelView.setVisibility(View.VISIBLE);
				activity.galleryView.setVisibility(View.VISIBLE);
			}
			else {
				activity.photoCountView.setVisibility(View.GONE);
				activity.galleryLabelView.setVisibility(View.GONE);
				activity.galleryView.setVisibility(View.GONE);
			}
		}
		else {
			// Without a goods GUID there is nothing to look up, so all three views are hidden, as
			// for an empty result.
			activity.photoCountView.setVisibility(View.GONE);
			activity.galleryLabelView.setVisibility(View.GONE);
			activity.galleryView.setVisibility(View.GONE);
		}
	}
}
