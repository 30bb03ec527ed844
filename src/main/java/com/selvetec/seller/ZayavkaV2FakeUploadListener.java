/*
 * Goes on despite missing media under cost accounting: logs a "fakeUpload" item with "-" in the
 * other fields for the client code, then opens the cost dialog.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.sync.UploadItem;

final class ZayavkaV2FakeUploadListener implements DialogInterface.OnClickListener {

	final PhotoCheckDialogListener parent;

	ZayavkaV2FakeUploadListener(PhotoCheckDialogListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		UploadItem uploadItem = new UploadItem("-", "fakeUpload", "-", "-", parent.activity.order.offer.name);
		TradeDb.uploadAbLog(uploadItem);
		TradeDb.showCostDialog(parent.activity, parent.activity.order.offer.name, false, parent.activity.finished);
	}
}
