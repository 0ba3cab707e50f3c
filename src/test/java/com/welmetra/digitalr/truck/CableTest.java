/*
 * Exercises the cable library through its screens. Each test reaches MainActivity through
 * AppStartTest.startApp, opens CableManager from the main menu, and works with its cables list,
 * its ListView rows, the CableLogger editor and their dialogs. Results that the editor returns are
 * handed back to the manager with receiveResult, in place of the system. Persistence is checked by
 * reading library.dat from the app's files directory, and export and restore by moving files on
 * external storage. One test checks that clones copy diameters and give CableCustom a template of
 * its own.
 */
package com.welmetra.digitalr.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.modelisation.CableCoaxial;
import com.welmetra.digitalr.truck.modelisation.CableCommon;
import com.welmetra.digitalr.truck.modelisation.CableCustom;
import com.welmetra.digitalr.truck.modelisation.CableParallelPair;
import com.welmetra.digitalr.truck.utils.Pair;

import uk.co.jasonfry.android.tools.ui.SwipeView;

@RunWith(RobolectricTestRunner.class)
public class CableTest {

	/**
	 * Clicks main-menu row 3, which is Library in the order AppStartTest asserts, then builds
	 * CableManager from the intent the menu started.
	 */
	static CableManager openLibrary(MainActivity main) {
		ShellTest.clickRow(main, 3);
		return Robolectric.buildActivity(CableManager.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static String text(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter, with no recycled view, so the text reflects
		// the current list.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static ArrayList<String> names(CableManager manager) {
		ArrayList<String> names = new ArrayList<String>();
		// Each entry is cast to CableCommon, so an element of any other type fails with
		// ClassCastException.
		for (Object cable : manager.cables)
			names.add(((CableCommon) cable).getName());
		return names;
	}

	@Test
	public void emptyLibraryShowsBuiltInPairAndMeasureOnlyHints() {
		MainActivity main = AppStartTest.startApp();
		// Pressing Measure with no default cable is refused with a toast instead of opening a
		// campaign.
		ShellTest.clickRow(main, 1);
		assertEquals("Set a default cable in the library first.", ShadowToast.getTextOfLatestToast());

		CableManager manager = openLibrary(main);
		ListView list = (ListView) manager.findViewById(R.id.lvwLibrary);
		// A library that was never saved shows the two built-in cables, in this order.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Matched cable", text(list, 0, R.id.txtCableTitle));
		assertEquals("Unshielded twisted pair", text(list, 1, R.id.txtCableTitle));
	}

	@Test
	public void newCoaxFromTheEditorIsListedWithItsModelVelocity() {
		CableManager manager = openLibrary(AppStartTest.startApp());
		// cableNew starts CableLogger; its intent is kept so that the result can be matched to it
		// in receiveResult later.
		manager.cableNew(null);
		Intent editorIntent = shadowOf(manager).getNextStartedActivity();
		CableLogger editor = Robolectric.buildActivity(CableLogger.class, editorIntent).setup().get();
		((SwipeView) editor.findViewById(R.id.swipeView)).smoothScrollToPage(2);
		((EditText) editor.findViewById(R.id.txtUTPTwist)).setText("");
		// Page 2 with its twist field emptied cannot be saved: the editor shows an Error toast and
		// no naming dialog.
		editor.cableSave(null);
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		((SwipeView) editor.findViewById(R.id.swipeView)).smoothScrollToPage(3);
		// Page 3 is the coaxial editor, as its type label confirms.
		assertTrue(((TextView) editor.findViewById(R.id.txtCableType)).getText().toString().endsWith("Coaxial"));
		((EditText) editor.findViewById(R.id.txtCoaxDInt)).setText("8");
		((EditText) editor.findViewById(R.id.txtCoaxDExt)).setText("10");
		// Valid diameters lead to the naming dialog, whose view is an EditText.
		editor.cableSave(null);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("RG test");
		ShellTest.clickButton(name, DialogInterface.BUTTON_POSITIVE);
		// Naming the cable and confirming ends the editor with RESULT_OK and a result intent.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// Handing that intent back to the manager appends the cable after the two built-ins, at
		// index 2.
		shadowOf(manager).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		CableCoaxial coax = (CableCoaxial) manager.cables.get(2);
		assertEquals(8f, coax.getDCondInt(), 0f);
		assertEquals(10f, coax.getDCondExt(), 0f);
		ListView list = (ListView) manager.findViewById(R.id.lvwLibrary);
		assertEquals("RG test", text(list, 2, R.id.txtCableTitle));
		Settings settings = new Settings(PreferenceManager.getDefaultSharedPreferences(manager));
		// The expected velocity uses the frequency that the list row must use, Fadc times KK from
		// the saved settings, formatted with two decimals and a trailing c.
		float frequency = settings.getFadc() * settings.getKK();
		assertEquals(String.format(Locale.getDefault(), "%1.2fc", coax.getVelocity(frequency, 0)), text(list, 2, R.id.txtCableVp));
	}

	@Test
	public void defaultAndMovePersistInLibraryDat() throws Exception {
		CableManager manager = openLibrary(AppStartTest.startApp());
		ListView list = (ListView) manager.findViewById(R.id.lvwLibrary);
		View row = list.getAdapter().getView(0, null, list);
		// Selects the first built-in row, so the move and default actions apply to it.
		list.performItemClick(row, 0, 0);
		// Moving it down puts it at index 1, which the saved file must show.
		manager.cableMoveDown(null);
		manager.cableDefaultCheck(null);
		// Setting the default also closes the library screen and writes the file, so the file can
		// be read right after.
		assertTrue(manager.isFinishing());

		// library.dat holds a serialized ArrayList of cables in the app's files directory.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(manager.getFilesDir(), "library.dat")));
		CableCommon first = (CableCommon) ((ArrayList<?>) in.readObject()).get(1);
		in.close();
		assertEquals("Matched cable", first.getName());
		assertTrue(first.isDefault());
		assertTrue(CableManager.hasSavedLibrary(manager));
	}

	@Test
	public void exportOfAFirstLibraryThenRestoreBringsTheSameCablesBack() throws Exception {
		CableManager manager = openLibrary(AppStartTest.startApp());
		ArrayList<String> before = names(manager);
		// Export needs external storage to be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Menu item id 2 is export, confirmed through its dialog, as the Export done toast shows.
		manager.onOptionsItemSelected(new RoboMenuItem(2));
		ShellTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Export done", ShadowToast.getTextOfLatestToast());

		// The export folder is named with today's date in yyyy-MM-dd form.
		File exported = new File(Environment.getExternalStorageDirectory(), "ExampleCo/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		assertTrue(new File(exported, "library.dat").length() > 0);
		File restoreDir = new File(Environment.getExternalStorageDirectory(), "Novorizon");
		restoreDir.mkdirs();
		// Only library.xml is copied into the folder that restore reads, so the restore has to
		// work from the XML form.
		Files.copy(new File(exported, "library.xml").toPath(), new File(restoreDir, "library.xml").toPath());
		// Clearing the in-memory list makes the comparison prove that the cables came back from
		// the file.
		manager.cables.clear();
		// Item id 3 is restore, confirmed the same way.
		manager.onOptionsItemSelected(new RoboMenuItem(3));
		ShellTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(before, names(manager));
		assertEquals(2, ((ListView) manager.findViewById(R.id.lvwLibrary)).getAdapter().getCount());
	}

	@Test
	public void restoreTakesOnlyACableLibraryFromTheStorageFolder() throws Exception {
		CableManager manager = openLibrary(AppStartTest.startApp());
		File restoreDir = new File(Environment.getExternalStorageDirectory(), "Novorizon");
		restoreDir.mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(restoreDir, "library.dat")));
		// Writes a library.dat whose list holds a Date and no cable; restore must ignore it and
		// leave the built-in pair as it was.
		out.writeObject(new ArrayList<Object>(Arrays.asList(new Date())));
		out.close();
		manager.onOptionsItemSelected(new RoboMenuItem(3));
		ShellTest.clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Matched cable", "Unshielded twisted pair"), names(manager));
	}

	@Test
	public void clonesKeepTheirDiametersAndAnOwnTemplate() {
		CableCoaxial coax = new CableCoaxial();
		coax.setDCondExt(10f);
		coax.setDCondInt(8f);
		// Each clone must keep the diameters set on its original.
		assertEquals(8f, coax.getClone().getDCondInt(), 0f);
		CableParallelPair parallel = new CableParallelPair();
		parallel.setDSpace(6f);
		parallel.setDCond(5f);
		assertEquals(5f, parallel.getClone().getDCond(), 0f);
		CableCustom custom = new CableCustom();
		custom.getTemplate().put(1f, Pair.create(0.5f, 0f));
		// Clearing the clone's template must leave the original's one entry, so each clone owns a
		// separate map.
		custom.getClone().getTemplate().clear();
		assertEquals(1, custom.getTemplate().size());
	}

	@Test
	public void customCableTemplatePairsAddToggleAndDelete() {
		CableManager manager = openLibrary(AppStartTest.startApp());
		manager.cableNew(null);
		CableLogger editor = Robolectric.buildActivity(CableLogger.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		// pairsAdd opens a dialog whose three fields take the new pair's values.
		editor.pairsAdd(null);
		AlertDialog pair = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pair.findViewById(R.id.txtPairDist)).setText("12.5");
		((EditText) pair.findViewById(R.id.txtPairMag)).setText("0.5");
		((EditText) pair.findViewById(R.id.txtPairDisp)).setText("1");
		ShellTest.clickButton(pair, DialogInterface.BUTTON_POSITIVE);
		ListView pairs = (ListView) editor.findViewById(R.id.lvwTemplate);
		assertEquals(1, pairs.getAdapter().getCount());
		// The distance is listed with an m suffix.
		assertEquals("12.5m", text(pairs, 0, R.id.txtPairDistance));
		// A long click opens a new dialog filled with the pair's values for editing.
		pairs.getOnItemLongClickListener().onItemLongClick(pairs, null, 0, 0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(edit != pair);
		assertEquals("12.5", ((EditText) edit.findViewById(R.id.txtPairDist)).getText().toString());

		// Deleting with no row selected only shows a toast and leaves the pair in place.
		editor.pairsDelete(null);
		assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
		// Once the row is selected, delete removes it and the template list is empty.
		pairs.performItemClick(pairs.getAdapter().getView(0, null, pairs), 0, 0);
		editor.pairsDelete(null);
		assertEquals(0, ((ListView) editor.findViewById(R.id.lvwTemplate)).getAdapter().getCount());
	}
}
