/*
 * A dialog for editing the daily automatic on/off window. The start time, end time and auto flag
 * are loaded from the saved Config and shown as H:MM labels. Tapping a label opens a
 * TimePickerFragment, with fechaMod telling it which time is being edited. OK cancels any
 * scheduled auto-activate alarm, keeps the window from being zero length, saves the Config and, if
 * the checkbox is ticked, starts AutoActivateService so it can set the current state and schedule
 * the next change. updateTime redraws the labels after the setters change the times.
 */
package com.evlatec.JustPhoneCalls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class AutoActivateDialog extends DialogFragment {
	
	private Date fechaIni = null;
	private Date fechaFin = null;
	/**
	 * Tells the picker which time it edits: 0 for the start, 1 for the end.
	 */
	private int fechaMod=0;
	private boolean actAuto=false;
	
	
	
	public AutoActivateDialog() {
		super();
	}
	
	/**
	 * Reads the saved Config here; onCreate reads it again once an activity is attached, so either
	 * way the fields end up matching what is stored.
	 */
	public AutoActivateDialog(Context c) {
		Config cf= (new FileManager(c)).getConfig();
		this.fechaIni=cf.getHoraIni();
		this.fechaFin=cf.getHoraFin();
		this.actAuto=cf.isActivacionAutomatica();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no activity the fields keep the values they already have.
		if (getActivity() != null) {
			FileManager fm = new FileManager(getActivity());
			Config c = fm.getConfig();
			this.fechaIni = c.getHoraIni();
			this.fechaFin = c.getHoraFin();
			this.actAuto=c.isActivacionAutomatica();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Se carga la hora de inicio
		TextView horaini = (TextView)  getView().findViewById(R.id.horaini);
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.fechaIni);
		String textoHora = Integer.toString(cal.get(Calendar.HOUR_OF_DAY))+":";
		// Only the minute is zero-padded: 9 hours and 7 minutes shows as "9:07", not "09:07".
		textoHora+=(cal.get(Calendar.MINUTE)>9)?Integer.toString(cal.get(Calendar.MINUTE)):"0"+Integer.toString(cal.get(Calendar.MINUTE));
		horaini.setText(textoHora);
		
		horaini.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fechaMod=0;
				DialogFragment timePicker = new TimePickerFragment(fechaIni, fechaMod);
				timePicker.show(getActivity().getSupportFragmentManager(), "timePicker");
			}
		});
		
		//Se carga la hora de fin
		TextView horafin = (TextView)  getView().findViewById(R.id.horafin);
		cal.setTime(this.fechaFin);
		textoHora = Integer.toString(cal.get(Calendar.HOUR_OF_DAY))+":";
		textoHora+=(cal.get(Calendar.MINUTE)>9)?Integer.toString(cal.get(Calendar.MINUTE)):"0"+Integer.toString(cal.get(Calendar.MINUTE));
		horafin.setText(textoHora);
		
		horafin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fechaMod=1;
				DialogFragment timePicker = new TimePickerFragment(fechaFin, fechaMod);
				timePicker.show(getActivity().getSupportFragmentManager(), "timePicker");
			}
		});
		
		//Se define funcionalidad de los botones OK y Cancel
		Button bcancel=(Button) getView().findViewById(R.id.btnfiltercancel);
		bcancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		
		Button bfok=(Button) getView().findViewById(R.id.btnfilterok);
		bfok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Borro alarmas de inicio y fin anteriores
				AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
				Intent alarmIntent = new Intent(getActivity().getApplicationContext(), AutoActivateReceiver.class);
				alarmIntent.setAction("com.evlatec.JustPhoneCalls.AUTO_ACTIVATE");
				// FLAG_NO_CREATE only looks up an existing PendingIntent with the same action and
				// request code 0, returning null if there is none. Cancelling both the alarm and
				// the PendingIntent means the service's own lookup finds nothing, so it schedules
				// a fresh alarm for the new times.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_NO_CREATE);
				if (pendingIntent != null) {
					alarmManager.cancel(pendingIntent);
					pendingIntent.cancel();
				}
				
				//Se actualizan horas (en caso de ser iguales se modifica la hora de fin para que sea un minuto mas)
				fixHora();
				// fixHora has already run, so the saved end time always differs from the start in
				// hour or minute.
				FileManager fM = new FileManager(getActivity().getApplicationContext());
				Config conf= fM.getConfig();
				//Se guardan los cambios
				conf.setHoraIni(fechaIni);
				conf.setHoraFin(fechaFin);
				boolean act=true;
				// The checkbox is found through the root view of the clicked button, and the flag
				// is saved even when it is off.
				if(((CheckBox) v.getRootView().findViewById(R.id.checkBoxAutoIni)).isChecked()){
					conf.setActivacionAutomatica(true);
				}else{
					conf.setActivacionAutomatica(false);
					act=false;
				}
				fM.setConfig(conf);
				// Si check box activado
				if (act) {
					//Se ejecuta servicio de auto activar
					Intent intent = new Intent(getActivity().getApplicationContext(), AutoActivateService.class);
					// Runs only when the flag is on. When it is off the alarm stays cancelled and
					// the current mode is left unchanged.
					getActivity().getApplicationContext().startService(intent);
				}
				getDialog().dismiss();
			}
		});
		
		//Se pone el checkbox de forma concorde a la configuracion
		CheckBox cbox = (CheckBox) getView().findViewById(R.id.checkBoxAutoIni);
		cbox.setChecked(this.actAuto);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.automaticmenu, container);
		getDialog().setTitle(R.string.config);
		return v;
	}

	public Date getFechaIni() {
		return fechaIni;
	}

	public void setFechaIni(Date fechaIni) {
		this.fechaIni = fechaIni;
	}

	public Date getFechaFin() {
		return fechaFin;
	}

	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}

	/**
	 * Repeats the label formatting from onActivityCreated using the current fields. It needs the
	 * view to exist, because it calls getView().
	 */
	public void updateTime() {
		//Se carga la hora de inicio
		TextView horaini = (TextView)  getView().findViewById(R.id.horaini);
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.fechaIni);
		String textoHora = Integer.toString(cal.get(Calendar.HOUR_OF_DAY))+":";
		textoHora+=(cal.get(Calendar.MINUTE)>9)?Integer.toString(cal.get(Calendar.MINUTE)):"0"+Integer.toString(cal.get(Calendar.MINUTE));
		horaini.setText(textoHora);
		//Se carga la hora de fin
		TextView horafin = (TextView)  getView().findViewById(R.id.horafin);
		cal.setTime(this.fechaFin);
		textoHora = Integer.toString(cal.get(Calendar.HOUR_OF_DAY))+":";
		textoHora+=(cal.get(Calendar.MINUTE)>9)?Integer.toString(cal.get(Calendar.MINUTE)):"0"+Integer.toString(cal.get(Calendar.MINUTE));
		horafin.setText(textoHora);
	}
	
	/**
	 * Compares only the hour and minute. A 22:30 to 22:30 window becomes 22:30 to 22:31. The
	 * service treats an end at or before the start as falling on the next day, so equal times
	 * would otherwise give a full 24-hour window.
	 */
	private void fixHora() {
		Calendar ci = Calendar.getInstance();
		Calendar cf = Calendar.getInstance();
		ci.setTime(this.fechaIni);
		cf.setTime(this.fechaFin);
		if (ci.get(Calendar.HOUR_OF_DAY) == cf.get(Calendar.HOUR_OF_DAY) && ci.get(Calendar.MINUTE) == cf.get(Calendar.MINUTE)) {
			cf.add(Calendar.MINUTE, 1);
			this.fechaFin=cf.getTime();
		}
	}
	

	
}
