package com.evlatec.JustPhoneCalls;

import static com.evlatec.JustPhoneCalls.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AutoActivateServiceTest {

	private static final int MINUTE = 60000;
	private long minute;

	@Before
	public void atTheStartOfAMinute() throws InterruptedException {
		// The service reads the clock itself: keep the test and the service inside the same minute.
		while (Calendar.getInstance().get(Calendar.SECOND) >= 55)
			Thread.sleep(1000);
		minute = System.currentTimeMillis() / MINUTE * MINUTE;
	}

	/** Saves an automatic window of start and end given in minutes from now, and runs the service. */
	private ShadowAlarmManager.ScheduledAlarm window(boolean on, int start, int end) {
		saveWindow(on, new Date(minute + start * MINUTE), new Date(minute + end * MINUTE));
		app().startService(new Intent(app(), AutoActivateService.class));
		runStartedService();
		return shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
	}

	@Test
	public void insideTheWindowItActivatesOutsideItDeactivatesEachWithItsNextAlarm() {
		int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(OnOffWidget.class, R.layout.onoffwidget);
		// With no level saved yet, activation first restores the ring to its maximum.
		int ring = audio().getStreamMaxVolume(AudioManager.STREAM_RING);
		setVolumes(ring, 4, 6);
		ShadowAlarmManager.ScheduledAlarm alarm = window(true, -60, 60);
		assertEquals(text(R.string.mainbotactivado), files().getContent());
		assertVolumes(1, 0, 0);
		assertEquals(R.drawable.gphone4v, OnOffWidgetTest.image(widget));
		assertEquals(minute + 60 * MINUTE, alarm.getTriggerAtMs() / MINUTE * MINUTE);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(autoAlarm().filterEquals(shadowOf(alarm.operation).getSavedIntent()));

		alarm.operation.cancel();
		alarm = window(true, 60, 120);
		assertEquals(text(R.string.mainbotdesactivado), files().getContent());
		assertVolumes(ring, 4, 6);
		assertEquals(R.drawable.gphone4r, OnOffWidgetTest.image(widget));
		assertEquals(minute + 60 * MINUTE, alarm.getTriggerAtMs() / MINUTE * MINUTE);
	}

	@Test
	public void nextSwitchIsTheNearestStartOrEndAcrossMidnightToo() {
		// {start, end, active, next switch}, all in minutes from now; before and inside are above.
		int[][] cases = {
				{0, 60, 1, 60},          // at the start
				{-60, 0, 0, 23 * 60},    // at the end, which is left out
				{-120, -60, 0, 22 * 60}, // after it
				{120, 60, 1, 60},        // crossing midnight, inside
				{60, -60, 0, 60},        // crossing midnight, outside
		};
		for (int[] c : cases) {
			String name = "window " + c[0] + ".." + c[1];
			ShadowAlarmManager.ScheduledAlarm alarm = window(true, c[0], c[1]);
			assertEquals(name, text(c[2] == 1 ? R.string.mainbotactivado : R.string.mainbotdesactivado), files().getContent());
			assertEquals(name, minute + c[3] * MINUTE, alarm.getTriggerAtMs() / MINUTE * MINUTE);
			alarm.operation.cancel();
		}
	}

	@Test
	public void offItDoesNothing() {
		assertNull(window(false, -60, 60));
		assertEquals("", files().getContent());
		assertFalse(autoAlarmPending());
	}
}
