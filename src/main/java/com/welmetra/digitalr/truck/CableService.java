package com.welmetra.digitalr.truck;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base service for devices used as cables.
 */
public abstract class CableService extends Service
{
    // Binder given to clients
    protected final IBinder binder = new CableServiceBinder(this);

	protected abstract void onStarted();
		
	public abstract void writeByte(int b);
	
	public abstract void writeBytes(byte[] b, boolean confirm);
	
	/**
	 * Volatile because sending and flushing may be read on threads other than the one that sets
	 * them.
	 */
	public volatile boolean sending;
	
	public volatile boolean flushing;
	
	protected abstract void onSendingStarted();
		
	protected abstract void onStateChanged();		
	
	public abstract void reset();
	
	public boolean enabled;
	
	public boolean active;
	
	/**
	 * Abstract base for a cable device; the binder is created once, and every bind gets that same
	 * instance.
	 */
	public abstract boolean isReady();	

    /**
     * Sends the given result code through the pending intent
     * @param result				Result code
     */
    public void sendResult(int result)
    {
		try
		{
			// pendingIntent must be set before this is called; a cancelled intent is only logged.
			pendingIntent.send(result);
		}
		catch (PendingIntent.CanceledException e)
		{
			e.printStackTrace();
		}
    }             
    
    /**
     * This service's assigned sequence number
     */
    public int sequence;
    
    /**
     * Default constructor
     */
    public CableService()
    {
		
    }
    
    public abstract String getDescription();
    
    /**
     * Set once the service has been started
     */
    public boolean started;
    
    /**
     * Result intent
     */
    public PendingIntent pendingIntent;   
    
    public boolean running;
    
    /**
     * onFlushing runs only when the flag is turned on; turning it off just stores false.
     */
    public void setFlushing(boolean value)
    {
    	flushing = value;
    	
    	if (flushing)
    		onFlushing();
    }
    
    protected abstract void onFlushing();
    
    /**
     * Writes the two low bytes of the value, high byte first
     */
    public void writeShort(int b)
    {
    	// Example: 0x1234 writes 0x12, then 0x34. Bits above the low 16 are dropped.
    	writeByte((byte) ((0xff00 & b) >> 8));
    	writeByte((byte) (b & 0xff));
    }
	
	public void setSending(boolean value)
	{
		sending = value;
		// onStateChanged runs for every value; onSendingStarted runs only when sending turns on.
		onStateChanged();
		
		if (sending)
			onSendingStarted();
	}
    
    protected void resetFlags()
    {
    	// Clears the five state flags; sequence, running and pendingIntent are left as they are.
    	sending = false;
    	started = false;
    	flushing = false;
    	enabled = false;
    	active = false;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
    
    public boolean isStarted()
    {
    	return this.started;
    }
    
    public void start()
    {
    	// The flag is set before onStarted, so subclasses see isStarted() as true inside the
    	// callback.
    	started = true;
    	onStarted();
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
}
