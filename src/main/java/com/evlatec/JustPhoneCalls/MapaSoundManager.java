/*
 * Stores and restores device volumes for a mute mode. The save helpers write the current ring,
 * notification and music levels to the default SharedPreferences under three fixed keys. The
 * silenciar methods call those helpers before lowering the streams. The restaurar methods read the
 * saved levels back, falling back to each stream's maximum when no level is stored. Ringer-mode
 * changes in these methods happen only when isMuteAllowed returns true.
 */
package com.evlatec.JustPhoneCalls;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Esta clase gestiona los sonidos del móvil en modo teléfono
 */
public class MapaSoundManager {
	
	private static final String RING_VOLUME="ring_volume";
	private static final String NOTIFICATION_VOLUME="not_volume";
	private static final String MUSIC_VOLUME="music_volume";
	
	private static void saveRingStatus(Context context, int level){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Only levels above 1 are stored. The ring level 1 set by silenciarNotificasiones and
		// bajarRing is therefore never saved, so muting twice keeps the earlier level, e.g. 5,
		// rather than overwriting it with 1.
		if(level>1)
			pref.edit().putInt(RING_VOLUME, level).apply();
	}

	private static void saveNotificationStatus(Context context, int level){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// A zero level is skipped, so a second mute, which reads the already-zeroed stream, leaves
		// the earlier saved level in place.
		if(level>0)
			pref.edit().putInt(NOTIFICATION_VOLUME, level).apply();
	}
	
	private static void saveMusicStatus(Context context, int level){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if(level>0)
			pref.edit().putInt(MUSIC_VOLUME, level).apply();
	}
	
	/**
	 * The max argument is returned when nothing was saved yet, so a restore before any mute raises
	 * the stream to its maximum.
	 */
	public static int getLastRingVolume(Context context, int max){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(RING_VOLUME, max);
	}
	
	public static int getLastNotifVolume(Context context, int max){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(NOTIFICATION_VOLUME, max);
	}
	
	public static int getLastMusicVolume(Context context, int max){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(MUSIC_VOLUME, max);
	}
	
	
	public static void silenciarRing(Context context){
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// The current level is saved before the stream is set to 0, so restaurarRing later gets
		// the pre-mute volume.
		saveRingStatus(context, am.getStreamVolume(AudioManager.STREAM_RING));
		try {
			am.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			// Silent ringer mode is requested only when isMuteAllowed says policy access exists;
			// otherwise only the stream volume drops.
			if(MapaSoundManager.isMuteAllowed(context))
				am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} catch (Exception e) {
			//cualquier error que ocurra en las distintas versiones
		}
	}
	
	public static void silenciarNotificasiones(Context context){
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		//Guardar
		MapaSoundManager.saveNotificationStatus(context.getApplicationContext(), am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		MapaSoundManager.saveMusicStatus(context.getApplicationContext(), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		MapaSoundManager.saveRingStatus(context.getApplicationContext(), am.getStreamVolume(AudioManager.STREAM_RING));
		try {
			if(MapaSoundManager.isMuteAllowed(context))
				am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			// Ring goes to 1 rather than 0 and without flags. Since saveRingStatus ignores 1, the
			// pre-mute level survives repeated calls.
			am.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
		} catch (Exception e) {
			//cualquier error que ocurra en las distintas versiones
		}
	}
	
	public static void restaurarSonidos(Context context){
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Ringer mode is set back to normal before restoring volumes, and only when muting is
		// allowed.
		if(MapaSoundManager.isMuteAllowed(context))
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		try {
			// Each stream gets its saved level, or its maximum if none was saved. Any exception
			// stops the remaining setStreamVolume calls.
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, getLastNotifVolume(context.getApplicationContext(), am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)), 0);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, getLastMusicVolume(context.getApplicationContext(), am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
			am.setStreamVolume(AudioManager.STREAM_RING, getLastRingVolume(context.getApplicationContext(), am.getStreamMaxVolume(AudioManager.STREAM_RING)), 0);
		} catch (Exception e) {
			//cualquier error que ocurra en las distintas versiones
		}
	}
	
	public static void restaurarRing(Context context){
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(MapaSoundManager.isMuteAllowed(context))
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		try {
			am.setStreamVolume(AudioManager.STREAM_RING, getLastRingVolume(context.getApplicationContext(), am.getStreamMaxVolume(AudioManager.STREAM_RING)), 0);
		} catch (Exception e) {
			//cualquier error que ocurra en las distintas versiones
		}
	}
	
	public static void bajarRing(Context context){
		try {
			AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);		
			am.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
		} catch (Exception e) {
			//cualquier error que ocurra en las distintas versiones
		}
	}
	
	/**
	 * Sets notification and music to their maximums without reading the saved levels.
	 */
	public static void restaurarNotificasiones(Context context){
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);		
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}
	
	public static void silenciarSonidos(Context context){
		// Sets all three streams to 0 without saving the current levels. A later restore then uses
		// whatever was saved before, or the maximum.
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);		
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		am.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	public static boolean isMuteAllowed(Context context){
		NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean permiso = false;
		// Below API 23 there is no notification-policy check, so muting is treated as allowed;
		// from 23 on, the answer comes from NotificationManager.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){	//Comparo si la API es menor que Marshmallow (23)
			permiso = true;
		}else{
			permiso = notifyManager.isNotificationPolicyAccessGranted();	//Permiso para muteo absoluto. Que no haga excepciones de permisos con objetivos o alarmas
		}
		return permiso;
	}
}
