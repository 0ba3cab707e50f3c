package com.welmetra.digitalr.truck;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Class for interacting with the main interface of the service.
 */
class BoundServiceConnection implements ServiceConnection {
    /**
     * Reference to parent.
     */

    final ConnectionActivity activity;
    /**
     * Constructor.
     * 
     * @param activity
     *            The activity.
     */
    BoundServiceConnection(final ConnectionActivity activity) {
        super();
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.ServiceConnection#onServiceConnected(android.content.ComponentName
     * , android.os.IBinder)
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast assumes every bound service returns a CableServiceBinder. The result lands in
        // the static field shared by all ConnectionActivity instances.
        ConnectionActivity.service = ((CableServiceBinder) service).getService();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.ServiceConnection#onServiceDisconnected(android.content
     * .ComponentName)
     */
    public void onServiceDisconnected(ComponentName className) {
        // Runs on unexpected loss of the service; a null field makes onCreate, onActivityResult
        // and onDestroy treat the service as absent.
        ConnectionActivity.service = null;
    }

}
