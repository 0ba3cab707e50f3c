/*
 * Static helpers for sampled signal traces. They cover byte and array arithmetic, and conversion
 * between sample indices and meters, feet, nanoseconds or raw samples. They also search traces for
 * peaks and threshold crossings, map cable, fault, baud-rate and unit enums to strings and
 * drawables, and handle Android chores such as screenshots, dialogs and title bars. No state is
 * kept beyond one constant, so calls need no particular order. The conversions take
 * samplesPerZone, velocityFactor, cableLength and sampleOffset as arguments, and
 * unitsToSampleIndex is the inverse of sampleToUnitValue apart from truncation and clamping.
 */
package com.welmetra.digitalr.truck.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.welmetra.digitalr.truck.R;
import com.welmetra.digitalr.truck.algos.Reflectometry.Fault;
import com.welmetra.digitalr.truck.classes.Settings.BaudRate;
import com.welmetra.digitalr.truck.classes.Settings.Units;
import com.welmetra.digitalr.truck.classes.Measurement;
import com.welmetra.digitalr.truck.modelisation.CableCommon.CableSubType;
import com.welmetra.digitalr.truck.modelisation.CableCommon.CableType;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.model.XYSeries;

/**
 * Only static members and one constant, so callers use the class name directly.
 */
public final class ReflectometryUtils {

	// Constants

	private static final int MAX_REFL_DELTA = 7;

	// Conversion helpers

	/** Low byte of an int */
	public static byte lowByte(int val) {
		return (byte) (val & 0x000000FF);
	}

	/** Second byte of an int */
	public static byte highByte(int val) {
		// Masking before the shift keeps bits above the second byte from reaching the result, so
		// 0x12345 gives 0x23.
		return (byte) ((val & 0x0000FF00) >> 8);
	}

	public static float bytesToShort(byte hi, byte lo) {
		// Masking lo to 0..255 stops sign extension of a negative byte from filling the high bits
		// of the OR.
		int lovint = lo & 0x000000FF;
		int hivint = (hi << 8) & 0x0000FF00;
		float ret = lovint | hivint;
		// Values above 32767 are folded back to signed 16-bit range: hi 0xFF and lo 0xFE give
		// 65534, which becomes -2.
		if (ret > 32767)
			ret -= 65536;
		return ret;
	}

	public static int[] unboxIntegers(Integer[] input) {
		// A null element throws when unboxed, since intValue is called on it.
		int[] ret = new int[input.length];
		for (int i = 0; i < input.length; i++)
			ret[i] = input[i].intValue();
		return ret;
	}

	// Array helpers

	public static float maxValue(float[] data) {
		// An empty array returns -Float.MAX_VALUE, so any real value beats the seed.
		float ret = -Float.MAX_VALUE;
		for (int i = 0; i < data.length; i++) {
			if (data[i] > ret)
				ret = data[i];
		}
		return ret;
	}

	private static int[] hsvToRgb(float h, float s, float v) {
		int i;
		float f, p, q, t;
		float r, g, b;
		// For h in 0 up to but not including 1, i is the sector 0..5 and f is the fraction within
		// it; h of exactly 1 gives sector 6 and falls to the default, black.
		i = (int) (h * 6);
		f = h * 6 - i;
		p = v * (1 - s);
		q = v * (1 - f * s);
		t = v * (1 - (1 - f) * s);
		switch (i) {
		case 0:
			r = v;
			g = t;
			b = p;
			break;
		case 1:
			r = q;
			g = v;
			b = p;
			break;
		case 2:
			r = p;
			g = v;
			b = t;
			break;
		case 3:
			r = p;
			g = q;
			b = v;
			break;
		case 4:
			r = t;
			g = p;
			b = v;
			break;
		case 5:
			r = v;
			g = p;
			b = q;
			break;
		default:
			r = g = b = 0;
			break;
		}
		// Channels are scaled by 256, so v must stay below 1 to keep each channel under 256;
		// hueColor passes 0.95, so the largest channel is 243.
		return new int[] { (int) (256 * r), (int) (256 * g), (int) (256 * b) };
	}

	public static int hueColor(int id) {
		float h = 0;
		for (int i = 0; i < id; i++)
			h = (h + 0.618034f) % 1;
		// With h 0, saturation 0.5 and value 0.95, hsvToRgb yields sector 0 with r 0.95, g 0.475
		// and b 0.475, which gives the colour (243, 121, 121).
		int[] rgb = hsvToRgb(h, 0.5f, 0.95f);
		return Color.argb(255, rgb[0], rgb[1], rgb[2]);
	}

	public static float meanAbs(float[] values) {
		float m = 0;
		for (int i = 0; i < values.length; i++)
			m += Math.abs(values[i]);
		// An empty array divides 0 by 0 and returns NaN.
		m /= values.length;
		return m;
	}

	/**
	 * Population deviation of the absolute values, divided by n rather than n-1: {1, -3} has a
	 * mean of 2 and deviations of 1 and 1, so the result is 1.
	 */
	public static float absStdDev(float[] values) {
		float average = meanAbs(values);
		float std = 0;
		for (int i = 0; i < values.length; i++)
			std += Math.pow(Math.abs(values[i]) - average, 2);
		std /= values.length;
		std = (float) Math.sqrt(std);
		return std;
	}

	/**
	 * Evenly spaced values from start to end, both included.
	 */
	public static float[] linspace(float start, float end, int count) {
		float[] ret = new float[count];
		for (int i = 0; i < ret.length; i++)
			ret[i] = start + (end - start) * i / (count - 1);
		return ret;
	}

	/**
	 * Divides every value by scale.
	 */
	public static float[] scaleArray(float[] originals, float scale) {
		float[] ret = new float[originals.length];
		for (int i = 0; i < originals.length; i++)
			ret[i] = originals[i] / scale;
		return ret;
	}

	/**
	 * Rotates an array to the left by turn positions.
	 */
	public static float[] rotateArray(float[] originals, int turn) {
		int N = originals.length;
		float[] ret = new float[N];
		for (int i = 0; i < N; i++)
			ret[i] = originals[(i + turn) % N];
		return ret;
	}

	/**
	 * Copies origs from start to end, both included.
	 */
	public static float[] copyRange(float[] origs, int start, int end) {
		// start must be no greater than end + 1; start == end + 1 gives an empty array.
		float[] ret = new float[end - start + 1];
		for (int i = start; i <= end; i++)
			ret[i - start] = origs[i];
		return ret;
	}

	public static float maxAbsValue(float[] data) {
		// Float.MIN_VALUE is the smallest positive float, so an empty array or an all-zero array
		// returns that tiny positive value rather than 0.
		float ret = Float.MIN_VALUE;
		for (int i = 0; i < data.length; i++) {
			if (Math.abs(data[i]) > ret)
				ret = Math.abs(data[i]);
		}
		return ret;
	}

	public static int nextPowerOfTwo(int len) {
		// Rounds up through base-2 logarithms: 5 gives log2 of 2.32, rounded up to 3, so 8; an
		// exact power such as 8 stays 8.
		return (int) Math.pow(2, Math.ceil(Math.log(len) / Math.log(2)));
	}

	public static float acosh(float arg) {
		// Defined for arg of at least 1; below that, the square root of a negative number makes
		// the result NaN.
		return (float) Math.log(arg + Math.sqrt(Math.pow(arg, 2) - 1));
	}

	public static float[] concatArrays(float[] start, float[] end) {
		float[] ret = new float[start.length + end.length];
		for (int j = 0; j < start.length; j++)
			ret[j] = start[j];
		for (int i = 0; i < end.length; i++)
			ret[start.length + i] = end[i];
		return ret;
	}

	public static int findFirstDropIndex(float[] spectrum, int start, int guard) {
		// guard is returned when the trend never reverses before the last element.
		int ret = guard;
		// A positive start looks for the first index after which values fall, otherwise the first
		// after which they rise; {1, 3, 5, 4} from start 0 returns 2. A start value of 0 takes the
		// rising branch.
		if (spectrum[start] > 0) {
			// positive going down
			for (int i = start; i < spectrum.length - 1; i++) {
				if (spectrum[i + 1] < spectrum[i]) {
					ret = i;
					break;
				}
			}
		} else {
			// negative going up
			for (int i = start; i < spectrum.length - 1; i++) {
				if (spectrum[i + 1] > spectrum[i]) {
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	// Cable Type helpers

	public static String getCableTypeName(Context ctx, CableType cableType) {
		// An enum value without a case below returns the empty string.
		String ret = "";
		switch (cableType) {
		case COAX:
			ret = ctx.getString(R.string.cable_Coax);
			break;
		case IDEAL:
			ret = ctx.getString(R.string.cable_Ideal);
			break;
		case PARALLEL:
			ret = ctx.getString(R.string.cable_Parallel);
			break;
		case RLCG:
			ret = ctx.getString(R.string.cable_RLCG);
			break;
		case UTP:
			ret = ctx.getString(R.string.cable_UTP);
			break;
		case CUSTOM:
			ret = ctx.getString(R.string.cable_Custom);
			break;
		}
		return ret;
	}

	public static String getCableSubTypeName(Context ctx, CableSubType subType) {
		String ret;
		switch (subType) {
		case U1:
			ret = ctx.getString(R.string.cable_Subtype_Singlewire);
			break;
		case U2:
			ret = ctx.getString(R.string.cable_Subtype_Utp);
			break;
		case U3:
			ret = ctx.getString(R.string.cable_Subtype_Triplewire);
			break;
		case U4:
			ret = ctx.getString(R.string.cable_Subtype_Quadwire);
			break;
		case U5:
			ret = ctx.getString(R.string.cable_Subtype_Quintuplewire);
			break;
		case S1:
			ret = ctx.getString(R.string.cable_Subtype_Coaxial);
			break;
		case S2:
			ret = ctx.getString(R.string.cable_Subtype_Stp);
			break;
		case S3:
			ret = ctx.getString(R.string.cable_Subtype_ShieledTriplewire);
			break;
		case S4:
			ret = ctx.getString(R.string.cable_Subtype_ShieldedQuadwire);
			break;
		case P2:
			ret = ctx.getString(R.string.cable_Subtype_Upp);
			break;
		case T1:
			ret = ctx.getString(R.string.cable_Subtype_Triaxial);
			break;
		// Any other subtype falls back to the UTP label, matching the cable_2 default icon in
		// getCableSubTypeIcon.
		default:
			ret = ctx.getString(R.string.cable_Subtype_Utp);
			break;
		}
		return ret;
	}

	public static int getCableSubTypeIcon(CableSubType subType) {
		// Defaults to the two-wire drawable, which unmatched subtypes keep.
		int icon = R.drawable.cable_2;
		switch (subType) {
		case U1:
			icon = R.drawable.cable_1;
			break;
		case U2:
			icon = R.drawable.cable_2;
			break;
		case U3:
			icon = R.drawable.cable_3;
			break;
		case U4:
			icon = R.drawable.cable_4;
			break;
		case U5:
			icon = R.drawable.cable_5;
			break;
		case S1:
			icon = R.drawable.cable_1b;
			break;
		case P2:
			icon = R.drawable.cable_2a;
			break;
		case S2:
			icon = R.drawable.cable_2b;
			break;
		case S3:
			icon = R.drawable.cable_3b;
			break;
		case S4:
			icon = R.drawable.cable_4b;
			break;
		case T1:
			icon = R.drawable.cable_1bb;
			break;
		default:
			break;
		}
		return icon;
	}

	// Fault helpers

	public static String getFaultMessage(Context ctx, Fault theFault,
			String postfix) {
		// postfix is appended only for OPEN, SHORT and HOTSPOT; the other faults get their label
		// alone.
		String ret = "";
		switch (theFault) {
		case ANY:
			ret = ctx.getString(R.string.def_Any);
			break;
		case OPEN:
			ret = ctx.getString(R.string.def_Open) + postfix;
			break;
		case SHORT:
			ret = ctx.getString(R.string.def_Short) + postfix;
			break;
		case HOTSPOT:
			ret = ctx.getString(R.string.def_HotSpot) + postfix;
			break;
		case NONE:
			ret = ctx.getString(R.string.def_None);
			break;
		case NOCABLE:
			ret = ctx.getString(R.string.def_NoCable);
			break;
		case PROBEFAULTY:
			ret = ctx.getString(R.string.def_ProbeFaulty);
			break;
		case UNKNOWN:
			ret = ctx.getString(R.string.def_Unknown);
			break;
		}
		return ret;
	}

	public static int getFaultIcon(Fault theFault, int faultDistance) {
		int ret = R.drawable.ok;
		switch (theFault) {
		case OPEN:
		case SHORT:
		case HOTSPOT:
		case ANY:
			// The localized fault types switch icons on distance: 61 gives the ok icon, while 60
			// or less gives nok.
			ret = (faultDistance > 60) ? R.drawable.ok : R.drawable.nok;
			break;
		case NONE:
			ret = R.drawable.ok;
			break;
		case UNKNOWN:
			ret = R.drawable.expert;
			break;
		case PROBEFAULTY:
			ret = R.drawable.probe_faulty;
			break;
		case NOCABLE:
			ret = R.drawable.no_cable;
			break;
		default:
			ret = R.drawable.nok;
			break;
		}
		return ret;
	}

	// Baudrate helpers

	public static int getBaudRateValue(BaudRate baudRate) {
		// Values without a case return 0.
		int ret = 0;
		switch (baudRate) {
		case BPS_230400:
			ret = 230400;
			break;
		case BPS_921600:
			ret = 921600;
			break;
		}
		return ret;
	}

	// Units helpers
	public static String getLongUnitsLabel(Context ctx, Units theUnits) {
		return getUnitsLabel(ctx, theUnits, true);
	}

	public static String getUnitsLabel(Context ctx, Units theUnits,
			boolean longLabel) {
		String ret = "";
		switch (theUnits) {
		case SAMPLES:
			// longLabel chooses the full unit name; otherwise the short units string is used.
			ret = ctx.getString(longLabel ? R.string.units_Sample
					: R.string.units_SamplesUnits);
			break;
		case DISTANCE_M:
			ret = ctx.getString(longLabel ? R.string.units_Meter
					: R.string.units_Distance_m_Units);
			break;
		case DISTANCE_FT:
			ret = ctx.getString(longLabel ? R.string.units_Feet
					: R.string.units_Distance_ft_Units);
			break;
		case TIME:
			ret = ctx.getString(longLabel ? R.string.units_NanoSecond
					: R.string.units_TimeUnits);
			break;
		default:
			break;
		}
		return ret;
	}

	public static String getUnitsSpeech(Context ctx, Units theUnits) {
		String ret = "";
		switch (theUnits) {
		case SAMPLES:
			ret = ctx.getString(R.string.units_Sample_speech);
			break;
		case DISTANCE_M:
			ret = ctx.getString(R.string.units_Meter_speech);
			break;
		case DISTANCE_FT:
			ret = ctx.getString(R.string.units_Feet_speech);
			break;
		case TIME:
			ret = ctx.getString(R.string.units_NanoSecond_speech);
			break;
		default:
			break;
		}
		return ret;
	}

	public static float convertToMeters(float data, Units currentUnits,
			int samples, float velFactor, float cableLength) {

		switch (currentUnits) {
		case DISTANCE_M:
			return data;
		case DISTANCE_FT:
			// Feet become meters by dividing by 3.28084 feet per meter.
			return data / 3.28084f;
		case TIME:
			// data is in nanoseconds, hence 1e-9; with cableLength 1, 10 ns gives 1.5e8 × 10e-9 =
			// 1.5 m.
			return 1.5E08f * cableLength * data * 1e-9f;
		case SAMPLES:
			return 1.5E08f / velFactor * data * cableLength / samples;
		}

		// Reached only for a Units value with no case above.
		return 0;
	}

	/** value * max, truncated: 0.5 with 32767 gives 16383. */
	public static int scale(float value, int max) {
		// Truncation is toward zero, so negative inputs round up: -0.5 with 3 gives -1.
		return (int) (value * max);
	}

	public static int moveNumberToZone(float value, int numZones) {
		// Non-negative values scale directly, and negative ones are shifted up by 2 first: with 4
		// zones, 0.5 gives 2 and -0.25 gives (1.75 × 4) = 7.
		return (int) ((value) >= 0 ? value * numZones : (value + 2) * numZones);
	}

	public static int unitsToSampleIndex(float time, Units scaleUnits,
			int numZones, int samplesPerZone, float velocityFactor,
			float cableLength, int sampleOffset) {
		float sampleIndex;
		float timeF = time;
		// Upper bound for the clamp at the end; the highest valid index is numSamples - 1.
		int numSamples = numZones * samplesPerZone;
		switch (scaleUnits) {
		case SAMPLES:
			sampleIndex = timeF + sampleOffset;
			break;
		case DISTANCE_M:
			// Inverse of the DISTANCE_M branch of sampleToUnitValue, solved for the sample index.
			sampleIndex = timeF * velocityFactor * samplesPerZone
					/ (1.5E08f * cableLength) + sampleOffset;
			break;
		case DISTANCE_FT:
			// 4.9212598e8 is 1.5e8 × 3.28084, so this is the meter formula with feet in place of
			// meters.
			sampleIndex = timeF * velocityFactor * samplesPerZone
					/ (4.9212598E08f * cableLength)
					+ sampleOffset;
			break;
		case TIME:
			sampleIndex = samplesPerZone * timeF
					/ (1E09f / velocityFactor) + sampleOffset;
			break;
		default:
			sampleIndex = 0;
		}
		// Truncates, then clamps to 0..numSamples-1: with 4 zones of 10 samples, an index of 50
		// becomes 39 and -2 becomes 0.
		return Math.min(Math.max((int) sampleIndex, 0), numSamples - 1);
	}

	public static float sampleToUnitValue(int sample, Units outputUnits,
			int samplesPerZone, float velocityFactor, float cableLength,
			int sampleOffset) {

		float ret;
		// Converted to float once, so every branch divides in floating point.
		float sd = samplesPerZone;

		switch (outputUnits) {
		case DISTANCE_M:
			ret = (sample - sampleOffset)
					* (1.5E08f / velocityFactor) * cableLength
					/ sd;
			break;

		case DISTANCE_FT:
			ret = (sample - sampleOffset)
					* (4.9212598E08f / velocityFactor)
					* cableLength / sd;
			break;

		case SAMPLES:
			// SAMPLES returns the count relative to sampleOffset, without converting units.
			ret = sample - sampleOffset;
			break;

		case TIME:
			ret = (sample - sampleOffset) * ((float) 1e9 / velocityFactor) / sd;
			break;

		default:
			ret = 0;
			break;
		}

		return ret;
	}

	public static float sampleFractionError(int sample, int samplesPerZone) {
		float value = sample;
		value /= samplesPerZone;
		value = value % 1;
		// The fractional position within a zone is folded to its distance from the nearer zone
		// edge, at most 0.5, then scaled by MAX_REFL_DELTA: sample 10 with 4 samples per zone
		// gives 2.5, a fraction of 0.5 and 3.5; sample 9 gives 0.25 and 1.75.
		return Math.min(value, 1 - value) * MAX_REFL_DELTA;
	}

	// Distance selection from match

	public static int findFirstCrossing(float[] refl, int startIndex,
			float[] delta) {
		// delta must be at least as long as refl. A positive start looks for the first value below
		// delta[i], and a zero or negative start looks for the first value above -delta[i].
		if (refl[startIndex] > 0) {
			// positive going down
			for (int i = startIndex; i < refl.length; i++) {
				if (refl[i] < delta[i]) {
					return i;
				}
			}
		} else {
			// negative going up
			for (int i = startIndex; i < refl.length; i++) {
				if (refl[i] > -delta[i]) {
					return i;
				}
			}
		}
		// refl.length, one past the last index, signals that no crossing was found.
		return refl.length;
	}

	/**
	 * Returns the local peak index with the largest absolute value among all
	 * series, starting the search of each series at startIndex.
	 */
	public static int findStrongestPeak(ArrayList<XYSeries> seriesList, int startIndex) {
		int ret = startIndex;
		int[] peaks = new int[seriesList.size()];
		// Seeded with the smallest positive double, so a peak of exactly 0 is never chosen and
		// startIndex is returned when every peak is 0 or out of range.
		double maxAbs = Double.MIN_VALUE;
		for (int i = 0; i < peaks.length; i++)
			peaks[i] = findLocalPeak(seriesList.get(i), startIndex);
		for (int i = 0; i < peaks.length; i++) {
			// findLocalPeak returns startIndex unchanged when it is past a series' end, so this
			// bound check skips such series before getY.
			if (i < seriesList.size() && peaks[i] < seriesList.get(i).getItemCount()
					&& Math.abs(seriesList.get(i).getY(peaks[i])) > maxAbs) {
				maxAbs = Math.abs(seriesList.get(i).getY(peaks[i]));
				ret = peaks[i];
			}
		}
		return ret;
	}

	/**
	 * Follows the rising run of same sign values on both sides of startIndex
	 * and returns the end with the larger absolute value.
	 */
	public static int findLocalPeak(XYSeries refl, int startIndex) {
		int ret = startIndex;
		if (startIndex < refl.getItemCount()) {
			int globalPeak = startIndex;

			// stays at startIndex if the run reaches the end of the series
			int globalPeakEnd = startIndex;
			for (int i = startIndex + 1; i < refl.getItemCount(); i++) {
				// The run continues while magnitude does not fall and the sign matches startIndex;
				// a zero has signum 0 and so ends a positive or negative run.
				if (Math.abs(refl.getY(i)) < Math.abs(refl.getY(i-1))
						|| Math.signum(refl.getY(i)) != Math.signum(refl.getY(startIndex))) {
					globalPeakEnd = i - 1;
					break;
				}
			}

			// stays at startIndex if the run reaches the beginning of the series
			int globalPeakBegin = startIndex;
			for (int i = startIndex - 1; i >= 0; i--) {
				if (Math.abs(refl.getY(i)) < Math.abs(refl.getY(i+1))
						|| Math.signum(refl.getY(i)) != Math.signum(refl.getY(startIndex))) {
					globalPeakBegin = i + 1;
					break;
				}
			}
			// Ties go to the backward end. For y = {0.1, 0.3, 0.2, 0.5, 0.7, 0.4} from 3, the
			// forward run ends at 4 (0.7), the backward run stops at 3 because 0.2 < 0.5, and 4 is
			// returned.
			if (Math.abs(refl.getY(globalPeakEnd)) > Math.abs(refl
					.getY(globalPeakBegin)))
				globalPeak = globalPeakEnd;
			else
				globalPeak = globalPeakBegin;
			ret = globalPeak;
		}
		return ret;
	}
	
	/**
	 * Like findLocalPeak but on the element-wise sum of refl and match, searching only backward;
	 * match must be at least as long as refl.
	 */
	public static int findPeakInSum(float[] refl, float[] match, int startIndex) {
		int ret = startIndex;
		if(refl != null && startIndex < refl.length) {
			// stays at startIndex if the run reaches the beginning of the arrays
			int globalPeakBegin = startIndex;
			for (int i = startIndex - 1; i >= 0; i--) {
				// As in findLocalPeak, the run continues back while the magnitude of the sum does
				// not shrink and its sign matches the sum at startIndex.
				if (Math.abs(match[i] + refl[i]) < Math.abs(match[i+1] + refl[i+1])
						|| Math.signum(match[i] + refl[i]) != Math.signum(match[startIndex] + refl[startIndex])) {
					globalPeakBegin = i + 1;
					break;
				}
			}
			
			// Ties go to globalPeakBegin.
			if (Math.abs(match[startIndex] + refl[startIndex]) > Math.abs(match[globalPeakBegin] + refl[globalPeakBegin]))
				ret = startIndex;
			else
				ret = globalPeakBegin;
		}
		return ret;
	}

	// File name helpers

	public static String stripFileNameChars(String str) {
		// In the regex, \? escapes the question mark, so the class removes | ? * < " : > + / and '
		// but not backslash: "a:b/c?" becomes "abc".
		return str.replaceAll("[|\\?*<\":>+/']", "");
	}

	// List view helpers

	public static void ensureItemVisible(ListView list, int pos) {
		// Out-of-range positions and a null list are ignored, not raised.
		if (list == null || pos < 0 || pos >= list.getCount()) {
			return;
		}

		int first = list.getFirstVisiblePosition();
		int last = list.getLastVisiblePosition();
		if (pos < first) {
			list.setSelection(pos);
		} else if (pos >= last) {
			// Scrolls so pos sits near the bottom of the visible window: with rows 10..19 visible,
			// pos 25 selects 25 + 1 - 9 = 17. pos equal to last also scrolls, by one row.
			list.setSelection(pos + 1 - (last - first));
		}
	}

	// Screenshot helpers

	@SuppressLint("SimpleDateFormat")
	public static boolean saveScreenshot(View view2save) {
		boolean ret = false;
		// Nothing is written unless external storage is mounted, and false is returned.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			view2save.setDrawingCacheEnabled(true);
			// The cache bitmap is copied before the cache is disabled, because disabling the
			// drawing cache releases its bitmap.
			Bitmap bitmap = Bitmap.createBitmap(view2save.getDrawingCache());
			view2save.setDrawingCacheEnabled(false);
			File destFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleCorp/_Screenshots/");
			destFolder.mkdirs();
			// Names the file by local time to the second, so two shots in the same second share a
			// name and the later one overwrites the earlier.
			String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());
			File imageFile = new File(destFolder,currentDateTimeString + ".png");
			try {
				FileOutputStream outputStream;
				imageFile.createNewFile();
				outputStream = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.close();
				// The media scan is started only after the file is closed.
				scanMediaStorage(view2save.getContext());
				// true only when every step above ran without an exception; failures are printed
				// and reported as false.
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static void scanMediaStorage(Context ctx) {
		try {
			// API 19 and above get a scan-file broadcast for the storage root, 11 to 18 a
			// media-mounted broadcast, and older versions nothing.
			if (Build.VERSION.SDK_INT >= 19) {
				ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} else if (Build.VERSION.SDK_INT >= 11) {
				ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Miscellaneous

	public static Float parseTextFloat(TextView txt) {
		float tc = 0;
		try {
			tc = Float.parseFloat(txt.getText().toString());
		} catch (Exception e) {
			// not a number: keep 0
		}
		// Unparsable text yields 0, so the boxed result is never null.
		return tc;
	}

	public static int getSmallestScreenDp(Activity activity){
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Pixels divided by density give dp, truncated: 1080 × 1920 at density 3 gives 360 × 640,
		// so 360 is returned.
		int dpWidth  = (int)(metrics.widthPixels / metrics.density);
		int dpHeight = (int)(metrics.heightPixels / metrics.density);

		int sw = Math.min(dpWidth, dpHeight);
		return sw;
	}

	@SuppressLint("NewApi")
	public static void requestNoTitle(Activity activity, boolean tryHarder){
		boolean hasMenuKey;
		// hasPermanentMenuKey exists only from Ice Cream Sandwich on; older devices are treated as
		// having a menu key.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
		} else {
			hasMenuKey = true;
		}

		// requestWindowFeature must run before the activity sets its content view, or Android
		// throws.
		if(hasMenuKey ||  tryHarder)
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void requestNoTitle(Activity activity){
		requestNoTitle(activity, false);
	}

	public static void vibrate(Context ctx) {
		Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 300 ms, and does nothing when the service is absent.
		if (v != null)
			v.vibrate(300);
	}

	// Progress dialog boxes

	public static ProgressDialog createProgressDialog(Context ctx, String message) {
		return createProgressDialog(ctx, message, false);
	}

	public static ProgressDialog createProgressDialog(Context ctx, String message, boolean gray) {
		ProgressDialog waitDialog;
		// The gray variant uses the app's ProgressDialog style with a forced inverse background;
		// both variants spin indeterminately and cannot be dismissed by the user, so the caller
		// must show and dismiss them.
		if(gray) {
			waitDialog = new ProgressDialog(ctx, R.style.ProgressDialog);
			waitDialog.setInverseBackgroundForced(true);
		} else {
			waitDialog = new ProgressDialog(ctx);
		}
		waitDialog.setMessage(message);
		waitDialog.setIndeterminate(true);
		waitDialog.setCancelable(false);
		return waitDialog;
	}

	public static ProgressDialog createTitledDialog(Context ctx, String title) {
		// Shows the title with an error icon and no message, and cannot be cancelled by the user.
		ProgressDialog waitDialog = new ProgressDialog(ctx);
		waitDialog.setTitle(title);
		waitDialog.setIcon(R.drawable.ic_error);
		waitDialog.setIndeterminate(true);
		waitDialog.setCancelable(false);
		return waitDialog;
	}

	// Series processing

	public static double[] getValueRange(ArrayList<Measurement> cal) {
		// Seeds of 1 and -1 mean the result always reaches at least up to 1 below and down to -1
		// above; with no imported measurements it is {1, -1}, with min above max.
		double min = 1;
		double max = -1;
		double localMin = 0, localMax = 0;
		for(Measurement entry : cal) {
			// Only imported measurements contribute.
			if (entry.isImported()){
				localMin = entry.getMin();
				localMax = entry.getMax();
				if(min > localMin)
					min = localMin;
				if(max < localMax)
					max = localMax;
			}
		}
		double[] result = {min, max};
		return result;
	}

	public static double[] getSeriesYRange(XYSeries... refs) {
		// Same seeds as getValueRange, so the two ranges combine the same way.
		double min = 1;
		double max = -1;

		for (XYSeries item : refs) {
			if (min > item.getMinY())
				min = item.getMinY();
			if (max < item.getMaxY())
				max = item.getMaxY();
		}
		return new double[] { min, max };
	}

	public static double[] getCombinedRange(ArrayList<Measurement> cal, XYSeries... refs) {
		double[] series = ReflectometryUtils.getValueRange(cal);
		double[] others = ReflectometryUtils.getSeriesYRange(refs);
		// The X range comes from the first series alone, so at least one series is required; the
		// result is ordered minX, maxX, minY, maxY.
		double[] range = new double[] { refs[0].getMinX(), refs[0].getMaxX(), Math.min(series[0], others[0]), Math.max(series[1], others[1]) };
		return range;
	}

}
