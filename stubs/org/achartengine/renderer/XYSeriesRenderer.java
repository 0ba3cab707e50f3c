// Stand-in for the achartengine charting library (not served by any registry): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {
  int color = Color.BLUE;
  float lineWidth = 1;
  BasicStroke stroke;

  public int getColor() { return color; }
  public void setColor(int color) { this.color = color; }
  public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
  public void setStroke(BasicStroke stroke) { this.stroke = stroke; }
}
