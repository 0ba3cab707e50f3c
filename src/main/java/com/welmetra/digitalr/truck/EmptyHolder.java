/*
 * Final class that declares no members, so it carries no state.
 */
package com.welmetra.digitalr.truck;

public final class EmptyHolder
{
}
