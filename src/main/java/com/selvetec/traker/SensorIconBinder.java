package com.selvetec.traker;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

public final class SensorIconBinder implements SimpleCursorAdapter.ViewBinder {
    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean bShouldReturn = false;
        if (view instanceof ImageView) {
            switch (cursor.getInt(columnIndex)) {
                case 0: {
                    ((ImageView) view).setImageResource(R.drawable.sensor_blue);
                    break;
                }
                case 1: {
                    ((ImageView) view).setImageResource(R.drawable.sensor_orange);
                    break;
                }
                case 2: {
                    ((ImageView) view).setImageResource(R.drawable.sensor_red);
                    break;
                }
                default:
                    break;
            }

            ((ImageView) view).setPadding(15, 0, 5, 0);
            bShouldReturn = true;
        }

        return bShouldReturn;
    }
}
