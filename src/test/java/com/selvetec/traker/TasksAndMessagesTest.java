package com.selvetec.traker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.TradeServerStandIn;

/** The task and message screens against the trade server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TasksAndMessagesTest extends TrakerTestSupport {
    private TradeServerStandIn server;

    @Before
    public void server() throws Exception {
        server = new TradeServerStandIn();
        pref("TRADE_SERVER_HOST", server.host());
        pref("TRADE_SERVER_LOGIN", "agent");
        pref("TRADE_SERVER_PASSWORD", "secret");
    }

    @After
    public void stop() {
        server.close();
    }

    private static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void tasksComeFromTheServerAndAreMarkedCompleted() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        server.addTask(new JSONObject().put("task_id", 5).put("user_name", "boss").put("code", "T5").put("priority", 1)
                .put("create_date", now).put("term_date", now + 86400).put("message", "Photo the window").put("description", "east side").put("params", new org.json.JSONArray()));
        server.addTask(new JSONObject().put("task_id", 6).put("user_name", "boss").put("code", "T6").put("priority", 0)
                .put("create_date", now).put("term_date", now + 86400).put("message", "Count the shelf").put("description", "").put("params", new org.json.JSONArray()));
        task_main screen = start(task_main.class, new Intent());
        ListView list = screen.findViewById(R.id.taskList);
        assertEquals(0, count(list));

        screen.findViewById(R.id.imageSyncTask).performClick();
        assertTrue(waitFor(() -> count(list) == 2));
        ((EditText) screen.findViewById(R.id.editTextSearchText)).setText("shelf");
        assertEquals(1, count(list));
        screen.findViewById(R.id.imageView_searchIcon).performClick();   // clears the search
        assertEquals(2, count(list));

        // view: the details render their markup
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        String details = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(details, details.contains(screen.getString(R.string.priority) + ": ") && !details.contains("<b>"));

        // row menu of the important task (listed first): view, photo, mark completed
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.mark_completed), shadowOf(menu).getItems()[2]);
        shadowOf(menu).clickOnItem(2);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        HomeTest.find(result.getWindow().getDecorView()).setText("window photographed");
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5|window photographed;", rows(AppUtils.tradeDbHelper,
                "SELECT task_id,finish_message FROM trade_task WHERE finish_date IS NOT NULL"));

        // the next refresh reports it to the server
        screen.findViewById(R.id.imageSyncTask).performClick();
        assertTrue(waitFor(() -> !server.getReceived("SetGetTasksExt").isEmpty()));
        assertEquals("window photographed", server.getReceived("SetGetTasksExt").get(0).getString("finish_message"));
    }

    @Test
    public void messagesAreWrittenSentAndRead() throws Exception {
        server.addMessage("Office", "Call the office", new Date());
        message_main screen = start(message_main.class, new Intent());
        ListView list = screen.findViewById(R.id.messageList);

        screen.findViewById(R.id.imageAddMessage).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("Shop is closed");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, count(list));

        screen.findViewById(R.id.imageSyncTask).performClick();
        assertTrue(waitFor(() -> count(list) == 2));
        assertEquals("Shop is closed", server.getReceived("SetGetMessages").get(0).getString("message"));

        // reading the incoming message marks it processed
        int incoming = texts(list.getAdapter().getView(0, null, list)).contains("Call the office") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(incoming, null, list), incoming, list.getAdapter().getItemId(incoming));
        idle();
        assertNotNull(dialogWith("Call the office"));
        assertEquals("0|1;1|1;", rows(AppUtils.tradeDbHelper, "SELECT mtype,is_process FROM trade_message ORDER BY mtype"));
    }

    @Test
    public void aTaskPhotoFromTheCameraAppCarriesTheTasksPointAndGoods() throws Exception {
        pref("TRADE_CAMERA_COMMENTS", false);
        AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT INTO trade_task (task_id,user_name,code,priority,create_date,term_date,"
                + "message,description,tt_code,good_id) VALUES (9,'boss','T9',0,datetime('now'),datetime('now'),'Shelf photo','','TT7',42)");
        task_main screen = start(task_main.class, new Intent());
        ListView list = screen.findViewById(R.id.taskList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // take a photo
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        android.net.Uri target = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File shot = new java.io.File(target.getPath());
        shot.getParentFile().mkdirs();
        java.nio.file.Files.write(shot.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});   // the camera app writes it
        shadowOf(screen).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> !rows(AppUtils.tradeDbHelper, "SELECT pPath FROM photo_log").isEmpty()));
        assertEquals(shot.getPath() + "|42|TT7|9;", rows(AppUtils.tradeDbHelper, "SELECT pPath,goods_guid,cod_clients_tt,task_id FROM photo_log"));
    }
}
