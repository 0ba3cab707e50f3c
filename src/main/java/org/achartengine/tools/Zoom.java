package org.achartengine.a;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.RoundChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.DefaultRenderer;

/**
 * The chart zoom controller that handles the zooming in and out logic.
 */
public class e extends a {

  private float d;

  private boolean c;

  private List e = new ArrayList();

  /**
   * True if this controller has reached the zoom limits on x axis.
   */
  private boolean f = false;

  /**
   * True if this controller has reached the zoom limits on y axis.
   */
  private boolean g = false;

  public e(AbstractChart chart, boolean zoomIn, float zoomR) {
    super(chart);
    this.c = zoomIn;
    a(zoomR);
  }

  private synchronized void a(f event) {
    for (g listener : (List<g>) e) {
      listener.a(event);
    }
  }

  public synchronized void a() {
    for (g listener : (List<g>) e) {
      listener.a();
    }
  }

  public void a(float zoomR) {
    this.d = zoomR;
  }

  public void a(int zoomType, boolean zoomRate) {
    if (a instanceof XYChart) {
      int scales = b.getScalesCount();
      for (int i = 0; i < scales; i++) {
        double[] range = a(i);
        a(range, i);
        double[] zoomLimits = b.getZoomLimits();
        double centerX = (range[0] + range[1]) / 2;
        double centerY = (range[2] + range[3]) / 2;
        double tempZoomR;
        double reqZoomX = range[1] - range[0];
        double reqZoomY = range[3] - range[2];
        double newXMin = centerX - reqZoomX / 2;
        double newXMax = centerX + reqZoomX / 2;
        double newYMin = centerY - reqZoomY / 2;
        double newYMax = centerY + reqZoomY / 2;
        if (i == 0) {
          // These are computed from scale 0 only and reused for every other scale. They are true
          // when the range already reaches either edge of the limit.
          f = zoomLimits != null && (newXMin <= zoomLimits[0] || newXMax >= zoomLimits[1]);
          g = zoomLimits != null && (newYMin <= zoomLimits[2] || newYMax >= zoomLimits[3]);
        }
        if (c) {
          if (b.isZoomXEnabled()) {
            // Zooming in divides the span by d, e.g. 10 becomes 5 with d=2. At the limit, only a d
            // below 1, which would widen, is blocked.
            if ((zoomType == 1 || zoomType == 0) && !(f && this.d < 1)) {
              reqZoomX /= this.d;
            }
          }
          if (b.isZoomYEnabled()) {
            // The y axis changes only when zoomRate is true. b(int) passes false, so it zooms x
            // alone.
            if ((zoomType == 2 || zoomType == 0) && zoomRate && !(g && this.d < 1)) {
              reqZoomY /= this.d;
            }
          }
        } else {
          // Zooming out multiplies the span, e.g. 10 becomes 20 with d=2. It is blocked entirely
          // once at the limit.
          if (b.isZoomXEnabled() && !f && (zoomType == 1 || zoomType == 0)) {
            reqZoomX *= this.d;
          }
          if (b.isZoomYEnabled() && zoomRate && !g && (zoomType == 2 || zoomType == 0)) {
            reqZoomY *= this.d;
          }
        }
        if (zoomLimits == null) {
          tempZoomR = b.getZoomInLimitX();
        } else {
          // The smallest allowed span is the lesser of the zoom-in limit and the limit width. The
          // Math.max below enforces it.
          tempZoomR = Math.min(b.getZoomInLimitX(), zoomLimits[1] - zoomLimits[0]);
        }
        reqZoomX = Math.max(reqZoomX, tempZoomR);
        if (zoomLimits == null) {
          tempZoomR = b.getZoomInLimitY();
        } else {
          tempZoomR = Math.min(b.getZoomInLimitY(), zoomLimits[3] - zoomLimits[2]);
        }
        reqZoomY = Math.max(reqZoomY, tempZoomR);
        if (b.isZoomXEnabled() && (zoomType == 1 || zoomType == 0)) {
          // Both axes stay centered.
          newXMin = centerX - reqZoomX / 2;
          newXMax = centerX + reqZoomX / 2;
          a(newXMin, newXMax, i);
        }
        if (b.isZoomYEnabled() && zoomRate && (zoomType == 2 || zoomType == 0)) {
          newYMin = centerY - reqZoomY / 2;
          newYMax = centerY + reqZoomY / 2;
          b(newYMin, newYMax, i);
        }
      }
    } else {
      DefaultRenderer renderer = ((RoundChart) a).getRenderer();
      if (c) {
        // Round charts scale by d on zoom in and by 1/d on zoom out. d must be nonzero.
        renderer.setScale(renderer.getScale() * this.d);
      } else {
        renderer.setScale(renderer.getScale() / this.d);
      }
    }
    // The event goes out after every call, whether or not a range changed.
    a(new f(c, this.d, zoomRate));
  }

  public synchronized void a(g listener) {
    e.add(listener);
  }

  public void b(int zoomType) {
    a(zoomType, false);
  }

}
