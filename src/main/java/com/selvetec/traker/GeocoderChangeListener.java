/*
 * Vetoes a geocoder-type preference change when the new value parses to 2 and AppUtils has no key
 * for it, showing a centered long toast on the prefs activity instead; other values, and any
 * exception (logged asynchronously), let the change through.
 */
package com.selvetec.traker;

import android.preference.Preference;
import android.view.Gravity;
import android.widget.Toast;

final class GeocoderChangeListener implements Preference.OnPreferenceChangeListener {
	final prefs settings;

	GeocoderChangeListener(final prefs st) {
		settings = st;
	}

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // если выбрана карта Visicom, а ключ не введен - показать сообщение
        try {
            // A non-numeric new value throws here, is logged by the catch, and the change is still
            // accepted.
            int gt = Integer.parseInt(newValue.toString());
            switch (gt) {
                case 2: {
                    if (AppUtils.getVisicomKey() == null) {
                        Toast t = Toast.makeText(settings,
                                settings.getString(R.string.key_not_found) + " Visicom!",
                                Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t
                                .getYOffset() / 2);
                        t.show();
                        return false;
                    }
                    break;
                }
            }
        } catch (Exception exc1) {
            gps_timer.logAsync(
                    "Ош.GEOCODER_TYPE: " + exc1.getLocalizedMessage(),
                    0);
        }
        return true;
    }
}
