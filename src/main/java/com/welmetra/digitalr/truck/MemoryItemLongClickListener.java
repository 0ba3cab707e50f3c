/*
 * A long press opens MemoryLogger for the pressed measurement, passing it as a Parcelable together
 * with its position, under request code 5 for the result.
 */
package com.welmetra.digitalr.truck;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

class MemoryItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final MemoryManager manager;

	MemoryItemLongClickListener(MemoryManager memoryManager)
	{
		this.manager = memoryManager;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id)
	{
		manager.startActivityForResult(
				new Intent(manager, MemoryLogger.class).putExtra("existingMem", (Parcelable) manager.memories.get(position)).putExtra(
						"existingPosition", position), 5);
		// Returning true consumes the long press so that no ordinary click follows.
		return true;
	}
}
