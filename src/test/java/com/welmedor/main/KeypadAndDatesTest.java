package com.welmedor.main;

import static com.welmedor.main.DocumentScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welmedor.custom.DateTimePicker;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KeypadAndDatesTest {

	@Before
	public void setUp() {
		freshDatabase();
	}

	@Test
	public void quantityKeysTypeTheirOwnSymbolAndOkOrCancelClose() {
		Intent cell = new Intent().putExtra("GUID", "L1").putExtra("COLUMN_NAME", "A04").putExtra("COLUMN_VALUE", "3");
		QuantityActivity keypad = start(QuantityActivity.class, cell);
		int[] digits = { R.id.quantity_digit1, R.id.quantity_digit2, R.id.quantity_digit3, R.id.quantity_digit4, R.id.quantity_digit5,
				R.id.quantity_digit6, R.id.quantity_digit7, R.id.quantity_digit8, R.id.quantity_digit9, R.id.quantity_digit0 };
		for (int id : digits)
			keypad.findViewById(id).performClick();
		assertEquals("1234567890", keypad.quantityEdit.getText().toString());
		keypad.findViewById(R.id.quantity_backspace).performClick();
		keypad.findViewById(R.id.quantity_comma).performClick();
		keypad.findViewById(R.id.quantity_digit5).performClick();
		assertEquals("123456789,5", keypad.quantityEdit.getText().toString());
		keypad.findViewById(R.id.quantity_clear).performClick();
		assertEquals("0", keypad.quantityEdit.getText().toString());
		keypad.findViewById(R.id.quantity_digit7).performClick();
		keypad.findViewById(R.id.quantity_minus).performClick();
		assertEquals("6", keypad.quantityEdit.getText().toString());
		keypad.findViewById(R.id.quantity_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
		assertEquals("6", shadowOf(keypad).getResultIntent().getStringExtra("COLUMN_VALUE"));
		assertEquals("A04", shadowOf(keypad).getResultIntent().getStringExtra("COLUMN_NAME"));

		QuantityActivity cancelled = start(QuantityActivity.class, cell);
		cancelled.findViewById(R.id.quantity_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	private static DateTimePicker picker(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof DateTimePicker) return (DateTimePicker) v;
			if (v instanceof ViewGroup) {
				DateTimePicker p = picker((ViewGroup) v);
				if (p != null) return p;
			}
		}
		return null;
	}

	/** Clicks the date field, picks the moment in the dialog and confirms it. */
	private static void pick(EditText field, long when) {
		field.performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker((ViewGroup) d.getWindow().getDecorView()).setDateTime(when);
		clickPositive();
		assertEquals(Long.valueOf(when), field.getTag());
	}

	@Test
	public void eachHeadersDateDialogFillsItsOwnField() throws Exception {
		// the 1C option that lets the user change document dates
		sql("INSERT INTO CONSTANTS (GUID,VALUE) VALUES ('FAF41508-AB25-4E1B-9BBD-F80634A3D264','1')");
		Calendar c = Calendar.getInstance();
		c.set(2025, Calendar.MARCH, 14, 9, 30, 0);
		c.set(Calendar.MILLISECOND, 0);
		long when = c.getTimeInMillis();

		OrderActivity order = start(OrderActivity.class, null);
		OrderPrimaryActivity orderHeader = tab(order, "tag1", OrderPrimaryActivity.class, null);
		pick(orderHeader.dateEdit, when);
		pick(orderHeader.deliveryDateEdit, when + 86400000L);
		assertEquals("14.03.25 09:30", orderHeader.dateEdit.getText().toString());

		BackProductActivity ret = start(BackProductActivity.class, null);
		pick(tab(ret, "tag1", BackProductPrimaryActivity.class, null).dateEdit, when);

		MerchandisingActivity merch = start(MerchandisingActivity.class, null);
		pick(tab(merch, "tag1", MerchandisingPrimaryActivity.class, null).dateEdit, when);

		MovementActivity move = start(MovementActivity.class, null);
		MovementPrimaryActivity moveHeader = tab(move, "tag1", MovementPrimaryActivity.class, null);
		pick(moveHeader.dateEdit, when);
		pick(moveHeader.deliveryDateEdit, when + 3600000L);

		TaskActivity task = start(TaskActivity.class, null);
		TaskPrimaryActivity taskHeader = tab(task, "tag1", TaskPrimaryActivity.class, null);
		pick(taskHeader.dateEdit, when);
		pick(taskHeader.endDateEdit, when + 7200000L);

		pick(start(CashActivity.class, null).dateEdit, when);

		// the saved order carries the picked dates
		assertTrue(orderHeader.saveDocument(0));
		assertEquals("2025-03-14 09:30:00|2025-03-15 09:30:00;", rows("SELECT DT,A010 FROM DOCUMENT_ORDER"));
	}
}
