/*
 * Holds one measurement's outcome: the reflections found, their levels and gains, a timestamp, a
 * revision and an applied flag. Most getters read the first element of the public reflections
 * array, which callers fill after construction, so hasReflections should be checked first.
 * describeReflections and describeSummary turn the reflections into display text through the unit
 * conversions in ReflectometryUtils.
 */
package com.welmetra.digitalr.truck.classes;

import android.content.Context;

import com.welmetra.digitalr.truck.algos.Reflectometry;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MeasurementResult {
	private Reflectometry.Fault fault;
	private int      channel;
	private boolean applied;
	private int  revision;
	private Date timestamp;
	public Reflection[] reflections;
	public float[]  sampleLevels;
	public float[] 	 sampleGains;

	public MeasurementResult(Reflectometry.Fault faultIndex, int mChannel) {
		super();
		fault = faultIndex;
		channel = mChannel;
		revision = 1;
		// The timestamp starts at construction and moves only when updateTimestamp is called
		// again.
		updateTimestamp();
	}
	
	/** The distance index the device reported. */
	public int getDistanceIndex() {
		return channel;
	}

	public float convertValue(Settings.Units mUnits, float velocityFactor, int channel, float fadc) {
		return ReflectometryUtils.sampleToUnitValue(this.channel, mUnits, channel, velocityFactor, fadc, this.reflections[0].getLength());
	}

	public float getConvertedValue(Settings.Units units, float velocityFactor, int channel, float fadc) {
		return (this.reflections[0].convertPosition(units, velocityFactor, channel, fadc));
	}

		
	public void markApplied() {
		applied = true;
	}
	
	public void clearApplied() {
		applied = false;
	}
	
	public Reflectometry.Fault getFault() {
		// Reads the first reflection's fault, not the fault passed to the constructor, and throws
		// on a null or empty array.
		return this.reflections[0].getFault();
	}

	public boolean isApplied() {
		return applied;
	}

	public boolean hasReflections() {
		return ( (this.reflections != null) && (this.reflections.length > 0) );
	}
	
	public void updateTimestamp() {
		timestamp = Calendar.getInstance().getTime();
	}

	public String getTimestamp() {
		return timestamp.toLocaleString();
	}
	
	public Date getDate() {
		return timestamp;
	}
	
	public int getFirstOverallPercent() {
		return this.reflections[0].getOverallPercent();
		
	}	

	public String describeReflections(Context cxt, Settings.Units mUnits, String label, float velocityFactor, int precision, float fadc) {
		String rs = "";	
		// A null array throws here. Each fault reflection yields its position to two decimals, the
		// label and its overall percent: for example, 12.345 with label m at 40 gives "=> 12.35m @
		// 40%". Other reflections yield the fault message alone.
		for ( Reflection reflection : reflections) {
			rs += "=> " + ( Reflectometry.isReflectionFault(reflection.getFault()) ? 
				   String.format(Locale.getDefault(), "%1.2f", reflection.convertPosition(mUnits, velocityFactor, precision, fadc))+
				   label +" @ "+ String.valueOf(reflection.getOverallPercent()) +"%" + "\n" :
				   ReflectometryUtils.getFaultMessage(cxt, reflection.getFault(), "") + "\n" );			
		}
		return rs;
		}

	public String describeSummary(Context cxt, MeasurementState state, Reflectometry reflectometry) {	
		// Returns an empty string when there are no reflections, so getFault and getConvertedValue
		// are only reached when a first element exists.
		return ( hasReflections() ?
				 ReflectometryUtils.getFaultMessage(cxt, this.getFault(), 
	 			 String.format(Locale.getDefault(), "%1.2f", this.getConvertedValue(state.getUnits(), state.getFadc(), state.getPolyK(), reflectometry.getRate())) + ReflectometryUtils.getUnitsLabel(cxt, state.getUnits(), false) ) : 
				 "");
	}
	
	private Measurement calibration;

	public void setCalibration(Measurement mCalibration) {
		calibration = mCalibration;
	}

	public Measurement getCalibration() {
		return calibration;
	}

	public void setRevision(int i) {
		revision = i;
	}

	public int getRevision() {
		return revision;
	}
	
	public int getFirstEnd() {
		return this.reflections[0].getEnd();
	}

}
