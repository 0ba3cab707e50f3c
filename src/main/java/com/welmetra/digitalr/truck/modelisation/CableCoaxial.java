/*
 * Models a coaxial cable from its diameters, conductivity, permittivity and loss factor.
 * calcPerUnitLengthParameters turns these into per-metre R, L, C and G arrays, one entry per
 * requested frequency, and hands them to CableCommon, whose gamma and impedance methods then read
 * them by index. The inner and outer diameter setters clamp against each other's current value, so
 * the order in which they are called matters.
 */
package com.welmetra.digitalr.truck.modelisation;

public class CableCoaxial extends CableCommon {
	private static final long serialVersionUID = 12345678904L;
	
	private float dCond = 1.3f;
	private float sigmaCond = 58.0f;
	private float dCondInt = 4.7f;
	private float dCondExt = 5.7f;
	private float epsilonR = 2.2f;
	private float tanDelta = 2.0f;
	
	public CableCoaxial() {
		super(CableType.COAX, CableSubType.S1);
	}
	
	@Override
	public void calcPerUnitLengthParameters(float freq) {
		calcPerUnitLengthParameters(new float[]{freq});
	}

	@Override
	public void calcPerUnitLengthParameters(float[] freq) {
        /* Units conversions */
		float dWire = dCond/2000.0f;
		float dIn = dCondInt/2000.0f;
		float dOut = dCondExt/2000.0f;
		float sigma = sigmaCond*1000000;
        
        /* Working fields */
        float[] r = new float[freq.length];
        float[] l = new float[freq.length];
        float[] c = new float[freq.length];
        float[] g = new float[freq.length];

        // Only g depends on the frequency. With the defaults, log(0.00235/0.00065) ≈ 1.285 gives c
        // ≈ 9.5e-11, and r ≈ 0.0130 + 0.0021 ≈ 0.0151; both are the same for every entry.
        for (int i=0;i<freq.length;i++) {
	        c[i] = (float) (5.555592479272145e-11 * epsilonR
	        		/ Math.log(dIn/dWire));
	        
	        r[i] = (float) (1/(Math.PI * Math.pow(dWire,2) * sigma) 
	        		+ 1/(Math.PI * sigma * (dOut+dIn) * (dOut-dIn)));
	        
	        l[i] = (float) (2.0005776475270354e-07 * Math.log(dIn/dWire));

	        // tanDelta is scaled by 1e-3, so the default 2.0 acts as 0.002 in g = 2π·f·0.002·c.
	        g[i] = (float) (2 * Math.PI * freq[i] * tanDelta  * 1e-3f * c[i]);
        }
        
        super.setR(r);
        super.setL(l);
        super.setC(c);
        super.setG(g);
	}
	
	@Override
	public CableCoaxial getClone() {
		CableCoaxial newCable = new CableCoaxial();
		newCable.setDCond(this.dCond);
		newCable.setSigmaCond(this.sigmaCond);
		newCable.setDCondInt(this.dCondInt);
		newCable.setDCondExt(this.dCondExt);
		// setDCondInt runs again after setDCondExt: the first call clamped against the new cable's
		// default outer value, and this call re-clamps against the copied one.
		newCable.setDCondInt(this.dCondInt);
		newCable.setEpsilonR(this.epsilonR);
		newCable.setTanDelta(this.tanDelta);
		return newCable;
	}

	public float getDCond() {
		return dCond;
	}

	public float getDCondExt() {
		return dCondExt;
	}

	public float getDCondInt() {
		return dCondInt;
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

	public void setDCond(float dCond) {
		this.dCond = dCond;
	}

	public void setDCondExt(float dCondExt) {
		// Keeps the outer value at least ACCURACY above the inner one, so 4.0 with an inner value
		// of 4.7 becomes 4.701.
		this.dCondExt = Math.max(dCondExt, dCondInt+ACCURACY);
	}

	public void setDCondInt(float dCondInt) {
		this.dCondInt = Math.min(dCondInt, dCondExt-ACCURACY);
	}

	public void setEpsilonR(float epsilonR) {
		this.epsilonR = epsilonR;
	}

	public void setSigmaCond(float sigmaCond) {
		this.sigmaCond = sigmaCond;
	}

	public void setTanDelta(float tanDelta) {
		this.tanDelta = tanDelta;
	}
}
