/*
 * Dialog button handler for the restricted-settings prompt's Cancel button; clicking it only
 * dismisses the dialog and opens nothing.
 */
package com.welmetra.digitalr.truck;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
	final MainMenuItemClickListener menuListener;

	CancelClickListener(MainMenuItemClickListener menuListener)
	{
		this.menuListener = menuListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
