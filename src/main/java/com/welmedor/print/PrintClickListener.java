package com.welmedor.print;

import android.view.View;

import com.welmedor.main.AppUtils2;

/**
 * Print button: builds the document as printer markup ({b}, {br}, ...) and hands it to the
 * printer through the activity.
 */
final class PrintClickListener implements View.OnClickListener {
	final PrinterActivity activity;

	private final String guid;

	private final int docType;

	PrintClickListener(final PrinterActivity activity, final String guid, final int docType) {
		this.activity = activity;
		this.guid = guid;
		this.docType = docType;
	}

	@Override
	public final void onClick(final View v) {
		activity.postPrintText(AppUtils2.getPrintDocument(activity, guid, docType, true));
	}
}
