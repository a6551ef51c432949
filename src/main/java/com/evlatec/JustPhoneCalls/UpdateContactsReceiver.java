/*
 * Runs on each broadcast it receives, cancelling any alarm still pending for the same intent and
 * then reloading all contact numbers into FileManager.
 */
package com.evlatec.JustPhoneCalls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateContactsReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE only looks up an existing matching PendingIntent and returns null when
        // none exists.
        PendingIntent lanzarSincronizacion = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);

        if (lanzarSincronizacion != null) {
            am.cancel(lanzarSincronizacion);
            // Cancels the alarm and the PendingIntent itself, so the lookup no longer finds it.
            lanzarSincronizacion.cancel();
        }
        FileManager fm = new FileManager(context.getApplicationContext());

        fm.setAllContactsNumbers(Contacto.getContactos(context.getApplicationContext()));

    }


}
