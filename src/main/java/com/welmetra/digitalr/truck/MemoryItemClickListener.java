/*
 * Toggles a measurement's imported flag when its row is tapped, keeping the row checkbox and the
 * measurement in step.
 */
package com.welmetra.digitalr.truck;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.welmetra.digitalr.truck.classes.Measurement;

class MemoryItemClickListener implements AdapterView.OnItemClickListener
{
	final MemoryManager manager;

	MemoryItemClickListener(MemoryManager memoryManager)
	{
		this.manager = memoryManager;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View row, int position, long id)
	{			
		// In single-selection mode all flags are cleared first and the adapter is refreshed 1 ms
		// later so the other rows uncheck. Tapping a row that is already checked then leaves no
		// row checked.
		if (manager.disableMulti)
		{
			for (Measurement m : manager.memories)
				m.setImported(false);		

			manager.singlePosition = position;
			Handler handler = new Handler();		
			handler.postDelayed(new NotifyDataChangedRunnable(this), 1);
		}

		CheckBox chk = (CheckBox) row.findViewById(R.id.chkMemVisible);
		boolean isChecked = !chk.isChecked();
		chk.setChecked(isChecked);
		manager.memories.get(position).setImported(isChecked);
	}
}
