/*
 * Builds the main menu screen. On creation it installs a crash handler for uncaught exceptions,
 * loads the default preference values, and fills a ListView with six rows (title, description,
 * icon) held in an InfoList and bound through a SimpleAdapter. Row clicks go to
 * MainMenuItemClickListener, and each resume resets the screen orientation to follow the sensor.
 */
package com.welmetra.digitalr.truck;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welmetra.digitalr.truck.classes.CrashLogger;
import com.welmetra.digitalr.truck.classes.InfoList;
import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.customviews.FlashLight;

/**
 * Menu principal dynamique
 *
 *
 */
public class MainActivity extends Activity {
	// données
	Settings settings;

	// contrôles
	private InfoList menuList;
	private ListView activityListView;
	FlashLight flashLight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installation du gestionnaire de crash
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(this));

		setContentView(R.layout.activity_main);
		// With readAgain false, defaults from prefscreen are written only when they have not been
		// applied before; this runs before Settings is built so that it reads a complete
		// preference set.
		PreferenceManager.setDefaultValues(this, R.xml.prefscreen, false);
		settings = new Settings(PreferenceManager.getDefaultSharedPreferences(this));
		activityListView = (ListView)findViewById(R.id.lvwActivities);
		flashLight = (FlashLight)findViewById(R.id.flashLight);

		menuList = new InfoList();

		menuList.addItem(getString(R.string.lvw_bluetooth), getString(R.string.lvw_bluetooth_desc), R.drawable.bluetooth);
		menuList.addItem(getString(R.string.lvw_home), getString(R.string.lvw_home_desc), R.drawable.home);
		menuList.addItem(getString(R.string.lvw_library), getString(R.string.lvw_library_desc), R.drawable.library);
		menuList.addItem(getString(R.string.lvw_torch), getString(R.string.lvw_torch_desc), R.drawable.torch);
		menuList.addItem(getString(R.string.lvw_settings), getString(R.string.lvw_settings_desc), R.drawable.settings);
		menuList.addItem(getString(R.string.lvw_about), getString(R.string.lvw_about_desc), R.drawable.about);

		// The header is added before setAdapter, which older ListView versions require, and it
		// takes position 0, so the first menu entry arrives at the click listener as position 1.
		activityListView.addHeaderView(
			getLayoutInflater().inflate(R.layout.listheader_main, null));
		// The keys "img", "titre" and "description" must match the map keys that InfoList.addItem
		// produces; each key feeds the view id at the same index.
		activityListView.setAdapter(
			new SimpleAdapter(getBaseContext(), menuList.getItems(), R.layout.listitem_main,
					new String[] { "img", "titre", "description" }, new int[] { R.id.img, R.id.titre, R.id.description }));
		activityListView.setOnItemClickListener(new MainMenuItemClickListener(this));
	}

	/**
	 * Restaure l'orientation de l'interface d'où qu'on vienne
	 */
	@Override
	protected void onResume() {
		super.onResume();
        // Force automatic screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
