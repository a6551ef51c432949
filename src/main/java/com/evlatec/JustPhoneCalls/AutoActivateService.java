/*
 * Uses the saved daily window to decide whether the app mode should be on right now. It writes the
 * activated or deactivated string through FileManager, adjusts sounds through MapaSoundManager and
 * refreshes the widget icon. Then, if no auto-activate alarm is pending, it works out the next
 * start or end time and sets an RTC_WAKEUP alarm for it. That alarm's receiver starts this service
 * again, which keeps the cycle going.
 */
package com.evlatec.JustPhoneCalls;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class AutoActivateService extends IntentService {
	
	public AutoActivateService(String name) {
		super(name);
	}
	
	public AutoActivateService() {
		super("autoactivateservice");
	}


	@Override
	@SuppressLint("NewApi")
	protected void onHandleIntent(Intent intent) {
		AlarmManager alarmManager=(AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		Calendar hoy = Calendar.getInstance();
		Calendar fIni = Calendar.getInstance();
		Calendar fFin = Calendar.getInstance();
		
		//Obtengo fechas de inicio-fin y organizo hora completas
		FileManager fM = new FileManager(this.getApplicationContext());
		Config c = fM.getConfig();
		Date hIni = c.getHoraIni();
		Date hFin = c.getHoraFin();
		// Seconds are dropped from "now"; milliseconds are kept.
		hoy.set(Calendar.SECOND, 0);
		Date hoyd = hoy.getTime();
		
		//Le doy a los calendar la hora que quiero
		Log.d("AUTO","cargo service");
		
		// Builds today's date with the configured start hour and minute in fIni, then does the
		// same for the end in fFin.
		hoy.setTime(hIni);
		fIni.setTime(hoyd);
		fFin.setTime(hoyd);
		fIni.set(Calendar.HOUR_OF_DAY, hoy.get(Calendar.HOUR_OF_DAY));
		fIni.set(Calendar.MINUTE, hoy.get(Calendar.MINUTE));
		fIni.set(Calendar.SECOND, 0);
		
		hoy.setTime(hFin);

		fFin.set(Calendar.HOUR_OF_DAY, hoy.get(Calendar.HOUR_OF_DAY));
		fFin.set(Calendar.MINUTE, hoy.get(Calendar.MINUTE));
		
		// An end at or before the start means the window crosses midnight. For example, start
		// 22:00 and end 07:00 gives an end of 07:00 tomorrow.
		if (fFin.getTimeInMillis()<=fIni.getTimeInMillis()) {
			fFin.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		//Reestableciendo hoy
		hoy.setTime(hoyd);
		
		//Inicio proceso
		if (c.isActivacionAutomatica()) {
			
			//Se intenta buscar un intervalo que contenga hoy
			fIni.add(Calendar.DAY_OF_MONTH, -1);
			fFin.add(Calendar.DAY_OF_MONTH, -1);
			// Tests the windows starting yesterday, today and tomorrow, with the start included
			// and the end excluded. For a 22:00 to 07:00 window at 03:00, yesterday 22:00 to today
			// 07:00 contains now, so efecto becomes 1.
			int efecto=0;
			for (int dias=0; dias<3; dias++) {
				
				if (hoy.getTimeInMillis() >= fIni.getTimeInMillis() && hoy.getTimeInMillis()< fFin.getTimeInMillis()) {
					efecto=1;
					break;
				}
				fIni.add(Calendar.DAY_OF_MONTH, 1);
				fFin.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			
			int icon=0;

			if (efecto==0) {

				// Outside every window: the state is marked deactivated and sounds are restored.
				FileManager fDeactivate= new FileManager(this.getApplicationContext());
				fDeactivate.setContent(this.getResources().getString(R.string.mainbotdesactivado));
				MapaSoundManager.restaurarSonidos(this.getApplicationContext());
				icon=R.drawable.gphone4r;
			} else {
				// Inside a window: the state is marked activated, the ringer is restored and
				// notifications are silenced.
				FileManager fActivate= new FileManager(this.getApplicationContext());
				fActivate.setContent(this.getResources().getString(R.string.mainbotactivado));
				MapaSoundManager.restaurarRing(this.getApplicationContext());
				MapaSoundManager.silenciarNotificasiones(this.getApplicationContext());
				icon=R.drawable.gphone4v;
			}
			
			// Actualizacion de widgets
			if (icon!=0) {
				// icon is always non-zero at this point, so the widget is refreshed on every run
				// with the flag on.
				AppWidgetManager awm = AppWidgetManager.getInstance(this.getApplicationContext());
				OnOffWidget oow = new OnOffWidget();
				oow.actualizarWidget(this.getApplicationContext(), awm, icon);
			}
					
			//se comprueba si ya hay alarma
			Intent intentAR = new Intent(this.getApplicationContext(), AutoActivateReceiver.class);
			intentAR.setAction("com.evlatec.JustPhoneCalls.AUTO_ACTIVATE");
			// A non-null result means an alarm is already scheduled, and the next-change search is
			// skipped.
			PendingIntent pend= PendingIntent.getBroadcast(this.getApplicationContext(), 0, intentAR, PendingIntent.FLAG_NO_CREATE);	
			 
			
			//Si la alarma ya existe no se programa otra
			if (pend==null){
				//Se calcula el siguiente cambio de activacion-desactivacion
				//y se programa la alarma para ese momento.
				Date actual=null;
				Date cambioAct=null;
				
				// Rebuilds today's start as actual and the matching end as dFin, pushed a day
				// later when it is not after the start.
				hoy.setTime(hoyd);
				fIni.setTime(hIni);
				hoy.set(Calendar.HOUR_OF_DAY, fIni.get(Calendar.HOUR_OF_DAY));
				hoy.set(Calendar.MINUTE, fIni.get(Calendar.MINUTE));
				actual=hoy.getTime();
				cambioAct=hoy.getTime();
				
				fFin.setTime(hFin);
				hoy.set(Calendar.HOUR_OF_DAY, fFin.get(Calendar.HOUR_OF_DAY));
				hoy.set(Calendar.MINUTE, fFin.get(Calendar.MINUTE));
				if (hoy.getTimeInMillis()<=actual.getTime()) {
					hoy.add(Calendar.DAY_OF_MONTH, 1);
				}
				
				Date dFin=hoy.getTime();
				
				//calculo el cambio de activacion
				if (hoyd.getTime()>=actual.getTime() && hoyd.getTime()<=dFin.getTime()) {
					
					// Inside [actual, dFin] the next change is normally the end. If now falls
					// exactly on dFin, it is the next day's start instead.
					if (hoyd.getTime()==actual.getTime()) {
						cambioAct=dFin;
					} else if (hoyd.getTime()==dFin.getTime()){
						hoy.setTime(actual);
						hoy.add(Calendar.DATE, 1);
						cambioAct=hoy.getTime();
					} else {
						cambioAct=dFin;
					}
					
				} else if (hoyd.getTime()<actual.getTime()) {
					// Before today's start, yesterday's window may still be open. With 22:00 to
					// 07:00 at 03:00, actual is today 22:00 and dFin minus one day is today 07:00,
					// which is still ahead, so the alarm goes at 07:00. Otherwise it stays at
					// today 22:00.
					hoy.setTime(dFin);
					hoy.add(Calendar.DAY_OF_MONTH, -1);
					if (hoyd.getTime()<hoy.getTimeInMillis()) {
						cambioAct= hoy.getTime();
					}
				} else if (hoyd.getTime()>dFin.getTime()){
					// After today's end, the next change is tomorrow's start.
					hoy.setTime(actual);
					hoy.add(Calendar.DAY_OF_MONTH, 1);
					cambioAct=hoy.getTime();
				}
				
				//Una vez encontrado el cambio puedo crear la alarma
				pend=PendingIntent.getBroadcast(this.getApplicationContext(), 0, intentAR, 0);
				
				// From KitKat onward set() may be delivered late, so setExact is used there.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, cambioAct.getTime(), pend);
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, cambioAct.getTime(), pend);
				}
				
				
			}

		}
		
			
	}
	
}
