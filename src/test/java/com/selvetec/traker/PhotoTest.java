package com.selvetec.traker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo screen: a picture with its comment is written and registered for the trade point, goods and task. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends TrakerTestSupport {

    @Test
    public void pictureIsSavedWithItsCommentAndSent() throws Exception {
        Intent intent = new Intent(app, photo.class).putExtra("tt_cod", "TT1").putExtra("goods_guid", "G1").putExtra("task_id", 5);
        photo screen = start(photo.class, intent);
        assertTrue(texts(screen.findViewById(R.id.textView_photo_time_label)).trim().length() > 0);   // the clock overlay
        ((EditText) screen.findViewById(R.id.textView_photo_comment)).setText("shelf photo");

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        screen.onPictureTaken(jpeg.toByteArray(), screen.camera);   // the camera delivers the shot
        assertTrue(waitFor(() -> dialogWith("shelf photo") != null));
        AlertDialog ask = dialogWith("shelf photo");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // send
        assertTrue(waitFor(() -> !rows(AppUtils.tradeDbHelper, "SELECT pPath FROM photo_log").isEmpty()));
        assertEquals("shelf photo|G1|TT1|5;", rows(AppUtils.tradeDbHelper, "SELECT comment,goods_guid,cod_clients_tt,task_id FROM photo_log"));
        File saved = new File(rows(AppUtils.tradeDbHelper, "SELECT pPath FROM photo_log").replace(";", ""));
        assertEquals(jpeg.size(), saved.length());
        assertNotNull(screen.camera);   // the preview is live again for the next shot
    }
}
