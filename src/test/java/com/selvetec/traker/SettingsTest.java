package com.selvetec.traker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screens: server/protocol rules of the main screen, its menu, the alarm re-arm, sounds, exit lock. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TrakerTestSupport {

    private static void change(Preference p, String value) {
        if (p.getOnPreferenceChangeListener() == null || p.getOnPreferenceChangeListener().onPreferenceChange(p, value))
            ((ListPreference) p).setValue(value);
    }

    @Test
    public void trackerServerDecidesTheProtocolAndTheKey() {
        ActivityController<prefs> c = org.robolectric.Robolectric.buildActivity(prefs.class).setup();
        prefs screen = c.get();
        ListPreference server = (ListPreference) screen.findPreference("PREFERENCES_TRACKER_SERVERS");
        ListPreference protocol = (ListPreference) screen.findPreference("PREFERENCES_TRACKER_PROTOCOL");
        Preference key = screen.findPreference("ENCRYPT_KEY");
        assertTrue(protocol.isEnabled());
        assertFalse(key.isEnabled());

        change(protocol, "1");   // the binary protocol needs the key
        assertTrue(key.isEnabled());
        change(server, "1");     // this server has no protocol choice: back to "0"
        assertFalse(protocol.isEnabled());
        assertEquals(0, prefs.getTrackerProtocol(app));
        change(server, "5");
        assertTrue(protocol.isEnabled());

        shadowOf(screen).clickMenuItem(R.string.sound_schema);
        assertEquals(prefs_sound.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.string.security);
        assertEquals(prefs_security.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // a new controller interval re-arms the background update alarm when the screen is left
        change(screen.findPreference("PREFERENCES_SERVER_UPDATE_INTERVAL"), "300000");
        c.pause();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(300000L, shadowOf(alarms).peekNextScheduledAlarm().interval);
    }

    @Test
    public void trackerSettingsAndTheCustomMonitoringHostAreInTheMainSettings() {
        prefs screen = start(prefs.class, new Intent());
        ((EditTextPreference) screen.findPreference("PREFERENCES_CONTROL_HOST")).setText("127.0.0.1:8089");
        assertEquals("127.0.0.1:8089", prefs_control.getControlHost(app));
        android.widget.ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == screen.findPreference("PREFERENCES_TRAKER")) list.performItemClick(list, i, i);
        assertEquals(prefs_traker.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void soundsAreListedFromTheFoldersAndExitCanBeLocked() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "selvetec");
        folder.mkdirs();
        new File(folder, "beep.ogg").createNewFile();
        new File(folder, "notes.txt").createNewFile();
        prefs_sound sounds = start(prefs_sound.class, new Intent());
        ListPreference fix = (ListPreference) sounds.findPreference("SOUND_GPS_FIX");
        assertEquals("beep.ogg", fix.getEntries()[1].toString());
        assertEquals(new File(folder, "beep.ogg").getPath(), fix.getEntryValues()[1].toString());
        assertEquals("-", fix.getEntryValues()[0].toString());

        prefs_security security = start(prefs_security.class, new Intent());
        ((CheckBoxPreference) security.findPreference("PREFERENCES_DISABLE_EXIT")).setChecked(true);
        home h = start(home.class, new Intent());
        h.openOptionsMenu();
        assertFalse(shadowOf(h).getOptionsMenu().findItem(R.string.menu_exit).isEnabled());
        shadowOf(h).clickMenuItem(R.string.menu_exit);
        assertFalse(h.isFinishing());
    }
}
