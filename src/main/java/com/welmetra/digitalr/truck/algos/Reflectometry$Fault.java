package com.welmetra.digitalr.truck.algos;

/**
 * Fault kinds for the reflectometry code; ordinal values follow declaration order.
 */
public enum Reflectometry$Fault {
	NONE, OPEN, SHORT, SOFT, HOTSPOT, NOCABLE, PROBEFAULTY, UNKNOWN, ANY
}
