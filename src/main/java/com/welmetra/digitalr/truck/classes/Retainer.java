/*
 * Bundles a service connection, two flags and one MeasurementState created at construction from
 * the given settings and campaign type.
 */
package com.welmetra.digitalr.truck.classes;

import android.content.ServiceConnection;

public class Retainer {
    public ServiceConnection connection = null;
    public boolean bound = false;
	public boolean restarted = false;
	private MeasurementState session;
	
	public Retainer(Settings s, CampaignType m) {
		session = new MeasurementState(s, m);
	}
	
	public MeasurementState getSession() {
		return session;
	}
	
	public enum CampaignType {NONE, PERMANENT, INTERMITTENT}
	
}
