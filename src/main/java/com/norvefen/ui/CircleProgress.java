/*
 * Custom view that draws a circular progress arc with a vertical colour gradient, plus two centred
 * lines of text: a large label and a smaller "Percent" caption. Attributes set the thickness, the
 * gradient colours and the label. onMeasure makes the view square, and onSizeChanged rebuilds the
 * paints and the cached geometry that onDraw uses. setProgress and setText change what is drawn,
 * and progress is used directly as the arc's sweep in degrees.
 */
package com.norvefen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.arema.apps.R;
import com.norvefen.res.AppStyleables;
import com.norvefen.util.ConversionUtils;
import com.norvefen.util.FontHelper;

public class CircleProgress extends View {

    /**
     * Stroke width in pixels; 20 unless the thickness attribute gives another dimension.
     */
    private int thickness = 20;
    private RectF arcBounds = new RectF();
    /**
     * Sweep angle in degrees, clockwise from the bottom; 360 closes the circle.
     */
    private int progress;
    /**
     * Half the combined height of label and caption, used to centre both lines as one block.
     */
    private float baselineOffset;

    private String text = "";
    private float labelHeight;
    private float centerY;
    private float centerX;
    private float labelHalfWidth;

    private String unitText = "Percent";
    private float unitHalfWidth;
    private float unitHeight;

    private Paint arcPaint;

    private int startColor = Color.RED;
    private int endColor = Color.BLUE;

    private Paint textPaint = new Paint();
    private int textColor = Color.BLACK;

    private Paint unitPaint = new Paint();
    private int unitColor = 0xFF2B2B2B;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 0;
        arcPaint = new Paint();
        TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.PageToolbarStyleable.CircleProgress);
        readAttributes(a);
    }

    private void initPaints() {
        // The gradient runs from startColor at the top to endColor at the bottom, so it depends on
        // getHeight() and must be rebuilt whenever the size changes.
        arcPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(thickness);

        textPaint.setColor(textColor);
        textPaint.setTypeface(FontHelper.createTypeface(getContext(), "fonts/Roboto-Light.ttf"));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ConversionUtils.spToPx(getResources(), 28));

        unitPaint.setColor(unitColor);
        unitPaint.setTypeface(FontHelper.createTypeface(getContext(), "fonts/Roboto-Light.ttf"));
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(ConversionUtils.spToPx(getResources(), 12));
    }

    private void readAttributes(TypedArray attrs) {
        // Everything is read before recycle.
        thickness = (int)attrs.getDimension(R.styleable.CircleProgress_circleProgressThickness, thickness);
        endColor = attrs.getColor(R.styleable.CircleProgress_circleProgressEndColor, endColor);
        startColor = attrs.getColor(R.styleable.CircleProgress_circleProgressStartColor, startColor);
        String newText = attrs.getString(R.styleable.CircleProgress_circleProgressText);
        attrs.recycle();

        // setText ignores a null label, so a missing attribute keeps the empty default text.
        setText(newText);
    }

    private void computeLayout() {
        labelHalfWidth = textPaint.measureText(text) * 0.5f;
        labelHeight = textPaint.descent() - textPaint.ascent();
        unitHeight = unitPaint.descent() - unitPaint.ascent();
        unitHalfWidth = unitPaint.measureText(unitText) * 0.5f;
        baselineOffset = (labelHeight + unitHeight) * 0.5f;

        int w = getWidth();
        int h = getHeight();
        // The stroke is centred on the oval, so insetting by the full thickness leaves half a
        // thickness of space inside the padding.
        arcBounds = new RectF(
                getPaddingLeft() + thickness, getPaddingTop() + thickness,
                w - getPaddingRight() - thickness,
                h - getPaddingBottom() - thickness
        );
        centerX = w * 0.5f;
        centerY = h * 0.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In Android's angle system 90 degrees is the bottom of the oval, and a positive sweep
        // runs clockwise.
        canvas.drawArc(arcBounds, 90, progress, false, arcPaint);
        // Worked example: labelHeight 40 and unitHeight 20 give baselineOffset 30. With centerY at
        // 100, the label baseline lands at 110 and the caption baseline 20 lower, at 130.
        float fontY = centerY - baselineOffset + labelHeight;
        canvas.drawText(text, centerX - labelHalfWidth, fontY, textPaint);
        canvas.drawText(unitText, centerX - unitHalfWidth, fontY + unitHeight, unitPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Worked example: a measured 300 x 200 with 10 px padding on each side leaves 280 x 180.
        // The size is then 180, and the view becomes 200 x 200.
        final int actualWidth = getMeasuredWidth();
        final int actualHeight = getMeasuredHeight();
        final int computedWidth = actualWidth - getPaddingLeft() - getPaddingRight();
        final int computedHeight = actualHeight - getPaddingTop() - getPaddingBottom();

        // Shrink and set to square
        int size = computedWidth;
        if (computedWidth > computedHeight)
            size = computedHeight;

        setMeasuredDimension(
                getPaddingLeft() + size + getPaddingRight(),
                getPaddingTop() + size + getPaddingBottom()
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Paints are set up first because computeLayout measures text with them, and the gradient
        // needs the new height.
        initPaints();
        computeLayout();
        invalidate();
    }

    public void setProgress(int newProgress) {
        progress = newProgress;
        // postInvalidate lets progress be set from a thread other than the UI thread.
        postInvalidate();
    }

    public void setText(String newText) {
        if (newText != null)
            text = newText;
        // computeLayout also rebuilds arcBounds from the current size. No redraw is requested, so
        // the new label appears on the next draw.
        computeLayout();
    }

    public void setThickness(int newThickness) {
        thickness = newThickness;
        // Only the stroke width changes; arcBounds keeps the inset from the old thickness until
        // computeLayout runs again.
        if (arcPaint != null)
            arcPaint.setStrokeWidth(thickness);
    }
}
