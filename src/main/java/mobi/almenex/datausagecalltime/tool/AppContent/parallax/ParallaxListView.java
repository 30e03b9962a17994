/*
 * ListView that sends scroll events and parallaxed header views through a ParallaxListViewHelper.
 * Both constructors call init, which builds the helper and registers it as the list's real scroll
 * listener. Listeners that callers set later go to the helper, and each parallaxed header is added
 * to the list first and then to the helper.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ParallaxListView extends ListView {

  private ParallaxListViewHelper helper;

  public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  public ParallaxListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  protected void init(Context context, AttributeSet attrs) {
    helper = new ParallaxListViewHelper(context, attrs, this);
    // Goes through super because the override below would hand the helper to itself instead of
    // registering it with the list.
    super.setOnScrollListener(helper);
  }

  @Override public void setOnScrollListener(AbsListView.OnScrollListener
                                                l) {
    helper.setOnScrollListener(l);
  }

  public void addParallaxedHeaderView(View
                                                    view) {
    super.addHeaderView(view);
    helper.addParallaxedHeaderView(view);
  }

  public void addParallaxedHeaderView(View v, Object cookie, boolean isSelectable) {
    super.addHeaderView(v, cookie, isSelectable);
    helper.addParallaxedHeaderView(v, cookie, isSelectable);
  }
}
