/*
 * Dialog click handler that deletes one goods record and its photo log rows from the trade
 * database, then broadcasts "refresh_tree" so receivers can reload the tree.
 */
package com.selvetec.treeview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selvetec.traker.AppUtils;

final class GoodsDeleteListener implements DialogInterface.OnClickListener {
	  private final Object goodsGuid;
	  private final Context context;
	final com.selvetec.seller.seller_goods owner;
	
	GoodsDeleteListener(com.selvetec.seller.seller_goods owner, Object goodsGuid, Context context) {
		this.owner=owner;
		this.goodsGuid=goodsGuid;
		this.context=context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Photo log rows are removed first by goods_guid, then the goods row by GUID. The button
		// index is ignored, so any button wired to this handler deletes.
		AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM photo_log WHERE goods_guid=?", new Object[] {goodsGuid.toString()});
		AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM goods WHERE GUID=?", new Object[] {goodsGuid.toString()});
		context.sendBroadcast(new Intent("refresh_tree"));			
	}
}
