/*
 * Checks whether media were logged for the current client code before the visit is closed, then
 * either closes it or asks the user. Counts come from photo_log; on server index 41, photos and
 * videos are judged separately. The cost-accounting setting picks the closing step: finishWork, or
 * TradeDb.showCostDialog. When media are missing, a confirm dialog lets the user go on anyway or
 * back out through checkToggleButton.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_trade;

final class PhotoCheckDialogListener implements DialogInterface.OnClickListener {

	final seller_zayavka_v2 activity;
	
	PhotoCheckDialogListener(seller_zayavka_v2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String noPhotoMessage = null;
		// Counts every photo_log row for the client, whatever its type; doubling quotes keeps a
		// name such as "O'Neil" inside the SQL literal.
		Integer photoCount = AppUtils.queryInt(AppUtils.tradeDbHelper,"SELECT COUNT(*) FROM photo_log WHERE cod_clients_tt='" + activity.order.offer.name.replace("'", "''") + "'");
		
		if (home.serverIndex == 41) {
			Integer videoCount = AppUtils.queryInt(AppUtils.tradeDbHelper, "SELECT COUNT(*) FROM photo_log WHERE photo_type=99 AND cod_clients_tt='" + activity.order.offer.name.replace("'", "''") + "'");
			if (photoCount == null || photoCount == 0)
			{
				if (videoCount != null && videoCount != 0)
				{
					noPhotoMessage = activity.getString(R.string.no_photo_create_alert);
				}
			}
			else
			{
				if (videoCount == null || videoCount == 0)
				{
					noPhotoMessage = activity.getString(R.string.no_video_create_alert);
				}
			}
			
			// When both counts are empty, this message replaces any earlier one. For example, no
			// rows at all gives the combined photo-and-video alert, while 3 rows with none of type
			// 99 gives the video alert.
			if ((photoCount == null || photoCount == 0) && (videoCount == null || videoCount == 0))
			{
				noPhotoMessage = activity.getString(R.string.no_photovideo_create_alert);
			}
		}
		else if(photoCount == null || photoCount == 0) {
			noPhotoMessage = activity.getString(R.string.no_photo_create_alert);
		}
		
		if(!prefs_trade.useCostAccounting(activity)) {
			DialogInterface.OnClickListener proceedListener = new ProceedListener(this);
			DialogInterface.OnClickListener retryListener = new RetryCancelListener(this);
			if(noPhotoMessage == null)
				activity.finishWork();
			else
				AppUtils.showConfirmDialog(activity, noPhotoMessage, proceedListener, retryListener, 0);
		}
		else {
			if(noPhotoMessage == null)
				TradeDb.showCostDialog(activity, activity.order.offer.name, false, activity.finished);
			else {
				DialogInterface.OnClickListener fakeUploadListener = new ZayavkaV2FakeUploadListener(this);
				DialogInterface.OnClickListener skipCancelListener = new SkipCancelListener(this);
				AppUtils.showConfirmDialog(activity, noPhotoMessage, fakeUploadListener, skipCancelListener, 0);
			}
		}
	}
}
