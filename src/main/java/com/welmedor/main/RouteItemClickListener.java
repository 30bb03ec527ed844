/*
 * Responds to a tap on a route row by reading the row's GUID, GUID_CONTRACTOR and GUID_TRADE_POINT
 * columns, preparing a CashActivity intent and an OrderActivity intent, and asking the user which
 * to start through a list dialog handled by IntentChoiceListener.
 */
package com.welmedor.main;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

final class RouteItemClickListener implements AdapterView.OnItemClickListener {

	final RouteActivity activity;
	
	RouteItemClickListener(RouteActivity aActivity) {
		activity = aActivity;
	}
	
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String myRouteGuid;
		//а тут мы делаем некоторые преобразования с данными, чтобы получить курсор, стоящий на запрошенном элементе
		SimpleCursorAdapter myAdapter = (SimpleCursorAdapter)parent.getAdapter();
		Cursor myCursor = myAdapter.getCursor();
		// The adapter's own cursor is moved, so the list position must equal the cursor row; the
		// columns are read right after this move.
		myCursor.moveToPosition(position);
		myRouteGuid = myCursor.getString(myCursor.getColumnIndex("GUID"));
		
		//создаем интенты для кассы и для заказа
		Intent cashIntent = new Intent(activity, CashActivity.class);
		cashIntent.putExtra("GUID_ROUTE", myRouteGuid);
		Intent orderIntent = new Intent(activity, OrderActivity.class);
		orderIntent.putExtra("GUID_CONTRACTOR", myCursor.getString(myCursor.getColumnIndex("GUID_CONTRACTOR")));
		orderIntent.putExtra("GUID_TRADE_POINT", myCursor.getString(myCursor.getColumnIndex("GUID_TRADE_POINT")));
		
		IntentChoiceListener dialogClickListener = new IntentChoiceListener(this, cashIntent, orderIntent);
		// Array order must match IntentChoiceListener: index 0 is cash and index 1 is order.
		String[] actions = {activity.getString(StringIds2.cash), activity.getString(StringIds2.order)};
		AppUtils2.showListDialog(activity, activity.getString(StringIds2.choose_action), actions, dialogClickListener);

	}

}
