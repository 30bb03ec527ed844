/*
 * Offers extra actions on a long press of a table row, chosen by the action id. Debts get a
 * one-item payment dialog, tasks a status dialog for the row's GUID, and orders a print-or-payment
 * dialog. The intents are prepared here with the row's GUID and handed to dialog listeners, which
 * start them through this listener's host.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;
import android.widget.TableRow;

import com.welmedor.print.PrinterActivity;

final class RowLongClickListener implements View.OnLongClickListener {
	final LoadTableTask host;
	private final int action;
	
	RowLongClickListener(LoadTableTask loadTable, int action) {
		host = loadTable;
		this.action = action;
	}
	
	@Override
	public final boolean onLongClick(final View v) {
		if (action == Strings.debts) {	// оплата по долгу
			Intent listIntent = new Intent(v.getContext(), CashActivity.class);
			listIntent.putExtra("GUID_DEBT", (String) ((TableRow) v).getChildAt(0).getTag());
			DebtLaunchDialogListener launchListener = new DebtLaunchDialogListener(RowLongClickListener.this, listIntent);
			AppUtils2.showListDialog(v.getContext(),	v.getContext().getString(Strings.chooseAction),
					new String[] { v.getContext().getString(Strings.payment) }, launchListener);
		}
		
		if (action == Strings.tasks) {
			AppUtils2.showTaskStatusDialog(v.getContext(), (String) ((TableRow) v).getChildAt(0).getTag());
		}
		
		if (action == Strings.orders) {	// печать заказа или ввод оплаты
			Intent printIntent = new Intent(v.getContext(), PrinterActivity.class);
			printIntent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			printIntent.putExtra("DOC_TYPE", Strings.orders);
			Intent cashIntent = new Intent(v.getContext(), CashActivity.class);
			cashIntent.putExtra("GUID_ORDER", (String) ((TableRow) v).getChildAt(0).getTag());
			ChoiceLaunchDialogListener launchListener = new ChoiceLaunchDialogListener(RowLongClickListener.this, printIntent, cashIntent);
			// The items must stay in the order print, then payment, because
			// ChoiceLaunchDialogListener maps position 0 to the print intent and 1 to the payment
			// intent.
			AppUtils2.showListDialog(v.getContext(),	v.getContext().getString(Strings.chooseAction),
					new String[] { v.getContext().getString(Strings.print), v.getContext().getString(Strings.payment) }, launchListener);
		}
		// Returning true marks the long press as handled for every action, so it is not also
		// delivered as a normal click.
		return true;
	}
}
