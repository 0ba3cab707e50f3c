/*
 * Builds smoothed, filled black outlines from string-array resources and draws them. onSizeChanged
 * rebuilds every path each time the size changes, scaling each "x,y" fraction by width and height,
 * and creates the paint. onDraw then only replays the cached paths with that paint.
 */
package com.welmetra.digitalr.truck.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.welmetra.digitalr.truck.StyleableAttrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Draws filled shapes whose points are read from string-array resources
 * ("x,y" entries relative to the view size).
 */
public class ShapeView extends View {

	private ArrayList<Path> paths = new ArrayList<Path>();
	private Paint paint;
	private int[] pointsResIds;

	public ShapeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShapeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
	}

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.ShapeView, defStyle, 0);
        // The shapes attribute must reference an array of string-array resource ids. Each listed
        // array is one shape.
        TypedArray ids = attributes.getResources().obtainTypedArray(attributes.getResourceId(StyleableAttrs.ShapeView_shapes, 0));
        pointsResIds = new int[ids.length()];
        // A missing entry reads as id 0.
        for (int i=0; i<pointsResIds.length; ++i) pointsResIds[i] = ids.getResourceId(i, 0);
        ids.recycle();
		attributes.recycle();
	}

	protected void onDraw(Canvas canvas) {
		for (Iterator<Path> iter = paths.iterator(); iter.hasNext();) {
			Path path = iter.next();
			canvas.drawPath(path, paint);
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		paths.clear();
		for (int i=0; i<pointsResIds.length; ++i) {
	        // Each entry is "x,y" in fractions of the view size: "0.5,1" in a 200 by 100 view
	        // becomes the point (100, 100).
	        String[] pointsString = getContext().getResources().getStringArray(pointsResIds[i]);
			ArrayList<PointF> points = new ArrayList<PointF>();
			for (Iterator<String> iter = Arrays.asList(pointsString).iterator(); iter.hasNext();) {
				String coord = iter.next();
				// The entry is split at its first comma; without a comma, indexOf returns -1 and
				// substring throws.
				points.add(new PointF(w * Float.parseFloat(coord.substring(0, coord.indexOf(","))), h * Float.parseFloat(coord.substring(coord.indexOf(",") + 1 ))));
			}
			Path path = new Path();
			// Each array needs at least one point, since the first point starts the path.
			path.moveTo(points.get(0).x, points.get(0).y);
			for (int j = 0; j < points.size()-1; j++) {
				PointF startPoint = points.get(j);
				PointF endPoint = points.get(j + 1);
				// Each point acts as a control point, and the curve ends at the midpoint toward
				// the next point. For (0,0), (10,0), (10,10) the path goes to (5,0) and then to
				// (10,5), so it stops halfway to the last point.
				path.quadTo(startPoint.x, startPoint.y, (endPoint.x + startPoint.x)/2, (startPoint.y + endPoint.y)/2);
			}
			paths.add(path);
		}
		// A new paint is made on every size change and is used by onDraw.
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
	}
}
