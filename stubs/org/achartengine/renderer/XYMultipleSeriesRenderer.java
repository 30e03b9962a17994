// Stand-in for the achartengine library, written for this project from its callers.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    public enum Orientation { HORIZONTAL, VERTICAL }

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private final Map<Integer, Integer> yLabelsColors = new HashMap<>();
    private int[] margins = { 20, 30, 10, 20 };
    /**
     * Axis bounds start at 0 to 1 and are used as set; achartengine fits bounds that were never
     * set to the series data, which this stub never does.
     */
    private double xMin = 0, xMax = 1, yMin = 0, yMax = 1, barSpacing;
    private float labelsTextSize = 10, yLabelsPadding;
    private int marginsColor = Color.BLACK, backgroundColor = Color.BLACK, yLabels = 5;
    private int axesColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY;
    private boolean applyBackgroundColor;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;

    // Stored only; the drawing does not use these.
    private int legendHeight, xLabels, labelsColor;
    private float legendTextSize, zoomRate;
    private Orientation orientation = Orientation.HORIZONTAL;
    private boolean panX, panY, zoomX, zoomY;

    public void setLegendHeight(int height) { legendHeight = height; }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public void setOrientation(Orientation o) { orientation = o; }
    public void setXLabels(int count) { xLabels = count; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public void setZoomRate(float rate) { zoomRate = rate; }
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public void addSeriesRenderer(XYSeriesRenderer r) { seriesRenderers.add(r); }
    public int getSeriesRendererCount() { return seriesRenderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }
    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public Map<Double, String> getXTextLabels() { return xTextLabels; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setBarSpacing(double spacing) { barSpacing = spacing; }
    public double getBarSpacing() { return barSpacing; }
    public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
    public float getYLabelsPadding() { return yLabelsPadding; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public int getMarginsColor() { return marginsColor; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setYLabelsColor(int index, int color) { yLabelsColors.put(index, color); }
    public int getYLabelsColor(int index) {
        return yLabelsColors.getOrDefault(index, Color.LTGRAY);
    }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setYLabels(int count) { yLabels = count; }
    public int getYLabels() { return yLabels; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public void setAxesColor(int color) { axesColor = color; }
    public int getAxesColor() { return axesColor; }
    /** Margins in pixels: top, left, bottom, right. */
    public void setMargins(int[] topLeftBottomRight) { margins = topLeftBottomRight; }
    public int[] getMargins() { return margins; }
    public void setXAxisMin(double v) { xMin = v; }
    public double getXAxisMin() { return xMin; }
    public void setXAxisMax(double v) { xMax = v; }
    public double getXAxisMax() { return xMax; }
    public void setYAxisMin(double v) { yMin = v; }
    public double getYAxisMin() { return yMin; }
    public void setYAxisMax(double v) { yMax = v; }
    public double getYAxisMax() { return yMax; }
}
