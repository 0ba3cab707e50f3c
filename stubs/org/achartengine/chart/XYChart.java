// Stand-in for the achartengine charting library (not served by any registry): draws each series as a
// polyline over the renderer's range, an unset bound taken from the data.
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class XYChart extends AbstractChart {
  protected final XYMultipleSeriesDataset dataset;
  protected final XYMultipleSeriesRenderer renderer;
  private double[] calcRange = { 0, 1, 0, 1 };
  private final Rect area = new Rect(0, 0, 1, 1);

  public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    this.dataset = dataset;
    this.renderer = renderer;
  }

  public XYMultipleSeriesRenderer getRenderer() { return renderer; }

  public boolean isVertical(XYMultipleSeriesRenderer renderer) { return false; }

  public double[] getCalcRange(int scale) { return calcRange.clone(); }

  private double[] computeRange() {
    double[] r = renderer.getRange();
    for (int i = 0; i < dataset.getSeriesCount(); i++) {
      double[] b = dataset.getSeriesAt(i).getBounds();
      for (int k = 0; b != null && k < 4; k++) {
        if (Math.abs(renderer.getRange()[k]) == Double.MAX_VALUE) {
          r[k] = k % 2 == 0 ? Math.min(r[k], b[k]) : Math.max(r[k], b[k]);
        }
      }
    }
    for (int k = 0; k < 4; k += 2) {
      if (Math.abs(r[k]) == Double.MAX_VALUE || Math.abs(r[k + 1]) == Double.MAX_VALUE) { r[k] = 0; r[k + 1] = 1; }
      if (r[k] == r[k + 1]) r[k + 1] = r[k] + 1;
    }
    return r;
  }

  public double[] toRealPoint(float screenX, float screenY) {
    return toRealPoint(screenX, screenY, 0);
  }

  /**
   * The scale argument is ignored and one range serves every scale here, where achartengine keeps
   * a calculated range per scale.
   */
  public double[] toRealPoint(float screenX, float screenY, int scale) {
    return new double[] {
        calcRange[0] + (screenX - area.left) * (calcRange[1] - calcRange[0]) / area.width(),
        calcRange[2] + (area.bottom - screenY) * (calcRange[3] - calcRange[2]) / area.height() };
  }

  /**
   * Only a frame and a polyline per series are drawn here: no background, axes, labels, grid or
   * legend, and the series' line width and stroke are not applied, unlike achartengine.
   */
  @Override
  public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
    int[] m = renderer.getMargins();
    area.set(x + m[1], y + m[0], Math.max(x + m[1] + 1, x + width - m[3]), Math.max(y + m[0] + 1, y + height - m[2]));
    calcRange = computeRange();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(android.graphics.Color.LTGRAY);
    canvas.drawRect(area, paint);
    canvas.save();
    canvas.clipRect(area);
    for (int i = 0; i < dataset.getSeriesCount(); i++) {
      XYSeries s = dataset.getSeriesAt(i);
      XYSeriesRenderer sr = renderer.getSeriesRendererAt(i);
      paint.setColor(sr == null ? android.graphics.Color.BLUE : sr.getColor());
      float px = 0, py = 0;
      for (int k = 0; k < s.getItemCount(); k++) {
        float sx = (float) (area.left + (s.getX(k) - calcRange[0]) * area.width() / (calcRange[1] - calcRange[0]));
        float sy = (float) (area.bottom - (s.getY(k) - calcRange[2]) * area.height() / (calcRange[3] - calcRange[2]));
        if (k > 0) canvas.drawLine(px, py, sx, sy, paint);
        px = sx;
        py = sy;
      }
    }
    canvas.restore();
  }
}
