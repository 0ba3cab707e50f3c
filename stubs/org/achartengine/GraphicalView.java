// Stand-in for the achartengine charting library (not served by any registry): the view that draws a chart
// and sends a one-finger drag to the project's pan tool (Pan) and a pinch to its zoom tool (Zoom).
package org.achartengine;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.Pan;
import org.achartengine.tools.Zoom;
import org.achartengine.tools.ZoomListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class GraphicalView extends View {
  private final AbstractChart chart;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Pan pan;
  private final List<ZoomListener> zoomListeners = new ArrayList<ZoomListener>();
  private float lastX, lastY, lastSpan;

  public GraphicalView(Context context, AbstractChart chart) {
    super(context);
    this.chart = chart;
    pan = new Pan(chart);
  }

  private XYMultipleSeriesRenderer renderer() {
    return chart instanceof XYChart ? ((XYChart) chart).getRenderer() : null;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    XYMultipleSeriesRenderer r = renderer();
    if (r != null && r.isZoomButtonsVisible()) {
      // Two buttons in the bottom right corner: zoom in, then zoom out.
      paint.setStyle(Paint.Style.FILL);
      paint.setTextSize(BUTTON / 2);
      // Only two text buttons are drawn here, while achartengine draws image buttons and adds a
      // third that fits the chart to its range.
      for (int i = 0; i < 2; i++) {
        paint.setColor(android.graphics.Color.DKGRAY);
        canvas.drawRect(getWidth() - (2 - i) * BUTTON, getHeight() - BUTTON, getWidth() - (1 - i) * BUTTON - 2, getHeight(), paint);
        paint.setColor(android.graphics.Color.WHITE);
        canvas.drawText(i == 0 ? "+" : "-", getWidth() - (2 - i) * BUTTON + BUTTON / 3, getHeight() - BUTTON / 3, paint);
      }
    }
  }

  private static final int BUTTON = 48;

  /** Zooms both axes in or out by the renderer's rate. */
  private void zoomButton(boolean in) {
    Zoom zoom = new Zoom(chart, in, renderer().getZoomRate());
    for (ZoomListener listener : zoomListeners) {
      zoom.addZoomListener(listener);
    }
    zoom.apply(0, true);
    repaint();
  }

  /** Adds a zoom listener; the two switches are kept for the callers' signature. */
  public void addZoomListener(ZoomListener listener, boolean zoomButtons, boolean pinch) {
    zoomListeners.add(listener);
  }

  /** Resets the zoom to the initial range. */
  public void zoomReset() {
    XYMultipleSeriesRenderer r = renderer();
    if (r != null && r.getInitialRange() != null) {
      r.setRange(r.getInitialRange());
    }
    for (ZoomListener listener : zoomListeners) {
      listener.zoomReset();
    }
    repaint();
  }

  public void repaint() {
    postInvalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    XYMultipleSeriesRenderer r = renderer();
    if (r == null) {
      return super.onTouchEvent(event);
    }
    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      lastX = event.getX();
      lastY = event.getY();
      break;
    case MotionEvent.ACTION_UP:
      if (r.isZoomButtonsVisible() && event.getY() >= getHeight() - BUTTON && event.getX() >= getWidth() - 2 * BUTTON) {
        zoomButton(event.getX() < getWidth() - BUTTON);
      }
      break;
    case MotionEvent.ACTION_POINTER_DOWN:
      lastSpan = span(event);
      break;
    case MotionEvent.ACTION_MOVE:
      if (event.getPointerCount() > 1 && r.isZoomEnabled() && lastSpan > 0) {
        float s = span(event);
        if (s > 0 && s != lastSpan) {
          Zoom zoom = s > lastSpan ? new Zoom(chart, true, s / lastSpan) : new Zoom(chart, false, lastSpan / s);
          for (ZoomListener listener : zoomListeners) {
            zoom.addZoomListener(listener);
          }
          zoom.apply(0, true);
          lastSpan = s;
        }
      } else if (event.getPointerCount() == 1 && (r.isPanXEnabled() || r.isPanYEnabled())) {
        pan.apply(lastX, lastY, event.getX(), event.getY());
        lastX = event.getX();
        lastY = event.getY();
      }
      repaint();
      break;
    }
    return true;
  }

  private static float span(MotionEvent event) {
    float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(dx * dx + dy * dy);
  }
}
