package com.selvetec.traker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the lists of etap_2 when the update broadcast arrives. It keeps a reference to the
 * activity for as long as the receiver object lives.
 */
final class UpdateReceiver
        extends BroadcastReceiver {

    /**
     *  Trip activity.
     */
    final etap_2 tripActivity;

    /**
     *  Конструктор.
     *  @param anActivity Trip activity.
     */
    UpdateReceiver (final etap_2 anActivity) {

        super ();

        // Сохранение активности.
        this.tripActivity = anActivity;
    }// UpdateReceiver

    /**
     *  Обработчик события обновления списка.
     *  @param context Текущий контекст.
     *  @param intent Входящий интент.
     */
    @Override
    public final void onReceive (final Context context, final Intent intent) {

        gps_timer.logAsync("[К] Приняли соб.обновить список!", 2029);
        // Runs on the thread the receiver was registered with, the main thread by default.
        this.tripActivity.refreshLists();
    }// onReceive
}
