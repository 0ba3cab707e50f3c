/*
 * Exercises the signal designer that settings opens: a list of five signal types, each of which
 * opens a designer fragment that draws a preview and builds a signal of SIGNAL samples. openStudio
 * starts the list from the same intent the settings entry carries. design clicks a type and builds
 * the detail activity that the click starts, so it only works on a single-pane layout. The
 * PendingResults shadows are registered for every test, and stopReaders closes Device after each
 * test, even a failing one. Saved and custom signals are text files with one value per line, kept
 * under Fieldscope/_Signals on external storage.
 */
package com.welmetra.digitalr.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetra.digitalr.truck.classes.SignalItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PendingResults.ActivityPart.class, PendingResults.PendingIntentPart.class })
public class StudioTest {
	// 8 * 16 = 128 samples; a built signal has this length, and a saved or loaded file has this
	// many lines.
	static final int SIGNAL = 8 * 16;

	@After
	public void stopReaders() throws Exception {
		Device.close();
	}

	/** Settings > Signal studio, as the preference entry starts it. */
	static SignalListActivity openStudio() {
		SettingsActivity settings = ShellTest.startSettings();
		PreferenceScreen root = settings.getPreferenceScreen();
		Intent studio = null;
		for (int i = 0; i < root.getPreferenceCount(); i++) {
			Preference category = root.getPreference(i);
			if (category instanceof android.preference.PreferenceGroup)
				for (int k = 0; k < ((android.preference.PreferenceGroup) category).getPreferenceCount(); k++) {
					Preference entry = ((android.preference.PreferenceGroup) category).getPreference(k);
					// String.valueOf turns a null title into the text null, so an untitled entry
					// is skipped instead of throwing.
					if ("Signal studio".equals(String.valueOf(entry.getTitle())))
						studio = entry.getIntent();
				}
		}
		return Robolectric.buildActivity(SignalListActivity.class, studio).setup().get();
	}

	/** Picks a signal type in the list; returns its designer. */
	static SignalStudioFragment design(SignalListActivity list, int position) {
		ListView types = list.findViewById(android.R.id.list);
		types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
		// This needs a click that starts SignalDetailActivity; on the two-pane layout nothing is
		// started and this intent is null.
		SignalDetailActivity detail = Robolectric.buildActivity(SignalDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Idling lets the fragment transaction commit before the fragment is looked up.
		ShadowLooper.idleMainLooper();
		return (SignalStudioFragment) detail.getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
	}

	@Test
	public void studioListsFiveTypesAndEachDesignerDrawsItsPreview() {
		SignalListActivity list = openStudio();
		ListView types = list.findViewById(android.R.id.list);
		assertEquals(5, types.getAdapter().getCount());
		String[] titles = { "MCTDR", "Pulse", "Ramp", "Gauss", "Custom" };
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], ((TextView) types.getAdapter().getView(i, null, types).findViewById(R.id.txtSigTitle)).getText());
			SignalStudioFragment designer = design(list, i);
			assertEquals(1, ((ViewGroup) designer.getView().findViewById(R.id.chartPreview)).getChildCount());
			// Custom, at index 4, is not built here; it reads its samples from a file, as
			// customSignalLoadsFromATextFile does.
			if (i < 4) {
				designer.onOptionsItemSelected(new RoboMenuItem(0));
				assertEquals(SIGNAL, designer.signal.length);
			}
		}
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void twoPanesKeepThePreviewWhenATypeIsShownAgain() {
		SignalListActivity list = openStudio();
		ListView types = list.findViewById(android.R.id.list);
		// The sequence is type 0, then 1, then 0 again: the second visit to MCTDR finds its
		// fragment by the layout id used as a tag, and its preview must still hold one chart, not
		// two.
		for (int position : new int[] { 0, 1, 0 }) {
			types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
			ShadowLooper.idleMainLooper();
		}
		// On the wide layout a click swaps the detail pane in place and starts no activity.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		SignalStudioFragment mctdr = (SignalStudioFragment) list.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.layout.signal_mctdr));
		assertEquals(1, ((ViewGroup) mctdr.getView().findViewById(R.id.chartPreview)).getChildCount());

		// Turned while a type shows, then another type: only that one stays in the pane.
		ActivityController<SignalListActivity> turned = Robolectric.buildActivity(SignalListActivity.class, list.getIntent()).setup();
		types = turned.get().findViewById(android.R.id.list);
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		ShadowLooper.idleMainLooper();
		// recreate rebuilds the activity as a configuration change would, while type 1 is shown;
		// after type 2 is picked, only that designer may remain added and attached.
		types = turned.recreate().get().findViewById(android.R.id.list);
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
		ShadowLooper.idleMainLooper();
		int shown = 0;
		// Detached fragments stay in the manager's list, so they are left out of the count.
		for (android.support.v4.app.Fragment detail : turned.get().getSupportFragmentManager().getFragments())
			if (detail instanceof SignalStudioFragment && detail.isAdded() && !detail.isDetached())
				shown++;
		assertEquals(1, shown);
	}

	@Test
	public void durationShowsSamplesAndBandsHoldHertz() {
		SignalListActivity list = openStudio();
		SignalStudioFragment pulse = design(list, 1);
		((android.widget.SeekBar) pulse.getView().findViewById(R.id.sldTime)).setProgress(500);
		// The duration is read in samples: slider 500 on Pulse shows 65.
		assertEquals("65", ((TextView) pulse.getView().findViewById(R.id.txtDuration)).getText().toString());

		SignalStudioFragment mctdr = design(list, 0);
		android.view.View bar = mctdr.getView().findViewById(R.id.sldCancel);
		// Laying the bar out 1000 by 40 pixels puts x 700 at 70% of its width; a down and an up at
		// the same point make a tap that adds a band.
		bar.layout(0, 0, 1000, 40);
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 700, 20, 0));
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 700, 20, 0));
		com.welmetra.digitalr.truck.utils.Band band = (com.welmetra.digitalr.truck.utils.Band) mctdr.cancelBands.get(mctdr.cancelBands.size() - 1);
		String max = ((TextView) mctdr.getView().findViewById(R.id.txtFmax)).getText().toString();
		// Fmax shows the band's end in hertz divided by a million with one decimal, in the default
		// locale so the decimal mark matches; for example, an end of 12340000 gives 12.3 MHz.
		assertEquals(max, String.format(java.util.Locale.getDefault(), "%.1f", band.end / 1.0e6f) + " MHz");

		// The time slider at its end gives the narrowest Gauss band, still a number.
		SignalStudioFragment gauss = design(list, 3);
		((android.widget.SeekBar) gauss.getView().findViewById(R.id.sldTime)).setProgress(1000);
		gauss.onOptionsItemSelected(new RoboMenuItem(0));
		for (float value : gauss.signal)
			assertTrue(!Float.isNaN(value));
	}

	@Test
	public void savedSignalIsWrittenAndOfferedToTheCampaign() throws Exception {
		SignalStudioFragment pulse = design(openStudio(), 1);
		pulse.onOptionsItemSelected(new RoboMenuItem(0));
		ShellTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		File text = new File(Environment.getExternalStorageDirectory(), "Fieldscope/_Signals/save signal.txt");
		assertEquals(SIGNAL, Files.readAllLines(text.toPath(), StandardCharsets.UTF_8).size());
		assertEquals(1, SignalItem.readSignals(pulse.getActivity()).size());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		CampaignIntermittent campaign = Device.openCampaign(AppStartTest.startApp(), CampaignIntermittent.class);
		Device.pickDevice(campaign, "TRUCK-3");
		// The bytes returned here are discarded, so the check below is made on what written()
		// gives after the signal is sent.
		Device.written();
		// Campaign menu item 4 lists the saved signals, and row 0 is the signal just saved.
		campaign.onOptionsItemSelected(new RoboMenuItem(4));
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		byte[] sent = Device.written();
		assertEquals(98, sent[0]);
		// One leading byte, checked to be 98, is followed by six bytes for each of the 128
		// samples: 1 + 6 * 128 = 769.
		assertEquals(1 + 6 * SIGNAL, sent.length);
	}

	/** Browse in the custom designer, pick the first file listed and hand its path back. */
	static void browseFirstFile(SignalStudioFragment custom) {
		custom.getView().findViewById(R.id.btBrowseSig).performClick();
		Intent pick = shadowOf(custom.getActivity()).getNextStartedActivity();
		com.welmetra.digitalr.truck.customviews.FileDialog dialog = Robolectric.buildActivity(com.welmetra.digitalr.truck.customviews.FileDialog.class, pick).setup().get();
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.findViewById(R.id.btFileOk).performClick();
		// The file dialog was built separately, so its result is handed to the fragment directly,
		// with request code 9.
		custom.onActivityResult(9, android.app.Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
	}

	@Test
	public void customSignalLoadsFromATextFile() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Fieldscope/_Signals");
		dir.mkdirs();
		PrintWriter out = new PrintWriter(new File(dir, "mine.txt"));
		for (int i = 0; i < SIGNAL; i++)
			out.println(i == 3 ? "0,5" : "0");
		out.close();
		SignalStudioFragment custom = design(openStudio(), 4);
		custom.getView().findViewById(R.id.radioPathExternal).performClick();
		browseFirstFile(custom);
		assertEquals("mine.txt", ((TextView) custom.getView().findViewById(R.id.txtPathSig)).getText());
		custom.onOptionsItemSelected(new RoboMenuItem(0));
		// The single non-zero sample, 0,5, comes out as 1, and its neighbour stays 0.
		assertEquals(1f, custom.signal[3], 0f);
		assertEquals(0f, custom.signal[4], 0f);

		// A line that is not a number fails the file as a wrong line count does.
		out = new PrintWriter(new File(dir, "bad.txt"));
		for (int i = 0; i < SIGNAL; i++)
			out.println(i == 3 ? "x" : "1");
		out.close();
		// browseFirstFile picks the first file listed, so bad.txt has to be listed ahead of
		// mine.txt.
		browseFirstFile(custom);
		custom.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals("The file does not match the settings", ShadowToast.getTextOfLatestToast());
		// Sample 0 stays 0 although bad.txt holds 1 there, so no value from the failed file
		// reaches the signal.
		assertEquals(0f, custom.signal[0], 0f);
	}
}
