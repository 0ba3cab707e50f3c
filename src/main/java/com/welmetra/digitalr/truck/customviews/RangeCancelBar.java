/*
 * An image view that fills a horizontal bar with activeColor. Each band with a range is overlaid
 * in inactiveColor, more transparent as band.value grows, and a disabled band is also covered with
 * dots. Band start and end are fractions of Band.defaultLevel scaled to the view width. When a
 * finger lifts, the listener receives the index of the band whose center is nearest the touch. The
 * band list is held by reference.
 */
package com.welmetra.digitalr.truck.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welmetra.digitalr.truck.StyleableAttrs;
import com.welmetra.digitalr.truck.utils.Band;

import java.util.ArrayList;

public class RangeCancelBar extends ImageView {
	private static final int DEFAULT_COLOR = Color.argb(255, 255, 211, 0);
	
	private ArrayList<Band> cancelBands;

	// Bounds
	private int barHeight;

	// Color properties
	private int activeColor;
	private int inactiveColor;
	private int dotDensity;

	private OnRangeCancelBarChangeListener listener;

	// Paint properties
	private RectF barRect;
	private Paint paint;
	
	public RangeCancelBar(Context context) {
		this(context, null, 0);
	}
	
	public RangeCancelBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RangeCancelBar(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		
		readAttributes(context, attrs, defaultStyle);
		initPaint();
	}
	
	// Index of the band whose center is closest to the given relative position
	private int bandIndexAt(float x) {
		if(cancelBands != null) {
			int index = 0;
			float mindist = Float.MAX_VALUE;
			for (int i = 0; i < cancelBands.size(); i++) {
				// The center is a fraction of the width: with start 20, end 40 and a defaultLevel
				// of 100 it is 0.3. On a tie the earlier band wins because the test is strict, and
				// an empty list gives 0, as null does.
				float center = (cancelBands.get(i).start + cancelBands.get(i).end) / (2.f * Band.defaultLevel);
				if (Math.abs(x-center) < mindist) {
					mindist = Math.abs(x-center);
					index = i;
				}
			}
			return index;
		}
		return 0;
	}

	private final void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		barRect = new RectF();

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defaultStyle) {
        // barHeight defaults to 5 px and the dot count to 100.
        final TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.RangeCancelBar, defaultStyle, 0);
        
		barHeight = array
				.getDimensionPixelSize(
						StyleableAttrs.RangeCancelBar_barHeight,
						5);
		
		activeColor = array.getColor(
				StyleableAttrs.RangeCancelBar_onColor, DEFAULT_COLOR);
		
		inactiveColor = array.getColor(
				StyleableAttrs.RangeCancelBar_offColor, Color.GRAY);
		
		dotDensity = array.getColor(
				StyleableAttrs.RangeCancelBar_dottingDensity, 100);

		array.recycle();

	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the bars
		barRect.set(0, (getHeight() - barHeight) * 0.5f, getWidth(),
				(getHeight() + barHeight) * 0.5f);
		
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);		
		paint.setStrokeWidth(1.5f);
		paint.setColor(activeColor);
		// The corner radius uses integer division, so a barHeight of 5 gives a radius of 1.
		canvas.drawRoundRect(barRect, barHeight/4, barHeight/4, paint);
		
		if(cancelBands != null) {
			for(Band band : cancelBands) {
				if(band.hasRange()) {
					paint.setColor(inactiveColor);
					// The alpha is set after setColor, because setColor also sets alpha; a value
					// of 0.25 gives (int)(0.75*255) = 191.
					paint.setAlpha((int)((1.f-band.value)*255));
					
					float start = getWidth()*(band.start/Band.defaultLevel);
					float stop = getWidth()*(band.end/Band.defaultLevel);
					
					barRect.set(start, (getHeight() - barHeight) * 0.5f, stop, (getHeight() + barHeight) * 0.5f);
					canvas.drawRect(barRect, paint);
					
					if(!band.enabled) {
						paint.setColor(activeColor);
						paint.setAlpha(255);
						
						// k is the number of dot columns, in proportion to the band's share of the
						// level. m is the number of rows, chosen so vertical spacing roughly
						// matches horizontal spacing. Example: dotDensity 100 and a band covering
						// 0.2 give k = 20; on an 80 px span with height 10, m = (int)(200/80) = 2.
						// Even rows shift by half a spacing.
						int k = (int) (dotDensity*(band.end-band.start)/Band.defaultLevel);
						int m = (int) (getHeight()*k/(stop-start));
						
						for(int x = 1; x <= k; x++)
							for(int y = 1; y <= m; y++) {
								float x_pos = (float)x;
								if(y%2 == 0)
									x_pos += 0.5f;
									
								canvas.drawPoint(start + x_pos*(stop-start)/k, y*getHeight()/m, paint);
							}
					}
				}
			}
		}

		// barRect was reused for the bands, so it is reset before the black outline is drawn over
		// everything.
		barRect.set(0, (getHeight() - barHeight) * 0.5f, getWidth(),
				(getHeight() + barHeight) * 0.5f);
		paint.setStyle(Paint.Style.STROKE);		
		paint.setStrokeWidth(1.0f);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(barRect, barHeight/4, barHeight/4, paint);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// The desired width and height
		int desiredHeight = barHeight;
		// A width of 200 px is used only when the parent leaves the width unspecified. The height
		// is capped at barHeight even when the parent offers more.
		int desiredWidth = 200;

		int width;
		int height;

		// Width
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = desiredWidth;
		} else {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}

		// Height
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = desiredHeight;
		} else {
			height = Math.min(desiredHeight,
					MeasureSpec.getSize(heightMeasureSpec));
		}

		// Finally send height & width to UI
		setMeasuredDimension(width, height);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch for other views.
		if(!isEnabled()) {
			return false;
		}
		
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		// Only lifting the finger acts. The x position is divided by the width into the same
		// fraction that bandIndexAt compares against.
		case MotionEvent.ACTION_UP:                 
	        if(listener != null) {
	        	invalidate();
				listener.onRangeCancelBarChanged(this, bandIndexAt(event.getX()/getWidth()));
	        }
				
		    break;
			
		case MotionEvent.ACTION_MOVE:				
		case MotionEvent.ACTION_CANCEL:
		default:
			break;
		}
		
		// Returning true also for ACTION_DOWN is what keeps later events, including ACTION_UP,
		// coming to this view.
		return true;
	}
	
	/**
	 * Setting the bands does not call invalidate; the new bands appear on the next redraw, for
	 * example after a touch.
	 */
	public void setCancelBands(ArrayList<Band> cancelBands) {
		this.cancelBands = cancelBands;
	}

	public void setOnRangeCancelBarChangeListener(OnRangeCancelBarChangeListener listener) {
		this.listener = listener;
	}
}
