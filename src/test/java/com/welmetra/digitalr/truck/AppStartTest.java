/*
 * Drives the app's start under Robolectric: launch builds SplashScreen from a launcher intent,
 * answerPermissions replies to its permission request, and three seconds of main-looper time let
 * the splash timer fire. startApp chains these steps after Device.serveBindings and returns the
 * MainActivity that the splash opens, which the other test classes use as their starting point.
 * The tests check the menu rows, that a refused permission or Back leaves no activity started, and
 * that a log entry dated ahead of the clock holds the start behind a repeating dialog.
 */
package com.welmetra.digitalr.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's start as a user meets it: the launcher opens SplashScreen, the six permissions are
 * granted, the clock check passes, the splash time runs out and the main menu shows. Run alone, it
 * prints what shows: mvn -B -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	static final String[] PERMISSIONS = { "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
			"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.VIBRATE", "android.permission.CAMERA" };

	/**
	 * setup() takes the activity through create, start and resume, so the splash has already made
	 * its permission request when this returns.
	 */
	static ActivityController<SplashScreen> launch() {
		return Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	static void answerPermissions(SplashScreen splash, int result) {
		// Answers exactly the permissions the splash last asked for, so this code never has to
		// match the app's own list.
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		// The request can also sit in the started-activity queue; it is taken off so that later
		// getNextStartedActivity calls see only activities the app opens, such as MainActivity.
		Intent request = shadowOf(splash).peekNextStartedActivity();
		if (request != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction()))
			shadowOf(splash).getNextStartedActivity();
		// Every permission gets the same answer, so the result is either all granted or all
		// denied.
		int[] results = new int[asked.length];
		java.util.Arrays.fill(results, result);
		// On a grant the application's permission state changes too, so later permission checks by
		// the app agree with the result delivered below.
		if (result == PackageManager.PERMISSION_GRANTED)
			shadowOf(splash.getApplication()).grantPermissions(asked);
		// Calls the callback directly, in place of the system's permission dialog.
		splash.onRequestPermissionsResult(13, asked, results);
	}

	/** Starts the app as a user would and returns the main menu it reaches. */
	static MainActivity startApp() {
		// Runs first so that the app's service bindings resolve and no state from an earlier test
		// remains.
		Device.serveBindings(RuntimeEnvironment.getApplication());
		SplashScreen splash = launch().get();
		answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
		// Three seconds of main-looper time let the splash timer run out, which assumes the splash
		// wait is no longer than that.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The splash must have started MainActivity, and the same intent is then used to build it,
		// as the system would.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	static String rowTitle(ListView menu, int position) {
		// Builds the row's view from the adapter, with no recycled view, and reads the text of its
		// R.id.titre field.
		return ((TextView) menu.getAdapter().getView(position, null, menu).findViewById(R.id.titre)).getText().toString();
	}

	@Test
	public void launcherReachesMainMenuWithSixRows() {
		MainActivity main = startApp();
		ListView menu = (ListView) main.findViewById(R.id.lvwActivities);
		System.out.println("Showing: " + main.getClass().getSimpleName());
		String[] expected = { "Measure", "Offline", "Library", "Torch", "Settings", "About" };
		// The adapter holds one row more than the six titled ones, and titles are read from
		// positions 1 to 6, so position 0 is never compared.
		assertEquals(1 + expected.length, menu.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			System.out.println("  row " + (i + 1) + ": " + rowTitle(menu, i + 1));
			assertEquals(expected[i], rowTitle(menu, i + 1));
		}
	}

	@Test
	public void refusedPermissionQuits() {
		SplashScreen splash = launch().get();
		answerPermissions(splash, PackageManager.PERMISSION_DENIED);
		// A refusal finishes the splash at once, before any looper time passes.
		assertTrue(splash.isFinishing());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Even after the splash time no activity is started, so the main menu never opens.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void backDuringSplashKeepsMainMenuClosed() {
		SplashScreen splash = launch().get();
		answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
		// Back, pressed after the grant and before the timer fires, must cancel the pending move
		// to the main menu.
		splash.onBackPressed();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void clockSetBackShowsProblemAndNoChecksAgain() throws Exception {
		// Writes a log whose only line is a timestamp one day (86400000 ms) ahead of now, in
		// yyyy-MM-dd HH:mm:ss form, so the clock check sees the current time as earlier than the
		// log.
		File dir = new File(Environment.getExternalStorageDirectory(), "ExampleCo/_Logs");
		dir.mkdirs();
		FileWriter log = new FileWriter(new File(dir, "activity.log"));
		log.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 86400000L)) + "\n");
		log.close();
		SplashScreen splash = launch().get();
		answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
		AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
		// The clock check answers with a dialog titled Problem instead of moving on.
		assertEquals("Problem", shadowOf(problem).getTitle().toString());

		// The negative button does not clear the problem: after the looper runs, a different
		// dialog instance is showing.
		problem.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != problem && again.isShowing());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The main menu stays unopened while the dialog is up, even after the splash time.
		assertNull(shadowOf(splash).getNextStartedActivity());

		problem = again;
		// The positive button on the repeated dialog opens the system date settings.
		problem.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("android.settings.DATE_SETTINGS", shadowOf(splash).getNextStartedActivity().getAction());
	}
}
