package com.selvetec.traker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.LicenseServerStandIn;

/** Start-up licence check: the licence server refuses, home shows the request; it stays in force. */
@RunWith(RobolectricTestRunner.class)
public class LicenceRequestTest extends TrakerTestSupport {

    @Test
    public void refusedKeyShowsTheRequestAndOnlyTheLogStaysOpen() throws Exception {
        try (LicenseServerStandIn licence = new LicenseServerStandIn()) {
            pref("LICENSE_HOST", licence.host());
            home h = start(home.class, new Intent(Intent.ACTION_MAIN));
            assertTrue(waitFor(() -> dialogWith(IMEI) != null));
            assertFalse(licence.getAskedKeys().isEmpty());

            AlertDialog request = dialogWith(IMEI);
            assertTrue(texts(request.getWindow().getDecorView()).contains(h.getString(R.string.secu_info)));
            // sending the request needs a phone number of more than 6 characters
            assertFalse(request.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
            ((EditText) request.findViewById(R.id.ourPhone)).setText(" 12345 ");
            assertFalse(request.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
            ((EditText) request.findViewById(R.id.ourPhone)).setText("+380501234567");
            assertTrue(request.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

            // "Log" opens the log in no-licence mode: only sending the log to support is offered
            request.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle();
            Intent logIntent = shadowOf(h).getNextStartedActivity();
            while (logIntent.getComponent() == null || !logIntent.getComponent().getClassName().equals(log.class.getName()))
                logIntent = shadowOf(h).getNextStartedActivity();
            assertEquals(log.class.getName(), logIntent.getComponent().getClassName());
            assertTrue(logIntent.getBooleanExtra("only_log", false));
            log l = start(log.class, logIntent);
            Menu menu = shadowOf(l).getOptionsMenu();
            if (menu == null) { l.openOptionsMenu(); menu = shadowOf(l).getOptionsMenu(); }
            assertNotNull(menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                assertEquals(item.getItemId() == R.string.send_log_to_support, item.isEnabled());
            }

            // "Yes" mails the IMEI, name and phone to support and closes home
            request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent chooser = shadowOf(h).getNextStartedActivity();
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(IMEI));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("+380501234567"));
            assertTrue(h.isFinishing());
        }
    }
}
