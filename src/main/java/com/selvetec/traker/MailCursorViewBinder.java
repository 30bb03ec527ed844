/*
 * Binds message list rows from a cursor. Image views get a direction icon chosen from columns 3
 * and 4. Text views get a color from columns 3, 4 and 5, and their text is still filled in by the
 * adapter's default binding.
 */
package com.selvetec.traker;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public final class MailCursorViewBinder implements SimpleCursorAdapter.ViewBinder {
    @Override
    public final boolean setViewValue(final View view, final Cursor cursor, final int n) {
        // Returning true tells SimpleCursorAdapter the image is fully bound; text views return
        // false so the adapter still sets their text.
        boolean b = true;
        if (view instanceof ImageView) {
            final ImageView imageView = (ImageView)view;
            // Column 3 above 0 wins over column 4; the receive icon is shown only when column 3 is
            // 0 or less and column 4 is 0.
            if (cursor.getInt(3) > 0) {
                imageView.setImageResource(R.drawable.mail_send_grey);
            }
            else if (cursor.getInt(4) != 0) {
                imageView.setImageResource(R.drawable.mail_send);
            }
            else {
                imageView.setImageResource(R.drawable.mail_receive);
            }
            imageView.setPadding(15, 0, 5, 0);
        }
        else {
            b = false;
            // For the contactEntryInfo view the three checks run in order and later ones overwrite
            // earlier colors. Column 3 above 0 wins, then column 4 nonzero, then column 5 above 0;
            // e.g. columns 3=0, 4=1, 5=2 end with the green set by the second check.
            if (view instanceof TextView && view.getId() == R.id.contactEntryInfo) {
                if (cursor.getInt(5) > 0) {
                    ((TextView)view).setTextColor(-65536);
                }
                if (cursor.getInt(4) != 0) {
                    ((TextView)view).setTextColor(Color.rgb(0, 128, 0));
                }
                if (cursor.getInt(3) > 0) {
                    ((TextView)view).setTextColor(-7829368);
                }
            }
            else if (view instanceof TextView && cursor.getInt(3) > 0) {
                ((TextView)view).setTextColor(-7829368);
            }
        }
        return b;
    }
}
