package com.evlatec.JustPhoneCalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {
	
	public OnBootReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//No se restaura el estado al arrancar: el usuario debe volver a pulsar el botón de activación
	}
}
