/*
 * Describes a cable by a stored template instead of R, L, C and G. The template map holds Float
 * position keys and Pair values whose first element is an amplitude and whose second is a
 * distance. buildFullTemplate interpolates the first elements over the sample grid.
 * buildFullCorrection interpolates the second elements and converts them to sample indices. Both
 * go through interpTemplate, so they need a non-empty map, and deserialization rewrites a map of
 * plain Float values into Pairs.
 */
package com.welmetra.digitalr.truck.modelisation;

import com.welmetra.digitalr.truck.classes.Settings.Units;
import com.welmetra.digitalr.truck.utils.Pair;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CableCustom extends CableLossLess {
	private static final long serialVersionUID = 12345678901L;

	private HashMap template;

	public CableCustom() {
		super(CableType.CUSTOM);
		this.template = new HashMap();
		// These values are assigned directly, bypassing the clamping setters of CableLossLess;
		// both lie inside the clamped ranges.
		this.zc = 100;
		this.vp = 0.63f;
	}

	/**
	 * Only the first value is tested. If it is not a Pair, every value is read as a Float and
	 * wrapped as Pair(value, 0f), so each correction distance becomes 0.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
	    stream.defaultReadObject();
	    
		if ((template.size() > 0) && (!(template.get(template.keySet().toArray()[0]) instanceof Pair))) {
			HashMap newTemplate = new HashMap();
			for (Object key : template.keySet().toArray())
				newTemplate.put((Float) key, Pair.create((Float) template.get(key), 0f));
			
			template = newTemplate;
		}

	}

	/**
	 * Each sample gets the index that unitsToSampleIndex returns for the distance interpolated
	 * from the second elements.
	 */
	@Override
	public int[] buildFullCorrection(int currentRows, int currentCols, float unitResolution, float scale) {
		HashMap ref = new HashMap();
		for (Map.Entry<Float, Pair<Float, Float>> entry: (Set<Map.Entry<Float, Pair<Float, Float>>>) template.entrySet())
			ref.put(entry.getKey(), entry.getValue().second);

		float[] distList = interpTemplate(ref, currentRows, currentCols, unitResolution, scale);
		int[] res = new int[currentRows * currentCols];
		
		for (int i=0;i<(currentRows*currentCols);i++)
			res[i] = ReflectometryUtils.unitsToSampleIndex(distList[i], Units.DISTANCE_M, 
					currentRows, currentCols, unitResolution, scale, 0);

		return res;
	}

	/**
	 * Uses neither rows nor freqArray nor any gamma, so calcPerUnitLengthParameters need not have
	 * run first.
	 */
	@Override
	public float[] buildFullTemplate(int currentRows, int currentCols, int rows, float unitResolution,
			float[] freqArray, float scale) {
		HashMap ref = new HashMap();
		for (Map.Entry<Float, Pair<Float, Float>> entry: (Set<Map.Entry<Float, Pair<Float, Float>>>) template.entrySet())
			ref.put(entry.getKey(), entry.getValue().first);

		return interpTemplate(ref, currentRows, currentCols, unitResolution, scale);
	}

	/**
	 * True only for a non-empty template whose first elements never rise as the keys increase.
	 * Equal neighbours pass, but {0→1.0, 5→0.8, 10→0.9} fails because 0.9 > 0.8.
	 */
	public boolean checkTemplate() {
		boolean integrity = true;
		
		if (template.size()>0) {
			Float[] freqs = (Float[]) template.keySet().toArray(new Float[template.size()]);
			Arrays.sort(freqs);
			for (int i=1;i<template.size();i++)
				if ( ((Pair<Float, Float>) template.get(freqs[i])).first > ((Pair<Float, Float>) template.get(freqs[i-1])).first)
					integrity = false;
		}
		else
			integrity = false;

		return integrity;
	}

	@Override
	public CableCustom getClone() {
		CableCustom newCable = new CableCustom();
		newCable.setSubType(this.subtype);
		newCable.setVp(this.vp);
		newCable.setZc(this.zc);
		// The clone gets its own copy of the map, so edits to one template leave the other as it
		// is; the Float keys and Pair values are immutable and shared.
		newCable.setTemplate(new HashMap(this.template));
		return newCable;
	}

	public HashMap getTemplate() {
		return template;
	}

	/**
	 * Stores the given map itself; the casts in this class expect Float keys and Pair<Float,
	 * Float> values.
	 */
	public void setTemplate(HashMap template) {
		this.template = template;
	}
}
