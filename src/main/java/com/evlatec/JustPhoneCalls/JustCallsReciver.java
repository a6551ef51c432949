/*
 * Reacts to phone-state broadcasts only while the stored content string equals the mainbotactivado
 * resource. When a call rings, it restores or silences the ringer, and when the line returns to
 * idle it calls bajarRing. The incoming number is normalized the same way FileManager stores
 * numbers, so the list lookups compare like with like.
 */
package com.evlatec.JustPhoneCalls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.List;

public class JustCallsReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle bundle = intent.getExtras();
	    if(bundle==null)
	    	return;
	    //Comprobamos que el sistema esta activado
	    FileManager manager = new FileManager(context.getApplicationContext());
		// The manager is built on the application context, and nothing happens unless the stored
		// content matches the resource string.
		if(manager.getContent().equals(context.getResources().getString(R.string.mainbotactivado))){
		    String state = bundle.getString(TelephonyManager.EXTRA_STATE);
		    
		    
		    if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)){
		        if(tengoQueSonar(manager, bundle))
		        	MapaSoundManager.restaurarRing(context);
		        else 
		        	MapaSoundManager.silenciarRing(context);
		        
		        Toast.makeText(context, "sonando  ", Toast.LENGTH_LONG).show();
		    }
		    else if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)){
		    	MapaSoundManager.bajarRing(context);
		    }
		
		}
	}
	
	/**
	 * Returns whether the ringer should sound. Block status 0 lets every call ring. Status 1
	 * silences numbers in the block list, and any other status silences numbers not in it. For
	 * example, with status 1 and "00123456" listed, an incoming "+34 600-123-456" becomes
	 * "00123456" and the result is false.
	 */
	private boolean tengoQueSonar(FileManager manager, Bundle bundle){
		Config config = manager.getConfig();
		List<String> listNumbers = manager.getBlockNumbers();
        //Obtengo numero entrante
        String phonenumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // Without an incoming number, "00000000" is used, so it matches only if that exact string
        // is in the list.
        if(phonenumber == null)
        	phonenumber = "00000000";
        //Y lo recorto a los 8 digitos "numero regional" no telefonico
        phonenumber = phonenumber.trim();
		phonenumber = phonenumber.replaceAll("\\-", "");
        phonenumber = phonenumber.replaceAll("\\s", "");
        if(phonenumber.length()>8)
			phonenumber = phonenumber.substring((phonenumber.length()-8));
        //Números especiales que activan el fondo
        if(phonenumber.equals("55501001") || phonenumber.equals("55501002") || phonenumber.equals("55501003")){
        	// The change is saved through setConfig before the block check, so the updated Config
        	// persists even when the call is silenced.
        	config.setMostrarFondo(1);
        	config.setFondoNumero(1);
        	manager.setConfig(config);
        }
        	
        
        if(config.getBlockStatus()==0)
        	return true;
        else {
        	if(config.getBlockStatus()==1){
        		if(listNumbers.contains(phonenumber.trim()))
        			return false;
        	}else{
        		if(!listNumbers.contains(phonenumber.trim()))
        			return false;
        	}
        }
        
        return true;
	}

}
