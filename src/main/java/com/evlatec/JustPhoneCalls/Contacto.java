/*
 * A contact with a name, an integer estado and a list of phones. getContactos reads the device
 * contacts in display-name order, builds one Contacto per contact that has a phone number, and
 * fills its numbers from the phone table. getTelefonos8Last turns those numbers into short keys so
 * that numbers stored in different formats compare equal. equals matches contacts by name only.
 */
package com.evlatec.JustPhoneCalls;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public class Contacto {
	
	private String nombre;
	private int estado;
	private List<String> telefonos;
	
	/**
	 * estado starts at 0 and the phone list starts empty, so addTelefono works right away.
	 */
	public Contacto(){
		estado=0;
		telefonos=new ArrayList<String>();
	}
	
	public Contacto(String nombre, int estado){
		this();
		this.nombre=nombre;
		this.estado=estado;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public List<String> getTelefonos() {
		return telefonos;
	}
	
	/* Retorna hasta 8 caracteres (los ultimos) de los telefonos,
	 * sin guiones ni espacios. Util para comparar telefonos
	 * almacenados con distinto formato.
	 */
	public List<String> getTelefonos8Last(){
		//Se intenta normalizar todos los telefonos de forma que solo tenga los 8 ultimos
		List<String> tlis= new ArrayList<String>();
		for (String t : telefonos) {
			// A null phone becomes "00000000". "+34 612-345-678" loses its dashes and spaces to
			// give "+34612345678" (12 characters), whose last 8 are "12345678". Numbers of 8
			// characters or fewer are kept whole.
			t= (t != null) ? t.trim() : "00000000";
			t= t.replaceAll("\\-", "");
			t= t.replaceAll("\\s", "");
			if (t.length() > 8) {
				t= t.substring(t.length()-8);
			}
			tlis.add(t);
		}
			
		return tlis;
	}

	public void setTelefonos(List<String> telefonos) {
		this.telefonos = telefonos;
	}
	
	public void addTelefono(String tel){
		this.telefonos.add(tel);
	}

	@Override
	public String toString() {
		return "<"+this.getNombre()+">";
	}
	
	@Override
		public boolean equals(Object o) {
		
		if (o instanceof Contacto) {
			Contacto a=(Contacto) o;
			// Both names are trimmed, and a null name in either contact throws.
			if (a.getNombre().trim().equals(this.getNombre().trim()))
			return true;
		}
		return false;
	}
	
	public static List<Contacto> getContactos(Context c) {
        Cursor cursorContactos = null;
        // Se crea el resultado
        List<Contacto> ret = new ArrayList<Contacto>();
        Contacto newc = null;
        try { 
            // The rows are sorted by display name, so the returned list is in that order.
            cursorContactos = c.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI , null, null, null, Contacts.DISPLAY_NAME);
            while (cursorContactos.moveToNext()) {
            	newc= new Contacto();
            	String nomCont= cursorContactos.getString(cursorContactos.getColumnIndex(Contacts.DISPLAY_NAME));
            	newc.setNombre(nomCont);
            	String contactID= cursorContactos.getString(cursorContactos.getColumnIndex(Contacts._ID));
            	// Only contacts flagged with a phone number are queried for phones and added to
            	// the result.
            	if (cursorContactos.getInt(cursorContactos.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) == 1) {
            		Cursor cursorPhone= c.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID+ " = ?", new String[] { contactID }, null);
            		while (cursorPhone.moveToNext()) {
            			String phoneNum= cursorPhone.getString(cursorPhone.getColumnIndex(Phone.NUMBER));
            			newc.addTelefono(phoneNum);
            		}
            		cursorPhone.close();
            		ret.add(newc);
            	}
            }
        	cursorContactos.close();
        }
        catch (Exception e) {
        	if (cursorContactos != null && !cursorContactos.isClosed()){
            	cursorContactos.close();
            }
        }
        return ret;
    }
	
	

}
