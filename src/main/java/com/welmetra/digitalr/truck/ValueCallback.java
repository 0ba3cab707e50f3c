/*
 * Receives an integer value that someone has selected.
 */
package com.welmetra.digitalr.truck;

public interface ValueCallback {
    void onValueSelected(int value);
}
