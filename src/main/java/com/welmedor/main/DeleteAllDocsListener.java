/*
 * Deletes every document of the journal tab that is currently open. The tab tag is compared with
 * string resources to pick which tables to clear. After deleting, it broadcasts "refresh_tab",
 * sends a log line in the background, and then toggles the journal's selection mode.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;

final class DeleteAllDocsListener implements DialogInterface.OnClickListener
{
	final JournalActivity activity;
	
	DeleteAllDocsListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		// The pressed button is not read; the current tab tag alone decides what is deleted. The
		// first matching tag wins.
		if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.orders ) ) ) {
			// Product rows are deleted before their header table, so no product rows are left
			// without a document.
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM DOCUMENT_ORDER_PRODUCT" );
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM DOCUMENT_ORDER" );
			// broadcast
			Intent intent = new Intent( "refresh_tab" );
			// The extra carries the resource id, an int, not the tab's text, so receivers must
			// compare ids.
			intent.putExtra( "tab", StringRes.orders );
			activity.sendBroadcast( intent );
			AppUtils2.sendLogInBackground( "Удалены все заказы", activity );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.merchandising ) ) ) {
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM DOCUMENT_MERCH_PRODUCT" );
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM DOCUMENT_MERCH" );
			// broadcast
			Intent intent = new Intent( "refresh_tab" );
			intent.putExtra( "tab", StringRes.merchandising );
			activity.sendBroadcast( intent );
			AppUtils2.sendLogInBackground( "Удален весь мерч-нг", activity );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.backProducts ) ) ) {
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM DOCUMENT_BACKPRODUCT_PRODUCT" );
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM DOCUMENT_BACKPRODUCT" );
			// broadcast
			Intent intent = new Intent( "refresh_tab" );
			intent.putExtra( "tab", StringRes.backProducts );
			activity.sendBroadcast( intent );
			AppUtils2.sendLogInBackground( "Удалены все возвраты", activity );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.movements ) ) ) {
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM DOCUMENT_MOVEMENT_PRODUCT" );
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM DOCUMENT_MOVEMENT" );
			// broadcast
			Intent intent = new Intent( "refresh_tab" );
			intent.putExtra( "tab", StringRes.movements );
			activity.sendBroadcast( intent );
			AppUtils2.sendLogInBackground( "Удалены все перемещения", activity );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.cash ) ) ) {
			// Cash and visit documents have no product table, so one statement clears each of
			// them.
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM DOCUMENT_CASH" );
			// broadcast
			Intent intent = new Intent( "refresh_tab" );
			intent.putExtra( "tab", StringRes.cash );
			activity.sendBroadcast( intent );
			AppUtils2.sendLogInBackground( "Удалены все накладные", activity );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.visits ) ) ) {
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM DOCUMENT_VISIT" );
			// broadcast
			Intent intent = new Intent( "refresh_tab" );
			intent.putExtra( "tab", StringRes.visits );
			activity.sendBroadcast( intent );
			AppUtils2.sendLogInBackground( "Удалены все Посещения", activity );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.photos ) ) ) {
			// File paths are read first, while DOCUMENT_PHOTOS still lists the photos, because the
			// catalog delete below finds its rows through that table.
			String[] files = AppUtils2.getTableStringArray( activity, "SELECT FileName FROM CATALOG_PHOTOS WHERE GUID IN (SELECT A04 FROM DOCUMENT_PHOTOS)" );
			for ( String curFile : files ) {
				File file = new File( curFile );
				// The result of delete is ignored, so a file that cannot be removed still loses
				// its catalog row.
				if ( file.exists() )
					file.delete();
			}
			// This must run before DOCUMENT_PHOTOS is emptied, or the subquery would match nothing
			// and the catalog rows would stay.
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM CATALOG_PHOTOS WHERE GUID IN (SELECT A04 FROM DOCUMENT_PHOTOS)" );
			AppUtils2.dbHelper.getWritableDatabase().execSQL( "DELETE FROM DOCUMENT_PHOTOS" );
			// broadcast
			Intent intent = new Intent( "refresh_tab" );
			intent.putExtra( "tab", StringRes.photos );
			activity.sendBroadcast( intent );
			AppUtils2.sendLogInBackground( "Удалены все фото", activity );
		}
		else {
			// Duration 0 is Toast.LENGTH_SHORT. Halving the default offsets moves the centred
			// toast closer to the middle.
			Toast toast = Toast.makeText( activity, activity.getString( StringRes.notSupported )+"!", 0 );
			toast.setGravity( Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2 );
			toast.show();
		}
		
		// This also runs when the tab is not supported.
		JournalActivity.toggleSelectionMode(activity);
	}
}
