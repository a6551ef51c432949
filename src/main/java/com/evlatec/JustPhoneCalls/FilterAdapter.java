/*
 * Shows each Contacto as a checkbox row labelled with its name and checked exactly when its estado
 * is 1.
 */
package com.evlatec.JustPhoneCalls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.List;

//Otro clase Adapter personalizada
public class FilterAdapter extends ArrayAdapter<Contacto> {
 
    int layoutResourceId;
    private LayoutInflater inflater;
    List<Contacto> contactos;
 
    public FilterAdapter(Context context, int layoutResourceId, List<Contacto> contactos) {
        super(context, layoutResourceId, contactos);
        this.layoutResourceId = layoutResourceId;
        this.contactos = contactos;
        inflater = LayoutInflater.from(context);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
        // A recycled row is reused. Otherwise a new one is inflated without attaching it, because
        // the list view attaches it itself.
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(layoutResourceId, parent, false);
        }
 
        CheckBox c = (CheckBox) row.findViewById(R.id.checkBoxfilteritem);
        c.setText(contactos.get(position).getNombre());
        // The checked state is set on every bind, because a recycled row still carries the
        // previous item's state.
        if(contactos.get(position).getEstado()==1){
        	c.setChecked(true);
        }else {
        	c.setChecked(false);
        }
        
        return row;
    }
}
