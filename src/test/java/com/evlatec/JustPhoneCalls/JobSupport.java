package com.evlatec.JustPhoneCalls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** What the job tests share: the app as Android starts it, its files and sounds, and the contacts. */
final class JobSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static FileManager files() {
		return new FileManager(app());
	}

	static String text(int resId) {
		return app().getString(resId);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity from the manifest's launcher intent, its contact loading run in line. */
	static ActivityController<JustPhoneCallsActivity> launch() {
		Intent start = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(JustPhoneCallsActivity.class.getName(), start.getComponent().getClassName());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<JustPhoneCallsActivity> controller =
				Robolectric.buildActivity(JustPhoneCallsActivity.class, start).setup();
		idle();
		return controller;
	}

	static void activate() {
		files().setContent(text(R.string.mainbotactivado));
	}

	/** Saves the automatic activation, on or off, with its daily start and end. */
	static void saveWindow(boolean on, Date start, Date end) {
		Config config = files().getConfig();
		config.setActivacionAutomatica(on);
		config.setHoraIni(start);
		config.setHoraFin(end);
		files().setConfig(config);
	}

	/** The alarm's intent, as the service sets it and the dialog and its receiver cancel it. */
	static Intent autoAlarm() {
		return new Intent(app(), AutoActivateReceiver.class).setAction("com.evlatec.JustPhoneCalls.AUTO_ACTIVATE");
	}

	static void scheduleAutoAlarm() {
		PendingIntent pending = PendingIntent.getBroadcast(app(), 0, autoAlarm(), 0);
		app().getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pending);
	}

	static boolean autoAlarmPending() {
		return PendingIntent.getBroadcast(app(), 0, autoAlarm(), PendingIntent.FLAG_NO_CREATE) != null;
	}

	static void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		idle();
	}

	/** Runs the service that the app last started, as Android would hand it the intent. */
	static void runStartedService() {
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(AutoActivateService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AutoActivateService.class, started).create().get().onHandleIntent(started);
	}

	static String read(String file) throws IOException {
		return new String(Files.readAllBytes(app().getFileStreamPath(file).toPath()), "UTF-8");
	}

	static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	static AudioManager audio() {
		return (AudioManager) app().getSystemService(AudioManager.class);
	}

	static void setVolumes(int ring, int notification, int music) {
		audio().setStreamVolume(AudioManager.STREAM_RING, ring, 0);
		audio().setStreamVolume(AudioManager.STREAM_NOTIFICATION, notification, 0);
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, music, 0);
	}

	static void assertVolumes(int ring, int notification, int music) {
		assertEquals("ring", ring, audio().getStreamVolume(AudioManager.STREAM_RING));
		assertEquals("notification", notification, audio().getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals("music", music, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** Serves the given contacts, each "name|number|number..."; a name alone has no phone. */
	static void contacts(String... rows) {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).rows =
				new ArrayList<>(Arrays.asList(rows));
	}

	/** The contacts provider that Robolectric lacks, over the test's rows; the id is the row's index. */
	public static class ContactsProvider extends ContentProvider {
		List<String> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.toString().startsWith(Contacts.CONTENT_URI.toString())) {
				List<String> sorted = new ArrayList<>(rows);
				if (Contacts.DISPLAY_NAME.equals(sortOrder))
					sorted.sort(null);
				MatrixCursor cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
				for (String row : sorted) {
					String[] parts = row.split("\\|");
					cursor.addRow(new Object[]{rows.indexOf(row), parts[0], parts.length > 1 ? 1 : 0});
				}
				return cursor;
			}
			// Both selection forms: "contact_id = N" and "contact_id = ?" with the id as argument.
			String id = args != null ? args[0] : selection.substring(selection.lastIndexOf(' ') + 1);
			String[] parts = rows.get(Integer.parseInt(id)).split("\\|");
			MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER});
			for (int i = 1; i < parts.length; i++)
				cursor.addRow(new Object[]{parts[i]});
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
