package com.welmetra.digitalr.truck;

import android.os.Binder;

/**
 * Binder handed to clients of a CableService.
 */
public class CableServiceBinder extends Binder
{
	final CableService service;
	
	public CableServiceBinder(CableService service)
	{
		// The binder holds the service it was created with, and getService always returns that
		// instance.
		this.service = service;
	}
	
    public CableService getService()
    {
        // Return the service so clients can call its public methods
        return service;
    }
}
