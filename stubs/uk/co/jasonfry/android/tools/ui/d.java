// Stand-in for a swipe-view widget (not served by any registry): told when the shown page changes.
package uk.co.jasonfry.android.tools.ui;

public interface d {
  void a(int oldPage, int newPage);
}
