package com.selvetec.sync;

import static com.selvetec.sync.TradeTestEnv.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.selvetec.seller.seller_main;
import com.selvetec.traker.TradeDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.FtpStandIn;
import stubs.TradeServerStandIn;

/** A photo taken at a trade point is registered in photo_log and sent by the exchange over HTTP or FTP. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
	private TradeServerStandIn server;
	private seller_main menu;
	private File photo;
	private final byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};

	@Before
	public void setUp() throws Exception {
		server = new TradeServerStandIn();
		fresh(server.host());
		menu = Robolectric.buildActivity(seller_main.class, new Intent().putExtra("lite", 1)).setup().get();
		photo = new File(TradeDbHelper.tradeDirPath, "IMG_16122026_101500.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(jpeg);
		}
		// the camera result as the screens hand it over: path, comment, goods GUID, trade point
		finish(new PhotoSaveTask(menu).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photo.getAbsolutePath(), "shelf", null, "TT1"));
		assertEquals("TT1|shelf|0;", rows("SELECT cod_clients_tt,comment,photo_type FROM photo_log"));
	}

	@After
	public void tearDown() {
		server.close();
	}

	private void exchangePhotos() throws Exception {
		menu.sendPhotos(new Integer[] {0, 2, 3});
		for (int i = 0; i < 100 && rows("SELECT * FROM photo_log").length() > 0; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	@Test
	public void photoGoesUpWithSetTradeFile() throws Exception {
		exchangePhotos();
		String name = "image\\" + photo.getName();
		assertArrayEquals(jpeg, server.getFile(name));
		assertEquals("shelf", server.getFileFields(name).get("comment"));
		assertEquals("TT1", server.getFileFields(name).get("cod_clients_tt"));
		// the sent photo leaves the queue and the phone
		assertEquals("", rows("SELECT * FROM photo_log"));
		assertFalse(photo.exists());
	}

	@Test
	public void photoGoesUpByFtpUnderACodedName() throws Exception {
		File home = new File(TradeDbHelper.tradeDirPath, "ftp-home");
		new File(home, "media").mkdirs();
		try (FtpStandIn ftp = new FtpStandIn(home, "media-user", "media-pass")) {
			PreferenceManager.getDefaultSharedPreferences(menu).edit()
				.putString("TRADE_PHOTO_TARGET", "4")
				.putString("MEDIA_HOST", ftp.host()).putString("MEDIA_PORT", Integer.toString(ftp.port()))
				.putString("MEDIA_LOGIN", "media-user").putString("MEDIA_PASSWORD", "media-pass")
				.putString("MEDIA_FOLDER", "media").putBoolean("MEDIA_ADDCODE_TOFILE", true).commit();
			exchangePhotos();
			String[] stored = new File(home, "media").list();
			assertEquals(1, stored.length);
			assertTrue(stored[0], stored[0].matches("TT1_\\d{8}_\\d\\d:\\d\\d:\\d\\d_" + IMEI + "\\.jpg"));
			assertArrayEquals(jpeg, Files.readAllBytes(new File(home, "media/" + stored[0]).toPath()));
		}
	}
}
