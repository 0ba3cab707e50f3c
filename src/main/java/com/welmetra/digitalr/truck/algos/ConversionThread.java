/*
 * Builds a sweep trace on a background thread. It turns the owner's raw samples into values and,
 * if adjustLevels is on, subtracts a stored reference. It then maps each sample to a distance
 * point in a new chart series, marks the owner ready and sends callback code 0. It reads and
 * writes SweepReflectometry's package-visible fields directly, so rawSamples must be filled before
 * the thread starts.
 */
package com.welmetra.digitalr.truck.algos;

import android.app.PendingIntent;

import com.welmetra.digitalr.truck.classes.Settings.Units;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;
import com.welmetra.digitalr.truck.utils.SignalUtils;

import org.achartengine.model.XYSeries;

class ConversionThread extends Thread {
	final SweepReflectometry owner;
	private final boolean usePreviousSamples;
	private final boolean applyCorrections;
	private final boolean adjustLevels;
	private final Units units;

	ConversionThread(SweepReflectometry sweepReflectometry,
			boolean usePreviousSamples, boolean applyCorrections, boolean adjustLevels, Units units) {
		owner = sweepReflectometry;
		this.usePreviousSamples = usePreviousSamples;
		this.applyCorrections = applyCorrections;
		this.adjustLevels = adjustLevels;
		this.units = units;
	}

	@Override
	public void run() {
		// Fresh samples are reordered from polyphase order and then expanded with the owner's
		// expansion and padding. The other path only passes the raw samples through scaleArray
		// with the owner's scale.
		if (!usePreviousSamples) {
			owner.values = SignalUtils.reorderPolyphase(owner.rawSamples, owner.polyphase, owner.blockCount, owner.blockLength, applyCorrections);
			owner.values = SignalUtils.expandSamples(owner.values, owner.blockCount, owner.blockLength, owner.expansion, owner.padding);
		}
		else
			owner.values = ReflectometryUtils.scaleArray(owner.rawSamples, owner.scale);
		
		if (adjustLevels) {
			// The first adjusted run stores the current trace as reference and zeroes values, so
			// that trace plots flat. Later runs plot the difference from that reference until
			// setSamples replaces it.
			if (owner.reference == null) {
				owner.reference = new float[owner.blockCount * owner.blockLength];
				for (int i = 0; i < owner.blockCount * owner.blockLength; i++) {
					owner.reference[i] = owner.values[i];
					owner.values[i] = 0.0F;
				}
			} else {
				for (int i = 0; i < owner.blockCount * owner.blockLength; i++)
					owner.values[i] -= owner.reference[i];
			}
		}
		
		// The new series is filled completely before it is assigned, so a reader never sees a
		// half-built one. Units and velocity are recorded so refreshChart can tell whether the
		// stored x values are stale.
		synchronized (owner.series) {
			owner.units = this.units;
			owner.velocityFactor = owner.currentVelocity;
			XYSeries snapshot = new XYSeries("");
			try {
				for (int s = 0; s < owner.values.length; s++)
					snapshot.add(ReflectometryUtils.sampleToUnitValue(s, this.units, owner.blockLength, owner.startDistance, owner.currentVelocity, owner.offset), owner.values[s]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			owner.series = snapshot;
		}
		// ready is set before the callback fires, so a receiver that checks isReady sees the
		// finished trace.
		owner.ready = true;
		
		try {
			owner.callback.send(0);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
