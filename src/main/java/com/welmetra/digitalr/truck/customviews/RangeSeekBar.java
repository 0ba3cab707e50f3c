package com.welmetra.digitalr.truck.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.welmetra.digitalr.truck.StyleableAttrs;

/**
 * Two-thumb bar that selects a sub-range of absoluteMinValue..absoluteMaxValue. Positions are kept
 * normalized to 0..1 and converted to ints only when read.
 */
public class RangeSeekBar extends ImageView {

	private static final int highlightColor = Color.argb(0xFF, 0xFF, 0xD3, 0x00);

	private Drawable thumbImage;
	private Drawable thumbPressedImage;
	private RectF bounds;
	private Paint paint;
	/**
	 * Normalized positions in 0..1. The setters keep normalizedMinValue at or below
	 * normalizedMaxValue.
	 */
	private double normalizedMinValue;
	private double normalizedMaxValue;
	private int absoluteMinValue, absoluteMaxValue;
	private Thumb pressedThumb;
	private boolean notifyWhileDragging;
	private OnRangeSeekBarChangeListener listener;
	private boolean isDragging; // is in dragging state
	private int initialMinValue, initialMaxValue;
	private float touchX;
	private int activePointerId;
	private int touchSlop;
	private int padding;
	private int barHeight, controlHeight;
	private int thumbHalfWidth;

	public RangeSeekBar(final Context context) {
		this(context, null, 0);
	}

	public RangeSeekBar(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RangeSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(context, attrs, defStyle);

		init();
	}

    /**
     * Maps an absolute value to 0..1. With bounds 0..100, 25 gives 0.25. Equal bounds make the
     * divisor zero, so the double result is NaN or infinite rather than an exception.
     */
    private double valueToNormalized(int value) {
        return ((double) value - absoluteMinValue) / ((double) absoluteMaxValue - absoluteMinValue);
    }

    /**
     * Rounds to the nearest value. With bounds 0..100, 0.257 gives 26, and 0.29 gives 29 although
     * its double product is just below 29.
     */
    private int normalizedToValue(double normalized) {
        return (int) Math.round(absoluteMinValue + ((double) absoluteMaxValue - absoluteMinValue) * normalized);
    }

    /**
	 * returns the thumb closest to the touch position
	 * 
	 * @param touchX touch x position
	 */
	private final Thumb getClosestThumb(float touchX) {
        double touchValue = pixelToNormalized(touchX);
        final double dMin = Math.abs(touchValue - normalizedMinValue);
		final double dMax = Math.abs(touchValue - normalizedMaxValue);
		// On an exact tie the max thumb is chosen.
		return dMin < dMax ? Thumb.MIN : Thumb.MAX;
	}

	private void drawThumb(float touchX, boolean isPressed, Canvas canvas) {
        // The thumb is a square of side 2*thumbHalfWidth, centred vertically and horizontally on
        // touchX.
        int left = (int) touchX - thumbHalfWidth, top = getHeight() / 2 - thumbHalfWidth,
            right = (int) touchX + thumbHalfWidth, bottom = getHeight() / 2 + thumbHalfWidth;
		if (isPressed) {
			thumbPressedImage.setBounds(left, top, right, bottom);
			thumbPressedImage.draw(canvas);
		} else {
			thumbImage.setBounds(left, top, right, bottom);
			thumbImage.draw(canvas);
		}
	}

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {

		TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.RangeSeekBar, defStyle, 0);

        // The second arguments are the defaults used when an attribute is absent.
        barHeight = attributes.getDimensionPixelSize(StyleableAttrs.RangeSeekBar_lineHeight, 5);
        controlHeight = attributes.getDimensionPixelSize(StyleableAttrs.RangeSeekBar_thumbSize, 22);
        absoluteMinValue = attributes.getInt(StyleableAttrs.RangeSeekBar_absoluteMinValue, 0);
        absoluteMaxValue = attributes.getInt(StyleableAttrs.RangeSeekBar_absoluteMaxValue, 100);
		initialMinValue = attributes.getInt(StyleableAttrs.RangeSeekBar_minValue, 10);
		initialMaxValue = attributes.getInt(StyleableAttrs.RangeSeekBar_maxValue, 20);
		notifyWhileDragging = attributes.getBoolean(StyleableAttrs.RangeSeekBar_notifyWhileDragging, false);
		thumbImage = attributes.getDrawable(StyleableAttrs.RangeSeekBar_thumbImage);
		thumbPressedImage = attributes.getDrawable(StyleableAttrs.RangeSeekBar_thumbPressedImage);

		attributes.recycle();
	}

	/**
	 * On secondary pointer(maybe user has another finger on screen) up
	 *
	 * @param ev the motion event
	 */
	private final void onSecondaryPointerUp(MotionEvent ev) {
		// Extracts from the action bits the index of the pointer that went up.
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			// If the active pointer was index 0, index 1 takes over, otherwise index 0 does.
			touchX = ev.getX(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
		}
	}

	/**
	 * A touch hits a thumb when it lies within half a thumb width of the thumb's centre.
	 */
	private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
		return Math.abs(touchX - normalizedToPixel(normalizedThumbValue)) <= thumbHalfWidth;
	}

	private float normalizedToPixel(double normalizedValue) {
		// Insets by padding on both sides. With width 222 and padding 11, 0 maps to 11, 0.5 to 111
		// and 1 to 211.
		return (float)(padding + (getWidth()-2*padding) * normalizedValue);
	}

	/**
	 * get the touch pressed thumb (if any)
	 * 
	 * @param touchX the touch location on screen
	 * @return pressed thumb Thumb.MIN, Thumb.MAX, or null (none pressed)
	 */
	private Thumb getPressedThumb(float touchX) {
        Thumb pressedThumb = null;
        boolean minThumbPressed = isInThumbRange(touchX, normalizedMinValue);
		boolean maxThumbPressed = isInThumbRange(touchX, normalizedMaxValue);
		if (minThumbPressed && maxThumbPressed) {
			// if both thumbs are pressed (they lie on top of each other),
			// choose the one with more room to drag. this avoids "stalling" the thumbs in a corner,
			// not being able to drag them apart anymore.
			pressedThumb = (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
		} else if (minThumbPressed) {
			pressedThumb = Thumb.MIN;
		} else if (maxThumbPressed) {
			pressedThumb = Thumb.MAX;
		}
		return pressedThumb;
	}

	/**
	 * Tracks touch event
	 */
	private final void trackTouchEvent(MotionEvent event) {
		// Uses the active pointer rather than index 0, so a second finger can take over the drag.
		final int pointerIndex = event.findPointerIndex(activePointerId);
		final float x = event.getX(pointerIndex);
		if (Thumb.MIN.equals(pressedThumb)) {
			setNormalizedMinValue(pixelToNormalized(x));
		} else if (Thumb.MAX.equals(pressedThumb)) {
			setNormalizedMaxValue(pixelToNormalized(x));
		}
	}
	
	/**
	 * Normalize touch x point position to bar length;
	 */
	private double pixelToNormalized(float x) {
        int width = getWidth();
		if (width <= 2 * padding) {
			// prevent division by zero, simply return 0.
			return 0d;
		} else {
            // Clamped to 0..1. With width 222 and padding 11, x 111 gives 0.5, and any x below 11
            // gives 0.
            double result = Math.min(1d, Math.max(0d, (x-padding) / (width-2*padding)));
			return result;
		}
	}

	private final void init() {
		pressedThumb = null;
		// Overwritten by the first ACTION_DOWN before any read.
		activePointerId = 255;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bounds = new RectF();
		// Padding equals half a thumb, so a thumb at 0 or 1 stays fully inside the view.
		thumbHalfWidth = controlHeight / 2;
		padding = thumbHalfWidth;
		// Measured from absoluteMinValue. An initial 10 with bounds 0..100 gives 0.1, and 60 with
		// bounds 50..150 also 0.1. These values are not clamped.
		normalizedMinValue = valueToNormalized(initialMinValue);
		normalizedMaxValue = valueToNormalized(initialMaxValue);
		pressedThumb = null;

		setFocusable(true);
		setFocusableInTouchMode(true);
		// Movement in x below this distance does not start a drag.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	private void disallowParentIntercept() {
		if (getParent() != null) {
			// Keeps a scrolling parent from taking over the gesture while a thumb moves.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	void startDragging() {
		isDragging = true;
	}

	void stopDragging() {
		isDragging = false;
	}

	public int getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

    public int getAbsoluteMinValue() {
        return absoluteMinValue;
    }

	public int getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
	}

	public int getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
	}

	/**
	 * Called when the view will be drawn
	 *
	 * @param canvas is a graphics Canvas to draw on
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        // The grey track spans between the paddings, is barHeight tall, and is vertically centred.
        bounds.set(padding, 0.5f*(getHeight()-barHeight), getWidth()-padding, 0.5f*(getHeight()+barHeight));
        paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		canvas.drawRect(bounds, paint);
		// Only left and right change, so the highlight between the thumbs keeps the track height.
		bounds.left = normalizedToPixel(normalizedMinValue);
		bounds.right = normalizedToPixel(normalizedMaxValue);
        paint.setColor(highlightColor);
		canvas.drawRect(bounds, paint);
        // Thumbs are drawn last so they sit on top of both bars.
        drawThumb(normalizedToPixel(normalizedMinValue), Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(normalizedToPixel(normalizedMaxValue), Thumb.MAX.equals(pressedThumb), canvas);
	}

	/**
	 * Called when view will be measured
	 *
	 */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the width is 200 px. Otherwise the offered size is taken, even
        // under AT_MOST.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
        int height = controlHeight;
        // Height is controlHeight, shrunk only if the parent offers less.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcel) {
		// Expects the Bundle written by onSaveInstanceState, so the keys must match. Restored
		// values bypass the setters' clamping.
		final Bundle bundle = (Bundle) parcel;
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		normalizedMinValue = bundle.getDouble("MIN");
		normalizedMaxValue = bundle.getDouble("MAX");
	}

	/**
	 * Saves current state Called weh some action interrupts linking with system,
	 * like orientation change, calling etc.
	 * 
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		// Normalized positions are saved instead of pixels, so they stay valid if the width
		// changes.
		final Bundle bundle = new Bundle();
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		bundle.putDouble("MIN", normalizedMinValue);
		bundle.putDouble("MAX", normalizedMaxValue);
		return bundle;
	}

	/*
	 * Handles touch input: picks and drags a thumb and notifies the listener.
	 * 
	 * @param event is MotionEvent
	 * 
	 * @return True if the view is enabled and consumed the event, false otherwise
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, so the event passes on.
		if (isEnabled()) {
            int pointerIndex;
            final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// remember our initial down event location.
				activePointerId = event.getPointerId(event.getPointerCount()-1);
				pointerIndex = event.findPointerIndex(activePointerId);
				touchX = event.getX(pointerIndex);
				pressedThumb = getPressedThumb(touchX);

				// No thumb hit: take the closest one
				if (pressedThumb == null) {
					pressedThumb = getClosestThumb(touchX);
				}
				setPressed(true);
				invalidate();
				// Dragging starts on down, so the touch-slop branch in ACTION_MOVE runs only while
				// isDragging is false with a thumb still set, as after ACTION_CANCEL.
				startDragging();
				// The down itself moves the chosen thumb to the touch point, so a tap jumps the
				// nearest thumb there.
				trackTouchEvent(event);
				disallowParentIntercept();
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != null) {

					if (isDragging) {
						trackTouchEvent(event);
					} else {
						pointerIndex = event.findPointerIndex(activePointerId);
						final float x = event.getX(pointerIndex);

						if (Math.abs(x - touchX) > touchSlop) {
							setPressed(true);
							invalidate();
							startDragging();
							trackTouchEvent(event);
							disallowParentIntercept();
						}
					}

					// This fires on every move, including moves still under the slop.
					if (notifyWhileDragging && listener != null) {
						listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(),
								getSelectedMaxValue());
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isDragging) {
					trackTouchEvent(event);
					stopDragging();
					setPressed(false);
				} else {
					// Touch up when we never crossed the touch slop threshold
					// should
					// be interpreted as a tap-seek to that location.
					startDragging();
					trackTouchEvent(event);
					stopDragging();
				}

				// Clearing the thumb drops the pressed image and makes later moves ignored until
				// the next down.
				pressedThumb = null;
				invalidate();
				// The listener is called on every up, even if the values did not change.
				if (listener != null) {
					listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(),
							getSelectedMaxValue());
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				// The new finger becomes active, and touchX is reset so any slop check measures
				// from it.
				pointerIndex = event.getPointerCount()-1;
				touchX = event.getX(pointerIndex);
				activePointerId = event.getPointerId(pointerIndex);
				invalidate();
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(event);
				invalidate();
				break;
			// Cancel keeps the values where the drag left them, leaves pressedThumb set, and calls
			// no listener.
			case MotionEvent.ACTION_CANCEL:
				if (isDragging) {
					stopDragging();
					setPressed(false);
				}
				invalidate();
				break;
			}
			return true;
		}
		return false;
	}

	public void setNormalizedMaxValue(double value) {
		// Clamped to normalizedMinValue..1. With min 0.4, a value of 0.2 becomes 0.4.
		normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
		invalidate();
	}

	public void setNormalizedMinValue(double value) {
		// Clamped to 0..normalizedMaxValue. With max 0.6, a value of 0.9 becomes 0.6.
		normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
		invalidate();
	}

	public void setNotifyWhileDragging(boolean flag) {
		this.notifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setSelectedMaxValue(int value) {
		// Out-of-range ints are clamped by the normalized setter. 150 over 0..100 gives 1.5,
		// stored as 1.
		setNormalizedMaxValue(valueToNormalized(value));
	}

	public void setSelectedMinValue(int value) {
		// A min above the current max is pinned to max, so when moving the range up, set max
		// first.
		setNormalizedMinValue(valueToNormalized(value));
	}
}
