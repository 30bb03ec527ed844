package com.welmedor.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the trade document screens as the program joins them. Robolectric shadows TabHost, so
 * a document's tabs are not started by its TabActivity: each tab is built here with the
 * TabActivity as its parent and registered under its tag, so that getLocalActivityManager()
 * finds it as the program expects.
 */
final class DocumentScreens {

	private DocumentScreens() {}

	/** A fresh welmedor.db with one organization, contractor, trade point, price type and product. */
	static void freshDatabase() {
		// Spinners select as on a device (Robolectric's shadow would call the listener at once,
		// even with position -1 for "not found").
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		AppUtils2.dbHelper = new SelvetecDbHelper(RuntimeEnvironment.getApplication());
		AppUtils2.initialized = false;
		FilterActivity.filterEnabled = false;
		NomenclatureActivity.helper = null;
		sql("INSERT INTO CATALOG_ORGANIZATION (GUID,Name) VALUES ('ORG1','Trade house')");
		sql("INSERT INTO CATALOG_CONTRACTORS (GUID,Name,NameUpper) VALUES ('C1','Corner shop','CORNER SHOP')");
		sql("INSERT INTO CATALOG_TRADE_POINTS (GUID,Name,A02) VALUES ('TP1','Main street','C1')");
		sql("INSERT INTO PRICE_TYPE (GUID,Name,Code) VALUES ('PT1','Retail','1')");
		sql("INSERT INTO CATALOG_NOMENCLATURE_GROUP_PARENT (GUID,ParId,Name) VALUES ('G1',NULL,'Drinks')");
		sql("INSERT INTO CATALOG_NOMENCLATURE (GUID,Name,NameUpper,GrpID0,A011,A06) VALUES ('N1','Green tea','GREEN TEA','G1',7,'U1')");
		sql("INSERT INTO CATALOG_UNITS (GUID,Name) VALUES ('U1','pcs')");
	}

	static void sql(String sql, Object... args) {
		AppUtils2.dbHelper.getWritableDatabase().execSQL(sql, args);
	}

	/** All rows of a query, columns joined by '|', rows by ';'. */
	static String rows(String sql) {
		Cursor c = AppUtils2.dbHelper.getReadableDatabase().rawQuery(sql, null);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++)
				b.append(i > 0 ? "|" : "").append(c.getString(i));
			b.append(';');
		}
		c.close();
		return b.toString();
	}

	/** Runs posted work and lets the screens' AsyncTasks finish. */
	static void idle() {
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the condition holds (background tasks of the screens), at most about 3 s. */
	static void await(java.util.function.BooleanSupplier condition) {
		for (int n = 0; n < 100 && !condition.getAsBoolean(); n++)
			idle();
	}

	static <T extends Activity> T start(Class<T> c, Intent extras) {
		Intent i = extras == null ? new Intent() : extras;
		i.setClass(RuntimeEnvironment.getApplication(), c);
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/** Builds the tab activity of a document screen and registers it under its tag. */
	static <T extends Activity> T tab(ActivityGroup parent, String tag, Class<T> c, Intent extras) throws Exception {
		Intent i = extras == null ? new Intent() : extras;
		i.setClass(RuntimeEnvironment.getApplication(), c);
		ActivityController<T> ctl = Robolectric.buildActivity(c, i);
		shadowOf(ctl.get()).setParent(parent);
		LocalActivityManager lam = parent.getLocalActivityManager();
		Field f = LocalActivityManager.class.getDeclaredField("mActivities");
		f.setAccessible(true);
		Class<?> rec = Class.forName("android.app.LocalActivityManager$LocalActivityRecord");
		Constructor<?> k = rec.getDeclaredConstructor(String.class, Intent.class);
		k.setAccessible(true);
		Object r = k.newInstance(tag, i);
		Field af = rec.getDeclaredField("activity");
		af.setAccessible(true);
		af.set(r, ctl.get());
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>) f.get(lam);
		m.put(tag, r);
		ctl.setup();
		idle();
		return ctl.get();
	}

	/** Hands a picker's result to the screen, as the framework does when the picker finishes. */
	static void result(Activity a, int requestCode, int resultCode, Intent data) throws Exception {
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(a, requestCode, resultCode, data);
		idle();
	}

	static Intent contractorPick() {
		Intent d = new Intent();
		d.putExtra("GUID", "C1");
		d.putExtra("Name", "Corner shop");
		return d;
	}

	static Intent productPick() {
		Intent d = new Intent();
		d.putExtra("GUID_NOMENCLATURE", "N1");
		d.putExtra("GUID_NOMENCLATURE_UNITS", "U1");
		d.putExtra("NOMENCLATURE_PRICE", 2.5);
		d.putExtra("NOMENCLATURE_REST", 7.0);
		d.putExtra("GO_TREE", false);
		return d;
	}

	static void clickDialog(int button) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		idle();
	}

	static void clickPositive() {
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/** True when the journal list of the tab shows a row of the document. */
	static boolean journalLists(int tabId, String guid) {
		Intent i = new Intent();
		i.putExtra("tabId", tabId);
		InTabActivity list = start(InTabActivity.class, i);
		ViewGroup scroll = (ViewGroup) list.findViewById(IdRes.ListOfTabDocumentTableScroll);
		await(() -> scroll.getChildCount() > 0);
		if (scroll.getChildCount() == 0) return false;
		TableLayout table = (TableLayout) scroll.getChildAt(0);
		return table.findViewWithTag(guid) != null;
	}

	static View view(Activity a, int id) {
		return a.findViewById(id);
	}
}
