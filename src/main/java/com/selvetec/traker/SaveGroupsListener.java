/*
 * Saves the group visibility chosen in the group dialog. It empties group_list, writes one hidden
 * row for each unchecked group and then refreshes the owner's lists. Checked groups get no row.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

final class SaveGroupsListener
    implements DialogInterface.OnClickListener
{

    SaveGroupsListener(etap_2 activity)
    {
        owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        try
        {
            AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM group_list;");
            // groupNames and groupChecked are indexed together, so groupChecked must be at least
            // as long as groupNames.
            for(int j = 0; j < owner.groupNames.length; j++)
                if(!owner.groupChecked[j])
                {
                    // Неотмеченные группы сохраняем как скрытые
                    AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO group_list (group_name,group_hide) VALUES(?,1);", new Object[] { String.valueOf(owner.groupNames[j]) });
                }

        }
        catch(Exception exception) { }
        // Runs even when the writes above failed, because their exceptions are swallowed.
        owner.refreshLists();
    }

    final etap_2 owner;
}
