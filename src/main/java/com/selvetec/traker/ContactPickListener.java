/*
 * Handles a tap on a map-entry row. The row's name label is opened as a map entry and saved as the
 * remembered map name, and a shared map dialog that is still open is then closed.
 */
package com.selvetec.traker;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

final class ContactPickListener
    implements AdapterView.OnItemClickListener
{

    ContactPickListener(Context c)
    {
        context = c;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        String name = ((TextView)view.findViewById(R.id.contactEntryName)).getText().toString();
        etap_2.openMapEntry(name, context);
        prefs_maps.setOpenThisMapName(context, name);
        if(etap_2.mapDialog != null)
        {
            // The checkbox only decides whether the saved name is reused automatically next time.
            if(((CheckBox)etap_2.mapDialog.findViewById(R.id.checkBox1)).isChecked())
                prefs_maps.setOpenThisMap(context);
            etap_2.mapDialog.cancel();
            etap_2.mapDialog = null;
        }
    }

    private final Context context;
}
