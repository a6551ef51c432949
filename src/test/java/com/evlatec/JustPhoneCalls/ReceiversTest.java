/*
 * Drives the app's receivers with the broadcasts Android would send: phone state changes, clock
 * alarms and their dismissal, the automatic-activation alarm, boot completed and the contacts
 * update. Each test first saves state through FileManager, such as activation, block mode and
 * numbers. It then broadcasts and checks volumes, ringer mode, config or files. rings starts every
 * call from ring volume 5 and reports whether the receiver left it above zero.
 */
package com.evlatec.JustPhoneCalls;

import static com.evlatec.JustPhoneCalls.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * In these tests mode 0 lets every call ring, mode 1 silences listed numbers and mode 2
	 * silences the others. The listed numbers are those of one checked contact.
	 */
	private static void blockMode(int mode, String... numbers) {
		Config config = files().getConfig();
		config.setBlockStatus(mode);
		files().setConfig(config);
		Contacto blocked = new Contacto("Ana", 1);
		blocked.getTelefonos().addAll(Arrays.asList(numbers));
		files().setBlockNumbers(Arrays.asList(blocked));
	}

	/**
	 * A null number leaves the extra out, as the idle broadcast does.
	 */
	private static void call(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
		if (number != null)
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		broadcast(intent);
	}

	/** Whether an incoming call from number rings, starting each call from ring volume 5. */
	private static boolean rings(String number) {
		audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		call(TelephonyManager.EXTRA_STATE_RINGING, number);
		return audio().getStreamVolume(AudioManager.STREAM_RING) > 0;
	}

	@Test
	public void incomingCallFromAListedNumberIsSilencedAndIdleLeavesRingAtOne() {
		activate();
		blockMode(1, "+34 600-123-456");
		// "600123456" and "+34 600-123-456" both end in 00123456, so the call matches and is
		// silenced.
		assertFalse(rings("600123456"));
		call(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(1, audio().getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void ringDecisionFollowsTheModeAndTheNormalisedNumber() {
		activate();
		blockMode(0, "600123456");
		assertTrue("mode 0 rings", rings("600123456"));
		blockMode(1, "600123456");
		assertTrue("mode 1, not listed", rings("611222333"));
		blockMode(2, "600123456");
		assertTrue("mode 2, listed", rings("600 123 456"));
		assertFalse("mode 2, not listed", rings("611222333"));
		blockMode(1, "00000000");
		// In mode 1 with 00000000 listed, a call with no number is silenced, so an absent number
		// compares as 00000000.
		assertFalse("no number is 00000000", rings(null));
	}

	@Test
	public void callsAndClockAlarmsChangeNothingWhileOff() {
		// There is no activate here, so the content file is empty, the listed number still rings
		// and the alarm leaves the ringer silent.
		blockMode(1, "600123456");
		assertTrue(rings("600123456"));
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		broadcast(new Intent(JustPhoneCallsActivity.ALARM_ALERT_ACTION));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
	}

	@Test
	public void specialNumbersShowTheBackgroundAtTheNextStart() {
		activate();
		// This number makes the receiver save mostrarFondo 1 and fondoNumero 1, which the next
		// launch shows as the diablo3n background.
		call(TelephonyManager.EXTRA_STATE_RINGING, "+34 555 01 002");
		Config config = files().getConfig();
		assertEquals(1, config.getMostrarFondo());
		assertEquals(1, config.getFondoNumero());
		ImageView fondo = (ImageView) launch().get().findViewById(R.id.fondoapp);
		assertEquals(R.drawable.diablo3n, resId(fondo.getDrawable()));
	}

	@Test
	public void clockAlarmRingsTheRingerAndItsEndSilencesIt() {
		activate();
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// A clock app's alarm action raises the ringer to normal and shows the toast.
		// ALARM_DISMISS_ACTION returns the ringer to silent.
		broadcast(new Intent("com.sec.android.app.clockpackage.alarm.AlarmAlert"));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
		assertEquals("Alarma sonando", ShadowToast.getTextOfLatestToast());
		broadcast(new Intent(JustPhoneCallsActivity.ALARM_DISMISS_ACTION));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
	}

	@Test
	public void autoActivateAlarmCancelsItselfAndStartsTheService() {
		// The receiver cancels the pending alarm, so autoAlarmPending finds none, and starts the
		// service.
		scheduleAutoAlarm();
		broadcast(autoAlarm());
		assertFalse(autoAlarmPending());
		assertEquals(AutoActivateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootStartsTheServiceThatSetsTheAutomaticAlarmAgain() {
		// The window starts an hour from now, so the service running after boot has a switch to
		// schedule.
		saveWindow(true, new Date(System.currentTimeMillis() + 3600000), new Date(System.currentTimeMillis() + 7200000));
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runStartedService();
		assertNotNull(shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
	}

	@Test
	public void updateContactsRewritesEveryNormalisedNumber() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Bea has no phone. The file lists Ana's numbers, then Zoe's, and "612-34 56 78" keeps
		// 612345678 and then its last eight, 12345678.
		contacts("Zoe|612-34 56 78", "Bea", "Ana|+34 600-123-456|91 234");
		broadcast(new Intent(app(), UpdateContactsReceiver.class));
		assertEquals("<00123456>\n<91234>\n<12345678>\n", read("allContacts.dat"));
	}
}
