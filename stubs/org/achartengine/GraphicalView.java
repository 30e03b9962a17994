// Stand-in for the achartengine library, written for this project from its callers.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer r;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left, bottom, xScale, yScale;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer r) {
        super(context);
        this.dataset = dataset;
        this.r = r;
    }

    /**
     * Draws only margins, background, bars, axes and axis labels; achartengine's chart also draws
     * a legend by default, which this stub never draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = r.getMargins();
        float top = m[0], right = getWidth() - m[3];
        left = m[1];
        bottom = getHeight() - m[2];
        double xMin = r.getXAxisMin(), xMax = r.getXAxisMax();
        double yMin = r.getYAxisMin(), yMax = r.getYAxisMax();
        paint.setColor(r.getMarginsColor());
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (r.isApplyBackgroundColor()) {
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (right <= left || bottom <= top || xMax <= xMin || yMax <= yMin) {
            return;
        }
        xScale = (float) ((right - left) / (xMax - xMin));
        yScale = (float) ((bottom - top) / (yMax - yMin));

        // Each x unit holds one bar plus a gap of barSpacing times the bar width.
        float width = (float) (xScale / (1 + r.getBarSpacing()));
        float base = toY(Math.max(yMin, Math.min(yMax, 0)));
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // Here every series draws its bar at the same x, one over another; achartengine's default
        // bar type places several series side by side.
        for (int s = 0; s < dataset.getSeriesCount() && r.getSeriesRendererCount() > 0; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(r.getSeriesRendererAt(s % r.getSeriesRendererCount()).getColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                double x = series.getX(i);
                if (x >= xMin && x <= xMax) {
                    float px = toX(x) - width / 2;
                    float py = toY(Math.max(yMin, Math.min(yMax, series.getY(i))));
                    canvas.drawRect(px, Math.min(py, base), px + width, Math.max(py, base), paint);
                }
            }
        }
        canvas.restore();

        paint.setColor(r.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        float textSize = r.getLabelsTextSize();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(r.getXLabelsColor());
        r.getXTextLabels().forEach((x, text) -> {
            if (x >= xMin && x <= xMax) {
                canvas.drawText(text, toX(x), bottom + textSize, paint);
            }
        });

        Paint.Align align = r.getYLabelsAlign();
        float pad = r.getYLabelsPadding();
        float tx = align == Paint.Align.RIGHT ? left - pad
                : align == Paint.Align.LEFT ? pad : left / 2;
        paint.setTextAlign(align);
        paint.setColor(r.getYLabelsColor(0));
        int n = r.getYLabels();
        for (int k = 0; k < n; k++) {
            double v = n == 1 ? yMin : yMin + k * (yMax - yMin) / (n - 1);
            String text = v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
            canvas.drawText(text, tx, toY(v) + textSize / 3, paint);
        }
    }

    private float toX(double x) {
        return left + (float) ((x - r.getXAxisMin()) * xScale);
    }

    private float toY(double y) {
        return bottom - (float) ((y - r.getYAxisMin()) * yScale);
    }
}
