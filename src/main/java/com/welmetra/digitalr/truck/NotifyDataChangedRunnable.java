/*
 * Posted by MemoryItemClickListener to tell the memory list adapter that its data changed, which
 * redraws every row.
 */
package com.welmetra.digitalr.truck;

class NotifyDataChangedRunnable implements Runnable
{
	final MemoryItemClickListener listener;
	
	NotifyDataChangedRunnable(MemoryItemClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		listener.manager.memoryAdapter.notifyDataSetChanged();
	}		
}
