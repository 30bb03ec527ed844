package com.welmedor.main;

import static com.welmedor.main.DocumentScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;

import com.welmedor.custom.SpinnerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitControlTest {

	@Before
	public void setUp() {
		freshDatabase();
		// a second trade point with coordinates (A010 latitude, A09 longitude, A011 radius in m)
		sql("INSERT INTO CATALOG_TRADE_POINTS (GUID,Name,A02,A09,A010,A011) VALUES ('TP2','Market','C1',30.52,50.45,300)");
	}

	private static Intent safe() {
		return new Intent().putExtra("is_safe", true);
	}

	@Test
	public void nearestTradePointIsVisitedByGpsAndTheVisitEnded() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.4502);
		here.setLongitude(30.5203);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);

		VisitControlActivity vc = start(VisitControlActivity.class, safe());
		SpinnerItem first = (SpinnerItem) vc.tradePointSpinner.getAdapter().getItem(0);
		assertEquals("TP2", first.getGuid());
		assertTrue(((java.util.List<?>) vc.mainActionButton.getTag()).contains("TP2"));

		vc.tradePointSpinner.setSelection(0);
		vc.mainActionButton.performClick();
		idle();
		assertEquals("TP2|1", rows("SELECT GUID_TT, endTime IS NULL FROM TT_VISIT_LOG").replace(";", ""));
		Intent journal = shadowOf(vc).getNextStartedActivity();
		assertEquals(JournalActivity.class.getName(), journal.getComponent().getClassName());
		assertNotNull(journal.getStringExtra("VISIT_GUID"));

		// back on the start screen the main action ends the open visit, after a confirmation
		VisitControlActivity again = start(VisitControlActivity.class, safe());
		Button main = again.mainActionButton;
		assertEquals(again.getString(StringIds2.visitEndAction), main.getText().toString());
		main.performClick();
		clickPositive();
		assertEquals("TP2|0", rows("SELECT GUID_TT, endTime IS NULL FROM TT_VISIT_LOG").replace(";", ""));
	}

	@Test
	public void withoutGpsTheVisitStartsFromTheChoiceDialog() {
		VisitControlActivity vc = start(VisitControlActivity.class, safe());
		for (int i = 0; i < vc.tradePointSpinner.getAdapter().getCount(); i++)
			if ("TP1".equals(((SpinnerItem) vc.tradePointSpinner.getAdapter().getItem(i)).getGuid()))
				vc.tradePointSpinner.setSelection(i);
		vc.mainActionButton.performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(1);
		idle();
		assertEquals("TP1|1", rows("SELECT GUID_TT, endTime IS NULL FROM TT_VISIT_LOG").replace(";", ""));
		assertTrue(rows("SELECT A03 FROM DOCUMENT_VISIT").contains("TP1"));
	}
}
