package com.selvetec.ukrborg;

import static com.selvetec.sync.TradeTestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvetec.other.ItemAdapter;
import com.selvetec.sync.UbTaskSync;
import com.selvetec.traker.R;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.TradeServerStandIn;

/** The debt collector's day: route, exchange of jobs, plan, check-in with a photo, check-out. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
	private TradeServerStandIn server;
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void setUp() throws Exception {
		server = new TradeServerStandIn();
		fresh(server.host());
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150 && !condition.call(); i++) {
			Thread.sleep(30);
			idle();
		}
		assertTrue(condition.call());
	}

	private static void tile(agent_ub_main main, int label) {
		GridView grid = (GridView) main.findViewById(R.id.gridViewTrade);
		Integer[] labels = ((MenuGridAdapter) grid.getAdapter()).getLabels();
		for (int i = 0; i < labels.length; i++)
			if (labels[i] == label) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
				return;
			}
		throw new AssertionError("no tile " + main.getString(label));
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the row of the exchange/manual/action picker whose name is the given string. */
	private static void pick(agent_ub_main main, int name) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.contactEntryName)).getText().toString().equals(main.getString(name))) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + main.getString(name));
	}

	@Test
	public void collectorWorksAJobOfTheDay() throws Exception {
		server.addDebt(new JSONObject().put("id", 500).put("user_debt_id", 9001).put("debtor", "Petrenko P.")
				.put("tasks", new JSONArray().put(new JSONObject().put("id", 700).put("user_task_id", 1)
						.put("begin", today + " 10:00:00").put("end", today + " 11:00:00").put("type", 11).put("info", "Visit at home")
						.put("comment", "").put("employee_comment", "").put("status", 2).put("priority", 2))));
		agent_ub_main main = Robolectric.buildActivity(agent_ub_main.class, new Intent().putExtra("lite", 1)).setup().get();
		waitUntil(() -> main.session.getStatus() == 1);

		tile(main, R.string.start_route);
		confirm();
		waitUntil(() -> main.session.getStatus() == 0);
		assertEquals("0;", rows("SELECT eventCode FROM tasks_ub_log"));

		tile(main, R.string.trade_data_exchange);
		pick(main, R.string.sync);
		waitUntil(() -> rows("SELECT id FROM tasks_ub").equals("700;"));
		assertEquals("500|9001|Petrenko P.|PETRENKO P.;", rows("SELECT * FROM tasks_ub_debt"));
		assertEquals(0, server.getReceived("SyncTaskUb/events").get(0).getInt("event_code"));

		// the plan of the day offers the job; "work with job" opens it
		agent_ub_plan plan = Robolectric.buildActivity(agent_ub_plan.class).setup().get();
		waitUntil(() -> plan.session != null);
		ListView planList = (ListView) plan.findViewById(R.id.planListExt);
		assertEquals(1, planList.getCount());
		planList.performItemClick(planList.getAdapter().getView(0, null, planList), 0, 700);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent work = shadowOf(plan).getNextStartedActivity();
		assertEquals(700, work.getIntExtra("task_id", 0));

		agent_ub_job job = Robolectric.buildActivity(agent_ub_job.class, work).setup().get();
		waitUntil(() -> job.checkState != null);
		job.findViewById(R.id.imageButtonCheck).performClick();
		waitUntil(() -> job.checkLabel.getText().toString().equals(job.getString(R.string.check_out)));
		assertEquals("0|0;2|700;", rows("SELECT eventCode,eventValue FROM tasks_ub_log ORDER BY id"));

		// a photo of the visit with its comment is kept for the debt
		job.findViewById(R.id.imageButtonPhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(job).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(new byte[] {1, 2, 3, 4});
		}
		shadowOf(job).receiveResult(camera, Activity.RESULT_OK, null);
		AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(comment).getView()).setText("Nobody at home");
		comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("500|1|Nobody at home;", rows("SELECT debt_id,mediatype,comment FROM tasks_ub_media"));
		String stamp = rows("SELECT strftime('%s',stamp) FROM tasks_ub_media").replace(";", "");
		job.findViewById(R.id.imageButtonComment).performClick();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(note).getView()).setText("Paid in part");
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// check-out asks for the job's status
		job.findViewById(R.id.imageButtonCheck).performClick();
		AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
		Spinner statuses = (Spinner) shadowOf(status).getView();
		statuses.setSelection(((ItemAdapter) statuses.getAdapter()).findIndexByCode("4"));
		status.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(job.isFinishing());
		assertEquals("4;", rows("SELECT status FROM tasks_ub"));
		assertEquals("3|700;", rows("SELECT eventCode,eventValue FROM tasks_ub_log ORDER BY id DESC LIMIT 1"));

		// the media go up with SyncFileUb and leave the phone, stamped in UTC in any zone
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Kiev"));
		try {
			tile(main, R.string.trade_data_exchange);
			pick(main, R.string.media);
			waitUntil(() -> rows("SELECT * FROM tasks_ub_media").isEmpty());
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
		String name = new java.io.File(output.getPath()).getName();
		assertArrayEquals(new byte[] {1, 2, 3, 4}, server.getFile(name));
		assertEquals("500", server.getFileFields(name).get("debt_id"));
		assertEquals("Nobody at home", server.getFileFields(name).get("comment"));
		assertEquals(stamp, server.getFileFields(name).get("stamp"));

		// the next sync gives the job back as the collector closed it
		finish(new UbTaskSync(main, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		assertEquals("4|Paid in part;", rows("SELECT status,employee_comment FROM tasks_ub"));
	}

	@Test
	public void anOpenJobBlocksTheExchangeAndAnOpenDayIsClosedNextMorning() throws Exception {
		sql("INSERT INTO tasks_ub (id,debt_id,begin,end,type,status) VALUES (700,500,datetime('now'),datetime('now'),11,1)");
		sql("INSERT INTO tasks_ub_log (eventTime,eventCode,eventValue) VALUES (datetime('now'),2,700)");
		Object refused = finish(new UbTaskSync(Robolectric.setupActivity(Activity.class), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		assertEquals(Robolectric.setupActivity(Activity.class).getString(R.string.need_finish_alert), refused);
		assertTrue(server.getRequests().isEmpty());

		// the job was left open yesterday: the next start closes the job and the day at 20:59:59
		sql("UPDATE tasks_ub_log SET eventTime=datetime('now','-1 day')");
		String yesterday = rows("SELECT date(eventTime,'localtime') FROM tasks_ub_log").replace(";", "");
		agent_ub_main main = Robolectric.buildActivity(agent_ub_main.class, new Intent().putExtra("lite", 1)).setup().get();
		waitUntil(() -> main.session.getStatus() == 1);
		assertEquals("2|700;3|700|" + yesterday + " 20:59:59;1|0|" + yesterday + " 20:59:59;",
				rows("SELECT eventCode,eventValue,datetime(eventTime,'localtime') FROM tasks_ub_log ORDER BY id").replaceFirst("\\|[^|;]*;", ";"));
	}

	@Test
	public void aFoundDebtGetsANewJobOnCheckIn() throws Exception {
		sql("INSERT INTO tasks_ub_debt VALUES (500,9001,'Petrenko P.','PETRENKO P.'),(501,9002,'Sidorov S.','SIDOROV S.')");
		agent_ub_search search = Robolectric.buildActivity(agent_ub_search.class, new Intent().putExtra("is_debt", true)).setup().get();
		waitUntil(() -> search.session != null);
		EditText input = (EditText) search.findViewById(R.id.editTextInputText);
		ListView found = (ListView) search.findViewById(R.id.searchListExt);
		input.setText("9002");
		assertEquals(501, found.getItemIdAtPosition(0));
		input.setText("nobody");
		assertEquals(search.getString(R.string.not_found) + " \"nobody\"", search.resultText.getText().toString());
		input.setText("petr");
		assertEquals(1, found.getCount());
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 500);
		confirm();
		Intent newJob = shadowOf(search).getNextStartedActivity();
		assertEquals(500, newJob.getIntExtra("debt_id", 0));

		agent_ub_job job = Robolectric.buildActivity(agent_ub_job.class, newJob).setup().get();
		waitUntil(() -> job.checkState != null);
		job.findViewById(R.id.imageButtonCheck).performClick();
		assertTrue(job.isFinishing());
		assertEquals("-1|500|3|2;", rows("SELECT id,debt_id,status,priority FROM tasks_ub"));
		assertEquals("2|-1;", rows("SELECT eventCode,eventValue FROM tasks_ub_log"));
	}
}
