/*
 * Binds a device service, Bluetooth or USB as chosen in the settings, and drives the connection,
 * with the service reporting back through a pending result under request code 3. onCreate restores
 * or builds a Retainer so the binding, session and in-flight flags survive configuration changes,
 * binds once, then starts either Bluetooth setup (enable prompt as request 1, device picker as
 * request 2, or the stored default device) or USB setup. Subclasses implement connectService;
 * startDeviceService passes the callback intent and settings to the started service. The bound
 * service lives in a static field set by BoundServiceConnection, and onDestroy tears it down only
 * when resumed is true.
 */
package com.welmetra.digitalr.truck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.welmetra.digitalr.truck.bluetooth.BluetoothService;
import com.welmetra.digitalr.truck.bluetooth.DevicePickerReceiver;
import com.welmetra.digitalr.truck.classes.MeasurementState;
import com.welmetra.digitalr.truck.classes.Retainer;
import com.welmetra.digitalr.truck.classes.Retainer.CampaignType;
import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.classes.Settings.Connectivity;
import com.welmetra.digitalr.truck.usb.UsbService;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

/**
 * Connection adapted activity.
 */
public abstract class ConnectionActivity extends Activity {
    /**
     * Connection service.
     */
    protected static CableService service;

    /**
     * Settings.
     */
    protected Settings settings;

    /**
     * Current session state.
     */
    protected MeasurementState session;

    /**
     * Connected device name.
     */
    protected String deviceName;

    /**
     * Whether we are using a tablet.
     */
    protected boolean tablet;

    /**
     * State retained across configuration changes.
     */
    private Retainer retainer;
    
    /**
     * Whether or not a session has been resumed.
     */
    private boolean resumed;

    /**
     * Callback intent.
     */
    private PendingIntent callbackIntent;

    /**
     * Application progress dialog.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Called when the connected device is found to be invalid.
     */
    public void showInvalidDevice() {
        this.showErrorDialog(getString(R.string.bt_Invalid), true);
    }

    /**
     * Displays an error dialog indicating a problem, and optionally abandons
     * activity.
     * 
     * @param message
     *            The message to display.
     * @param abandon
     *            Whether to abandon activity.
     */
    private void showErrorDialog(final String message, final boolean abandon) {
        // The dialog cannot be cancelled, so the OK button's ErrorDialogListener is the only way
        // out, and it finishes the activity when abandon is true.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.dialog_Problem));
        dialog.setIcon(R.drawable.ic_error);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_Ok),
                new ErrorDialogListener(this, abandon));
        dialog.show();
    }

    /**
     * Creates a connection to the bluetooth service.
     */
    private void connectBluetooth() {
        // The service later fires this pending result, which arrives in onActivityResult as
        // request code 3; FLAG_UPDATE_CURRENT keeps one pending intent and replaces its extras.
        this.callbackIntent = createPendingResult(3, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

        // When no single default device is configured, the system device picker is used and a
        // DevicePickerReceiver listens for its selection broadcast.
        if (!this.settings.isBtUnique()) {
            // Display device picker.
            receiver = new DevicePickerReceiver(this);            
            registerReceiver(this.receiver, new IntentFilter("android.bluetooth.devicepicker.action.DEVICE_SELECTED"));

            // retainer.bound survives recreation, so a rotated activity does not launch the picker
            // a second time; it is cleared when request 3 reports result 0.
            if (!this.retainer.bound) {
                this.retainer.bound = true;

                // Request code 2 comes back to onActivityResult, which finishes the activity if
                // the receiver saw no selection.
                startActivityForResult(new Intent("android.bluetooth.devicepicker.action.LAUNCH")
                        .putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", true)
                        .setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS), 2);

                this.progressDialog.show();
            }
        } else {
            // Connect the service directly to the default device.
            if (!"".equals(this.settings.getBtDefault())) {
                this.progressDialog.show();

                // The stored default is used as the device's hardware address.
                final BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(this.settings.getBtDefault());
                this.connectService(BluetoothService.class, device);
            } else {
                // With no default stored there is nothing to connect to, so the user is told and
                // the activity ends.
                Toast.makeText(this, getString(R.string.bt_NoDevice), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    
    /**
     * Connects existing USB service.
     */
    private void connectUsb() {
        this.callbackIntent = createPendingResult(3, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        // USB needs no BluetoothDevice, so null is passed; the callback intent is created first so
        // connectService can hand it on.
        this.connectService(UsbService.class, null);
    }

    /**
     * Set only for Bluetooth in onCreate; stays null for USB.
     */
    private BluetoothAdapter bluetoothAdapter;
    private DevicePickerReceiver receiver;
    
    /**
     * Creates and connects the service for the relevant device.
     * 
     * @param serviceClass
     *            The service class name.
     * @param device 
     *            The device to connect to.
     */
    public abstract void connectService(
            final Class serviceClass, final BluetoothDevice device);

    /**
     * Starts the specified service class.
     * 
     * @param serviceClass
     *            The service class.
     * @param device
     *            The device to connect to.
     * @param size
     *            The chunk size applicable for this service.
     */
    protected void startDeviceService(final Class serviceClass, final BluetoothDevice device,
            final int size) {
        // callBack carries the pending intent from connectBluetooth or connectUsb, so one of those
        // must run first; the baud rate setting is converted to its numeric value before sending.
        this.startService(new Intent(this, serviceClass)
            .putExtra("deviceID", device)
            .putExtra("sizeData", size)
            .putExtra("overflowCheck", this.settings.isBtOverflowCheck())
            .putExtra("baudRate", ReflectometryUtils.getBaudRateValue(this.settings.getBaudRate()))
            .putExtra("callBack", this.callbackIntent));
    }
    
    /**
     * Orientation during activity construction.
     */
    private int orientation;
    
    /**
     * Checks whether screen orientation is landscape.
     * @return Whether screen orientation is landscape.
     */
    protected boolean isLandscape() {
        // orientation is captured once in onCreate, so this reflects the configuration the
        // activity was built with, not later rotations.
        return this.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 3 is the service callback, 2 the device picker, 1 the enable-Bluetooth prompt.
        switch (requestCode) {
        case 3:
            switch (resultCode) {
            // Result 0 ends the connection attempt: the picker guard is cleared and the
            // orientation lock from onCreate is replaced, portrait for expert mode on phones,
            // sensor otherwise.
            case 0:
                // Indicate completion of the bluetooth service.
                this.retainer.bound = false;
                this.progressDialog.dismiss();

                if (!this.tablet && this.settings.isExpert()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                
                // Only a bound, ready service counts as success; otherwise there is no break, so
                // control falls into the failure branch below.
                if(service != null && service.isReady()){
                        this.deviceName = service.getDescription();
                        
                        Toast.makeText(this, getString(R.string.bt_Success)+this.deviceName,
                                Toast.LENGTH_SHORT).show();
                        this.resumed = true;
                    return;
                }
               
            case 2:
                this.progressDialog.dismiss();

                // When the service is unusable the message names the default-device string instead
                // of a description.
                this.deviceName = (service == null || !service.isReady()) ? 
                        getString(R.string.prefs_btDefault) : service.getDescription();

                Toast.makeText(this, getString(R.string.bt_Failure) + this.deviceName,
                        Toast.LENGTH_SHORT).show();

                finish();
                break;
            default:
                break;
            }
            break;
        case 2:
            // A picker result with no device seen by the receiver means the user backed out, so
            // the receiver is unregistered and the activity ends.
            if (this.receiver != null && this.receiver.getSelectedDevice() == null) {
                unregisterReceiver(this.receiver);
                this.progressDialog.dismiss();

                Toast.makeText(this, getString(R.string.bt_NoDevice), Toast.LENGTH_SHORT).show();
                finish();
            }
            break;
        case 1:
            // restarted is cleared so the enable prompt may be shown again; anything but RESULT_OK
            // means the radio stayed off.
            this.retainer.restarted = false;

            if (resultCode != Activity.RESULT_OK) {
                this.showErrorDialog(getString(R.string.bt_Disabled), true);
            } else {
                this.connectBluetooth();
            }
            break;
        default:
            break;
        }
        // Reached by every path except the success return, which sets it itself, so onDestroy will
        // tear the service down even after finish.
        this.resumed = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReflectometryUtils.requestNoTitle(this);

        this.settings = new Settings(PreferenceManager.getDefaultSharedPreferences(this));
        final Context context = getApplicationContext();

        // Bluetooth requested.
        final boolean useBluetooth = settings.getConnectivity() == Connectivity.BLUETOOTH;
        
        //USB requested.
        final boolean useUsb = settings.getConnectivity() == Connectivity.USB;

        // After a configuration change this returns the retainer handed over by
        // onRetainNonConfigurationInstance; on first creation it is null and a new one is built
        // with the campaign type from the launching intent.
        this.retainer = (Retainer) getLastNonConfigurationInstance();
        if (this.retainer == null) {

            this.retainer = new Retainer(settings,
                (CampaignType) getIntent().getSerializableExtra("campaignType"));
        }

        this.session = this.retainer.getSession();
        this.orientation = getResources().getConfiguration().orientation;

        // A null connection means nothing is bound yet; binding through the application context
        // lets the binding outlive this activity instance across recreation.
        if (this.retainer.connection == null) {
            // Only lock screen once.
            setRequestedOrientation(isLandscape() ?
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            this.retainer.connection = new BoundServiceConnection(this);

            if (useBluetooth) {
                context.bindService(new Intent(context, BluetoothService.class),
                    retainer.connection, Context.BIND_AUTO_CREATE);
            } else if (useUsb) {
            	context.bindService(new Intent(context, UsbService.class),
                        retainer.connection, Context.BIND_AUTO_CREATE);
            }
        }

        this.progressDialog = ReflectometryUtils.createProgressDialog(this, getString(R.string.bt_Connecting));

        // Setup is skipped when the shared service already reports enabled.
        if (!tablet && (service== null || !service.isEnabled())){ 
            if (useBluetooth) {
                this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                
                if (this.bluetoothAdapter == null) {
                    this.showErrorDialog(getString(R.string.bt_NoRadio), true);
                } else if(!retainer.restarted){
                    if (this.bluetoothAdapter.isEnabled()) {
                        this.connectBluetooth();
                    } else {
                        retainer.restarted = true;
                        // The answer arrives as request code 1, which either shows an error or
                        // continues with connectBluetooth.
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                    }
                }
                
            } else if(useUsb){
              this.connectUsb();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Full compatibility (with ActionBar API level fix).
        if (Build.VERSION.SDK_INT >= 11) {
            // From API 11 every item is forced into the overflow menu with its text.
            for (int loop = 0; loop < menu.size(); loop++) {
                menu.getItem(loop).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away so it is not left attached to a
        // destroyed activity.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        
        super.onDestroy();
        
        // resumed is false when onSaveInstanceState ran after the last onStart, as during
        // recreation, so the service and binding are kept for the next instance; otherwise the
        // service is reset if enabled, stopped and unbound.
        if (this.resumed && service != null) {
            if (service.isEnabled()) {
                service.reset();
            }
            
            stopService(new Intent(this, service.getClass()));

            // Unbinds through the application context, matching the context used in onCreate.
            getApplicationContext().unbindService(this.retainer.connection);

            // Clearing both lets the next onCreate bind afresh.
            service = null;
            retainer.connection = null;
        }
    }
    
    /* 
     * (non-Javadoc)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The retainer carries connection, session and flags to the recreated instance.
        return this.retainer;
    }
    
    /* 
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks a pending recreation so onDestroy keeps the service alive.
        this.resumed = false;
    }
    
    /* 
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A started or restarted activity owns the service again, so a later onDestroy will
        // release it.
        this.resumed = true;
    }
}
