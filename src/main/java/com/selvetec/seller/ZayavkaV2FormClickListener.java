/*
 * Handles the form button in order of priority. On server index 26 it shows a refusal prompt for
 * orders whose note PillUtils.isMppilOrDelivery accepts. Otherwise it opens the survey list when
 * forms are on, or starts video capture when the photo target is 4. With none of these, the click
 * does nothing.
 */
package com.selvetec.seller;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.selvetec.forms.survey_list;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.home;
import com.selvetec.traker.photo;
import com.selvetec.traker.prefs_trade;

final class ZayavkaV2FormClickListener implements View.OnClickListener {

	final seller_zayavka_v2 activity;
	
	ZayavkaV2FormClickListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		if(home.serverIndex == 26 && activity.order != null && PillUtils.isMppilOrDelivery(activity.order.offer.note)) {
			DialogInterface.OnClickListener refuseListener = new RefuseConfirmListener(this);
			// The prompt has no second listener; RefuseConfirmListener carries out the refusal
			// only on confirmation.
			AppUtils.showConfirmDialog(activity, activity.getString(R.string.refuse_client_confirm), refuseListener, null, R.drawable.alfabank);
		}
		else if(prefs_trade.useForms(activity)) {
			Intent formIntent = new Intent(activity.getApplicationContext(), survey_list.class);
			// Without an order, the survey list opens with no tt_cod extra.
			if(activity.order != null)
				formIntent.putExtra("tt_cod", activity.order.offer.name);
			activity.startActivity(formIntent);
		}
		else if(prefs_trade.getPhotoTarget(activity) == 4) {
			if(prefs_trade.getCameraInterface(activity) == 0) {
            activity.mediaUri = AppUtils.takeVideo(activity);
			}
			else {
	            Intent cameraIntent = new Intent(activity.getApplicationContext(), photo.class);
	            cameraIntent.putExtra("is_video", true);
	            activity.startActivity(cameraIntent);
			}
		}
	}
}
