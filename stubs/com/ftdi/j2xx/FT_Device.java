// Stand-in for the FTDI D2XX USB driver's device (not served by any registry): a device that hands out
// the bytes a test feeds it and keeps the bytes written to it.
package com.ftdi.j2xx;

import java.io.ByteArrayOutputStream;

public class FT_Device {
  boolean open;
  private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
  private byte[] pending = new byte[0];
  private int readPos;
  public final ByteArrayOutputStream written = new ByteArrayOutputStream();
  public int baudRate;

  /** Bytes the device sends. */
  public synchronized void feed(byte[] data) {
    incoming.write(data, 0, data.length);
  }

  private void pull() {
    if (incoming.size() > 0) {
      byte[] rest = new byte[pending.length - readPos + incoming.size()];
      System.arraycopy(pending, readPos, rest, 0, pending.length - readPos);
      System.arraycopy(incoming.toByteArray(), 0, rest, pending.length - readPos, incoming.size());
      incoming.reset();
      pending = rest;
      readPos = 0;
    }
  }

  /**
   * These settings are only accepted, not applied, and each call just reports whether the device
   * is open; the D2XX driver sends them to the chip.
   */
  public boolean setLatencyTimer(byte latency) { return open; }

  public boolean setBitMode(byte mask, byte mode) { return open; }

  public boolean setBaudRate(int baud) { baudRate = baud; return open; }

  public boolean setDataCharacteristics(byte bits, byte stop, byte parity) { return open; }

  public boolean setFlowControl(short flow, byte xon, byte xoff) { return open; }

  public boolean isOpen() { return open; }

  public void close() { open = false; }

  /** Purges the given buffers. */
  public synchronized boolean purge(byte flags) {
    // Only this flag bit is acted on, so bytes already written are never cleared here, unlike the
    // D2XX driver, which can purge its transmit buffer too.
    if ((flags & 1) != 0) { incoming.reset(); pending = new byte[0]; readPos = 0; }
    return open;
  }

  /** Writes; returns the count written. */
  public synchronized int write(byte[] data, int length) {
    written.write(data, 0, length);
    return length;
  }

  /** Bytes waiting to be read. */
  public synchronized int getQueueStatus() {
    pull();
    return pending.length - readPos;
  }

  /** Reads up to length bytes; returns the count read. */
  public synchronized int read(byte[] buffer, int length) {
    pull();
    int n = Math.min(length, pending.length - readPos);
    System.arraycopy(pending, readPos, buffer, 0, n);
    readPos += n;
    return n;
  }
}
