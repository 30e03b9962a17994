/*
 * A ProgressBar that, on every draw, resizes the "progress" and "pattern" layers of its layered
 * drawable to the current fraction of max, then paints a centred text label over the bar.
 * setProgress and setText trigger redraws, and drawing reads display metrics through the context
 * cast to an Activity.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import mobi.almenex.datausagecalltime.tool.R;

public class MyProgressBar extends ProgressBar {
	/**
	 * Rebuilt on every draw from the layer bounds.
	 */
	Rect patternOverlayBounds;
	Context context;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	private String text = "";

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MyProgressBar(Context context){
		super(context);
		this.context = context;
	}

	/**
	 * The layers are resized before super draws them, and the text is drawn last so it sits on top
	 * of the bar.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		updateProgressBar();
		super.onDraw(canvas);
		drawText(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Forces onDraw, because the layer bounds only follow the progress when the view is
		// redrawn.
		invalidate();
	}

	/**
	 * Fraction of max, for example 30 of 120 gives 0.25. A max of zero or less gives 0 instead of
	 * dividing by it.
	 */
	private float getScale(int progressPart){
		int maxValue = getMax();
		return maxValue > 0 ? (float)progressPart / maxValue : 0;
	}

	private void updateProgressBar() {
		Drawable progressDrawable = getProgressDrawable();
		if (progressDrawable == null || !(progressDrawable instanceof LayerDrawable))
			return;
		LayerDrawable layerDrawable = (LayerDrawable)progressDrawable;
		float scale = getScale(getProgress());
		Drawable currentProgressDrawable = layerDrawable.findDrawableByLayerId(R.id.progress);
		int maxWidth = layerDrawable.getBounds().right - layerDrawable.getBounds().left;
		if (currentProgressDrawable != null){
			// A copy, so that setBounds sees the change and the layer resizes its shape.
			Rect currentBounds = currentProgressDrawable.copyBounds();
			// For example, a width of 200 at scale 0.25 gives 50.7, which the cast cuts to 50.
			currentBounds.right = currentBounds.left + (int)(maxWidth * scale + 0.7f);
			currentProgressDrawable.setBounds(currentBounds);
		}
		Drawable patternDrawable = layerDrawable.findDrawableByLayerId(R.id.pattern);
		if (patternDrawable == null)
			return;
		if (currentProgressDrawable != null){
			// Inset the pattern overlay by one pixel on each side of the progress bounds
			patternOverlayBounds = currentProgressDrawable.copyBounds();
			int leftIndent = patternOverlayBounds.left;
			int rightIndent = patternOverlayBounds.right;
			// Moves each edge in by one pixel only when that keeps left no greater than right and
			// right not below zero.
			patternOverlayBounds.left = (leftIndent + 1) <= rightIndent? leftIndent + 1 : leftIndent;
			patternOverlayBounds.right = rightIndent > 0 ? rightIndent - 1 : rightIndent;
			patternDrawable.setBounds(patternOverlayBounds);
		} else {
			// Without a progress layer, the pattern layer itself is sized to the progress
			// fraction.
			patternOverlayBounds = patternDrawable.copyBounds();
			patternOverlayBounds.right = patternOverlayBounds.left + (int)(maxWidth * scale + 0.5f);
			patternDrawable.setBounds(patternOverlayBounds);
		}
	}

	public void drawText(Canvas canvas) {
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// 12 scaled pixels, so the label follows the screen density and the user's font size.
		textPaint.setTextSize(12 * displayMetrics.scaledDensity);
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(),bounds);
		// Subtracting the text bounds' centre from half the width centres the label horizontally.
		canvas.drawText(text,
						getWidth()/2 - bounds.centerX(),
						getHeight()/2 + 2,
						textPaint);
	}

	public String getText() {
		return this.text;
	}


	/**
	 * Null is stored as an empty string so that drawText never measures null. postInvalidate lets
	 * this be called from a non-UI thread.
	 */
	public synchronized void setText(String text) {
		if (text != null)
			this.text = text;
		else
			this.text = "";
		postInvalidate();
	}
}
