/*
 * Dispatches taps on the main menu list by position. Positions 1 and 2 open the campaign choice
 * and offline mode, but only when a cable library is saved; 3 opens the cable manager and 4
 * toggles the flashlight. Position 5 opens settings, behind a password prompt when security is on,
 * and 6 shows an about dialog. Position 0 and any other position do nothing. The dialog button
 * listeners it creates keep a reference to it so they can reach the activity.
 */
package com.welmetra.digitalr.truck;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

class MainMenuItemClickListener implements AdapterView.OnItemClickListener
{
	final MainActivity activity;

	MainMenuItemClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3)
	{
		switch (position)
		{
		case 1:
			// The campaign dialog offers two buttons: positive starts a permanent campaign and
			// negative starts an intermittent one.
			if (CableManager.hasSavedLibrary(activity))
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.campaign_Title))
						.setMessage(activity.getString(R.string.campaign_Message))
						.setPositiveButton(activity.getString(R.string.campaign_Permanent), new PermanentCampaignClickListener(this))
						.setNegativeButton(activity.getString(R.string.campaign_Intermittent), new IntermittentCampaignClickListener(this)).show();
			else
				Toast.makeText(activity, activity.getString(R.string.cable_DialogEmptyInstruction2), Toast.LENGTH_SHORT).show();

			break;
		case 2:
			if (CableManager.hasSavedLibrary(activity))
				activity.startActivity(new Intent(activity, OfflineMode.class));
			else
				Toast.makeText(activity, activity.getString(R.string.cable_DialogEmptyInstruction2), Toast.LENGTH_SHORT).show();
			break;
		case 3:
			activity.startActivity(new Intent(activity, CableManager.class));
			break;
		case 4:
			// Devices without a camera flash get a message instead of a toggle, so setFlash is
			// never called on them.
			if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
				activity.flashLight.setFlash(!activity.flashLight.getFlash());
			else
				Toast.makeText(activity, activity.getString(R.string.lvw_torch_missing), Toast.LENGTH_SHORT).show();
			break;
		case 5:
			if (activity.settings.isSecurity())
			{
				EditText view = new EditText(activity);
				view.setSingleLine(true);
				// Gives a numeric keyboard with a decimal point, and the password transformation
				// masks the digits as they are typed.
				view.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
				view.setTransformationMethod(PasswordTransformationMethod.getInstance());

				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.prefs_dialogRestrictedTitle))
						.setMessage(activity.getString(R.string.prefs_dialogRestrictedInstruction)).setView(view)
						.setPositiveButton(activity.getString(R.string.dialog_Ok), new PasswordCheckClickListener(this, view))
						.setNegativeButton(activity.getString(R.string.dialog_Cancel), new CancelClickListener(this));

				// The OK listener compares the entry with the stored password; Cancel only
				// dismisses the dialog.
				builder.create().show();
			}
			else
				activity.startActivity(new Intent(activity, SettingsActivity.class));
			break;
		case 6:
			try
			{
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.about_Title))
						.setMessage(
								activity.getString(R.string.about_Details1) + activity.getString(R.string.about_Details2)
										+ activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode
										+ activity.getString(R.string.about_Details3)).setIcon(R.drawable.ic_infos)
						.setPositiveButton(activity.getString(R.string.dialog_Ok), null).show();
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// If the app's own package info cannot be found, the exception is only logged and
				// no about dialog is shown.
				e.printStackTrace();
			}
		}
	}
}
