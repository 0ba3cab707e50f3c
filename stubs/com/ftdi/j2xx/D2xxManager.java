// Stand-in for the FTDI D2XX USB driver (not served by any registry). The USB device is hardware: a test
// attaches a stand-in device with attach(); with none attached, opening gives null.
package com.ftdi.j2xx;

import android.content.Context;

public class D2xxManager {
  private static final D2xxManager INSTANCE = new D2xxManager();
  private static FT_Device attached;

  /** Attaches a stand-in device (null detaches it). */
  public static void attach(FT_Device device) { attached = device; }

  public static D2xxManager getInstance(Context context) { return INSTANCE; }

  /** Builds the device list; returns the number of devices. */
  public int createDeviceInfoList(Context context) { return attached == null ? 0 : 1; }

  /** Opens the device at an index; null when there is none. */
  public FT_Device openByIndex(Context context, int index) {
    // Unlike the FTDI driver, which scans USB hardware, this stub opens only an attached device,
    // and only at index 0.
    if (attached == null || index != 0) return null;
    attached.open = true;
    return attached;
  }
}
