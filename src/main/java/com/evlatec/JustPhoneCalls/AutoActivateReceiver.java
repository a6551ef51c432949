/*
 * Handles the scheduled auto-activate broadcast. It clears the matching pending alarm, then starts
 * AutoActivateService, which sets the current on/off state and schedules the next change.
 */
package com.evlatec.JustPhoneCalls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoActivateReceiver  extends BroadcastReceiver {


	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Se eliminan Alarmas anteriores
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling the received intent's PendingIntent lets the service find none, so it
		// schedules the next alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
		
		//Se llama al servicio de auto activar
		Intent serviceIntent = new Intent(context, AutoActivateService.class);
		context.startService(serviceIntent);
	}

}
