package com.selvetec.traker;

import android.content.DialogInterface;
import android.widget.RadioButton;

/**
 * Listener for the Mapia tile-server type selection dialog.
 * Switches map tile source on the main map based on the chosen radio button.
 */
final class MapiaTypeListener implements DialogInterface.OnClickListener {

	final etap_2_newopenmap activity;

	// The three radio buttons of the Mapia selection dialog.
	private final RadioButton ruButton;
	private final RadioButton uaButton;
	private final RadioButton enButton;

	MapiaTypeListener(etap_2_newopenmap activity, RadioButton r, RadioButton u,
			RadioButton e) {
		this.activity = activity;
		this.ruButton = r;
		this.uaButton = u;
		this.enButton = e;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		org.osmdroid.tileprovider.tilesource.XYTileSource tileSource;

		// Russian tiles.
		if (this.ruButton.isChecked()) {
			// MAPIA_TYPE stores the chosen variant as "0" for Russian, "1" for Ukrainian and "2"
			// for English. Anything that reads this preference back must use the same codes.
			AppUtils.setPreference(this.activity.getApplicationContext(),
					"MAPIA_TYPE", "0");
			tileSource = new org.osmdroid.tileprovider.tilesource.XYTileSource("Mapia_RU", null, 1, 17, 256, ".png",
					prefs_maps.getTileUrl(this.activity, "MAPS_MAPIA_URL", "http://tiles.mapia.ua/1.0.0/") + "ru/");
			this.activity.mapView.setTileSource(tileSource);
			this.activity.mapView.invalidate(); // Force a redraw with new tile source.
		}

		// Ukrainian tiles.
		if (this.uaButton.isChecked()) {
			// Same steps as the Russian branch, saving code "1".
			AppUtils.setPreference(this.activity.getApplicationContext(),
					"MAPIA_TYPE", "1");
			tileSource = new org.osmdroid.tileprovider.tilesource.XYTileSource("Mapia_UA", null, 1, 17, 256, ".png",
					prefs_maps.getTileUrl(this.activity, "MAPS_MAPIA_URL", "http://tiles.mapia.ua/1.0.0/") + "ua/");
			this.activity.mapView.setTileSource(tileSource);
			this.activity.mapView.invalidate(); // Force a redraw with new tile source.
		}

		// English tiles.
		if (this.enButton.isChecked()) {
			// Same steps as the Russian branch, saving code "2".
			AppUtils.setPreference(this.activity.getApplicationContext(),
					"MAPIA_TYPE", "2");
			tileSource = new org.osmdroid.tileprovider.tilesource.XYTileSource("Mapia_EN", null, 1, 17, 256, ".png",
					prefs_maps.getTileUrl(this.activity, "MAPS_MAPIA_URL", "http://tiles.mapia.ua/1.0.0/") + "en/");
			this.activity.mapView.setTileSource(tileSource);
			this.activity.mapView.invalidate(); // Force a redraw with new tile source.
		}
	}
}
