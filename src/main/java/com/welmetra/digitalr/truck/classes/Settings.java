/*
 * Wraps SharedPreferences with typed getters that read the store on every call, so nothing is
 * cached and a change shows up at the next call. Numbers and enum choices are stored as strings
 * and parsed each time, with enum constants chosen by ordinal. The sensitivity preference packs
 * two values into one int through the static bit helpers.
 */
package com.welmetra.digitalr.truck.classes;

import android.content.SharedPreferences;

public class Settings {
	private SharedPreferences prefs;
	
	//===================== UTILITY FUNCTIONS =====================
	
	public static int lowBits(int i) {
        // Splits an int into base-128 parts: 9645 gives low 45 and high 75, and combineBits(45,
        // 75) rebuilds 9645. The round trip holds for non-negative values, but a low part outside
        // 0 to 127 does not come back unchanged.
        return i % 128;
    }

    public static int combineBits(int low, int high) {
        return high * 128 + low;
    }
    
    public static int highBits(int i) {
        return i / 128;
    }
	
	//===================== CONSTRUCTOR =====================
	
	public Settings(SharedPreferences mPrefs) {
		prefs = mPrefs;
	}
	
	//===================== ANALYSIS SETTINGS =====================
	
	public boolean isPtsAdjust() 			  { return prefs.getBoolean("PREF_PTSADJUST", 		 true);  }
	public boolean isSingleScenario() 		{ return prefs.getBoolean("PREF_SINGLESCENARIO", false); }
	public boolean isSingleEvent() 			{ return prefs.getBoolean("PREF_SINGLEEVENT", 	 false); }
	public boolean isPlaceMarkers() 		{ return prefs.getBoolean("PREF_PLACEMARKERS", 	 false); }
	public boolean isVariableRef() 			{ return prefs.getBoolean("PREF_VARIABLEREF", 	 false); }
	public boolean isExpert() 				  { return prefs.getBoolean("PREF_EXPERT", 			   false); }
	public boolean isDspCorr() 				  { return prefs.getBoolean("PREF_DSPCORR", 		   true);  }
	public boolean isResync() 				  { return prefs.getBoolean("PREF_RESYNC", 		     false); }
	public boolean isForceReconfig()  	{ return prefs.getBoolean("PREF_FORCERECONFIG",  false); }
	/**
	 * commit writes synchronously and removes every key, so getters fall back to their own
	 * defaults afterwards; getters without a numeric default then throw NumberFormatException.
	 */
	public void clearPreferences() { prefs.edit().clear().commit(); }
	
	//===================== MEASUREMENT FORMAT =====================
	
	public int getN() 	{ return Integer.parseInt(prefs.getString("PREF_N", ""));	}
	public int getK() 	{ return Integer.parseInt(prefs.getString("PREF_K", ""));	}
	public int getKK()  { return Integer.parseInt(prefs.getString("PREF_KK", "")); }
	public int getM() 	{ return Integer.parseInt(prefs.getString("PREF_M", "")); }
	public int getA() 	{ return Integer.parseInt(prefs.getString("PREF_A", ""));	}
	/**
	 * The stored value is scaled by one million; for example, "10" becomes 1.0E7.
	 */
	public float getFadc() 		  { return Float.parseFloat(prefs.getString("PREF_FADC", "") ) * 1000000;		   }
	/**
	 * The parsed number indexes the enum's values, so a number outside that range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Polyphase getPolyphase()	  { return Polyphase.values()[Integer.parseInt(prefs.getString("PREF_POLYPHASE", "")) ]; }
	public int getOrthogonal()        { return Integer.parseInt(prefs.getString("PREF_ORTHOGONAL", "0"));      }
	
	//===================== CONNECTIVITY =====================
	
	public Connectivity getConnectivity() { return Connectivity.values()[Integer.parseInt(prefs.getString("PREF_CONNECTIVITY", "0")) ]; }
	public boolean isBtUnique() 		  { return prefs.getBoolean("PREF_BTUNIQ", false); }
	public String getBtDefault() 		  { return prefs.getString("PREF_BTDEFAULT", ""); }
	public boolean isBtOverflowCheck() 	  { return prefs.getBoolean("PREF_BTOVFCHK", false); }
	public BaudRate getBaudRate() 		  { return BaudRate.values()[Integer.parseInt(prefs.getString("PREF_USBBAUDRATE", "0")) ]; }
	
	//===================== GENERAL SETTINGS =====================
	
	public Units getUnits() 		 { return Units.values()[Integer.parseInt(prefs.getString("PREF_UNITS", "")) ]; }
	/**
	 * The low and high getters read the same int, whose default 9645 gives 45 here and 75 in the
	 * high getter.
	 */
	public int getSensitivityLow() 	   { int sens = prefs.getInt("PREF_SENSITIVITY", 9645); return lowBits(sens);  }
    public int getSensitivityHigh()    { int sens = prefs.getInt("PREF_SENSITIVITY", 9645); return highBits(sens); }
	public boolean isSmallCableOptim() { return prefs.getBoolean("PREF_SMALLCABLEOPTIM", true);  }
	public boolean isAlwaysProbe() 	   { return prefs.getBoolean("PREF_ALWAYSPROBE", false); }
	public boolean isAggregateEvents() { return prefs.getBoolean("PREF_AGGREGEVENTS", true); }
	public boolean isSplash() 		   { return prefs.getBoolean("PREF_SPLASH", true); 		  }
	public boolean isCablePicture() 	 { return prefs.getBoolean("PREF_CABLEPICTURE", true);   }
	public boolean isBackground() 	   { return prefs.getBoolean("PREF_BACKGROUND", true); 	  }
	public boolean isExitConfirm() 	   { return prefs.getBoolean("PREF_EXITCONFIRM", true);    }
	public boolean isVibrate() 	       { return prefs.getBoolean("PREF_VIBRATE", true);        }
	public boolean isSecurity() 	   { return prefs.getBoolean("PREF_SECURITY", true);       }
	public String getPassword() 	   { return prefs.getString("PREF_PASSWORD", "4321");      }
	/** False until the device's kernel needs no conversion before it is sent. */
	public boolean isKernelReady()     { return prefs.getBoolean("PREF_KERNELREADY", false);   }
	/** Not a user preference: set while draft memories wait to be recovered. */
	public void setDraftsPending(boolean pending) { prefs.edit().putBoolean("PREF_DRAFTSPENDING", pending).commit(); }
	
	//===================== ENUMS =====================
	
	public enum BaudRate {
		/**
		 * Preferences store the ordinal, so reordering these constants or inserting new ones
		 * changes what stored values mean.
		 */
		BPS_230400,
		BPS_921600,
	}
	
	public enum Connectivity {BLUETOOTH, USB}
	
	public enum Polyphase {
		REVERSE,
		FORWARD,
	}
	
	public enum Units {
		/**
		 * Units are also chosen by stored ordinal, so the order of these constants must stay
		 * fixed.
		 */
		DISTANCE_M,
		DISTANCE_FT,
		TIME,
		SAMPLES,
	}
}
