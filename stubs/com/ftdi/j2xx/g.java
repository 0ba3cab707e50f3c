// Stand-in for the FTDI D2XX USB driver's device (not served by any registry): a device that hands out
// the bytes a test feeds it and keeps the bytes written to it.
package com.ftdi.j2xx;

import java.io.ByteArrayOutputStream;

public class g {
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

  /** Reset (bit mode). */
  public boolean b(byte mask) { return open; }

  /** Bit mode. */
  public boolean a(byte mask, byte mode) { return open; }

  /** Baud rate. */
  public boolean a(int baud) { baudRate = baud; return open; }

  /** Data bits, stop bits, parity. */
  public boolean a(byte bits, byte stop, byte parity) { return open; }

  /** Flow control. */
  public boolean a(short flow, byte xon, byte xoff) { return open; }

  /** Whether the device is open. */
  public boolean e() { return open; }

  /** Closes the device. */
  public void f() { open = false; }

  /** Purges the given buffers. */
  public synchronized boolean a(byte flags) {
    if ((flags & 1) != 0) { incoming.reset(); pending = new byte[0]; readPos = 0; }
    return open;
  }

  /** Writes; returns the count written. */
  public synchronized int b(byte[] data, int length) {
    written.write(data, 0, length);
    return length;
  }

  /** Bytes waiting to be read. */
  public synchronized int h() {
    pull();
    return pending.length - readPos;
  }

  /** Reads up to length bytes; returns the count read. */
  public synchronized int a(byte[] buffer, int length) {
    pull();
    int n = Math.min(length, pending.length - readPos);
    System.arraycopy(pending, readPos, buffer, 0, n);
    readPos += n;
    return n;
  }
}
