/*
 * Models a twisted pair from geometry and material values and turns them into per-unit-length R,
 * L, C and G arrays, one entry per requested frequency, which go to the superclass setters. The
 * fields hold millimetre and MS/m values that the calculation converts to SI units, so after
 * changing a parameter through a setter, calcPerUnitLengthParameters must run again to refresh the
 * arrays.
 */
package com.welmetra.digitalr.truck.modelisation;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

public class CableTwistedPair extends CableCommon {

	private static final long serialVersionUID = 12345678903L;
	private float dCond = 1.128f; //mm
	private float sigmaCond = 58f; //MS/m
	private float dMeanSpace = 2.15f; //mm
	private int torsade = 10; //count/m
	private float epsilonR = 2.7f;
	/**
	 * Used as tanDelta times 0.001 in the conductance, so the default 2 acts as a loss tangent of
	 * 0.002.
	 */
	private float tanDelta = 2;
	private boolean shielded = false;
		
	public CableTwistedPair(){
		super(CableType.UTP, CableSubType.U2);
	}
	
	@Override
	public void calcPerUnitLengthParameters(float f) {
		// A single frequency is wrapped in an array, so each of R, L, C and G ends up as a
		// one-element array.
		calcPerUnitLengthParameters(new float[]{f});
	}

	@Override
	public void calcPerUnitLengthParameters(float[] frequencies) {
	
		// With the defaults, a = 0.00215 m and atan(10·π·0.00215) is about 3.86 degrees, so the
		// twist factor is 3.86²/1000 + 0.45 ≈ 0.465 and the effective permittivity is 1 +
		// 0.465·1.7 ≈ 1.79.
		float a = dMeanSpace/1000f; 							// m
		float dCond = this.dCond/1000f; 					// m
		float sigma = sigmaCond*1e6f; 						// S/m
		// effective permittivity, corrected by the twist angle
		float epsilonR = 1 + (float)(Math.pow(Math.atan(torsade*Math.PI*a)*180/Math.PI, 2)/1000 + 0.45)*(this.epsilonR-1);
		
		float[] r = new float[frequencies.length];
		float[] l = new float[frequencies.length];
		float[] c = new float[frequencies.length];
		float[] g = new float[frequencies.length];
		
		// Shielding is applied after the twist correction, so the 1.46 factor multiplies the
		// already corrected permittivity.
		if (shielded)
			epsilonR = (float)(epsilonR*1.46);
		
		for (int i = 0; i < frequencies.length; i++) {
			float Rs = (float) Math.sqrt(Math.PI * frequencies[i] * MU0 / sigma);  // surface resistance
			float f = (frequencies[i]);
			// Conductor parameters
			c[i] = 2.7777964e-11f * epsilonR / ReflectometryUtils.acosh(a / dCond);
			// 0.7853982 is π/4, so the divisor is the conductor cross-section area times the
			// conductivity.
			r[i] = 2.439f * (0.25f * dCond * (float) Math.sqrt(Math.PI * f * sigma * MU0)
					/ (0.7853982f * (float) Math.pow(dCond, 2) * sigma));
			// The formulas need a positive frequency and dMeanSpace larger than dCond: f = 0 makes
			// the first L term 0/0, and dCond above a makes the square root negative and the
			// result NaN.
			l[i] = (shielded? 0.9f : 1f)*(Rs / (2f * (float) Math.pow(Math.PI, 2) * f * dCond * (float) Math.sqrt(1 - Math.pow((dCond / a), 2)))
					+ 4.001155e-7f * ReflectometryUtils.acosh(a / dCond));
			// 6.2831855 is 2π, giving G = ω·tanDelta·0.001·C from the capacitance computed just
			// above.
			g[i] = 6.2831855f * f * tanDelta * 0.001f * c[i];
		}

		super.setR(r);
		super.setL(l);
		super.setC(c);
		super.setG(g);
	}

	@Override
	public CableTwistedPair getClone() {
		// Only the seven fields below are copied; nothing set by calcPerUnitLengthParameters is
		// copied here, so the clone needs its own call.
		CableTwistedPair clone = new CableTwistedPair();
		
		clone.setDCond(this.dCond);
		clone.setSigmaCond(this.sigmaCond);
		clone.setDMeanSpace(this.dMeanSpace);
		clone.setTorsade(this.torsade);
		clone.setEpsilonR(this.epsilonR);
		clone.setTanDelta(this.tanDelta);
		clone.setShielded(this.shielded);
		
		return clone;
	}

	
	public float getDCond() {
		return dCond;
	}

	public float getDMeanSpace() {
		return dMeanSpace;
	}

	public float getEpsilonR() {
		return epsilonR;
	}

	public float getSigmaCond() {
		return sigmaCond;
	}

	public float getTanDelta() {
		return tanDelta;
	}

	public int getTorsade() {
		return torsade;
	}

	public boolean isShielded() {
		return shielded;
	}

	public void setDCond(float dCond) {
		this.dCond = dCond;
	}

	public void setDMeanSpace(float dMeanSpace) {
		this.dMeanSpace = dMeanSpace;
	}

	public void setEpsilonR(float epsilonR) {
		this.epsilonR = epsilonR;
	}

	public void setShielded(boolean shielded) {
		this.shielded = shielded;
	}

	public void setSigmaCond(float sigmaCond) {
		this.sigmaCond = sigmaCond;
	}

	public void setTanDelta(float tanDelta) {
		this.tanDelta = tanDelta;
	}

	public void setTorsade(int torsade) {
		this.torsade = torsade;
	}

}
