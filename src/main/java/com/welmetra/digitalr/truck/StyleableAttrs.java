/*
 * Groups Android attribute resource IDs into one int array per custom view, with an int constant
 * for each attribute giving its position in that view's array. An array can be passed where a list
 * of attributes is expected, such as Context.obtainStyledAttributes, and the matching constant
 * then reads that attribute's value back from the returned TypedArray. The arrays and constants
 * only stay in step through their order, so inserting, removing or moving an attribute means
 * renumbering every constant after it.
 */
package com.welmetra.digitalr.truck;

public final class StyleableAttrs {

	/**
	 * Holds 32 attribute IDs at positions 0 to 31. For example, GaugeView[GaugeView_needleWidth]
	 * is GaugeView[14], which is R.attr.needleWidth.
	 */
	public static final int[] GaugeView = { R.attr.showOuterShadow, R.attr.showOuterBorder, R.attr.showOuterRim,
		R.attr.showInnerRim, R.attr.showNeedle, R.attr.showScale, R.attr.showRanges, R.attr.showText,
		R.attr.useAlternateColors, R.attr.outerShadowWidth, R.attr.outerBorderWidth, R.attr.outerRimWidth,
		R.attr.innerRimWidth, R.attr.innerRimBorderWidth, R.attr.needleWidth, R.attr.needleHeight, R.attr.scalePosition,
		R.attr.scaleStartValue, R.attr.scaleEndValue, R.attr.scaleStartAngle, R.attr.divisions, R.attr.subdivisions,
		R.attr.globalscale, R.attr.rangeValues, R.attr.rangeColors, R.attr.textValue, R.attr.textValueColor,
		R.attr.textValueSize, R.attr.textUnit, R.attr.textUnitColor, R.attr.textUnitSize, R.attr.textShadowColor };
	
	/**
	 * Each value equals the position of the same-named attribute in GaugeView. An out-of-step
	 * number silently reads a different attribute rather than failing.
	 */
	public static final int GaugeView_showOuterShadow = 0;
	public static final int GaugeView_showOuterBorder = 1;
	public static final int GaugeView_showOuterRim = 2;
	public static final int GaugeView_showInnerRim = 3;
	public static final int GaugeView_showNeedle = 4;
	public static final int GaugeView_showScale = 5;
	public static final int GaugeView_showRanges = 6;
	public static final int GaugeView_showText = 7;
	public static final int GaugeView_useAlternateColors = 8;
	public static final int GaugeView_outerShadowWidth = 9;
	public static final int GaugeView_outerBorderWidth = 10;
	public static final int GaugeView_outerRimWidth = 11;
	public static final int GaugeView_innerRimWidth = 12;
	public static final int GaugeView_innerRimBorderWidth = 13;
	public static final int GaugeView_needleWidth = 14;
	public static final int GaugeView_needleHeight = 15;
	public static final int GaugeView_scalePosition = 16;
	public static final int GaugeView_scaleStartValue = 17;
	public static final int GaugeView_scaleEndValue = 18;
	public static final int GaugeView_scaleStartAngle = 19;
	public static final int GaugeView_divisions = 20;
	public static final int GaugeView_subdivisions = 21;
	public static final int GaugeView_globalscale = 22;
	public static final int GaugeView_rangeValues = 23;
	public static final int GaugeView_rangeColors = 24;
	public static final int GaugeView_textValue = 25;
	public static final int GaugeView_textValueColor = 26;
	public static final int GaugeView_textValueSize = 27;
	public static final int GaugeView_textUnit = 28;
	public static final int GaugeView_textUnitColor = 29;
	public static final int GaugeView_textUnitSize = 30;
	public static final int GaugeView_textShadowColor = 31;

	/**
	 * Holds four attributes at positions 0 to 3. RangeCancelBar_dottingDensity, 3, is therefore
	 * the last valid index.
	 */
	public static final int[] RangeCancelBar = { R.attr.barHeight, R.attr.onColor, R.attr.offColor,
		R.attr.dottingDensity };
	
	public static final int RangeCancelBar_barHeight = 0;
	public static final int RangeCancelBar_onColor = 1;
	public static final int RangeCancelBar_offColor = 2;
	public static final int RangeCancelBar_dottingDensity = 3;

	/**
	 * Holds nine attributes at positions 0 to 8. The absolute bounds sit at 2 and 3, ahead of the
	 * current minValue and maxValue at 4 and 5.
	 */
	public static final int[] RangeSeekBar = { R.attr.lineHeight, R.attr.thumbSize, R.attr.absoluteMinValue,
		R.attr.absoluteMaxValue, R.attr.minValue, R.attr.maxValue, R.attr.thumbImage, R.attr.thumbPressedImage,
		R.attr.notifyWhileDragging };
	
	public static final int RangeSeekBar_lineHeight = 0;
	public static final int RangeSeekBar_thumbSize = 1;
	public static final int RangeSeekBar_absoluteMinValue = 2;
	public static final int RangeSeekBar_absoluteMaxValue = 3;
	public static final int RangeSeekBar_minValue = 4;
	public static final int RangeSeekBar_maxValue = 5;
	public static final int RangeSeekBar_thumbImage = 6;
	public static final int RangeSeekBar_thumbPressedImage = 7;
	public static final int RangeSeekBar_notifyWhileDragging = 8;

	/**
	 * Holds a single attribute, so ShapeView_shapes is 0.
	 */
	public static final int[] ShapeView = { R.attr.shapes };
	
	public static final int ShapeView_shapes = 0;
}
