package com.welmetra.digitalr.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.welmetra.digitalr.truck.classes.CrashLogger;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Test
	public void crashLeavesDatedLogThenCallsPreviousHandler() throws Exception {
		final Throwable[] handed = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		RuntimeException crash = new RuntimeException("boom");
		new CrashLogger(RuntimeEnvironment.getApplication()).uncaughtException(Thread.currentThread(), crash);

		File[] logs = new File(Environment.getExternalStorageDirectory(), "ExampleVendor/_Logs").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.txt"));
		String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text.startsWith("Version 1.0 r1\n"));
		assertTrue(text.contains("boom"));
		assertSame(crash, handed[0]);
	}

	@Test
	public void restartBluetoothSwitchesTheAdapterBackOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.prefscreen, false);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		settings.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
		assertFalse(adapter.isEnabled());
		settings.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		shadowOf(settings.getMainLooper()).idle();
		assertTrue(adapter.isEnabled());
	}
}
