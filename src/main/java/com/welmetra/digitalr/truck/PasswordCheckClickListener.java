/*
 * OK-button handler for the restricted-settings prompt built in MainMenuItemClickListener; it
 * reads the typed text from the EditText it was given.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Checks the restricted-settings prompt against the stored password (PREF_PASSWORD) and opens
 * SettingsActivity only on an exact match.
 */
class PasswordCheckClickListener implements DialogInterface.OnClickListener
{
	final MainMenuItemClickListener menuListener;

	private final EditText pass;

	PasswordCheckClickListener(MainMenuItemClickListener menuListener, EditText view)
	{
		this.menuListener = menuListener;
		this.pass = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The dialog is dismissed before the check, so a wrong entry also closes the prompt and
		// the user must reopen it from the menu.
		dialog.dismiss();

		if (pass.getText().toString().equals(menuListener.activity.settings.getPassword()))
			menuListener.activity.startActivity(new Intent(menuListener.activity, SettingsActivity.class));
		else
			Toast.makeText(menuListener.activity, menuListener.activity.getString(R.string.dialog_Error), Toast.LENGTH_SHORT).show();
	}
}
