/*
 * Takes the text typed into the dialog's input as the cable's name, then closes the dialog and has
 * the logger finish with its result.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;
import android.widget.EditText;

class CableNameListener implements DialogInterface.OnClickListener
{
	final CableLogger logger;
	private final EditText nameInput;
	
	CableNameListener(CableLogger logger, EditText nameInput)
	{
		this.logger = logger;
		this.nameInput = nameInput;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String name = nameInput.getText().toString();
		logger.cable.setName(name);
		dialog.dismiss();
		// Runs after the name is stored, so the result it reports already carries the new name.
		logger.finishWithResult();
	}
}
