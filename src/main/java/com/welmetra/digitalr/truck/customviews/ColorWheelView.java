/*
 * Draws a hue ring around a filled center circle and lets the user pick a color by touch. Touching
 * the ring sets the center circle to the ring color at the touch angle. A press that starts in the
 * center and is released inside it reports that color to the callback. The center paint's color is
 * also the current selection, so onDraw puts it back after drawing the outline ring with a changed
 * alpha.
 */
package com.welmetra.digitalr.truck.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * This is the actual color picker view
 */
class ColorWheelView extends View {
	
	private final Paint wheelPaint;
	private final Paint centerPaint;
	private final int[] wheelColors;
	private final int centerX;
	private final int centerY;
	private final int centerRadius;
	private final ColorSelectedListener callback;
	
	private boolean startedInCenter;
	private boolean inCenter;
	
	ColorWheelView(Context context, ColorSelectedListener callback, int initialColor, float density) {
		super(context);
		
		this.callback = callback;
		
		// First and last stops are equal, so the gradient wraps without a seam; getColorAt
		// interpolates between these same stops.
		wheelColors = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
		// Centered at the origin because onDraw translates the canvas to the view center before
		// drawing.
		SweepGradient s = new SweepGradient(0, 0, wheelColors, null);
		wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wheelPaint.setShader(s);
		wheelPaint.setStyle(Paint.Style.STROKE);
		wheelPaint.setStrokeWidth(32 * density);

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(initialColor);
		centerPaint.setStrokeWidth(5);

		// The view is a square 200 times density wide (see onMeasure), so its center sits at half
		// that on both axes.
		centerX = (int) (100 * density);
		centerY = (int) (100 * density);
		centerRadius = (int) (32 * density);
	}
	
	/**
	 * Linear blend rounded to the nearest integer: from 0 to 255 at weight 0.5 gives 127.5, which
	 * rounds to 128.
	 */
	private int interpolate(int startValue, int endValue, float weight) {
		return Math.round((endValue - startValue) * weight) + startValue;
	}
	
	/**
	 * Maps a 0..1 position along the stops to an interpolated ARGB color; with 7 stops, 0.25 gives
	 * 1.5, which lands halfway between colors[1] and colors[2].
	 */
	private int getColorAt(int[] colors, float position) {
		// Both ends are clamped, so main + 1 never runs past the array.
		if (position <= 0) {
			return colors[0];
		}
		if (position >= 1) {
			return colors[colors.length -1];
		}

		float colorPosition = position * (colors.length -1);
		int main = (int) colorPosition;
		float rest = colorPosition - main;
		int c0 = colors[main];
		int c1 = colors[main + 1];
		int a = interpolate(Color.alpha(c0), Color.alpha(c1), rest);
		int r = interpolate(Color.red(c0), Color.red(c1), rest);
		int g = interpolate(Color.green(c0), Color.green(c1), rest);
		int b = interpolate(Color.blue(c0), Color.blue(c1), rest);
		return Color.argb(a, r, g, b);
	}
	
	@SuppressLint("DrawAllocation")
    @Override 
	protected void onDraw(Canvas canvas) {
		// The radius is inset by half the stroke width, so the outer edge of the stroke meets the
		// view edge at distance centerX.
		float r = centerX - wheelPaint.getStrokeWidth() * 0.5f;

		canvas.translate(centerX, centerY);
		RectF rectf = new RectF(-r, -r, r, r);
		canvas.drawOval(rectf, wheelPaint);
		canvas.drawCircle(0, 0, centerRadius, centerPaint);

		// While a press that began in the center is active, an outline ring is drawn around the
		// center: opaque while the finger is inside, half transparent once it leaves.
		if (startedInCenter) {
			int color = centerPaint.getColor();	// save color
			centerPaint.setStyle(Paint.Style.STROKE);
			if (inCenter) {
				centerPaint.setAlpha(0xFF);
			} else {
				centerPaint.setAlpha(0x80);
			}
			
			canvas.drawCircle(0, 0, centerRadius + centerPaint.getStrokeWidth(), centerPaint);
			centerPaint.setStyle(Paint.Style.FILL);
			// restored saved color
			centerPaint.setColor(color);
		}
	}
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(centerX * 2, centerY * 2);
	}
	@Override public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - centerX;
		float y = event.getY() - centerY;
		// This local variable shadows the field; the field keeps the last drawn state, so MOVE
		// only redraws when the two differ.
		boolean inCenter = Math.sqrt(x * x + y * y) <= centerRadius;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Kept for the whole gesture; it decides whether MOVE recolors the center or only
			// tracks the highlight.
			startedInCenter = inCenter;
			if (inCenter) {
				this.inCenter = true;
				invalidate();
				break;
			}
			// outside the center: fall through and pick the color under the touch
		case MotionEvent.ACTION_MOVE:
			if (startedInCenter) {
				if (this.inCenter != inCenter) {
					this.inCenter = inCenter;
					invalidate();
				}
			} else {
                // atan2 measures the angle in the same direction as the sweep gradient, so the
                // picked color matches the ring under the finger; a touch straight below the
                // center gives PI/2, so unit is 0.25.
                float angle = (float)Math.atan2(y, x);
                // need to turn angle [-PI ... PI] into unit [0....1]
                float unit = angle/(2*(float)Math.PI);
                // Touches above the center give negative angles: -PI/2 gives -0.25, which becomes
                // 0.75.
                if (unit < 0) {
                    unit += 1;
                }
                centerPaint.setColor(getColorAt(wheelColors, unit));
                invalidate();
            }
			break;
		case MotionEvent.ACTION_UP:
			if (startedInCenter) {
				// The color is reported only if the finger lifts inside the center; lifting
				// anywhere else just clears the highlight.
				if (inCenter) {
					callback.onColorSelected(centerPaint.getColor());
				}
				startedInCenter = false;
				invalidate();
			}
			break;
		}
		// The event is always consumed, so MOVE and UP keep arriving for this gesture.
		return true;
	}
	
}
