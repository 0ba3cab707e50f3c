// Stand-in for the achartengine charting library (not served by any registry): chart-wide drawing settings.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

public class DefaultRenderer {
  final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
  int backgroundColor = Color.BLACK, marginsColor = Color.BLACK, axesColor = Color.LTGRAY;
  boolean applyBackgroundColor, showLegend = true, showGrid, zoomEnabled = true, zoomButtonsVisible, panEnabled = true;
  float labelsTextSize = 10, axisTitleTextSize = 12, scale = 1, zoomRate = 1.5f;
  int[] margins = { 20, 30, 10, 20 };

  public synchronized void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
  public synchronized void addAllRenderers(List<XYSeriesRenderer> all) { renderers.addAll(all); }
  public synchronized void removeAllRenderers(List<XYSeriesRenderer> all) { renderers.removeAll(all); }
  /**
   * An index past the end gives null in this stub, unlike achartengine, whose list lookup throws.
   */
  public synchronized XYSeriesRenderer getSeriesRendererAt(int i) { return i < renderers.size() ? renderers.get(i) : null; }
  public void setBackgroundColor(int color) { backgroundColor = color; }
  public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
  public void setMarginsColor(int color) { marginsColor = color; }
  public void setAxesColor(int color) { axesColor = color; }
  public void setLabelsTextSize(float size) { labelsTextSize = size; }
  public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
  public void setShowLegend(boolean show) { showLegend = show; }
  public void setShowGrid(boolean show) { showGrid = show; }
  public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }
  public boolean isZoomEnabled() { return zoomEnabled; }
  public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
  public boolean isZoomButtonsVisible() { return zoomButtonsVisible; }
  public float getZoomRate() { return zoomRate; }
  public int[] getMargins() { return margins; }
  public void setMargins(int[] margins) { this.margins = margins; }
  public float getScale() { return scale; }
  public void setScale(float scale) { this.scale = scale; }
}
