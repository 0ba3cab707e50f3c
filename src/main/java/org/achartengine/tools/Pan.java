package org.achartengine.tools;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.RoundChart;
import org.achartengine.chart.XYChart;

/**
 * The chart pan controller that handles the panning logic.
 */
public class Pan extends AbstractTool {

  private List<PanListener> mPanListeners = new ArrayList<PanListener>();

  /**
   * True if this controller has reached the limits of the range on x axis.
   */
  private boolean limitsReachedX = false;

  /**
   * True if this controller has reached the limits of the range on y axis.
   */
  private boolean limitsReachedY = false;

  public Pan(AbstractChart chart) {
    super(chart);
  }

  /**
   * Ratio of the x range width to the y range height.
   */
  private double getAxisRatio(double[] range) {
    // The range is ordered {xMin, xMax, yMin, yMax}. For example, {0,10,0,5} gives 2. A zero y
    // span gives infinity.
    return Math.abs(range[1] - range[0]) / Math.abs(range[3] - range[2]);
  }

  private synchronized void notifyPanListeners() {
    for (PanListener listener : mPanListeners) {
      listener.panApplied();
    }
  }

  /**
   * @param x1 Start pan position on x axis
   * @param y1 Start pan position on y axis
   * @param x2 Stop pan position on x axis
   * @param y2 Stop pan position on y axis
   */
  public void apply(float x1, float y1, float x2, float y2) {
    double[] range;
    double[] calcRange;
    double[] panLimits;
    boolean hasPanLimits;
    if (mChart instanceof XYChart) {
      int scales = mRenderer.getScalesCount();
      panLimits = mRenderer.getPanLimits();
      hasPanLimits = panLimits != null && panLimits.length == 4;
      XYChart xyChart = (XYChart) mChart;
      // These start true and are only re-checked while true. Once one scale would cross a limit,
      // later scales stay blocked too.
      boolean atMinX = true;
      boolean atMaxX = true;
      boolean atMinY = true;
      boolean atMaxY = true;
      for (int i = 0; i < scales; i++) {
        range = getRange(i);
        calcRange = xyChart.getCalcRange(i);
        // When both axes are already at their limits and a range has collapsed to a point, the pan
        // is dropped without the notification below.
        if (limitsReachedX && limitsReachedY
            && (range[0] == range[1] && calcRange[0] == calcRange[1] || range[2] == range[3]
                && calcRange[2] == calcRange[3])) {
          return;
        }
        checkRange(range, i);

        double[] start = xyChart.toRealPoint(x1, y1, i);
        double[] stop = xyChart.toRealPoint(x2, y2, i);
        // start minus stop moves the range opposite to the drag, so the content follows the
        // finger.
        double deltaX = start[0] - stop[0];
        double deltaY = start[1] - stop[1];

        double aspect = getAxisRatio(range);

        // Vertical charts swap axes and rescale by aspect. For example, aspect 2, deltaX=1 and
        // deltaY=3 give deltaX=-6 and deltaY=0.5.
        if (xyChart.isVertical(mRenderer)) {
          double tempX = -deltaY * aspect;
          double tempY = deltaX / aspect;
          deltaX = tempX;
          deltaY = tempY;
        }
        if (mRenderer.isPanXEnabled()) {
          if (panLimits != null) {
            if (atMinX) {
              atMinX = panLimits[0] <= range[0] + deltaX;
            }
            if (atMaxX) {
              atMaxX = panLimits[1] >= range[1] + deltaX;
            }
          }    
          // A pan that would cross any limit is refused and sets limitsReachedX. Otherwise the
          // shifted bounds are applied and it is cleared.
          if (hasPanLimits && (atMinX == false || atMaxX == false)) {
            limitsReachedX = true;
          } else {
        	setXRange(range[0] + deltaX, range[1] + deltaX, i);
        	limitsReachedX = false;
          }
        }
        if (mRenderer.isPanYEnabled()) {
            if (panLimits != null) {
                if (atMinY) {
                  atMinY = panLimits[2] <= range[2] + deltaY;
                }
                if (atMaxY) {
                  atMaxY = panLimits[3] >= range[3] + deltaY;
                }
              }    
              if (hasPanLimits && (atMinY == false || atMaxY == false)) {
                limitsReachedY = true;
              } else {
            	setYRange(range[2] + deltaY, range[3] + deltaY, i);
            	limitsReachedY = false;
              }
        }
      }
    } else {
      RoundChart roundChart = (RoundChart) mChart;
      // The pixel drag is truncated to int. A 3.7px move shifts the center by 3.
      roundChart.setCenterX(roundChart.getCenterX() + (int) (x2 - x1));
      roundChart.setCenterY(roundChart.getCenterY() + (int) (y2 - y1));
    }
    // This runs after every pan, including a refused one.
    notifyPanListeners();
  }

}
