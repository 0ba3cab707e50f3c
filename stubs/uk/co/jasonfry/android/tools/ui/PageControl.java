// Stand-in for a swipe-view widget (not served by any registry): one dot per page, the current one lit.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageControl extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  int pageCount, currentPage;

  public PageControl(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  void setPages(int count, int current) {
    pageCount = count;
    currentPage = current;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float r = getHeight() / 4f;
    for (int i = 0; i < pageCount; i++) {
      paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
      canvas.drawCircle(getWidth() / 2f + (i - (pageCount - 1) / 2f) * 4 * r, getHeight() / 2f, r, paint);
    }
  }
}
