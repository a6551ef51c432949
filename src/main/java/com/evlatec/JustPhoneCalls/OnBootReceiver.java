package com.evlatec.JustPhoneCalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {
	
	public OnBootReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//Android borra las alarmas al reiniciar: el servicio aplica la ventana automática y programa la siguiente
		Intent serviceIntent = new Intent(context, AutoActivateService.class);
		context.startService(serviceIntent);
	}
}
