// Stand-in for a swipe-view widget (not served by any registry): its XML children become full-width
// pages in a row, scrolled sideways one page at a time.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SwipeView extends HorizontalScrollView {
  private final LinearLayout container;
  private int pageWidth;
  private int currentPage;
  private PageControl pageControl;
  private OnPageChangedListener listener;
  private float downX;

  public SwipeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    container = new LinearLayout(context);
    container.setOrientation(LinearLayout.HORIZONTAL);
    addView(container, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    setHorizontalScrollBarEnabled(false);
    pageWidth = context.getResources().getDisplayMetrics().widthPixels;
  }

  @Override
  public void addView(View child, android.view.ViewGroup.LayoutParams params) {
    addView(child, -1, params);
  }

  @Override
  public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
    if (child == container) {
      super.addView(child, index, params);
      return;
    }
    container.addView(child, new LinearLayout.LayoutParams(pageWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    updatePageControl();
  }

  public LinearLayout getChildContainer() { return container; }

  public int getCurrentPage() { return currentPage; }

  public void setPageWidth(int width) { pageWidth = width; }

  public void smoothScrollToPage(final int page) {
    int old = currentPage;
    currentPage = Math.max(0, Math.min(page, container.getChildCount() - 1));
    post(new Runnable() {
      public void run() { smoothScrollTo(currentPage * pageWidth, 0); }
    });
    updatePageControl();
    if (listener != null && old != currentPage) {
      listener.onPageChanged(old, currentPage);
    }
  }

  public void setPageControl(PageControl control) {
    pageControl = control;
    updatePageControl();
  }

  public void setOnPageChangedListener(OnPageChangedListener listener) { this.listener = listener; }

  private void updatePageControl() {
    if (pageControl != null) pageControl.setPages(container.getChildCount(), currentPage);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      downX = ev.getX();
    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
      float dx = ev.getX() - downX;
      smoothScrollToPage(Math.abs(dx) > pageWidth / 4 ? currentPage + (dx < 0 ? 1 : -1) : currentPage);
      return true;
    }
    return super.onTouchEvent(ev);
  }

  /** Told when the shown page changes. */
  public interface OnPageChangedListener {
    void onPageChanged(int oldPage, int newPage);
  }
}
