/*
 * Base class for the cable models. Each subclass fills the per-metre R, L, C and G arrays through
 * calcPerUnitLengthParameters, one entry per frequency, and the gamma, impedance and velocity
 * methods combine those arrays by index, so that call must come first. buildFullTemplate computes
 * an amplitude at about 15 positions by passing a Gaussian-weighted spectrum through
 * exp(−2·position·gamma) and an inverse FFT. interpTemplate then fills the full rows×cols grid
 * from those points by linear interpolation. buildFullCorrection gives a per-sample index shift,
 * which is zero in this base class.
 */
package com.welmetra.digitalr.truck.modelisation;

import com.welmetra.digitalr.truck.classes.Settings.Units;
import com.welmetra.digitalr.truck.utils.Complex;
import com.welmetra.digitalr.truck.utils.FftUtils;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public abstract class CableCommon implements Serializable {
	private static final long serialVersionUID = 12345678900L;
	
	/**
	 * Signal propagation speed in free space
	 */
	public static final float VLIGHT = (float) (3e8);
	
	/**
	 * Magnetic permeability in free space
	 */
	protected static final float MU0 = 1.257e-06f;
	
	/**
	 * Dielectric permittivity in free space
	 */
	protected static final float EPSILON0 = 8.842e-12f;

	/**
	 * Default accuracy
	 */
	protected static final float ACCURACY = 0.001f;

	/**
	 * Minimal relative velocity
	 */
	protected static final float VP_MIN = 0.1f;

	/**
	 * Maximal relative velocity
	 */
	protected static final float VP_MAX = 1.0f;

	/**
	 * Minimal characteristic impedance
	 */
	protected static final float ZC_MIN = 1;

	/**
	 * Maximal characteristic impedance
	 */
	protected static final float ZC_MAX = 377.0f;

	/**
	 * Minimal velocity attenuation
	 */
	public static final float ALPHA_MIN = 1f;

	/**
	 * Maximal velocity attenuation 
	 */
	public static final float ALPHA_MAX = 0f;

    public enum CableSubType {
    	U1, S1, T1, U2, P2, S2, U3, S3, U4, S4, U5;
    };
	
    public enum CableType {
    	CUSTOM, IDEAL, UTP, COAX, PARALLEL, RLCG;
    };
    
    private CableType type;
    protected CableSubType subtype;
	private String name;
	private boolean bydefault;

	/**
	 * Each array holds one entry per frequency of the last calcPerUnitLengthParameters call. The
	 * setters store the caller's array and the getters return it as is, so a change made through
	 * either side is seen by both.
	 */
	private float[] C;
	private float[] G;
	private float[] L;
	private float[] RR;

	public CableCommon(CableType type, CableSubType stype) {
		this.type = type;
		this.subtype = stype;
	}

	/**
	 * Converts each of the rows*cols sample indices to a position with sampleToUnitValue and reads
	 * pts (position→value) there. The value is held constant beyond the first and last keys and is
	 * linear between the two keys around the position. An empty map fails at freqs[0].
	 */
	protected static float[] interpTemplate(HashMap pts, int currentRows, int currentCols, float unitResolution, float scale) {
		int size = pts.size();
		float[] result = new float[currentRows * currentCols];
		Float[] freqs = (Float[]) pts.keySet().toArray(new Float[size]);
		Arrays.sort(freqs);

		for (int i=0;i<(currentRows*currentCols);i++) {
		  float freq = ReflectometryUtils.sampleToUnitValue(i, Units.DISTANCE_M, currentCols,
				  unitResolution, scale, 0);
		  
		  if (freq <= freqs[0])
			  result[i] = (Float) pts.get(freqs[0]);
		  else if (freq >= freqs[size - 1])
			  result[i] = (Float) pts.get(freqs[size - 1]);
		  else {
		    int offset = 0;
		    for (int p = 0;p<size-1;p++)
		    	if ((freq >= freqs[p]) && (freq < freqs[p+1]))
		    		offset = p;
		    // This is linear interpolation written as slope·x plus intercept: with keys 0→1.0 and
		    // 10→0.5, x = 4 gives −0.05·4 + (10·1.0 − 0·0.5)/10 = 0.8.
		    result[i] = freq * ((((Float) pts.get(freqs[offset+1])) - ((Float) pts.get(freqs[offset]))) / (freqs[offset+1] - freqs[offset])) + 
		    		(freqs[offset+1] * ((Float) pts.get(freqs[offset]))  - freqs[offset] * ((Float) pts.get(freqs[offset+1])))/(freqs[offset+1] - freqs[offset]);
		  }
		}
		return result;
	}

	/**
	 * In this base version every sample gets a shift of 0.
	 */
	public int[] buildFullCorrection(int currentRows, int currentCols, float unitResolution, float scale) {
		int[] result = new int[currentRows * currentCols];

		for (int i=0;i<(currentRows*currentCols);i++)
			result[i] = 0;

		return result;
	}

	public float[] buildFullTemplate(int currentRows, int currentCols, int rows, float unitResolution, float[] freqArray,
			float scale) {
		HashMap pts = new HashMap();
		Complex[] next = new Complex[freqArray.length];
		// The Gaussian summed below, exp(−4π²(f·var)²), equals the
		// exp(−alpha·(f/(rows·unitResolution))²) used in the main loop. Because of this, coef
		// makes the 0.5-scaled weights add up to half of freqArray.length.
		float var = (float) (1/(4*Math.sqrt(Math.log(2))*(rows*unitResolution)));
		float alpha = (float) (Math.pow(Math.PI,2)/(4 * Math.log(2)));

		/* Get the normalization coefficient (sum of Gaussians) */
		float coef = 0;
		for (int i=0;i<freqArray.length;i++)
			coef += Math.exp(-4 * Math.pow(Math.PI,2) * Math.pow(freqArray[i] * var, 2));
		coef = freqArray.length/coef;

		// Samples about 15 positions, for example a step of 20 over 300 samples. The step is 0
		// when currentRows*currentCols is below 15, so at least 15 samples are required.
		for (int i=0;i<(currentRows*currentCols);i+=(currentRows*currentCols)/15) {
			float freq = ReflectometryUtils.sampleToUnitValue(i, Units.DISTANCE_M, currentCols,
					unitResolution, scale, 0);
			// getGamma(freqArray[p], p) reads array index p, so calcPerUnitLengthParameters must
			// already have run on freqArray in the same order. Each component is multiplied by
			// exp(−2·freq·gamma) and by its Gaussian weight.
			for (int p=0;p<freqArray.length;p++) {
				/* Construct the i-th waveform */
				next[p] = new Complex(getGamma(freqArray[p], p).mul(-2 * freq).getExp())
						.mul(new Complex((float) (0.5 * coef * Math.exp(-alpha * Math.pow(freqArray[p]/(rows*unitResolution), 2))), 0f));
			}
			// The peak of the real part of the inverse FFT becomes the template value at this
			// position; interpTemplate then fills the samples in between.
			pts.put(freq, ReflectometryUtils.maxValue(FftUtils.inverseRealPart(next)));
		}
		
		return interpTemplate(pts, currentRows, currentCols, unitResolution, scale);
	}

	public abstract void calcPerUnitLengthParameters(float freq);
	public abstract void calcPerUnitLengthParameters(float[] freq);

	public float[] getC() {
		return C;
	}

	/**
	 * Returns sqrt((R + jωL)/(G + jωC)) with ω = 2πf, using array index i; with R = G = 0 this
	 * reduces to sqrt(L/C).
	 */
	public Complex getCaracImpedance(float freq, int i) {
		return new Complex(RR[i], L[i] * 2 * (float) Math.PI * freq).
				div(new Complex(G[i], C[i] * 2 * (float) Math.PI * freq)).getSqrt();
	}

	public Complex[] getCaracImpedance(float[] freq) {
		Complex[] Z = new Complex[freq.length];
		for (int i=0;i<freq.length;i++)
			Z[i]= new Complex(RR[i], L[i] * 2 * (float) Math.PI * freq[i]).
						div(new Complex(G[i], C[i] * 2 * (float) Math.PI * freq[i])).getSqrt();
		return Z;
	}

	public abstract CableCommon getClone();

	public float[] getG() {
		return G;
	}

	/**
	 * Returns sqrt((R + jωL)(G + jωC)). The arrays are null until calcPerUnitLengthParameters has
	 * run, and i must be within the arrays from that call.
	 */
	public Complex getGamma(float freq, int i) {
		return new Complex(RR[i], L[i] * 2 * (float) Math.PI * freq).mul(
				new Complex(G[i], C[i] * 2 * (float) Math.PI * freq)).getSqrt();
	}

	public Complex[] getGamma(float[] freq) {
		Complex[] Gamma = new Complex[freq.length];
		for (int i=0;i<freq.length;i++)
			Gamma[i]=new Complex(RR[i], L[i] * 2 * (float) Math.PI * freq[i]).
						mul(new Complex(G[i], C[i] * 2 * (float) Math.PI * freq[i])).getSqrt();
		return Gamma;
	}

	public float[] getL() {
		return L;
	}

	public String getName() {
		return name;
	}

	public float[] getR() {
		return RR;
	}

	/**
	 * A null subtype reads as U2.
	 */
	public CableSubType getSubType() {
		return subtype == null ? CableSubType.U2 : subtype;
	}

	public CableType getType() {
		return type;
	}

	/**
	 * Returns ω/(Im γ·VLIGHT), the speed relative to VLIGHT. For a lossless line Im γ =
	 * ω·sqrt(LC), so L = 6.67e-7 and C = 4.63e-11 give 0.6. A zero imaginary part, as at 0 Hz,
	 * returns 0.
	 */
	public float getVelocity(float freq, int i) {
		Complex gamma = getGamma(freq, i);
		if (gamma.Im != 0)
			return ((float) (2 * Math.PI)) * freq / (gamma.Im * VLIGHT);
		else
			return 0;
	}

	/**
	 * True only for IDEAL and CUSTOM.
	 */
	public boolean hasSingleFreq() {
		return ((type == CableType.IDEAL) || (type == CableType.CUSTOM));
	}
	
	public boolean isDefault() {
		return bydefault;
	}

	public void setC(float[] c) {
		C = c;
	}
	
	public void setDefault(boolean val) {
		bydefault = val;
	}

	public void setG(float[] g) {
		G = g;
	}

	public void setL(float[] l) {
		L = l;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setR(float[] r) {
		RR = r;
	}

	public void setSubType(CableSubType stype) {
		this.subtype = stype;
	}
}
