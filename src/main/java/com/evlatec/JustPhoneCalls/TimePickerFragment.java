package com.evlatec.JustPhoneCalls;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Fragmento de dialogo para seleccionar tiempo
 * utiliza la interfaz AutoDialogComunication
 * para comunicarse con la actividad
 */
public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {


    /**
     * Time picked in the dialog; a null date given to the constructor falls back to the current
     * moment.
     */
    private Date fecha = null;
    //fecha de inicio = 0 o fecha de fin = 1 a modificar...
    private int fechaMod = 0;


    // Android recreates the fragment through this constructor; the date and mode come back from
    // the arguments.
    public TimePickerFragment() {
    }

    public TimePickerFragment(Date datefecha, int fm) {
       if (datefecha!=null){
            fecha = datefecha;
       }
       else
           fecha = new Date();


        fechaMod = fm;
        Bundle args = new Bundle();
        args.putSerializable("fecha", fecha);
        args.putInt("fechaMod", fechaMod);
        setArguments(args);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        fecha = (Date) getArguments().getSerializable("fecha");
        fechaMod = getArguments().getInt("fechaMod");
        // Use fecha as the default values for the picker
        Calendar c = Calendar.getInstance();
        c.setTime(fecha);
        // Only hour and minute seed the picker; the date part of fecha is ignored.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);


        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The result takes today's date with the chosen hour and minute; seconds and milliseconds
        // keep their current values.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        ((AutoDialogComunication) getActivity()).setFecha(c.getTime(),fechaMod);
    }


}
