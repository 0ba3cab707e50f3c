/*
 * Stores named signals, each with time samples, a frequency form, and the N and KK it was built
 * for. Java serialization saves the whole list into one file in the app's files directory.
 * readSignals and writeSignals exchange the full list at once, so callers read it, change it and
 * write it back. fillKernel turns a signal into the real and imaginary kernel arrays that a caller
 * supplies.
 */
package com.welmetra.digitalr.truck.classes;

import android.content.Context;

import com.welmetra.digitalr.truck.utils.Complex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class SignalItem implements Serializable  {	
	
	//===================== CONSTANTS =====================
	
	public static final String EXTRA_PROBESIG = "probeSig";
	/**
	 * Changing this makes stored lists fail to deserialize, and readSignals then returns an empty
	 * list.
	 */
	private static final long serialVersionUID = 22345678900L;
	public static final String SIG_PATH = "/signals.dat";
	
	//===================== FIELDS =====================
	
	private String signalName;
	private SigType signalType;
	private int N;
	private int KK;
	private float[] signalDAC;
	private Complex[] signalFreq;
	private boolean hasKernel;
	
	//===================== FACTORY =====================
	
	public static void clearSignals(Context context) {
		new File(context.getFilesDir().getAbsolutePath() + SignalItem.SIG_PATH).delete();
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<SignalItem> readSignals(Context context) {
		ArrayList<SignalItem> userSignals;
		
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(context.getFilesDir().getAbsolutePath() + SignalItem.SIG_PATH))) {
			// Any failure, including a missing file or a class mismatch, is printed and yields an
			// empty list, never null.
			userSignals = (ArrayList<SignalItem>) ois.readObject();			
		} catch (Exception e) {
			e.printStackTrace();
			userSignals = new ArrayList<SignalItem>();
		}
		
		return userSignals;
	}
	
	public static void writeSignals(Context context, ArrayList<SignalItem> userSignals) {
		// FileOutputStream truncates the file, so the list written replaces all earlier signals.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(context.getFilesDir().getAbsolutePath() + SignalItem.SIG_PATH))) {
			oos.writeObject(userSignals);
			oos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public SignalItem(String mName, SigType mType, int mN, int mKK, float[] mSignalDAC, Complex[] mSignalFreq, boolean mHasKernel) {
		this.signalName = mName;
		this.signalType = mType;
		this.N = mN;
		this.KK = mKK;
		this.signalDAC       = mSignalDAC;
		this.signalFreq      = mSignalFreq;
		this.hasKernel = mHasKernel;
	}
	
	//===================== HELPERS =====================
	
	public void fillKernel(float[] signalKernelRe, float[] signalKernelIm) {
		// The caller's arrays must hold at least signalFreq.length entries in this branch, or
		// signalDAC.length in the other, or the loop throws.
		if ( (signalType == SigType.MCTDR) || // The user signal is a kernel.
			 ( (signalType == SigType.CUSTOM)  && hasKernel ) ) // The user signal has kernel
		{
			for(int i = 0; i < signalFreq.length; i++) {
				 signalKernelRe[i] = signalFreq[i].Re;
				 signalKernelIm[i] = signalFreq[i].Im;
			}
		}
		else {
			// Every entry becomes 1 + 0i, one entry per time sample.
			for (int i=0; i < signalDAC.length; i++) {
				signalKernelRe[i] = 1;
				signalKernelIm[i] = 0;
			}
		}
	}

	//===================== COMPUTED PROPERTIES =====================
	
	public float[] getSignal() {
		return signalDAC;
	}

	public Complex[] getSignalFreq() {
		return signalFreq;
	}

	public String getTitle() {
		return signalName;
	}

	public SigType getType() {
		return signalType;
	}

	public boolean isValid(int n, int kk) {
		// A signal fits only the format with the same N and KK it was built for.
		return ( n == this.N && kk == this.KK );
	}

	public enum SigType {MCTDR, PULSE, RAMP, GAUSS, CUSTOM}

}
