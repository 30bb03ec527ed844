/*
 * Activity for editing one zone, identified by the static zoneId. onCreate wires the GPS-off
 * checkbox, the zone icon and the delete and save buttons to their listeners. It then loads the
 * zone's rows from cell_zones and fills the form: name, GPS-off flag and delay from the first row,
 * and the cell ids of all rows joined by commas.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

// Редактирование зоны
public class zones extends Activity {
	public static int zoneId;
	EditText cellListEdit;
	EditText offAfterEdit;
	CheckBox gpsOffCheck;
	CheckBox gpsOnCheck;
	private Button deleteButton;
	private Button saveButton;
	EditText zoneNameEdit;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.zones_v2);

// Находим элементы формы
		zoneNameEdit = (EditText) findViewById(R.id.editText_zoneName);
		cellListEdit = (EditText) findViewById(R.id.editText_cellList);
		gpsOffCheck = (CheckBox) findViewById(R.id.checkBox_gpsOff);
		gpsOnCheck = (CheckBox) findViewById(R.id.checkBox_gpsOn);
		offAfterEdit = (EditText) findViewById(R.id.editTextOffAfter);

		gpsOffCheck.setOnCheckedChangeListener(new ZoneCheckedChangeListener(this));

// Клик на значке зоны
		ImageView v = (ImageView) findViewById(R.id.imageViewZone);
		v.setOnClickListener(new ZoneHomeClickListener(this));
		if (home.serverIndex == 34 || home.serverIndex == 35) {
			v.setImageResource(R.drawable.icon_sheriff);
			ImageView v2 = (ImageView) findViewById(R.id.imageView_barLon);
			v2.setImageResource(R.drawable.bar_sheriff);
		}

		deleteButton = (Button) findViewById(R.id.button_deleteZone);
		deleteButton.setOnClickListener(new ZoneDeleteClickListener(this));

		saveButton = (Button) findViewById(R.id.button_saveZone);
		saveButton.setOnClickListener(new ZoneSaveClickListener(this));

// Заполняем поля зоны
		try {
			Cursor c = AppUtils.dbHelper.getReadableDatabase().rawQuery("SELECT zone_name,off_gps,cell_id,off_gps_time FROM cell_zones" +
					                                                                " WHERE zone_id=" + zoneId + " ORDER BY cell_id ASC;",null);
			// When the zone has no rows, the fields keep their layout defaults.
			if (c.getCount() > 0) {
				c.moveToFirst();
				zoneNameEdit.setText(c.getString(0));
				gpsOffCheck.setChecked(false);
				gpsOnCheck.setChecked(true);
				// GPS-off is ticked when off_gps is 1 or 3, and any other value, for example 0 or
				// 2, leaves it clear. GPS-on is ticked whenever a zone loads.
				if (c.getInt(1) == 1 || c.getInt(1) == 3) {
					gpsOffCheck.setChecked(true);
				}
				offAfterEdit.setText(Integer.toString(c.getInt(3)));
				String s = "";
				// Rows come sorted by cell_id, and ids of zero or below are skipped. For example,
				// cell ids 0, 12 and 40 give the text 12,40.
				for (int i = 0; i < c.getCount(); i++) {
					if (c.getInt(2) > 0) {
						if (s == "") {
							s = Integer.toString(c.getInt(2));
						} else {
							s += ("," + Integer.toString(c.getInt(2)));
						}
					}
					c.moveToNext();
				}
				cellListEdit.setText(s);
			}
			c.close();
		} catch (Exception e) {
			String stat = "Ош.зап.зоны: " + e.getLocalizedMessage();
			gps_timer.logAsync(stat, 43);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
