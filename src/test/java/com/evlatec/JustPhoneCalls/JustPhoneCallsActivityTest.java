/*
 * Launches the main activity from its launcher intent and checks its screen against the files it
 * reads and writes. The screen covers the on/off button with the volumes and widget, the two
 * block-mode buttons, and the contact list served by the test provider. It also covers the chain
 * of permission requests, the automatic-activation dialog with its time picker, and the
 * do-not-disturb notice. Each test saves files, permissions and contacts before launching, because
 * the activity reads them at start. A second launch stands for a restart that reads what the first
 * instance saved.
 */
package com.evlatec.JustPhoneCalls;

import static com.evlatec.JustPhoneCalls.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class JustPhoneCallsActivityTest {

	/**
	 * The mode buttons carry a plain ColorDrawable background: grey when off, green when selected.
	 */
	private static int background(JustPhoneCallsActivity a, int id) {
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	private static ListView list(JustPhoneCallsActivity a) {
		return (ListView) a.findViewById(R.id.listacont);
	}

	/**
	 * Appends " checked" when estado is 1, so a name ending in a space gives two spaces, as in
	 * "Ana  checked".
	 */
	private static String row(ListView list, int position) {
		Contacto c = (Contacto) list.getAdapter().getItem(position);
		return c.getNombre() + (c.getEstado() == 1 ? " checked" : "");
	}

	/** Taps a row as the list does; a position past the list reuses the last row's view. */
	private static void tap(ListView list, int position) {
		// A null convertView builds a fresh row, and Math.min keeps that index inside the adapter.
		// The click still carries the raw position, so a position past the end reaches the
		// activity unchanged.
		View row = list.getAdapter().getView(Math.min(position, list.getCount() - 1), null, list);
		list.performItemClick(row, position, position);
	}

	@Test
	public void firstStartIsOffWithNoModeAndTheNotice() {
		// Nothing is saved or granted here, so the button reads off, neither mode is selected, the
		// background image has no drawable and the access notice shows.
		JustPhoneCallsActivity a = launch().get();
		assertEquals(text(R.string.mainbotdesactivado), ((TextView) a.findViewById(R.id.botonPrinc)).getText().toString());
		assertEquals(R.drawable.botonprincact, resId(a.findViewById(R.id.fondoBotonPrinc).getBackground()));
		int grey = a.getColor(R.color.gris2);
		assertEquals(grey, background(a, R.id.btnonlythese));
		assertEquals(grey, background(a, R.id.btnallexcept));
		ImageView fondo = (ImageView) a.findViewById(R.id.fondoapp);
		assertEquals(View.VISIBLE, fondo.getVisibility());
		assertNull(fondo.getDrawable());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layAvisoAllowMute).getVisibility());
	}

	@Test
	public void contactsWithPhonesLoadSortedWithTheBlockedChecked() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Bea has no phone and is left out. Sorted by name, Ana comes before Zoe, and Zoe is
		// checked because the blocked-contacts file lists her.
		contacts("Zoe|600 111 222", "Bea", "Ana|612-345-678");
		files().setBlockContacts(Arrays.asList(new Contacto("Zoe", 1)));
		ListView list = list(launch().get());
		assertEquals(2, list.getCount());
		assertEquals("Ana", row(list, 0));
		assertEquals("Zoe checked", row(list, 1));
		// The row's checkbox reflects estado too, not only the model behind it.
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBoxfilteritem)).isChecked());
	}

	@Test
	public void contactsWaitForThePermissionThenPhoneStateIsAsked() {
		contacts("Ana|612345678");
		// Only phone state is granted, so contacts are asked for first and the list stays empty
		// until that permission arrives.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		JustPhoneCallsActivity a = launch().get();
		ShadowActivity shadow = shadowOf(a);
		assertEquals(0, list(a).getCount());
		assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadow.getLastRequestedPermission().requestedPermissions);

		// Phone state is now denied, so once contacts load the activity must ask for it under
		// PERMISSION_TELEFONO.
		shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// The test delivers the grant itself, then idle runs what the main looper holds so the
		// list gets filled.
		a.onRequestPermissionsResult(JustPhoneCallsActivity.PERMISSION_READ_CONTACTS,
				new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
		idle();
		assertEquals(1, list(a).getCount());
		ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
		assertEquals(JustPhoneCallsActivity.PERMISSION_TELEFONO, asked.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
	}

	@Test
	public void noContactsShowsTheToast() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// With the permission granted but no contacts served, the list is empty and the
		// cerocontactos toast appears.
		assertEquals(0, list(launch().get()).getCount());
		assertEquals(text(R.string.cerocontactos), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onOffButtonMutesAndRestoresAndTheStateSurvivesARestart() {
		// The widget exists before launch so its image can be checked. Volumes 5, 4 and 6 are what
		// deactivation must bring back.
		int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(OnOffWidget.class, R.layout.onoffwidget);
		setVolumes(5, 4, 6);
		JustPhoneCallsActivity a = launch().get();
		a.findViewById(R.id.botonPrinc).performClick();
		assertEquals(text(R.string.mainbotactivado), files().getContent());
		// Activation leaves ring at 1 and notification and music at 0.
		assertVolumes(1, 0, 0);
		assertEquals(R.drawable.botonprincdesac, resId(a.findViewById(R.id.fondoBotonPrinc).getBackground()));
		assertEquals(R.drawable.gphone4v, OnOffWidgetTest.image(widget));

		// The second launch reads the content file and shows the button active. Its click restores
		// 5, 4 and 6, the levels from before the first instance muted them.
		a = launch().get();
		TextView boton = (TextView) a.findViewById(R.id.botonPrinc);
		assertEquals(text(R.string.mainbotactivado), boton.getText().toString());
		boton.performClick();
		assertEquals(text(R.string.mainbotdesactivado), files().getContent());
		assertVolumes(5, 4, 6);
		assertEquals(R.drawable.gphone4r, OnOffWidgetTest.image(widget));
	}

	@Test
	public void blockModeButtonsSelectAndPressingAgainClearsEveryCheck() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		contacts("Ana|612345678");
		files().setBlockContacts(Arrays.asList(new Contacto("Ana", 1)));
		JustPhoneCallsActivity a = launch().get();
		int grey = a.getColor(R.color.gris2), green = a.getColor(R.color.verde);

		// The first button saves block status 1 and the second saves 2. The pressed button turns
		// green and the other goes grey.
		a.findViewById(R.id.btnonlythese).performClick();
		assertEquals(1, files().getConfig().getBlockStatus());
		assertEquals(green, background(a, R.id.btnonlythese));
		a.findViewById(R.id.btnallexcept).performClick();
		assertEquals(2, files().getConfig().getBlockStatus());
		assertEquals(grey, background(a, R.id.btnonlythese));
		assertEquals(green, background(a, R.id.btnallexcept));
		// Switching mode keeps Ana checked.
		assertEquals("Ana checked", row(list(a), 0));

		// Pressing the selected button again saves status 0, greys the button and clears every
		// check.
		a.findViewById(R.id.btnallexcept).performClick();
		assertEquals(0, files().getConfig().getBlockStatus());
		assertEquals(grey, background(a, R.id.btnallexcept));
		assertEquals("Ana", row(list(a), 0));
	}

	@Test
	public void checkedContactsAreSavedOnStopAndComeBackChecked() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// A display name with a trailing space must still match its saved, trimmed line.
		contacts("Ana |+34 600-123-456|91 234", "Zoe|612345678");
		ActivityController<JustPhoneCallsActivity> controller = launch();
		ListView list = list(controller.get());
		// The first tap checks Ana; the second, past the list, changes nothing.
		tap(list, 0);
		tap(list, 2); // past the list: nothing happens
		assertEquals("Ana  checked", row(list, 0));
		assertEquals("Zoe", row(list, 1));
		// Stopping saves the files. contactosblk.dat holds Ana's name, and confNumJPC.dat her
		// numbers cut to their last eight digits: 34600123456 becomes 00123456, and 91234 stays
		// whole.
		controller.pause().stop();
		assertEquals("<Ana >\n", read("contactosblk.dat"));
		assertEquals("<00123456>\n<91234>\n", read("confNumJPC.dat"));

		// A fresh launch reads the saved name back and checks Ana again.
		assertEquals("Ana  checked", row(list(launch().get()), 0));
	}

	@Test
	public void menuOpensTheDialogWhosePickerAndOkSaveAndStartTheService() {
		// The window is saved off from 7:05 to 22:30, so the dialog opens with those times and the
		// box unchecked.
		saveWindow(false, new GregorianCalendar(2026, 0, 1, 7, 5).getTime(), new GregorianCalendar(2026, 0, 1, 22, 30).getTime());
		JustPhoneCallsActivity a = launch().get();
		// This pending alarm is what pressing OK must cancel.
		scheduleAutoAlarm();

		AutoActivateDialog dialog = openDialog(a);
		TextView horaini = (TextView) dialog.getView().findViewById(R.id.horaini);
		// Hours show without padding and minutes with two digits.
		assertEquals("7:05", horaini.getText().toString());
		assertEquals("22:30", ((TextView) dialog.getView().findViewById(R.id.horafin)).getText().toString());
		assertFalse(((CheckBox) dialog.getView().findViewById(R.id.checkBoxAutoIni)).isChecked());

		// Clicking the start time opens TimePickerFragment tagged "timePicker". The test then
		// calls onTimeSet directly rather than driving the picker's widgets.
		horaini.performClick();
		idle();
		((TimePickerFragment) a.getSupportFragmentManager().findFragmentByTag("timePicker")).onTimeSet(null, 8, 15);
		assertEquals("8:15", horaini.getText().toString());
		// Checking the box and pressing OK must save activation on with start 8:15, cancel the
		// pending alarm, start the service and close the dialog.
		dialog.getView().findViewById(R.id.checkBoxAutoIni).performClick();
		dialog.getView().findViewById(R.id.btnfilterok).performClick();
		idle();

		assertFalse(autoAlarmPending());
		Config config = files().getConfig();
		assertTrue(config.isActivacionAutomatica());
		Calendar ini = Calendar.getInstance();
		ini.setTime(config.getHoraIni());
		assertEquals(8, ini.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, ini.get(Calendar.MINUTE));
		assertEquals(AutoActivateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertFalse(dialog.isAdded());
	}

	@Test
	public void pickerShownWhenTheActivityIsRecreatedKeepsItsTimeAndMode() {
		// The end time, 9:40, is what the picker must still show after recreation.
		saveWindow(false, new GregorianCalendar(2026, 0, 1, 7, 5).getTime(), new GregorianCalendar(2026, 0, 1, 9, 40).getTime());
		ActivityController<JustPhoneCallsActivity> controller = launch();
		openDialog(controller.get()).getView().findViewById(R.id.horafin).performClick();
		idle();
		// Recreation tears down and rebuilds the activity, and the fragment manager restores the
		// dialog and the picker. The picker must keep the end time it was opened for, not switch
		// to the start.
		JustPhoneCallsActivity a = controller.recreate().get();
		idle();
		ShadowTimePickerDialog picker = shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
		assertEquals(9, picker.getHourOfDay());
		assertEquals(40, picker.getMinute());

		((TimePickerFragment) a.getSupportFragmentManager().findFragmentByTag("timePicker")).onTimeSet(null, 23, 45);
		// The restored dialog is found by its tag. The picked 23:45 lands in the end field, and
		// the start keeps 7:05.
		AutoActivateDialog dialog = (AutoActivateDialog) a.getSupportFragmentManager().findFragmentByTag("auto_activate_dialog");
		assertEquals("23:45", ((TextView) dialog.getView().findViewById(R.id.horafin)).getText().toString());
		assertEquals("7:05", ((TextView) dialog.getView().findViewById(R.id.horaini)).getText().toString());
	}

	@Test
	public void dialogCancelSavesNothingAndAnEndEqualToTheStartMovesOneMinute() {
		JustPhoneCallsActivity a = launch().get();
		Config before = files().getConfig();
		AutoActivateDialog dialog = openDialog(a);
		// Index 0 sets the start, as the dialog's picker would. Cancel then discards it, so the
		// saved start is unchanged.
		a.setFecha(new GregorianCalendar(2026, 0, 1, 9, 0).getTime(), 0);
		dialog.getView().findViewById(R.id.btnfiltercancel).performClick();
		idle();
		assertEquals(before.getHoraIni(), files().getConfig().getHoraIni());

		dialog = openDialog(a);
		a.setFecha(new GregorianCalendar(2026, 0, 1, 9, 0).getTime(), 0);
		// Start and end are both 9:00, and OK saves the end one minute later, at 9:01.
		a.setFecha(new GregorianCalendar(2026, 0, 1, 9, 0).getTime(), 1);
		dialog.getView().findViewById(R.id.btnfilterok).performClick();
		Calendar fin = Calendar.getInstance();
		fin.setTime(files().getConfig().getHoraFin());
		assertEquals(9, fin.get(Calendar.HOUR_OF_DAY));
		assertEquals(1, fin.get(Calendar.MINUTE));
		// The box stayed unchecked, so OK starts no service.
		assertNull("unchecked: no service", shadowOf(app()).getNextStartedService());
	}

	/**
	 * The click adds the dialog fragment, idle lets it be shown, and the tag finds it.
	 */
	private static AutoActivateDialog openDialog(JustPhoneCallsActivity a) {
		a.findViewById(R.id.botonMenu).performClick();
		idle();
		return (AutoActivateDialog) a.getSupportFragmentManager().findFragmentByTag("auto_activate_dialog");
	}

	@Test
	public void noticeOpensPolicyAccessSettingsAndHidesOnceGranted() {
		ActivityController<JustPhoneCallsActivity> controller = launch();
		JustPhoneCallsActivity a = controller.get();
		// Tapping the notice opens the notification policy access settings for a result under
		// ON_DO_NOT_DISTURB_CALLBACK_CODE.
		a.findViewById(R.id.avisoAllowMute).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started.intent.getAction());
		assertEquals(JustPhoneCallsActivity.ON_DO_NOT_DISTURB_CALLBACK_CODE, started.requestCode);

		// Once access is granted, pausing and resuming makes the activity check again and hide the
		// notice.
		shadowOf(a.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
		controller.pause().resume();
		assertEquals(View.GONE, a.findViewById(R.id.layAvisoAllowMute).getVisibility());
	}
}
