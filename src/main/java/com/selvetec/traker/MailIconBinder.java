/*
 * Chooses a mail direction icon for ImageView cells of a cursor-backed list: value 0 shows the
 * send icon, 1 the receive icon, and a 1 in cursor column 4 swaps either for its grey variant.
 */
package com.selvetec.traker;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

public final class MailIconBinder implements SimpleCursorAdapter.ViewBinder {
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean returnValue = false;
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            String value = cursor.getString(columnIndex);
            if (value.equalsIgnoreCase("0")) {
                image.setImageResource(R.drawable.mail_send);
                if (cursor.getString(4).equalsIgnoreCase("1")) {
                    image.setImageResource(R.drawable.mail_send_grey);
                }
            }
            if (value.equalsIgnoreCase("1")) {
                image.setImageResource(R.drawable.mail_receive);
                if (cursor.getString(4).equalsIgnoreCase("1")) {
                    image.setImageResource(R.drawable.mail_receive_grey);
                }
            }
            // Any other value leaves the image as it was but still pads it and reports the view as
            // bound.
            image.setPadding(15, 0, 5, 0);
            returnValue = true;
        }
        // False for views that are not ImageViews lets the adapter bind them itself.
        return returnValue;
    }
}
