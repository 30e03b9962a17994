/*
 * Draws a grey track, a blue selected segment with a round thumb at each end, and a centred label
 * above. On down, a touch picks the nearer thumb. Each move then shifts that thumb to a whole
 * value without passing the other thumb. The listener hears of the range on lift or cancel, and
 * also on moves when notify-while-dragging is on. All four values are kept as doubles and mapped
 * onto the x range from thumbRadius to width minus thumbRadius.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * A bar with two thumbs selecting a sub-range of [min, max], with a text label drawn above it.
 * Values are snapped to whole numbers and handed back as Integers, the type every caller uses.
 */
public class MyRangeBar<T extends Number> extends ImageView {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(MyRangeBar<T> bar, T minValue, T maxValue);
    }

    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;
    // Both thumbs sit under the finger; the first move decides which one follows it.
    private static final int UNDECIDED = 3;

    /** True from ACTION_DOWN until the finger is lifted; callers skip reloads while it is set. */
    public boolean isDragging;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbRadius;
    private float lineHeight;
    private float gap;

    /**
     * As long as setRangeValues got min <= max, the setters and trackTouch keep absMin <= selMin
     * <= selMax <= absMax.
     */
    private double absMin, absMax, selMin, selMax;
    /**
     * 0 when no drag is in progress; otherwise MIN_THUMB, MAX_THUMB or UNDECIDED.
     */
    private int pressedThumb;
    private boolean notifyWhileDragging;
    private String text = "";
    private OnRangeSeekBarChangeListener<T> listener;

    public MyRangeBar(Context context) {
        super(context);
        init();
    }

    public MyRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Sizes are given in dp and turned into pixels for this screen's density; the label size
        // is 14sp.
        thumbRadius = dp(10);
        lineHeight = dp(4);
        gap = dp(4);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Sets the full range; the selection is reset to cover all of it. */
    public void setRangeValues(T min, T max) {
        absMin = min.doubleValue();
        absMax = max.doubleValue();
        selMin = absMin;
        selMax = absMax;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // Clamped into [absMin, selMax], so a min above the current max lands on it. With range
        // 0..100 and selection 20..60, setting 80 gives 60.
        selMin = Math.max(absMin, Math.min(value.doubleValue(), selMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped into [selMin, absMax]. With selection 20..60, setting 10 gives 20.
        selMax = Math.min(absMax, Math.max(value.doubleValue(), selMin));
        invalidate();
    }

    public T getSelectedMinValue() {
        return toT(selMin);
    }

    public T getSelectedMaxValue() {
        return toT(selMax);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private T toT(double v) {
        // Rounds to the nearest whole number and boxes an Integer whatever T is; 4.5 gives 5.
        return (T) Integer.valueOf((int) Math.round(v));
    }

    /**
     * Linear mapping that keeps a thumb at either end fully on screen; an empty range puts every
     * value at the left end. With width 220, radius 10, range 0..100 and value 25, x is 10 + 0.25
     * * 200 = 60.
     */
    private double valueToX(double value) {
        double range = absMax - absMin;
        double norm = range == 0 ? 0 : (value - absMin) / range;
        return thumbRadius + norm * (getWidth() - 2 * thumbRadius);
    }

    /**
     * The inverse of valueToX, clamped so touches past the ends give the end values. Before
     * layout, when width is at most one thumb diameter, it returns absMin. With the numbers above,
     * x 60 gives 25.
     */
    private double xToValue(float x) {
        float width = getWidth() - 2 * thumbRadius;
        if (width <= 0) return absMin;
        double norm = Math.max(0, Math.min(1, (x - thumbRadius) / width));
        return absMin + norm * (absMax - absMin);
    }

    private float lineY() {
        // The track's centre sits one thumb radius above the bottom padding, so the thumb circles
        // fit above it.
        return getHeight() - getPaddingBottom() - thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a drawable ImageView would measure 0 high, so wrap_content gets room for the
        // label and the thumbs.
        int height = (int) Math.ceil(paint.getFontSpacing() + gap + 2 * thumbRadius)
                + getPaddingTop() + getPaddingBottom();
        // Width follows the spec as usual. For height, resolveSize lets an exact spec win, or an
        // at-most spec cap the asked height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                View.resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = lineY();
        float minX = (float) valueToX(selMin);
        float maxX = (float) valueToX(selMax);

        // The grey full track is drawn first, so the blue segment and thumbs cover it.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFCCCCCC);
        canvas.drawRect(thumbRadius, y - lineHeight / 2, getWidth() - thumbRadius,
                y + lineHeight / 2, paint);
        paint.setColor(0xFF33B5E5);
        canvas.drawRect(minX, y - lineHeight / 2, maxX, y + lineHeight / 2, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);

        paint.setColor(0xFF555555);
        // The baseline sits one descent above a point that is gap above the thumbs' top, so even
        // descenders stay clear of the thumbs.
        canvas.drawText(text, getWidth() / 2f, y - thumbRadius - gap - paint.descent(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar takes no touches, so they pass on to other views.
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                double dMin = Math.abs(x - valueToX(selMin));
                double dMax = Math.abs(x - valueToX(selMax));
                // With thumbs at x 60 and 140, a touch at 90 gives dMin 30 and dMax 50, so
                // MIN_THUMB. Equal distances, as when both thumbs share one value, give UNDECIDED.
                pressedThumb = dMin < dMax ? MIN_THUMB : dMax < dMin ? MAX_THUMB : UNDECIDED;
                isDragging = true;
                ViewParent parent = getParent();
                // Stops a scrolling parent from taking over the gesture in the middle of a drag.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive with no drag in progress are ignored. During a drag, the
                // listener hears only of moves that changed a value, and only with
                // notify-while-dragging on.
                if (isDragging && trackTouch(x) && notifyWhileDragging) notifyListener();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isDragging) return true;
                // Only an up takes its final x; a cancel keeps the last moved value. The listener
                // is told in both cases, even if nothing changed.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) trackTouch(x);
                isDragging = false;
                pressedThumb = 0;
                notifyListener();
                return true;
        }
        // Other actions, such as a second pointer, go to ImageView.
        return super.onTouchEvent(event);
    }

    /** Moves the pressed thumb to x; returns true if its value changed. */
    private boolean trackTouch(float x) {
        double value = Math.round(xToValue(x));
        value = Math.max(absMin, Math.min(absMax, value));
        // A move onto the shared value decides nothing. A lower value picks the min thumb and a
        // higher one the max thumb: with both at 50, moving to 48 sets selMin to 48.
        if (pressedThumb == UNDECIDED) {
            if (value == selMin) return false;
            pressedThumb = value < selMin ? MIN_THUMB : MAX_THUMB;
        }
        double old;
        if (pressedThumb == MIN_THUMB) {
            old = selMin;
            // Each thumb stops at the other one's value, so dragging it past pins it there rather
            // than swapping the thumbs.
            selMin = Math.min(value, selMax);
            if (selMin == old) return false;
        } else if (pressedThumb == MAX_THUMB) {
            old = selMax;
            selMax = Math.max(value, selMin);
            if (selMax == old) return false;
        } else {
            // With no thumb pressed, nothing moves.
            return false;
        }
        invalidate();
        return true;
    }

    private void notifyListener() {
        if (listener != null) {
            // Both values arrive as rounded Integers from toT.
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
