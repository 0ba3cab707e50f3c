package com.welmetra.digitalr.truck;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.welmetra.digitalr.truck.classes.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Entry activity. It asks for runtime permissions on Android 6.0+, checks the activity log for a
 * clock set back, then shows the splash and starts the app.
 */
public class SplashScreen extends Activity
{
	final void showSplashThenStart()
	{
		// should splash appear?
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// When skipSplash is true, no layout is set and the finish task runs at once. Otherwise the
		// splash layout shows for 3000 ms.
		boolean skipSplash = !(new Settings(sharedPref).isSplash());

		if (skipSplash == false)
			setContentView(R.layout.activity_splash_screen);
		
		// launch splash screen
		new Handler().postDelayed(new SplashFinishTask(this), skipSplash ? 0 : 3000);
	}
	
	@SuppressLint("NewApi")
	private void requestAppPermissions()
	{		
		// permissions needed by the app
		ArrayList<String> requestedPermissions = new ArrayList<String>();
		requestedPermissions.add(Manifest.permission.BLUETOOTH);
		requestedPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
		requestedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		requestedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		requestedPermissions.add(Manifest.permission.VIBRATE);
		requestedPermissions.add(Manifest.permission.CAMERA);
		
		// ask for all of them at once
		requestPermissions(requestedPermissions.toArray(new String[requestedPermissions.size()]), 13);
	}
	
	/**
	 * Stops startup when the last logged timestamp is later than the current time. Otherwise it
	 * appends the current time and continues to the splash.
	 */
	void checkActivityLog()
	{
		// set when the clock went back since the last launch
		boolean isTampered = false;
		
		// check if activity log exists
		File appDir, logFile;
		appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/ExampleCo/_Logs/");
		appDir.mkdirs();
		
		try
		{
			logFile = new File(appDir, "activity.log");
			if (logFile.exists())
			{
				// read last log line
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)));
				String line, prevLine = null;
				
				// search for last line
				while ((line = br.readLine()) != null)
					prevLine = line;
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// Same pattern as the writer below. The two must stay identical or parsing fails.
				Date lastDate = formatter.parse(prevLine);
				
				// is the time behind?
				if (lastDate.compareTo(Calendar.getInstance().getTime()) > 0)
					isTampered = true;
				
				// clean resources
				br.close();
			}
			
			// warn if the clock went back, else log time
			if (isTampered)
			{
				// Not cancelable, so the user must take the Yes or No path to go on.
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle(getString(R.string.dialog_Problem))
					.setMessage(getString(R.string.prefs_dialogDateTimeInstruction))
					.setPositiveButton(getString(R.string.dialog_Yes), new DateSettingsClickListener(this))
					.setNegativeButton(getString(R.string.dialog_No), new RetryClickListener(this))
					.setCancelable(false).show();
			}
			else
			{
				// append current time to the log
				BufferedWriter logWriter = new BufferedWriter(new FileWriter(new File(appDir, "activity.log"), true));
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				logWriter.write(formatter.format(Calendar.getInstance().getTime()) + "\n");
				logWriter.flush();
				logWriter.close();
				showSplashThenStart();
			}
		}
		catch (Exception e)
		{
			// something went really bad
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// A result for request code 12 goes straight to the splash without checking the log again.
		case 12:
				showSplashThenStart();
				break;
		default:
			break;
		}
	}
	
	boolean backPressed;
	
	@Override
	public void onBackPressed()
	{
		backPressed = true;
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// hide the splash layout on configuration change
		LinearLayout splash = (LinearLayout)findViewById(R.id.splash);
		if (splash != null)
			splash.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// runtime permissions from Android 6.0 on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			requestAppPermissions();	// ask listed permissions if necessary
		else
			checkActivityLog();	// launch app if log is valid
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissionList, int[] grant)
	{
		if (requestCode == 13)
		{
			// quit if any permission is denied
			for (int i = 0; i < grant.length; i++)
				if (grant[i] == PackageManager.PERMISSION_DENIED)
				{
					finish();
					return;
				}
			
			// launch app if log is valid and permissions are granted
			checkActivityLog();
		}
	}
}
