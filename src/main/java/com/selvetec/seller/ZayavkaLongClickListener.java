/*
 * Starts video capture or opens the survey list on a long click, reading the same settings as the
 * short click. When the camera interface is 0, video goes through AppUtils.takeVideo and the
 * returned URI is kept in mediaUri. Otherwise the app's photo activity is started with is_video
 * set.
 */
package com.selvetec.seller;

import android.content.Intent;
import android.view.View;

import com.selvetec.forms.survey_list;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.photo;
import com.selvetec.traker.prefs_trade;

/**
 * Long-click counterpart of ZayavkaV2FormClickListener with the order reversed: video comes before
 * forms, and there is no refuse branch.
 */
final class ZayavkaLongClickListener implements View.OnLongClickListener {

	final seller_zayavka_v2 activity;
	
	ZayavkaLongClickListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onLongClick(View view) {
		
		boolean isProcessed = false;
		
		if(prefs_trade.getPhotoTarget(activity) == 4) {
			if(prefs_trade.getCameraInterface(activity) == 0) {
            activity.mediaUri = AppUtils.takeVideo(activity);
			}
			else {
	            Intent cameraIntent = new Intent(activity.getApplicationContext(), photo.class);
	            cameraIntent.putExtra("is_video", true);
	            activity.startActivity(cameraIntent);
			}
			isProcessed = true;
		}
		else if(prefs_trade.useForms(activity)) {
			Intent formIntent = new Intent(activity.getApplicationContext(), survey_list.class);
			if(activity.order != null)
				formIntent.putExtra("tt_cod", activity.order.offer.name);
			activity.startActivity(formIntent);
			isProcessed = true;
		}
		
		// Returns true only when a branch ran. False leaves the long click unconsumed, so Android
		// also delivers the ordinary click.
		return isProcessed;
	}
}
