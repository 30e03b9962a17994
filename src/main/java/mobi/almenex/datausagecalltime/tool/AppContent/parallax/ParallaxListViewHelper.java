package mobi.almenex.datausagecalltime.tool.AppContent.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The real scroll listener of a ParallaxListView: it shifts the parallaxed headers while they are
 * visible and forwards every event to the client's listener.
 */
public class ParallaxListViewHelper implements AbsListView.OnScrollListener {

    // A header moves at half the scroll speed.
    private static final float PARALLAX_FACTOR = 0.5f;

    private final ListView listView;
    private final List<View> headers = new ArrayList<View>();
    private AbsListView.OnScrollListener listener;

    public ParallaxListViewHelper(Context context, AttributeSet attrs, ListView listView) {
        this.listView = listView;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        listener = l;
    }

    public void addParallaxedHeaderView(View v) {
        headers.add(v);
    }

    public void addParallaxedHeaderView(View v, Object cookie, boolean isSelectable) {
        // Cookie and selectability only matter to the list itself.
        headers.add(v);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listener != null) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Only while a header is the first visible item; a header scrolled away is detached.
        if (firstVisibleItem < listView.getHeaderViewsCount()) {
            for (View header : headers) {
                if (header.getParent() == listView) {
                    header.setTranslationY(-header.getTop() * PARALLAX_FACTOR);
                }
            }
        }
        if (listener != null) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
