/*
 * Draws the scanner overlay: a darkened mask around a central framing rectangle, thick corner
 * marks on it, and a pulsing horizontal laser line through its middle. updateFramingRect sizes the
 * rectangle from the view size and screen orientation, and runs on setupViewFinder and on every
 * size change; onDraw paints nothing until the rectangle exists. Each laser draw advances a shared
 * alpha index and schedules another redraw of the frame area, so the line keeps pulsing while the
 * view is shown.
 */
package com.norvefen.qrscan;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.core.IViewFinder;

import com.arema.apps.R;

public class ViewfinderView extends View implements IViewFinder {
    /**
     * Eight alpha steps rising to full and falling back; at one step per 80 ms redraw a full pulse
     * takes 640 ms.
     */
    private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};

    protected Paint maskPaint;
    protected Paint laserPaint;
    protected Paint borderPaint;
    protected int cornerLength;
    private Rect framingRect;
    private int alphaIndex;

    /**
     * Field initializers run after the View constructor and before initPaints, so these colors are
     * ready when the paints are built.
     */
    private final int laserColor = getResources().getColor(R.color.viewfinder_laser);
    private final int maskColor = getResources().getColor(R.color.viewfinder_mask);
    private final int borderColor = getResources().getColor(R.color.viewfinder_border);

    private final int cornerStrokeWidth = 16;
    /**
     * Half the stroke width; the horizontal corner strokes start this much further out so they
     * cover the outer half of the 16 px vertical stroke and the corner looks square.
     */
    private final int cornerOffset = cornerStrokeWidth / 2;

    private final int initialCornerLength = 160;

    public ViewfinderView(Context context) {
        super(context);
        initPaints();
    }

    private static int clampDimension(float widthPercent, int displayDimension, int minDimension, int maxDimension) {
        // Example: 0.875 of a 1080 px width is 945, within 240 to 945; a 200 px width gives 175,
        // raised to 240.
        int dimension = (int) (displayDimension * widthPercent);
        if (dimension < minDimension) {
            dimension = minDimension;
        } else if (dimension > maxDimension) {
            dimension = maxDimension;
        }
        return dimension;
    }

    private void initPaints() {
        laserPaint = new Paint();
        laserPaint.setColor(laserColor);
        laserPaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint();
        maskPaint.setColor(maskColor);

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(cornerStrokeWidth);
        cornerLength = initialCornerLength;
    }

    @Override
    public void setupViewFinder() {
        updateFramingRect();
        invalidate();
    }

    public void drawMask(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Four rectangles cover the areas above, left of, right of and below the frame; the +1
        // offsets leave the frame area, one pixel larger on the right and bottom, unmasked.
        canvas.drawRect(0, 0, width, framingRect.top, maskPaint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, maskPaint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, maskPaint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, maskPaint);
    }

    public synchronized void updateFramingRect() {
        Point viewResolution = new Point(getWidth(), getHeight());

        int width;
        int height;
        // Example in portrait with a 1080x1920 view: width 945 and height 960, offsets 67 and 480,
        // so framingRect is (67, 480, 1012, 1440); in landscape a 1920x1080 view gives 1200x675.
        // Before layout the view is 0x0, so both sides clamp to 240 and the offsets go negative.
        if (DisplayUtils.getScreenOrientation(getContext()) != Configuration.ORIENTATION_PORTRAIT) {
            width = clampDimension(0.625f, viewResolution.x, 240, 1200);
            height = clampDimension(0.625f, viewResolution.y, 240, 675);
        } else {
            width = clampDimension(0.875f, viewResolution.x, 240, 945);
            height = clampDimension(0.5f, viewResolution.y, 240, 960);
        }

        int leftOffset = (viewResolution.x - width) / 2;
        int topOffset = (viewResolution.y - height) / 2;
        framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
    }

    public void drawCorners(Canvas canvas) {
        // Top left corner.
        canvas.drawLine(framingRect.left - 1, framingRect.top - 1, framingRect.left - 1, framingRect.top - 1 + cornerLength, borderPaint);
        canvas.drawLine(framingRect.left - 1 - cornerOffset, framingRect.top - 1, framingRect.left - 1 + cornerLength, framingRect.top - 1, borderPaint);

        // Bottom left corner.
        canvas.drawLine(framingRect.left - 1, framingRect.bottom + 1, framingRect.left - 1, framingRect.bottom + 1 - cornerLength, borderPaint);
        canvas.drawLine(framingRect.left - 1 - cornerOffset, framingRect.bottom + 1, framingRect.left - 1 + cornerLength, framingRect.bottom + 1, borderPaint);

        // Top right corner.
        canvas.drawLine(framingRect.right + 1, framingRect.top - 1, framingRect.right + 1, framingRect.top - 1 + cornerLength, borderPaint);
        canvas.drawLine(framingRect.right + 1 + cornerOffset, framingRect.top - 1, framingRect.right + 1 - cornerLength, framingRect.top - 1, borderPaint);

        // Bottom right corner.
        canvas.drawLine(framingRect.right + 1, framingRect.bottom + 1, framingRect.right + 1, framingRect.bottom + 1 - cornerLength, borderPaint);
        canvas.drawLine(framingRect.right + 1 + cornerOffset, framingRect.bottom + 1, framingRect.right + 1 - cornerLength, framingRect.bottom + 1, borderPaint);
    }

    public void drawScanLine(Canvas canvas) {
        // The alpha is taken before the index advances, so the first draw uses 0 and the line is
        // invisible on that frame.
        laserPaint.setAlpha(SCANNER_ALPHA[alphaIndex]);
        alphaIndex = (alphaIndex + 1) % SCANNER_ALPHA.length;
        int middle = framingRect.height() / 2 + framingRect.top;
        // The laser is a 3 px band from middle-1 to middle+2, inside the frame's left and right
        // edges.
        canvas.drawRect(framingRect.left + 2, middle - 1, framingRect.right - 1, middle + 2, laserPaint);

        // Only the frame plus a 10 px margin is redrawn after 80 ms, which keeps the animation
        // going without invalidating the whole view.
        postInvalidateDelayed(80,
                framingRect.left - 10,
                framingRect.top - 10,
                framingRect.right + 10,
                framingRect.bottom + 10);
    }

    @Override
    public Rect getFramingRect() {
        return framingRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = framingRect;
        // Nothing is drawn until setupViewFinder() or onSizeChanged has computed framingRect.
        if (frame == null) {
            return;
        }

        drawMask(canvas);
        drawCorners(canvas);
        drawScanLine(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateFramingRect();
    }
}
