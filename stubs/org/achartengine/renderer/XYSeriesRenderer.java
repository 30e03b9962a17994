// Stand-in for the achartengine library, written for this project from its callers.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private float chartValuesSpacing; // stored only; values are not printed on the bars

    public void setChartValuesSpacing(float spacing) { chartValuesSpacing = spacing; }
    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
}
