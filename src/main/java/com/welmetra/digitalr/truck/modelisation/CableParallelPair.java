/*
 * Models a two-wire line from wire size, spacing and materials. calcPerUnitLengthParameters turns
 * these into per-metre R, L, C and G arrays, one entry per frequency, which CableCommon's gamma
 * and impedance methods read by index. setDCond clamps against the stored spacing. getDSpace
 * reports a spacing of at least dCond + ACCURACY, while the calculation reads the field directly.
 */
package com.welmetra.digitalr.truck.modelisation;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

public class CableParallelPair extends CableCommon {
	private static final long serialVersionUID = 12345678905L;
	
	private float dCond = 1.0f;
	private float sigmaCond = 58.0f;
	private float dSpace = 3.5f;
	private float epsilonR = 2.25f;
	private float tanDelta = 2.0f;
	
	public CableParallelPair() {
		super(CableType.PARALLEL, CableSubType.P2);
	}
	
	@Override
	public void calcPerUnitLengthParameters(float freq) {
		calcPerUnitLengthParameters(new float[]{freq});
	}

	@Override
	public void calcPerUnitLengthParameters(float[] freq) {
        /* Units conversions */
		float dDist = dSpace/1000.0f;
		float dWire = dCond/1000.0f;
		float sigma = sigmaCond*1000000;

        /* Working fields */
        float[] r = new float[freq.length];
        float[] l = new float[freq.length];
        float[] c = new float[freq.length];
        float[] g = new float[freq.length];

        // Needs dDist > dWire; at or below that, acosh and the square root in r are outside their
        // domains. With the defaults the ratio is 3.5 and acosh(3.5) ≈ 1.925, giving c ≈
        // 6.25e-11/1.925 ≈ 3.25e-11 and l ≈ 7.70e-7 for every frequency.
        for (int i=0;i<freq.length;i++) {
	        c[i] = 2.7777964e-11f * epsilonR / ReflectometryUtils.acosh(dDist/dWire);

	        // r grows with sqrt(freq), so it is 0 at 0 Hz and doubles when the frequency
	        // quadruples.
	        r[i] = 2 * (float) Math.sqrt(Math.PI * freq[i] * MU0 / sigma)/((float) Math.PI*dWire) * dDist
			 			/(float) Math.sqrt(Math.pow(dDist,2) - Math.pow(dWire,2));

	        l[i] = 4.001155e-7f * ReflectometryUtils.acosh(dDist/dWire);

	        // tanDelta is scaled by 1e-3, so the default 2.0 gives g = c·ω·0.002.
	        g[i] = c[i] * (2 * (float) Math.PI * freq[i] * tanDelta * 1e-3f);
        }
        
        super.setR(r);
        super.setL(l);
        super.setC(c);
        super.setG(g);
	}

	@Override
	public CableParallelPair getClone() {
		CableParallelPair newCable = new CableParallelPair();
		newCable.setDSpace(this.dSpace);
		newCable.setDCond(this.dCond);
		newCable.setSigmaCond(this.sigmaCond);
		newCable.setEpsilonR(this.epsilonR);
		newCable.setTanDelta(this.tanDelta);
		return newCable;
	}
	
	public float getDCond() {
		return dCond;
	}

	public float getDSpace() {
		return Math.max(dSpace, dCond+ACCURACY);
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
		// Clamps against the current dSpace, so dSpace must be set first.
		this.dCond = Math.min(dCond, dSpace-ACCURACY);
	}
	
	public void setDSpace(float dSpace) {
		this.dSpace = dSpace;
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
