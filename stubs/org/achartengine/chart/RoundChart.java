// Stand-in for the achartengine charting library (not served by any registry): a chart around a centre.
package org.achartengine.chart;

import org.achartengine.renderer.DefaultRenderer;

public abstract class RoundChart extends AbstractChart {
  protected final DefaultRenderer renderer;
  private int centerX, centerY;

  /**
   * Only the renderer is taken here, where achartengine's constructor also takes the category
   * series.
   */
  public RoundChart(DefaultRenderer renderer) { this.renderer = renderer; }

  public DefaultRenderer getRenderer() { return renderer; }
  public int getCenterX() { return centerX; }
  public void setCenterX(int x) { centerX = x; }
  public int getCenterY() { return centerY; }
  public void setCenterY(int y) { centerY = y; }
}
