/*
 * Models a line from R, L, C and G values entered directly, copying the same per-metre values into
 * every frequency entry for CableCommon's gamma and impedance methods.
 */
package com.welmetra.digitalr.truck.modelisation;

public class CableRLCG extends CableCommon {
	private static final long serialVersionUID = 12345678906L;
	
	/**
	 * calcPerUnitLengthParameters reads LFixed in units of 1e-9 and CFixed in units of 1e-12;
	 * RFixed and GFixed are used unscaled.
	 */
	private float RFixed = 0;
	private float LFixed = 250;	
	private float CFixed = 100;
	private float GFixed = 0;
	
	public CableRLCG() {
		super(CableType.RLCG, CableSubType.U2);
	}
	
	@Override
	public void calcPerUnitLengthParameters(float freq) {
		calcPerUnitLengthParameters(new float[]{freq});
	}

	@Override
	public void calcPerUnitLengthParameters(float[] freq) {
        /* Working fields */
        float[] r = new float[freq.length];
        float[] l = new float[freq.length];
        float[] c = new float[freq.length];
        float[] g = new float[freq.length];

        // With the defaults, l = 2.5e-7 and c = 1e-10. With R = G = 0 the impedance is then
        // sqrt(2500) = 50, and getVelocity gives 1/(sqrt(2.5e-17)·3e8) ≈ 0.667.
        for (int i=0;i<freq.length;i++) {
	        r[i] = RFixed;
	        l[i] = LFixed * 1e-9f;
	        c[i] = CFixed * 1e-12f;
	        g[i] = GFixed;
        }
        
        super.setR(r);
        super.setL(l);
        super.setC(c);
        super.setG(g);
	}

	public float getCFixed() {
		return CFixed;
	}

	@Override
	public CableRLCG getClone() {
		CableRLCG newCable = new CableRLCG();
		newCable.setSubType(this.subtype);
		newCable.setRFixed(this.RFixed);
		newCable.setLFixed(this.LFixed);
		newCable.setCFixed(this.CFixed);
		newCable.setGFixed(this.GFixed);
		return newCable;
	}

	public float getGFixed() {
		return GFixed;
	}

	public float getLFixed() {
		return LFixed;
	}

	public float getRFixed() {
		return RFixed;
	}

	public void setCFixed(float cFixed) {
		CFixed = cFixed;
	}

	public void setGFixed(float gFixed) {
		GFixed = gFixed;
	}

	public void setLFixed(float lFixed) {
		LFixed = lFixed;
	}

	public void setRFixed(float rFixed) {
		RFixed = rFixed;
	}
}
