/*
 * Preference screen for the acquisition and connection settings. Its lifecycle is paired. onCreate
 * looks up each preference and builds the Bluetooth receiver. onResume builds Settings from the
 * default shared preferences, refreshes the summaries and enabled states, and registers for
 * preference changes and Bluetooth state broadcasts. onPause unregisters both. Any preference
 * change repeats the refresh, so each summary always shows the current entry, and the connection
 * options follow the chosen connectivity.
 */
package com.welmetra.digitalr.truck;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.welmetra.digitalr.truck.bluetooth.BluetoothDevicePreference;
import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.customviews.SeekBarPreference;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Each field is bound in onCreate by key. The casts assume prefscreen declares each key with
	 * that preference type; a mismatch throws ClassCastException on creation.
	 */
	private ListPreference nPref, kPref, kkPref, mPref, aPref, fadcPref, polyphasePref, orthogonalPref, connectivityPref, usbBaudratePref, unitsPref;
	private SeekBarPreference sensitivityPref;
	private CheckBoxPreference btUniquePref, btOverflowCheckPref;
	private BluetoothDevicePreference btDefaultPref;
	/**
	 * Rebuilt on every onResume, so it reflects the stored preferences at that moment.
	 */
	private Settings settings;
	/**
	 * Created once, but registered in onResume and unregistered in onPause. It therefore only
	 * receives broadcasts while the screen is in the foreground.
	 */
	private BroadcastReceiver bluetoothReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// load preferences
		addPreferencesFromResource(R.xml.prefscreen);
		nPref = (ListPreference)findPreference("PREF_N");
		kPref = (ListPreference)findPreference("PREF_K");
		kkPref = (ListPreference)findPreference("PREF_KK");
		mPref = (ListPreference)findPreference("PREF_M");
		aPref = (ListPreference)findPreference("PREF_A");
		fadcPref = (ListPreference)findPreference("PREF_FADC");
		polyphasePref = (ListPreference)findPreference("PREF_POLYPHASE");
		orthogonalPref = (ListPreference)findPreference("PREF_ORTHOGONAL");
		connectivityPref = (ListPreference)findPreference("PREF_CONNECTIVITY");
		unitsPref = (ListPreference)findPreference("PREF_UNITS");
		sensitivityPref = (SeekBarPreference)findPreference("PREF_SENSITIVITY");
		btUniquePref = (CheckBoxPreference)findPreference("PREF_BTUNIQ");
		btDefaultPref = (BluetoothDevicePreference)findPreference("PREF_BTDEFAULT");
		btOverflowCheckPref = (CheckBoxPreference)findPreference("PREF_BTOVFCHK");
		usbBaudratePref = (ListPreference)findPreference("PREF_USBBAUDRATE");
		
		// Only built here; it starts listening in onResume.
		bluetoothReceiver = new BluetoothStateReceiver(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item ids 0 and 1 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.mnu_ResetPreferences)).setIcon(R.drawable.ic_restart);
		menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.mnu_RestartBluetooth)).setIcon(R.drawable.ic_btrst);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retval = true;
		
		switch (item.getItemId())
		{
		case 0: // Reset preferences
			// settings is only assigned in onResume, so this depends on the activity having
			// resumed, which is the case whenever its menu is open.
			settings.clearPreferences();
			// Passing true reapplies the XML defaults even though defaults were set before. The
			// screen is then finished instead of refreshed.
			PreferenceManager.setDefaultValues(this, R.xml.prefscreen, true);
			finish();
			break;
		
		case 1: // Restart Bluetooth adapter
			// Sets the adapter to the opposite of its current state: an enabled adapter is
			// disabled, and a disabled one is enabled.
			setBluetoothEnabled(!BluetoothAdapter.getDefaultAdapter().isEnabled());
			break;
		
		default:
			retval = super.onOptionsItemSelected(item);
		}
		
		return retval;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// unregister the listeners
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		// Must match the registerReceiver call in onResume. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(bluetoothReceiver);
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		super.onPreferenceTreeClick(preferenceScreen, preference);
		
		// Only on releases before Honeycomb do nested screens open as dialogs without the
		// activity's background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			if (preference != null) // give nested preference screens the activity background
				if (preference instanceof PreferenceScreen)
					if (((PreferenceScreen) preference).getDialog() != null)
						((PreferenceScreen) preference).getDialog()
								.getWindow().getDecorView().setBackgroundDrawable(
										this.getWindow().getDecorView().getBackground().getConstantState().newDrawable());
		}
		
		// Always returns false, whatever the superclass returned.
		return false;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// load information from SharedPreferences
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		settings = new Settings(sharedPref);
		// Summaries and enabled states are refreshed before the listener is registered, so the
		// screen is already correct on first display.
		updateSummaries(sharedPref);
		updateEnabledStates();
		
		// register the listeners
		sharedPref.registerOnSharedPreferenceChangeListener(this);
		registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		updateSummaries(sharedPreferences);
		updateEnabledStates();
	}
	
	private void updateEnabledStates()
	{
		// Only the first entry of the connectivity list counts. Any other entry, or a value not in
		// the list (index -1), disables the three Bluetooth preferences and enables the USB baud
		// rate.
		boolean isBt = connectivityPref.findIndexOfValue(connectivityPref.getValue()) == 0;
		btUniquePref.setEnabled(isBt);
		btDefaultPref.setEnabled(isBt);
		btOverflowCheckPref.setEnabled(isBt);
		usbBaudratePref.setEnabled(!isBt);
	}
	
	private void updateSummaries(SharedPreferences sharedPreferences)
	{
		// The sensitivity is stored as one int and split into the two percentages shown. 9645 is
		// the fallback when the key is missing.
		int sensitivity = sharedPreferences.getInt("PREF_SENSITIVITY", 9645);
		sensitivityPref.setSummary("P " + String.valueOf(Settings.lowBits(sensitivity)) + "%  \u2013  "
				+ "I " + String.valueOf(Settings.highBits(sensitivity)) + "%");
		// getEntry gives the label of the current value, or null if the value is not in the entry
		// list.
		nPref.setSummary(nPref.getEntry());
		kPref.setSummary(kPref.getEntry());
		kkPref.setSummary(kkPref.getEntry());
		mPref.setSummary(mPref.getEntry());
		aPref.setSummary(aPref.getEntry());
		fadcPref.setSummary(fadcPref.getEntry());
		polyphasePref.setSummary(polyphasePref.getEntry());
		orthogonalPref.setSummary(orthogonalPref.getEntry());
		connectivityPref.setSummary(connectivityPref.getEntry());
		btDefaultPref.setSummary(btDefaultPref.getEntry());
		usbBaudratePref.setSummary(usbBaudratePref.getEntry());
		unitsPref.setSummary(unitsPref.getEntry());
	}
	
	/**
	 * enable and disable return false when the request cannot be started, and that case shows an
	 * error toast. A true return only means the change began; the outcome arrives later as a state
	 * broadcast.
	 */
	void setBluetoothEnabled(boolean enabled)
	{
		boolean success;
		
		if (enabled)
			success = BluetoothAdapter.getDefaultAdapter().enable();
		else
			success = BluetoothAdapter.getDefaultAdapter().disable();
		
		if (success == false)
			Toast.makeText(this, getString(R.string.bt_Error), Toast.LENGTH_SHORT).show(); 
	}
}
