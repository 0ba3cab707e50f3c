/*
 * Turns one pulse measurement into two chart series on a background thread. samples holds two
 * halves of blockCount*blockLength values: the first becomes sampleLevels, shown as the reference,
 * and the second becomes sampleGains. Values are gains minus levels. With usePreviousSamples, the
 * levels and gains already stored in the measurement are reused. The measurement is marked applied
 * while work runs, so claimSource refuses a new one until clearApplied, and callbackCode is sent
 * once both series are rebuilt.
 */
package com.welmetra.digitalr.truck.algos;

import android.app.PendingIntent;

import com.welmetra.digitalr.truck.classes.MeasurementState;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;
import com.welmetra.digitalr.truck.utils.SignalUtils;

class ProcessingThread extends Thread {
	final PulseReflectometry owner;
	private final boolean usePreviousSamples;
	private final boolean adjustLevels;
	private final boolean applyCorrections;
	private final MeasurementState state;
	private final int callbackCode;

	ProcessingThread(PulseReflectometry pulseReflectometry,
			boolean usePreviousSamples, boolean adjustLevels,
			boolean applyCorrections, MeasurementState state,
			int callbackCode) {
		this.owner = pulseReflectometry;
		this.usePreviousSamples = usePreviousSamples;
		this.adjustLevels = adjustLevels;
		this.applyCorrections = applyCorrections;
		this.state = state;
		this.callbackCode = callbackCode;
	}

	@Override
	public void run() {
		owner.measurement.markApplied();
		
		if (!usePreviousSamples) {
			// Without adjustLevels, each half is reordered and expanded on its own and then
			// rejoined. The loop below can therefore keep finding gains at offset
			// blockCount*blockLength.
			if (!adjustLevels) {
				float[] primarySeries = ReflectometryUtils.copyRange(owner.samples, 0, owner.blockCount * owner.blockLength - 1);
				float[] secondarySeries = ReflectometryUtils.copyRange(owner.samples, owner.blockCount * owner.blockLength, owner.blockCount * 2 * owner.blockLength - 1);
				primarySeries = SignalUtils.reorderPolyphase(primarySeries, owner.polyphase, owner.blockCount, owner.blockLength, applyCorrections);
				secondarySeries = SignalUtils.reorderPolyphase(secondarySeries, owner.polyphase, owner.blockCount, owner.blockLength, applyCorrections);
				primarySeries = SignalUtils.expandSamples(primarySeries, owner.blockCount, owner.blockLength, owner.expansion, owner.padding);
				secondarySeries = SignalUtils.expandSamples(secondarySeries, owner.blockCount, owner.blockLength, owner.expansion, owner.padding);
				owner.samples = ReflectometryUtils.concatArrays(primarySeries, secondarySeries);
			}
			owner.measurement.sampleLevels = new float[owner.blockCount * owner.blockLength];
			owner.measurement.sampleGains = new float[owner.blockCount * owner.blockLength];
			
			for (int s = 0; s < owner.blockCount * owner.blockLength; s++) {
				// Only indices up to 541 keep data, divided by scale; every later index is zeroed
				// in both levels and gains.
				if (s <= 541) {
					owner.measurement.sampleLevels[s] = owner.samples[s] / owner.scale;
					owner.measurement.sampleGains[s] = owner.samples[owner.blockCount * owner.blockLength + s] / owner.scale;
				}
				else {
					owner.measurement.sampleLevels[s] = 0.0F;
					owner.measurement.sampleGains[s] = 0.0F;
				}
				owner.reference[s] = owner.measurement.sampleLevels[s];
				owner.values[s] = owner.measurement.sampleGains[s] - owner.measurement.sampleLevels[s];
			}
			// Reflections are computed only on the fresh-sample path, using the fraction and
			// picked index from state.
			owner.measurement.reflections = owner.computeReflections(false, state.getFraction(), state.getPickedIndex(), true, false);
		}
		else {
			// Reuse path: it rebuilds reference and values from the levels and gains already in
			// the measurement, without recomputing reflections.
			for (int s = 0; s < owner.blockCount * owner.blockLength; s++) {
				owner.reference[s] = owner.measurement.sampleLevels[s];
				owner.values[s] = owner.measurement.sampleGains[s] - owner.measurement.sampleLevels[s];
			}
		}
		owner.measurement.clearApplied();
		// Both series are cleared and refilled under the lock on primarySeries, the same lock
		// refreshChart takes. The chart therefore never reads a half-cleared pair.
		synchronized (owner.primarySeries) {
			owner.primarySeries.clear();
			owner.secondarySeries.clear();
			for (int s = 0; s < owner.values.length; s++) {
				owner.primarySeries.add(s, owner.values[s]);
				owner.secondarySeries.add(s, owner.reference[s]);
			}
		}
		try {
			owner.callback.send(callbackCode);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
