/*
 * Models an ideal lossless line fixed by a characteristic impedance zc and a relative velocity vp.
 * calcPerUnitLengthParameters derives L and C so that the base formulas reproduce zc and vp. The
 * array forms of getGamma and getCaracImpedance, and getVelocity, return closed forms without
 * reading the stored arrays. The template is flat at 1.
 */
package com.welmetra.digitalr.truck.modelisation;

import com.welmetra.digitalr.truck.utils.Complex;

public class CableLossLess extends CableCommon {
	private static final long serialVersionUID = 12345678902L;
	
	protected float zc;
	protected float vp;

    public CableLossLess() {
		super(CableType.IDEAL, CableSubType.U2);
        zc = 120.0f;
        vp = 0.6f;
    }

	/**
	 * Leaves zc and vp at 0f, so a subclass must set them before calcPerUnitLengthParameters runs.
	 */
	public CableLossLess(CableType type) {
		super(type, CableSubType.U2);
    }

	@Override
	public float[] buildFullTemplate(int currentRows, int currentCols, int rows, float unitResolution,
			float[] freqArray, float scale) {
		float[] res = new float[currentRows*currentCols];
		for (int i=0;i<(currentRows*currentCols);i++)
			res[i] = 1.0f;

		return res;
	}

    @Override
    public void calcPerUnitLengthParameters(float freq) {
    	calcPerUnitLengthParameters(new float[]{freq});
    }

    @Override
    public void calcPerUnitLengthParameters(float[] freq) {
        float[] r = new float[freq.length];
        float[] l = new float[freq.length];
        float[] c = new float[freq.length];
        float[] g = new float[freq.length];

        // With the defaults zc = 120 and vp = 0.6, l = 120/1.8e8 ≈ 6.67e-7 and c = 1/2.16e10 ≈
        // 4.63e-11, and sqrt(l/c) gives back 120.
        for (int i=0;i<freq.length;i++) {
            r[i] = 0f;
            l[i] = zc/(vp * VLIGHT );
            c[i] = 1/(zc * vp * VLIGHT);
            g[i] = 0f;
        }
        
        super.setR(r);
        super.setL(l);
        super.setC(c);
        super.setG(g);
    }
    
    @Override
    public Complex[] getCaracImpedance(float[] freq) {
        return Complex.constantArray(new Complex(zc, 0.0f), freq.length);
    }
    
	@Override
	public CableLossLess getClone() {
		CableLossLess newCable = new CableLossLess();
		newCable.setSubType(this.subtype);
		newCable.setVp(this.vp);
		newCable.setZc(this.zc);
		return newCable;
	}

    /**
     * Returns the purely imaginary jω/(vp·VLIGHT). The single-frequency getGamma(float, int) is
     * not overridden and still reads the stored arrays.
     */
    @Override
    public Complex[] getGamma(float[] freq) {
        Complex[] newGamma = new Complex[freq.length];
        for (int i=0;i<freq.length;i++)
			newGamma[i] = new Complex(0, 2 * (float) Math.PI * freq[i] / (vp * VLIGHT));
        return newGamma;
    }

    @Override
    public float getVelocity(float freq, int i) {
        return vp;
    }

	public float getVp() {
		return vp;
	}

	public float getZc() {
		return zc;
	}

	/**
	 * Clamps into [VP_MIN, VP_MAX], so 1.5 becomes 1.0 and 0.05 becomes 0.1.
	 */
	public void setVp(float vp) {
		this.vp = Math.max(Math.min(vp, VP_MAX), VP_MIN);
	}

	/**
	 * Clamps into [ZC_MIN, ZC_MAX], so 500 becomes 377.
	 */
	public void setZc(float zc) {
		this.zc = Math.max(Math.min(zc, ZC_MAX), ZC_MIN);
	}
    
}
