/*
 * Turns band settings into a spectrum and a time signal, and correlates recordings against a
 * reference spectrum. applyBands gives the amplitudes, cumulativePhase derives a phase from the
 * accumulated energy, and phaseToSignal or buildHermitianSpectrum combine the two. expandSamples
 * and reorderPolyphase lay samples out in row and column order, and estimateDelayProfile does the
 * correlation through FftUtils.
 */
package com.welmetra.digitalr.truck.utils;

import com.welmetra.digitalr.truck.classes.Settings;

import java.util.ArrayList;

public final class SignalUtils {

	public static float [] createUnitArray(int nPoints) {
		float [] re = new float[nPoints];
		re[0] = 0.0f;
		
		for (int i = 1; i < nPoints; i++)
			re[i] = 1.0f;

		return re;
	}
	
	/**
	 * A band edge maps to index i = 2·nPoints·freq/maxFreq, and an index at or above nPoints folds
	 * back to 2·nPoints − i; e.g. nPoints 512, maxFreq 1000 and a 100–150 band set bins 102 to
	 * 153. Later bands overwrite earlier ones.
	 */
	public static float [] applyBands(int nPoints, ArrayList<Band> bands, float maxFreq) {
		float [] amp = createUnitArray(nPoints);
		
		for (Band band : bands) {
			if (band.enabled && band.hasRange())
				for (int i = (int) ((nPoints * 2 * band.start) / maxFreq); i <= (int) ((nPoints * 2 * band.end) / maxFreq); i++) {
					   int k = (i >= nPoints) ? (nPoints * 2 - i) : i;

					   if (k >= 0 && k < nPoints) 
					       amp[k] = band.value;
				}
		}
		
		// Bin 0 stays zero even when a band covers it.
		amp[0] = 0.0f;
		return amp;
	}
	
	/**
	 * phase[i] is −2π times the energy of amp before index i, divided by the total energy; e.g.
	 * amp {0,1,1} gives phase {0, 0, −π}.
	 */
	public static float [] cumulativePhase(float [] amp) {
		float [] phase = new float[amp.length];

		float km = 0.0f;
		float divisor = 0.0f;

		for (int i = 0; i < amp.length; i++)
			   divisor += amp[i] * amp[i];
		
		phase[0] = 0.0f;

		for (int i = 1; i < amp.length; i++) {
			   km += amp[i - 1] * amp[i - 1];
			   phase[i] = phase[i - 1] - 2 * (float) Math.PI * km / divisor;
		}

		return phase;
	}
	
	/**
	 * Each yre value is repeated (undersampleFactor·rows)/oversampleFactor times, using integer
	 * division; e.g. rows 4, undersample 1 and oversample 2 give yre0, yre0, yre1, yre1 and so on.
	 */
	public static float [] expandSamples(float [] yre, int cols, int rows, int oversampleFactor, int undersampleFactor) {
		 int k = 0;
		 
		 float [] y = new float[rows * cols];

		 for (int i = 0; i < rows * cols; i++) {
			  y[i] = yre[k];

			  if (((i + 1) % ((undersampleFactor * rows)/oversampleFactor)) == 0)
				  k++;
		 }
         
		 return y;
	}
	
	/**
	 * Re-orders polyphase signal samples.
	 * 
	 */
	public static float [] reorderPolyphase(float [] y, Settings.Polyphase mode, int cols, int rows, boolean unfold) {		
		float [] polyphase = new float[cols * rows];
		
		// Unfolding rotates each row in the first half of the rows left by one, wrapping within
		// the row; with cols 4, row 0 becomes y1, y2, y3, y0.
		if (unfold) {
			float [] unfolded = new float[cols * rows];
			
			int [] xncorr = new int[rows];
			
			for (int r = 0; r < rows / 2; r++)
			   xncorr[r] = -1;
			
			for (int r = 0; r < rows; r++)
				for (int i = r * cols; i < (r + 1) * cols; i++) {
					   int k = i - xncorr[r];

					   if (k < (r * cols))
						   k = k + cols;
					   else
						   if (k > (((r + 1) * cols) - 1))
							   k = k - cols;

					   unfolded[i] = y[k];
				}
			
			y = unfolded;
		}
		
		// REVERSE transposes rows into columns; FORWARD does the same but takes the rows from
		// bottom to top.
		switch (mode) {
			case REVERSE:
				for (int i = 0; i < cols; i++)
				   for (int j = 0; j < rows; j++)
					   polyphase[(i * rows) + j] = y[cols * j + i];
				break;
			case FORWARD:
				for (int i = 0; i < cols; i++)
				   for (int j = 0; j < rows; j++)
					   polyphase[i * rows + j] = y[cols * (rows - 1 - j) + i];
				break;
		}

        return polyphase;
	}
	
	/**
	 * Converts amplitude and phase values to real part of signal in time domain.
	 * 
	 */
	public static float [] phaseToSignal(float [] amp, float [] phase) {
		// Only the first half of the array gets amp·e^(i·phase).
		Complex [] signal = new Complex[2 * amp.length];
		
		for (int i = 0; i < signal.length / 2; i++)
			signal[i] = (new Complex(0.0f, 1.0f)).mul(phase[i]).getExp().mul(amp[i]);

		return FftUtils.inverseRealPart(signal);			
	}
	
	/**
	 * Multiplies the recording's forward transform by the conjugate of zp and transforms back,
	 * which gives a cross-correlation. Null input, or input with fewer than two samples, returns
	 * all zeros.
	 */
	public static float [] estimateDelayProfile(float [] sessionSignal, Complex [] zp, int nPoints, int cols, float dfi) {
		Complex [] yp = new Complex[nPoints * cols];
		float [] ym = new float[nPoints * cols];

		if (sessionSignal == null || sessionSignal.length < 2) 
			return ym;
		
		Complex [] xp = FftUtils.transformRealMatrix(sessionSignal, nPoints, cols, -1);
		
		for (int j = 0; j < nPoints * cols; j++)
			yp[j] = xp[j].mul(zp[j].getConjugate());
		
		Complex [] yfft = FftUtils.transformMatrix(yp, nPoints, cols, 1);
		
		for (int j = 0; j < nPoints * cols; j++) 
			ym[j] = yfft[j].Re;

		// shift by the first sample's original value so the profile starts at zero
		float offset = ym[0];

        // Only a negative first sample shifts the profile; e.g. −3 adds 3 to every sample.
        if (offset < 0.0f)
        	for (int j = 0; j < ym.length; j++)
        		ym[j] = ym[j] - offset;

		for (int j = 0; j < ym.length; j++)
			ym[j] /= dfi;

		return ym;
	}
	
	/**
	 * Bin n/2 is real, with the previous bin's magnitude and the sign of its real part. The bins
	 * above it hold mirrored conjugates, so with amp length 4, xm[5] is the conjugate of xm[3].
	 */
	public static Complex [] buildHermitianSpectrum(float [] amp, float [] phase) {
		Complex [] xm = new Complex[2 * amp.length];
		int halfLength = xm.length / 2;
		
		for (int i = 0; i < halfLength; i++)
			xm[i] = (new Complex(0.0f, 1.0f)).mul(phase[i]).getExp().mul(amp[i]);
		
		xm[halfLength] = new Complex(xm[halfLength - 1].getMagnitude() * Math.signum(xm[halfLength - 1].Re), 0);
		
	    for (int i = halfLength + 1; i < xm.length; i++)
	    	xm[i] = xm[xm.length - i].getConjugate();
        
        return xm;
	} 
}
