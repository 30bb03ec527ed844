/*
 * Handles the confirm button of the per-object action dialog by testing its five radio buttons in
 * turn. The map choice opens the remembered map entry or the map picker, and the send choice opens
 * the report-type dialog. The drawer choice hands the current point to an external maps app. The
 * request and shortcut choices start a service command or the report screen, unless the service is
 * already connecting, in which case a toast is shown.
 */
package com.selvetec.traker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.Timer;

// Обработчик нажатия на диалоге выбора действия по объекту
final class SelectActionListener
    implements DialogInterface.OnClickListener
{

    /**
     * text becomes the point's label in the maps app; when it is null, the current-position string
     * resource is used instead.
     */
    SelectActionListener(etap_2 activity, RadioButton carButton, RadioButton sendButton, RadioButton requestButton, RadioButton shortcutButton, RadioButton drawerButton, String s)
    {
        owner = activity;
        radio_car = carButton;
        radio_send = sendButton;
        radio_request = requestButton;
        radio_shortcut = shortcutButton;
        radio_drawer = drawerButton;
        text = s;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if(radio_car.isChecked())
        {
            String s = prefs_maps.getOpenThisMapName(owner);
            // The stored map name is reused only when the remember flag is set and a name is
            // present; otherwise the picker dialog is shown.
            if(!prefs_maps.isOpenThisMap(owner) || s == "")
            {
                etap_2.showMapDialog(owner);
            } else
            {
                etap_2.openMapEntry(s, owner);
            }
        } else
        if(radio_send.isChecked())
        {
            etap_2.showReportDialog(owner);
        } else
        if(!radio_request.isChecked() && !radio_shortcut.isChecked())
        {
            if(radio_drawer.isChecked())
            {
                // Открываем текущую точку в Google Maps
                Uri uri = Uri.parse("geo:" + Double.toString(etap_2_newopenmap.latitude) + ","
                        + Double.toString(etap_2_newopenmap.longitude) + "?q="
                        + Double.toString(etap_2_newopenmap.latitude) + ","
                        + Double.toString(etap_2_newopenmap.longitude) + "("
                        + (text == null ? owner.getString(R.string.dialog_current_pos) : text) + ")&z=17");
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // Setting the package sends the view intent directly to that maps app instead of
                // letting the system choose a handler.
                intent.setPackage("com.google.android.apps.maps");
                owner.startActivity(intent);
            }
        } else
        if(!etap_2_service.connecting)
        {
            if(radio_request.isChecked())
            {
                Intent intent = new Intent(owner, etap_2_service.class);
                intent.putExtra("command", 99);
                owner.startService(intent);
                // Only one refresh timer is created; it first fires after 1 ms and then every 500
                // ms.
                if(owner.timer == null)
                {
                    owner.timer = new Timer();
                    owner.timer.schedule(new RefreshTask(owner, (byte)0), 1L, 500L);
                }
            } else
            {
                // The shortcut choice opens the report screen with reportType 99, the same number
                // the request choice sends to the service as its command.
                etap_2_report.reportType = 99;
                owner.startActivity(new Intent(owner, etap_2_report.class));
            }
        } else
        {
            Toast toast1 = Toast.makeText(owner, "\u0423\u0436\u0435 \u0437\u0430\u043F\u0443\u0449\u0435\u043D\u043E!", 0);
            toast1.setGravity(17, toast1.getXOffset() / 2, toast1.getYOffset() / 2);
            toast1.show();
        }
    }

    final etap_2 owner;
    private final RadioButton radio_car;
    private final RadioButton radio_send;
    private final RadioButton radio_request;
    private final RadioButton radio_shortcut;
    private final RadioButton radio_drawer;
    private final String text;
}
