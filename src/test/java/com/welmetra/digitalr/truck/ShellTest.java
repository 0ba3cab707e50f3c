/*
 * Drives the app's main menu and settings screen under Robolectric, tapping them as a user would.
 * clickRow and clickButton idle the main looper after each click, so anything a click posts has
 * run before the caller asserts. openSettings goes through the password prompt and returns
 * whatever activity was started. startSettings chains that prompt after AppStartTest.startApp, so
 * other tests in the package reach a live SettingsActivity in one call. Menu rows are addressed by
 * position: 4 is the torch, 5 is settings and 6 is about.
 */
package com.welmetra.digitalr.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.welmetra.digitalr.truck.classes.CrashLogger;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	static void clickRow(MainActivity main, int position) {
		ListView menu = (ListView) main.findViewById(R.id.lvwActivities);
		// The row is clicked with no view, and its position doubles as its id, so a listener that
		// reads only the position sees the same click a tap would give.
		menu.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	static void clickButton(AlertDialog dialog, int which) {
		// getButton gives null for a button the dialog does not have, so which must be a button
		// the dialog shows.
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Main menu > Settings with the password typed into the prompt; returns the started intent. */
	static Intent openSettings(MainActivity main, String password) {
		clickRow(main, 5);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Restricted", shadowOf(prompt).getTitle().toString());
		((EditText) shadowOf(prompt).getView()).setText(password);
		clickButton(prompt, DialogInterface.BUTTON_POSITIVE);
		// getNextStartedActivity takes the intent off the queue, so each call sees only what its
		// own prompt started, and gets null when the password was refused.
		return shadowOf(main).getNextStartedActivity();
	}

	static SettingsActivity startSettings() {
		MainActivity main = AppStartTest.startApp();
		// 4321 opens settings while PREF_PASSWORD is unchanged, as settingsOpenOnlyWithThePassword
		// shows.
		return Robolectric.buildActivity(SettingsActivity.class, openSettings(main, "4321")).setup().get();
	}

	@Test
	public void torchTogglesTheFlashOrSaysThereIsNone() {
		MainActivity main = AppStartTest.startApp();
		// Robolectric reports no camera flash until the feature is set, so the first tap only
		// shows a toast and leaves the flash off.
		clickRow(main, 4);
		assertEquals("This phone has no flash", ShadowToast.getTextOfLatestToast());
		assertFalse(main.flashLight.getFlash());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		clickRow(main, 4);
		assertTrue(main.flashLight.getFlash());
		clickRow(main, 4);
		assertFalse(main.flashLight.getFlash());
	}

	@Test
	public void aboutShowsTheVersionCode() {
		MainActivity main = AppStartTest.startApp();
		clickRow(main, 6);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(about).getTitle().toString());
		assertTrue(shadowOf(about).getMessage().toString().contains("Build: 1\n"));
	}

	@Test
	public void settingsOpenOnlyWithThePassword() {
		MainActivity main = AppStartTest.startApp();
		assertNull(openSettings(main, ""));
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
		assertNull(openSettings(main, "1234"));
		// Once PREF_PASSWORD is changed to 2468, the prompt refuses 4321 and accepts 2468, so the
		// prompt checks the stored value on every try.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, openSettings(main, "4321")).setup().get();
		((EditTextPreference) settings.findPreference("PREF_PASSWORD")).setText("2468");
		assertNull(openSettings(main, "4321"));
		assertEquals(SettingsActivity.class.getName(), openSettings(main, "2468").getComponent().getClassName());
	}

	@Test
	public void resetRestoresTheDefaults() {
		SettingsActivity settings = startSettings();
		((ListPreference) settings.findPreference("PREF_UNITS")).setValue("2");
		((CheckBoxPreference) settings.findPreference("PREF_SECURITY")).setChecked(false);
		assertEquals("Nanoseconds", settings.findPreference("PREF_UNITS").getSummary().toString());

		// Menu item id 0 writes the defaults back, 0 for units and true for security, and then
		// closes the screen.
		settings.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(settings).getString("PREF_UNITS", null));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("PREF_SECURITY", false));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void restartBluetoothSwitchesTheAdapterBackOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		SettingsActivity settings = startSettings();

		settings.onOptionsItemSelected(new RoboMenuItem(1));
		assertFalse(adapter.isEnabled());
		// The adapter comes back on only after the STATE_OFF broadcast is delivered and the looper
		// is idled, not straight after the menu item.
		settings.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		ShadowLooper.idleMainLooper();
		assertTrue(adapter.isEnabled());
	}

	@Test
	public void crashLeavesDatedLogThenCallsPreviousHandler() throws Exception {
		final Throwable[] handed = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		AppStartTest.startApp();
		RuntimeException crash = new RuntimeException("boom");
		// The handler the app installed is called directly, as the runtime would for an uncaught
		// exception, so the test thread keeps running.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		File[] logs = new File(Environment.getExternalStorageDirectory(), "ExampleVendor/_Logs").listFiles();
		assertEquals(1, logs.length);
		// The name is the crash time: year-month-day, a space, then hour-minute-second, all joined
		// by hyphens, followed by .txt.
		assertTrue(logs[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.txt"));
		String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text.startsWith("Version 1.0 r1\n"));
		assertTrue(text.contains("boom"));
		assertSame(crash, handed[0]);
	}

	@Test
	public void settingsScreenSummariesStatesSensitivityAndDevices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		java.util.Set<android.bluetooth.BluetoothDevice> bonded = new java.util.HashSet<android.bluetooth.BluetoothDevice>();
		for (String[] device : new String[][] { { "00:00:00:00:00:01", "TRUCK-7" }, { "00:00:00:00:00:02", "HEADSET" }, { "00:00:00:00:00:03", null } }) {
			android.bluetooth.BluetoothDevice d = adapter.getRemoteDevice(device[0]);
			shadowOf(d).setName(device[1]);
			bonded.add(d);
		}
		shadowOf(adapter).setBondedDevices(bonded);
		SettingsActivity settings = startSettings();
		ListPreference devices = (ListPreference) settings.findPreference("PREF_BTDEFAULT");
		// Of the three bonded devices, only TRUCK-7 is offered as the default device; the headset
		// and the unnamed device are left out.
		assertEquals(java.util.Arrays.asList("TRUCK-7"), java.util.Arrays.asList(devices.getEntries()).stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
		assertEquals("Bluetooth", settings.findPreference("PREF_CONNECTIVITY").getSummary().toString());
		assertTrue(devices.isEnabled());

		((ListPreference) settings.findPreference("PREF_CONNECTIVITY")).setValue("1");
		assertFalse(devices.isEnabled());
		assertTrue(settings.findPreference("PREF_USBBAUDRATE").isEnabled());

		ListView list = settings.getListView();
		// The sensitivity row is found by object identity in the adapter, because its position
		// depends on the rows and categories above it.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == settings.findPreference("PREF_SENSITIVITY"))
				list.performItemClick(null, i, i);
		android.app.Dialog sensitivity = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.SeekBar) sensitivity.findViewById(R.id.sldSensitivityP)).setProgress(30);
		((android.widget.SeekBar) sensitivity.findViewById(R.id.sldSensitivityI)).setProgress(60);
		clickButton((AlertDialog) sensitivity, DialogInterface.BUTTON_POSITIVE);
		assertEquals(60 * 128 + 30, PreferenceManager.getDefaultSharedPreferences(settings).getInt("PREF_SENSITIVITY", 0));
		assertEquals("P 30%  \u2013  I 60%", settings.findPreference("PREF_SENSITIVITY").getSummary().toString());
	}
}
