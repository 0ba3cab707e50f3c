/*
 * Gathers a measurement session's state into one mutable object: values copied once from Settings
 * in the constructor, lists of measurements and results, dialog and timer handles, status flags,
 * sample arrays and chart indices. Nothing reads the preferences again afterwards, so a changed
 * preference reaches the session only through a setter, where one exists, or through a new
 * instance. Indices use -1 for none, and the AtomicLong counter hands out ids. Setters store
 * values without range checks, so callers own the order and consistency of the flags.
 */
package com.welmetra.digitalr.truck.classes;

import android.app.ProgressDialog;
import android.os.CountDownTimer;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class MeasurementState {

	//===================== COMPUTED SETTINGS =====================
	
	private Settings.Units           units;
	/**
	 * Sensitivity as a fraction of one; setPercent and getPercent convert it to and from a whole
	 * percent.
	 */
	private float          fraction;
	private boolean    forceReconfig;
	private int               polyN;
	private int               polyK;
	private int              polyKK;
	private int         orthogonalMode;
	private int               polyA;
	private float             fadc;

	//===================== SESSION STATE =====================
	
	public ArrayList<Measurement> resultsList;
	/**
	 * resultsList and this list are created empty in the constructor, so callers can add to them
	 * straight away.
	 */
	public ArrayList<MeasurementResult> messages;
	/**
	 * Both handles are null until a caller assigns them.
	 */
	public ProgressDialog 	   progressDialog;
	public CountDownTimer      timer;
	/**
	 * Public so holders can share it; nextId draws from it atomically, starting at 0.
	 */
	public AtomicLong counter;
	
	private String		     	      note;
	private String		 		     label;
	/**
	 * A first element of -1 marks the markers as unset; see hasMarkers.
	 */
	private int[] 		     	   markers;
	private boolean		             done;
	private boolean		            valid;
	private boolean		        cancelled;
	private boolean		            ready;
	private boolean		           saved;
	private boolean 	          verified;
	private boolean	          stopRequested;
	/**
	 * Starts at -1 for no selection.
	 */
	private int 		    selectedIndex;
	private boolean		          enabled;
	private boolean		          failed;
	
	//===================== CAMPAIGN STATE =====================

	private boolean 		         paused;
	/**
	 * Starts at 0 and is stored without clamping.
	 */
	private float 				 progress;		     	      
	private boolean		           active;

	//===================== SIGNAL PROCESSING STATE =====================

	private float[] referenceSamples;
	private float[]  measuredSamples;

	//===================== REFLECTION STATE =====================

	private double threshold;
	private double [] weights;
	
	private int[] peakIndices;
	private int firstIndex = -1;

	//===================== TRACE DISPLAY STATE =====================

	private int  lastIndex = -1;
	private int pickedIndex = -1;

	//===================== CONSTRUCTOR =====================
	
	private boolean loading, configured, probeLengthSet, autoProbe;
	/**
	 * cableIndex, distance and the probe values start at 0, and the flags above start false, by
	 * Java default.
	 */
	private int cableIndex;
	private float distance, probeLength;
	private int probeOffset;
	private double zoomFactor = 3.0;
	/**
	 * Stays null until setRange is called, so getRange can return null.
	 */
	private double[] range;

	/** Set while a new cable is loaded into the reflectometry. */
	public void setLoading(boolean mLoading) { loading = mLoading; }
	public boolean isSwitchingReflectometer() { return loading; }
	public void setConfigured(boolean mConfigured) { configured = mConfigured; }
	public void setCableIndex(int mCableIndex) { cableIndex = mCableIndex; }
	public void setDistance(float mDistance) { distance = mDistance; }
	/** The chart's zoom, kept across a recreation. */
	public void setZoomFactor(double mZoomFactor) { zoomFactor = mZoomFactor; }
	public double getZoomFactor() { return zoomFactor; }
	public void setRange(double[] mRange) { range = mRange; }
	public double[] getRange() { return range; }
	/** True once a probe length was entered or automatic probing chosen. */
	public boolean hasProbeLength() { return probeLengthSet; }
	/**
	 * Once either this or setAutoProbe runs, hasProbeLength stays true for this instance, because
	 * nothing clears the flag.
	 */
	public void setProbeLength(float mLength, int mOffset) { probeLength = mLength; probeOffset = mOffset; probeLengthSet = true; }
	public void setAutoProbe(boolean mAuto) { autoProbe = mAuto; probeLengthSet = true; }
	public float getProbeLength() { return probeLength; }
	public boolean isAutoProbe() { return autoProbe; }
	private boolean draftsPrompt = true, recoveryPending, cableMode;
	private float cableLength;
	/** Drafts are offered once a session. */
	public void setDraftsPrompt(boolean mPrompt) { draftsPrompt = mPrompt; }
	public boolean isDraftsPrompt() { return draftsPrompt; }
	public void setRecoveryPending(boolean mPending) { recoveryPending = mPending; }
	/** The sample length entered for the cable; above zero it switches the cable mode on. */
	public void setCableLength(float mLength) { cableLength = mLength; }
	public float getCableLength() { return cableLength; }
	public void setCableMode(boolean mMode) { cableMode = mMode; }

	public MeasurementState( Settings s, Retainer.CampaignType m) {
		
		resultsList = new ArrayList<Measurement>();
		messages = new ArrayList<MeasurementResult>();
		progressDialog = null;
		timer = null;
		
		label = "";
		firstIndex = -1;
		lastIndex = -1;
		markers = null;
		ready = false;

		units = s.getUnits();
		// Picks one half of the packed sensitivity preference. With the default 9645, the
		// intermittent campaign takes the high part 75 and gets 0.75, and any other type takes the
		// low part 45 and gets 0.45.
		fraction = ( (m == Retainer.CampaignType.INTERMITTENT) ? s.getSensitivityHigh() : s.getSensitivityLow() ) / 100.0f;
		forceReconfig = s.isForceReconfig();
		polyN = s.getN();
		polyK = s.getK();
		polyKK = s.getKK();
		polyA = s.getA();
		orthogonalMode = s.getOrthogonal();
		// Settings parses these from stored strings, so a missing or non-numeric preference makes
		// the constructor throw NumberFormatException.
		fadc = s.getFadc();
		
		note = "";
		done = false;
		valid = true;
		cancelled = false;
		pickedIndex = -1;
		paused = false;
		progress = 0.f;
		active = false;
		failed = false;
		saved = false;
		verified = false;
		stopRequested = false;
		selectedIndex = -1;
		enabled = true;

		threshold = 3.0;
		weights = null;
		
		counter = new AtomicLong(0);

	}
	
	//===================== COMPUTED PROPERTIES =====================
	
	public boolean isPaused() {
		return paused;
	}
	
	public float getProgress() {
		return progress;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public boolean hasFailed() {
		return failed;
	}
	
	public boolean isSaved() {
		return saved;
	}
	
	public boolean isVerified() {
		return verified;
	}
	
	public boolean isStopRequested() {
		return stopRequested;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public double getThreshold() {
		return threshold;
	}
	
	public double[] getWeights() {
		return weights;
	}

	public long nextId() {
		// getAndIncrement returns the value before incrementing, so ids run 0, 1, 2 and do not
		// repeat across threads.
		return counter.getAndIncrement();
	}

	public void setThreshold(double mThreshold) {
		threshold = mThreshold;
	}

	public void setProgress(float mProgress) {
		progress = mProgress;	
	}

	public void pickIndex(float mx, int widthPx) {
		// Always converts from metres with a fixed 0.66 velocity factor, whatever the units field
		// holds. The result replaces any earlier picked index.
		pickedIndex = ReflectometryUtils.unitsToSampleIndex(mx, Settings.Units.DISTANCE_M, polyN, polyK, fadc, 0.66f, widthPx);
	}
	
	public void setFirstIndex(int mFirstIndex) {
		firstIndex = mFirstIndex;	
	}

	public void setUnits(Settings.Units mUnits) {
		units = mUnits;
	}

	public boolean hasMarkers() {
		// A null array, an empty array or a first entry of -1 all count as no markers; later
		// entries are not inspected.
		return (markers != null && markers.length > 0 && markers[0] != -1);
	}
	
	public int[] getMarkers() {
		return markers;
	}

	public void setLabel(String mLabel) {
		label = mLabel;	
	}

	public void setReady(boolean mReady) {
		ready = mReady;
	}

	public void setWeights(double[] mWeights) {
		weights = mWeights;
	}

	public void setMeasuredSamples(float[] mMeasuredSamples) {
		measuredSamples = mMeasuredSamples;
	}

	public void setMarkers(int[] mMarkers) {
		markers = mMarkers;
	}

	public void setLastIndex(int mLastIndex) {
		lastIndex = mLastIndex;	
	}

	public void setNote(String mNote) {
		note = mNote;		
	}
	
	public void setDone(boolean mDone) {
		done = mDone;
	}
	
	public void setReferenceSamples(float[] mReferenceSamples) {
		referenceSamples = mReferenceSamples;
	}
	
	public boolean isForceReconfig() {
		return forceReconfig;
	}

	public void setPeakIndices(int[] mPeakIndices) {
		peakIndices = mPeakIndices;
	}

	public int getPolyN() {
		return polyN;
	}

	public void setPercent(int i) {
		// Stores a whole percent as a fraction; for example, 30 becomes 0.3.
		fraction = ( (float)i /100.0f );
	}

	public void setValid(boolean mValid) {
		valid = mValid;
	}
	
	public int getPolyK() {
		return polyK;
	}

	public void setPickedIndex(int mPickedIndex) {
		pickedIndex = mPickedIndex;
	}

	public void setCancelled(boolean mCancelled) {
		cancelled = mCancelled;
	}
	
	public int getPolyKK() {
		return polyKK;
	}

	public void setSelectedIndex(int mSelectedIndex) {
		selectedIndex = mSelectedIndex;
	}

	public void setPaused(boolean mPaused) {
		paused = mPaused;
	}

	public int getPolyA() {
		return polyA;
	}

	public void setActive(boolean mActive) {
		active = mActive;
	}
	
	public int getOrthogonalMode() {
		return orthogonalMode;
	}

	public void setFailed(boolean mFailed) {
		failed = mFailed;
	}
	
	public float getFadc() {
		return fadc;
	}
	
	public void setSaved(boolean mSaved) {
		saved = mSaved;
	}
	
	public String getLabel() {
		return label;
	}

	public void setVerified(boolean mVerified) {
		verified = mVerified;
	}
	
	public int getFirstIndex() {
		return firstIndex;
	}

	public void setStopRequested(boolean mStopRequested) {
		stopRequested = mStopRequested;
	}
	
	public int getLastIndex() {
		return lastIndex;
	}

	public void setEnabled(boolean mEnabled) {
		enabled = mEnabled;
	}
	
	public Settings.Units getUnits() {
		return units;
	}

	public int getPercent() {
		// The cast truncates rather than rounds, so a fraction of 0.455 gives 45.
		return (int)(fraction *100);
	}
	
	public float getFraction() {
		return fraction;
	}

	public boolean isReady() {
		return ready;
	}

	public String getNote() {
		return note;
	}

	public boolean isDone() {
		return done;
	}

	public boolean isComplete() {
		// valid starts true, so after setDone(true) the session counts as complete unless
		// setValid(false) was called.
		return done && valid;
	}

	public float[] getMeasuredSamples() {
		return measuredSamples;
	}

	public boolean isCancelled() {
		return cancelled;
	}
	
	public float[] getReferenceSamples() {
		return referenceSamples;
	}
	
	public int[] getPeakIndices() {
		return peakIndices;
	}

	public int getPickedIndex() {
		return pickedIndex;
	}
	
	public boolean hasPickedIndex() {
		// Only the -1 sentinel, set by the constructor or by setPickedIndex(-1), counts as no
		// pick.
		return ( pickedIndex != -1 );
	}

}
