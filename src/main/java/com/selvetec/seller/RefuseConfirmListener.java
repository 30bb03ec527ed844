/*
 * On a confirmed refusal, writes a marker row to photo_log, marks the visit finished and deletes
 * the client's plan_log rows. It then disables the photo and form buttons and runs the photo
 * check.
 */
package com.selvetec.seller;

import android.content.DialogInterface;

import com.selvetec.traker.AppUtils;

final class RefuseConfirmListener implements DialogInterface.OnClickListener {

	final ZayavkaV2FormClickListener parent;
	
	RefuseConfirmListener(ZayavkaV2FormClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
	    // Quotes are stripped here, not doubled, so "O'Neil" is stored as "ONeil". For names
	    // without quotes, this row makes the photo check's total count nonzero.
	    String insertStr = "INSERT INTO photo_log (pTime,cod_clients_tt,pPath,comment,photo_type,goods_guid) VALUES(datetime('now'),'" + parent.activity.order.offer.name.replace("'", "") + "','','111',3,NULL)";
		AppUtils.tradeDbHelper.getWritableDatabase().execSQL(insertStr);
		seller_zayavka_v2.markFinished(parent.activity);
		String delPlan = "DELETE FROM plan_log WHERE cod_clients_tt = '" + parent.activity.order.offer.name.replace("'", "") + "'";    
		AppUtils.tradeDbHelper.getWritableDatabase().execSQL(delPlan);
		parent.activity.photoButton.setEnabled(false);
		parent.activity.formButton.setEnabled(false);
		parent.activity.photoCheckListener.onClick(dialog, whichButton);
	}
}
