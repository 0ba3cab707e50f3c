package org.achartengine.tools;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.RoundChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.DefaultRenderer;

/**
 * The chart zoom controller that handles the zooming in and out logic.
 */
public class Zoom extends AbstractTool {

  private float mZoomRate;

  private boolean mZoomIn;

  private List<ZoomListener> mZoomListeners = new ArrayList<ZoomListener>();

  /**
   * True if this controller has reached the zoom limits on x axis.
   */
  private boolean limitsReachedX = false;

  /**
   * True if this controller has reached the zoom limits on y axis.
   */
  private boolean limitsReachedY = false;

  public Zoom(AbstractChart chart, boolean zoomIn, float zoomR) {
    super(chart);
    this.mZoomIn = zoomIn;
    setZoomRate(zoomR);
  }

  private synchronized void notifyZoomListeners(ZoomEvent event) {
    for (ZoomListener listener : mZoomListeners) {
      listener.zoomApplied(event);
    }
  }

  public synchronized void notifyZoomResetListeners() {
    for (ZoomListener listener : mZoomListeners) {
      listener.zoomReset();
    }
  }

  public void setZoomRate(float zoomR) {
    this.mZoomRate = zoomR;
  }

  public void apply(int zoomType, boolean zoomY) {
    if (mChart instanceof XYChart) {
      int scales = mRenderer.getScalesCount();
      for (int i = 0; i < scales; i++) {
        double[] range = getRange(i);
        checkRange(range, i);
        double[] zoomLimits = mRenderer.getZoomLimits();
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
          limitsReachedX = zoomLimits != null && (newXMin <= zoomLimits[0] || newXMax >= zoomLimits[1]);
          limitsReachedY = zoomLimits != null && (newYMin <= zoomLimits[2] || newYMax >= zoomLimits[3]);
        }
        if (mZoomIn) {
          if (mRenderer.isZoomXEnabled()) {
            // Zooming in divides the span by the rate, e.g. 10 becomes 5 with a rate of 2. At the
            // limit, only a rate below 1, which would widen, is blocked.
            if ((zoomType == 1 || zoomType == 0) && !(limitsReachedX && this.mZoomRate < 1)) {
              reqZoomX /= this.mZoomRate;
            }
          }
          if (mRenderer.isZoomYEnabled()) {
            // The y axis changes only when zoomY is true. apply(int) passes false, so it zooms x
            // alone.
            if ((zoomType == 2 || zoomType == 0) && zoomY && !(limitsReachedY && this.mZoomRate < 1)) {
              reqZoomY /= this.mZoomRate;
            }
          }
        } else {
          // Zooming out multiplies the span, e.g. 10 becomes 20 with a rate of 2. It is blocked
          // entirely once at the limit.
          if (mRenderer.isZoomXEnabled() && !limitsReachedX && (zoomType == 1 || zoomType == 0)) {
            reqZoomX *= this.mZoomRate;
          }
          if (mRenderer.isZoomYEnabled() && zoomY && !limitsReachedY && (zoomType == 2 || zoomType == 0)) {
            reqZoomY *= this.mZoomRate;
          }
        }
        if (zoomLimits == null) {
          tempZoomR = mRenderer.getZoomInLimitX();
        } else {
          // The smallest allowed span is the lesser of the zoom-in limit and the limit width. The
          // Math.max below enforces it.
          tempZoomR = Math.min(mRenderer.getZoomInLimitX(), zoomLimits[1] - zoomLimits[0]);
        }
        reqZoomX = Math.max(reqZoomX, tempZoomR);
        if (zoomLimits == null) {
          tempZoomR = mRenderer.getZoomInLimitY();
        } else {
          tempZoomR = Math.min(mRenderer.getZoomInLimitY(), zoomLimits[3] - zoomLimits[2]);
        }
        reqZoomY = Math.max(reqZoomY, tempZoomR);
        if (mRenderer.isZoomXEnabled() && (zoomType == 1 || zoomType == 0)) {
          // Both axes stay centered.
          newXMin = centerX - reqZoomX / 2;
          newXMax = centerX + reqZoomX / 2;
          setXRange(newXMin, newXMax, i);
        }
        if (mRenderer.isZoomYEnabled() && zoomY && (zoomType == 2 || zoomType == 0)) {
          newYMin = centerY - reqZoomY / 2;
          newYMax = centerY + reqZoomY / 2;
          setYRange(newYMin, newYMax, i);
        }
      }
    } else {
      DefaultRenderer renderer = ((RoundChart) mChart).getRenderer();
      if (mZoomIn) {
        // Round charts scale by the rate on zoom in and by its inverse on zoom out. The rate must
        // be nonzero.
        renderer.setScale(renderer.getScale() * this.mZoomRate);
      } else {
        renderer.setScale(renderer.getScale() / this.mZoomRate);
      }
    }
    // The event goes out after every call, whether or not a range changed.
    notifyZoomListeners(new ZoomEvent(mZoomIn, this.mZoomRate, zoomY));
  }

  public synchronized void addZoomListener(ZoomListener listener) {
    mZoomListeners.add(listener);
  }

  public void apply(int zoomType) {
    apply(zoomType, false);
  }

}
