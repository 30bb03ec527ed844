package com.selvetec.sync;

import static com.selvetec.sync.TradeTestEnv.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.selvetec.traker.R;
import com.selvetec.ukrborg.agent_ub_main;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.LicenseServerStandIn;

/** The start-up cycle (ActivityHost) asks the licence server for the device key and stops at a refusal. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

	@Test
	public void aRefusedKeyLeadsToTheLicenceRequest() throws Exception {
		try (LicenseServerStandIn licences = new LicenseServerStandIn()) {
			fresh("127.0.0.1:1");
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LICENSE_HOST", licences.host()).commit();
			Robolectric.buildActivity(agent_ub_main.class, new Intent()).setup();
			Dialog dialog = null;
			for (int i = 0; i < 150; i++) {
				idle();
				dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.findViewById(R.id.ourName) != null)
					break;
				Thread.sleep(30);
			}
			assertNotNull(dialog.findViewById(R.id.ourName));
			assertEquals(Collections.singletonList(IMEI), licences.getAskedKeys());
		}
	}
}
