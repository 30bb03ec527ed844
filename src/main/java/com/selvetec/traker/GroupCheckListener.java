/*
 * Multi-choice dialog handler that copies each tick or untick straight into the owner's
 * groupChecked array at the clicked index.
 */
package com.selvetec.traker;

import android.content.DialogInterface;

// Обработчик выбора групп объектов
final class GroupCheckListener
    implements DialogInterface.OnMultiChoiceClickListener
{

    GroupCheckListener(etap_2 activity)
    {
        owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i, boolean flag)
    {
        owner.groupChecked[i] = flag;
    }

    final etap_2 owner;
}
