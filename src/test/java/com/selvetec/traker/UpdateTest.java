package com.selvetec.traker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.UpdateServerStandIn;

/** Update: "check for updates" in about, then home's update dialog downloads the build of this variant. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends TrakerTestSupport {

    @After
    public void variant() {
        home.serverIndex = 0;
    }

    @Test
    public void checkThenDownloadAndInstall() throws Exception {
        Path folder = Files.createTempDirectory("update");
        Files.createDirectories(folder.resolve("android/fort"));
        Files.write(folder.resolve("android/fort/selvetec.apk"), "APK-3.5".getBytes());
        android.content.pm.FeatureInfo camera = new android.content.pm.FeatureInfo();
        camera.name = "android.hardware.camera";
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(camera);
        try (UpdateServerStandIn server = new UpdateServerStandIn(folder)) {
            String base = server.url("");
            pref("UPDATE_SERVERS", base);
            AppUtils.init(app);

            // the server's build is not newer: nothing to do
            Files.write(folder.resolve("android/version.txt"), "3.0".getBytes());
            about info = start(about.class, new Intent());
            assertTrue(texts(info.findViewById(R.id.about_text)).contains(home.version));
            shadowOf(info).clickMenuItem(R.string.update_check_for);
            assertTrue(waitFor(() -> dialogWith(info.getString(R.string.update_no_need)) != null));
            assertNull(home.updateUrl);

            // a newer build: about brings home forward, which offers it
            Files.write(folder.resolve("android/version.txt"), "3.5".getBytes());
            shadowOf(info).clickMenuItem(R.string.update_check_for);
            assertTrue(waitFor(() -> home.updateUrl != null));
            String[] screen = new String[1];
            assertTrue(waitFor(() -> screen[0] != null || (screen[0] = nextScreen(info)) != null));
            assertEquals(home.class.getName(), screen[0]);
            assertEquals(base, home.updateUrl);

            home.serverIndex = 1;   // the "fort" build variant downloads its own apk
            home h = start(home.class, new Intent());
            AlertDialog offer = dialogWith(h.getString(R.string.alert_yes));
            assertNotNull(offer);
            assertNull(home.updateUrl);
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(waitFor(() -> server.getRequested().contains("android/fort/selvetec.apk")));
            Intent install = null;
            for (int i = 0; i < 100 && install == null; i++) {
                idle();
                Intent next;
                while ((next = shadowOf(h).getNextStartedActivity()) != null)
                    if ("application/vnd.android.package-archive".equals(next.getType())) install = next;
            }
            assertNotNull(install);
            assertEquals("APK-3.5", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        }
    }
}
