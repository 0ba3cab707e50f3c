/*
 * Exercises stored measurements (memories) without a device. CSV files are written to external
 * storage, opened through Offline mode and the file dialog, then handled in the memory manager,
 * the memory editor and the drafts recovery offer. Each started activity is built by hand from the
 * intent the previous screen launched, and its result is fed back with receiveResult, so every
 * hand-off between screens is explicit. Memories are always looked up by title, never by load
 * position.
 */
package com.welmetra.digitalr.truck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.classes.Measurement;
import com.welmetra.digitalr.truck.customviews.FileDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MemoryTest.DeviceToast.class, PendingResults.ActivityPart.class, PendingResults.PendingIntentPart.class })
public class MemoryTest {
	/** Below target 30 a device's text toast has its text view, which MemoryManager recolours. */
	@Implements(Toast.class)
	public static class DeviceToast extends ShadowToast {
		/**
		 * Builds the toast through Robolectric's own makeText, so getTextOfLatestToast still sees
		 * it. It then attaches a TextView with android's message id that holds the same text.
		 */
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			TextView message = new TextView(context);
			message.setId(android.R.id.message);
			message.setText(text);
			toast.setView(message);
			return toast;
		}
	}

	// Each memory has 160 samples, the same count as one device sweep of 8 * 20 bytes.
	static final int SAMPLES = 8 * 20;

	@Before
	public void runTasksInPlace() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounts storage and runs AsyncTasks on the calling thread, so loads and exports have
		// ended before the test's next line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void writeCsv(File dir, String title, float scale) throws Exception {
		dir.mkdirs();
		PrintWriter out = new PrintWriter(new File(dir, title + ".csv"));
		// The header line joins a timestamp, the colour as an int, a label and the title with '#'.
		// The title is what the memory shows.
		out.println("2026-01-02 03:04:05#" + Color.RED + "#label#" + title);
		for (int i = 0; i < SAMPLES; i++)
			out.println(i + "; " + (scale * i));
		out.close();
	}

	/** Picks a row of the file dialog, then OK; returns the chosen path. */
	static Intent pick(Activity caller, String name) {
		// The file dialog request is the caller's next started activity, so this call must come
		// right after the step that launched it.
		Intent request = shadowOf(caller).getNextStartedActivity();
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, request).setup().get();
		ListView list = dialog.getListView();
		// Clicks every row whose text matches; folders are listed with a trailing slash, as in
		// "report/". When nothing matches, no row is clicked and OK is still pressed.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(name))
				list.performItemClick(null, i, i);
		dialog.findViewById(R.id.btFileOk).performClick();
		// Hands the dialog's result to the caller, then idles the main looper so the caller has
		// handled it before this returns.
		shadowOf(caller).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		ShadowLooper.idleMainLooper();
		return shadowOf(dialog).getResultIntent();
	}

	/** Main menu > Offline on a folder of two CSV memories; returns the campaign that shows them. */
	static CampaignPermanent openOffline() throws Exception {
		// Two memories, with scales 1 and 2, go into a report folder inside the app's folder on
		// external storage, where the file dialog starts.
		File report = new File(Environment.getExternalStorageDirectory(), "Novorizon/report");
		writeCsv(report, "first", 1f);
		writeCsv(report, "second", 2f);
		MainActivity main = AppStartTest.startApp();
		CableTest.openLibrary(main).cableDefaultCheck(null);
		// Row 2 of the main menu is Offline.
		ShellTest.clickRow(main, 2);
		OfflineMode offline = Robolectric.buildActivity(OfflineMode.class, shadowOf(main).getNextStartedActivity()).setup().get();
		pick(offline, "report/");
		// Picking the folder ends Offline mode and starts the permanent campaign with the
		// "offline" flag set. The campaign is then built from that intent.
		assertTrue(offline.isFinishing());
		Intent campaign = shadowOf(offline).getNextStartedActivity();
		assertTrue(campaign.getBooleanExtra("offline", false));
		return Robolectric.buildActivity(CampaignPermanent.class, campaign).setup().get();
	}

	static List<String> titles(List<Measurement> memories) {
		// The titles keep the list's order, so indexOf on them gives a memory's position.
		List<String> titles = new ArrayList<String>();
		for (Measurement m : memories)
			titles.add(m.getTitle());
		return titles;
	}

	static MemoryManager openManager(CampaignPermanent campaign) {
		// Menu item 2 of the campaign starts the memory manager, which is built from the started
		// intent.
		campaign.onOptionsItemSelected(new RoboMenuItem(2));
		return Robolectric.buildActivity(MemoryManager.class, shadowOf(campaign).getNextStartedActivity()).setup().get();
	}

	@Test
	public void offlineModeShowsThePickedFolderWithoutDevice() throws Exception {
		CampaignPermanent campaign = openOffline();
		// In offline mode no further activity, such as a device picker, is started.
		assertEquals(null, shadowOf(campaign).getNextStartedActivity());
		// Drains every started service and checks that none was given a device id.
		for (Intent started = shadowOf(campaign.getApplication()).getNextStartedService(); started != null; started = shadowOf(campaign.getApplication()).getNextStartedService())
			assertFalse(started.hasExtra("deviceID"));
		assertEquals(2, campaign.session.resultsList.size());
		assertTrue(titles(campaign.session.resultsList).containsAll(java.util.Arrays.asList("first", "second")));
		final ListView results = (ListView) campaign.findViewById(R.id.lvwResults);
		// The results list fills asynchronously, so the test waits for it before counting rows.
		Device.await(() -> results.getAdapter().getCount() > 1);
		assertTrue(results.getAdapter().getCount() > 1);
		Measurement second = campaign.session.resultsList.get(titles(campaign.session.resultsList).indexOf("second"));
		// The scale-2 memory peaks at its last sample: 2 * 159 = 318.
		assertEquals(2f * (SAMPLES - 1), second.getMax(), 0f);
	}

	@Test
	@Config(qualifiers = "land")
	public void offlineChartShowsBothCurves() throws Exception {
		CampaignPermanent campaign = openOffline();
		int curves = 0;
		for (int i = 0; i < campaign.dataset.getSeriesCount(); i++)
			for (Measurement m : campaign.session.resultsList)
				if (campaign.dataset.getSeriesAt(i) == m.getSeries() && m.getSeries().getItemCount() > 0)
					curves++;
		assertEquals(2, curves);
		XYSeries shown = campaign.session.resultsList.get(0).getSeries();
		// The chart's X range starts and ends exactly at the first memory's extent.
		assertArrayEquals(new double[] { shown.getMinX(), shown.getMaxX() }, Arrays.copyOf(campaign.chartRenderer.getRange(), 2), 0);
	}

	@Test
	public void exportThenImportGivesBackTheSameMemories() throws Exception {
		MemoryManager manager = openManager(openOffline());
		assertEquals(2, ((ListView) manager.findViewById(R.id.lvwMemItems)).getAdapter().getCount());
		// Export runs in place and writes one folder, under a second top-level folder of external
		// storage, holding one CSV per memory.
		manager.selectExport(null);
		ShadowLooper.idleMainLooper();
		File[] exports = new File(Environment.getExternalStorageDirectory(), "ExampleCorp").listFiles();
		assertEquals(1, exports.length);
		List<String> lines = Files.readAllLines(new File(exports[0], "second.csv").toPath(), StandardCharsets.UTF_8);
		assertTrue(lines.get(0).endsWith("#label#second"));
		assertEquals(1 + SAMPLES, lines.size());
		assertTrue(lines.get(4).endsWith("; 6.0"));

		// The copy goes inside the app's folder, where the import dialog starts, so pick can find
		// "copy/".
		new File(Environment.getExternalStorageDirectory(), "Novorizon").mkdirs();
		File copy = new File(Environment.getExternalStorageDirectory(), "Novorizon/copy");
		copy.mkdirs();
		for (File f : exports[0].listFiles())
			Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
		// Both memories start checked, so Kill removes them all.
		manager.selectKill(null);
		assertEquals(0, manager.memories.size());
		manager.selectImport(null);
		pick(manager, "copy/");
		assertEquals(2, manager.memories.size());
		Measurement back = manager.memories.get(titles(manager.memories).indexOf("second"));
		float[] expected = new float[SAMPLES];
		for (int i = 0; i < SAMPLES; i++)
			expected[i] = 2f * i;
		// The values survive the export and import exactly, with a delta of 0.
		assertArrayEquals(expected, back.getValues(), 0f);
	}

	@Test
	public void selectAllNoneAndDeleteChecked() throws Exception {
		MemoryManager manager = openManager(openOffline());
		// Unchecks every memory; the checked state is the isImported flag.
		manager.selectAllNone(null);
		assertFalse(manager.memories.get(0).isImported() || manager.memories.get(1).isImported());
		manager.memories.get(1).setImported(true);
		String kept = manager.memories.get(0).getTitle();
		// Kill deletes only the checked memory, index 1, and keeps the other.
		manager.selectKill(null);
		assertEquals(java.util.Arrays.asList(kept), titles(manager.memories));
		manager.selectOk(null);
		// OK returns the remaining memories under "updatedMem".
		assertEquals(1, shadowOf(manager).getResultIntent().<Measurement>getParcelableArrayListExtra("updatedMem").size());
	}

	@Test
	public void memoryPickedOfflineBecomesTheTrace() throws Exception {
		CampaignPermanent campaign = openOffline();
		MemoryManager manager = openManager(campaign);
		manager.selectAllNone(null);
		manager.memories.get(1).setImported(true);
		String picked = manager.memories.get(1).getTitle();
		manager.selectOk(null);
		// With a single memory checked, OK also returns that memory's position under
		// "singlePositionFree".
		assertEquals(1, shadowOf(manager).getResultIntent().getIntExtra("singlePositionFree", -1));
		// The campaign receives the result as if from its memory manager request, and puts the
		// picked memory first in its results.
		shadowOf(campaign).receiveResult(new Intent(campaign, MemoryManager.class), Activity.RESULT_OK, shadowOf(manager).getResultIntent());
		assertEquals(picked, campaign.session.resultsList.get(0).getTitle());
	}

	/** A long press on a row of the manager opens the memory editor on it. */
	static MemoryLogger editMemory(MemoryManager manager, int position) {
		ListView list = (ListView) manager.findViewById(R.id.lvwMemItems);
		// Calls the long-click listener directly, with no row view, at the given position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return Robolectric.buildActivity(MemoryLogger.class, shadowOf(manager).getNextStartedActivity()).setup().get();
	}

	/** Save in the editor, and its result back to the manager. */
	static void saveEdit(MemoryManager manager, MemoryLogger logger) {
		logger.logSave(null);
		// The editor's own intent stands in for the request that started it.
		shadowOf(manager).receiveResult(logger.getIntent(), Activity.RESULT_OK, shadowOf(logger).getResultIntent());
	}

	@Test
	public void memoryEditorReturnsTitleCommentsAndColour() throws Exception {
		MemoryManager manager = openManager(openOffline());
		MemoryLogger logger = editMemory(manager, 1);
		((EditText) logger.findViewById(R.id.txtTitle)).setText("renamed");
		((EditText) logger.findViewById(R.id.txtComments)).setText("near the door");
		logger.pickColor(null);
		// Calls the colour callback directly, as if the colour picker had answered.
		logger.onColorSelected(Color.GREEN);
		saveEdit(manager, logger);
		Measurement edited = manager.memories.get(1);
		assertEquals("renamed", edited.getTitle());
		// The comments field comes back as the memory's label.
		assertEquals("near the door", edited.getLabel());
		assertEquals(Color.GREEN, edited.getColor());
	}

	@Test
	public void photoFromTheCameraAppIsKeptAndOpensFromTheList() throws Exception {
		MemoryManager manager = openManager(openOffline());
		MemoryLogger logger = editMemory(manager, 0);
		ListView list = (ListView) manager.findViewById(R.id.lvwMemItems);
		logger.getPicture(null);
		Intent camera = shadowOf(logger).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is asked to write into a URI under the app's content provider authority.
		assertEquals("com.welmetra.digitalr.truck.provider", ((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getAuthority());
		// The camera app leaves its picture in the file and a small one in "data".
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(160, 120, android.graphics.Bitmap.Config.ARGB_8888);
		// The result holds only the small bitmap; no file is written at the URI.
		shadowOf(logger).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		saveEdit(manager, logger);
		Measurement memory = manager.memories.get(0);
		assertTrue(memory.getPicture() != null);
		// The saved memory points to a file in the camera subfolder of the app's folder.
		assertTrue(memory.getFile().getPath().contains("/Novorizon/_Camera/"));

		android.view.View row = list.getAdapter().getView(0, null, list);
		// Clicking row 0's thumbnail opens the picture in a viewer, with an image type.
		row.findViewById(R.id.imgMemThumb).performClick();
		Intent view = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
	}

	/** The memory manager that the campaign's Yes to its drafts offer starts. */
	static Intent recovery(CampaignPermanent campaign) {
		Intent recovery = shadowOf(campaign).getNextStartedActivity();
		// Skips other started activities until it reaches the memory manager. Returns null if the
		// manager was never started.
		while (recovery != null && !MemoryManager.class.getName().equals(recovery.getComponent().getClassName()))
			recovery = shadowOf(campaign).getNextStartedActivity();
		return recovery;
	}

	@Test
	public void draftsAreOfferedThenRecoveredOrCleared() throws Exception {
		File drafts = new File(Environment.getExternalStorageDirectory(), "Novorizon/_Drafts");
		writeCsv(drafts, "draft", 1f);
		MainActivity main = AppStartTest.startApp();
		CampaignPermanent campaign = Device.openCampaign(main, CampaignPermanent.class);
		// Answers Yes to the drafts offer shown on opening the campaign.
		ShellTest.clickButton(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
		Intent recovery = recovery(campaign);
		assertTrue(recovery.getBooleanExtra("draftsRecovery", false));
		MemoryManager manager = Robolectric.buildActivity(MemoryManager.class, recovery).setup().get();
		// Lets the manager finish loading the drafts folder.
		ShadowLooper.idleMainLooper();
		assertEquals(java.util.Arrays.asList("draft"), titles(manager.memories));

		// A second campaign built from the same intent offers the drafts again. No empties the
		// folder but keeps the folder itself.
		CampaignPermanent again = Robolectric.buildActivity(CampaignPermanent.class, campaign.getIntent()).setup().get();
		ShellTest.clickButton(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), android.content.DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, drafts.listFiles().length);
	}

	@Test
	public void draftsFolderGoneBeforeTheAnswerLeavesNothingToLoadOrClear() throws Exception {
		File drafts = new File(Environment.getExternalStorageDirectory(), "Novorizon/_Drafts");
		writeCsv(drafts, "draft", 1f);
		CampaignPermanent campaign = Device.openCampaign(AppStartTest.startApp(), CampaignPermanent.class);
		android.app.AlertDialog offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The draft, its folder and the folder's parent are removed while the offer is still on
		// screen.
		new File(drafts, "draft.csv").delete();
		drafts.delete();
		drafts.getParentFile().delete();
		ShellTest.clickButton(offer, android.content.DialogInterface.BUTTON_POSITIVE);
		MemoryManager manager = Robolectric.buildActivity(MemoryManager.class, recovery(campaign)).setup().get();
		ShadowLooper.idleMainLooper();
		// Yes then finds no folder, so the manager toasts and hides its progress dialog instead of
		// loading.
		assertEquals("Folder missing", ShadowToast.getTextOfLatestToast());
		assertFalse(manager.progressDialog.isShowing());

		writeCsv(drafts, "draft", 1f);
		Robolectric.buildActivity(CampaignPermanent.class, campaign.getIntent()).setup();
		offer = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// This time the parent stays. Answering No when the drafts folder is missing must not
		// create it again.
		new File(drafts, "draft.csv").delete();
		drafts.delete();
		ShellTest.clickButton(offer, android.content.DialogInterface.BUTTON_NEGATIVE);
		assertFalse(drafts.exists());
	}

	@Test
	public void unreadableCsvIsImportedEmptyAndDatedNow() throws Exception {
		MemoryManager manager = openManager(openOffline());
		// mkdirs makes locked.csv a folder, so the import cannot read it as a file.
		new File(Environment.getExternalStorageDirectory(), "Novorizon/odd/locked.csv").mkdirs();
		manager.selectImport(null);
		pick(manager, "odd/");
		Measurement locked = manager.memories.get(titles(manager.memories).indexOf("locked"));
		// Only the presence of a date is checked. The memory holds no data, so its maximum is 0.
		assertTrue(locked.getDate() != null);
		assertEquals(0f, locked.getMax(), 0f);
	}

	@Test
	public void fileDialogFiltersGoesUpAndReturnsThePath() throws Exception {
		File base = new File(Environment.getExternalStorageDirectory(), "Novorizon/_Signals");
		base.mkdirs();
		new File(base, "sub").mkdirs();
		Files.write(new File(base, "keep.txt").toPath(), new byte[] { 1 });
		Files.write(new File(base, "skip.csv").toPath(), new byte[] { 1 });
		// Starts in the signals folder, shows only folders and .txt files, and runs in selection
		// mode 1.
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, new Intent().putExtra("START_PATH", base.getPath())
				.putExtra("FORMAT_FILTER", new String[] { ".txt" }).putExtra("SELECTION_MODE", 1)).setup().get();
		ListView list = dialog.getListView();
		// skip.csv is filtered out, and the folder comes first with a trailing slash.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("sub/", list.getAdapter().getItem(0));
		assertEquals("keep.txt", list.getAdapter().getItem(1));

		// Clicking the folder enters it, and sub is empty.
		list.performItemClick(null, 0, 0);
		assertEquals(0, list.getAdapter().getCount());
		// Up goes back to the start folder and its two rows.
		dialog.findViewById(R.id.btFileUp).performClick();
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.findViewById(R.id.btFileOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// The result carries the full path of the picked file.
		assertEquals(new File(base, "keep.txt").getPath(), shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));
	}
}
