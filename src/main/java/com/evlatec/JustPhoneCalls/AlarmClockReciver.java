/*
 * Lets an alarm clock be heard while the app's mode is on. When the saved state string equals the
 * activated text, an alarm-alert broadcast switches the ringer to normal and shows a toast, and an
 * alarm done or dismiss broadcast switches it back to silent. A mismatched state or any other
 * action changes nothing.
 */
package com.evlatec.JustPhoneCalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class AlarmClockReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // A broadcast without an action is dropped before the state file is read.
        if (action == null) {
            return;
        }
        
        FileManager fm= new FileManager(context.getApplicationContext());
        String fraseEst=fm.getContent();

        if (fraseEst.equals(context.getResources().getString(R.string.mainbotactivado))){
    		// Two different alert actions are accepted, so alarms from either clock app unmute the
    		// phone.
    		if (action.equals("com.android.deskclock.ALARM_ALERT") || action.equals("com.sec.android.app.clockpackage.alarm.AlarmAlert")){
    			AudioManager audioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    			Toast.makeText(context, "Alarma sonando", Toast.LENGTH_LONG).show();
    		} else if (action.equals("com.android.deskclock.ALARM_DONE") || action.equals("com.android.deskclock.ALARM_DISMISS")){
    			AudioManager audioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    		}
        }
		
	}

	
}
