package com.norralix.aiww2017.CustomView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view, zooms it with a pinch (up to MAX_SCALE times) and
 * pans it with one finger while zoomed, never leaving a gap at an edge of the view.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound for scale, where the fitted image is scale 1.
     */
    private static final float MAX_SCALE = 4f;

    private Matrix matrix;
    /**
     * Zoom relative to the fitted image, kept between 1 and MAX_SCALE; fitImage sets it back to 1.
     */
    private float scale = 1f;
    /**
     * Previous finger position, so each move pans by the distance since the last event.
     */
    private PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Only the MATRIX scale type lets setImageMatrix place the image.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called by the ImageView constructor, before init has made the matrix.
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on every size change, so a rotation drops any zoom and refits the image.
        fitImage();
    }

    /**
     * Shows the whole image centred in the view, unzoomed.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Waits until the view is laid out and the drawable has a positive size, since both rects
        // are needed to map one onto the other.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            // A pinch belongs to the image, not to a pager or scroll view around it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Goes on panning from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed and not mid-pinch; at scale 1 the fitted image already
                // shows whole.
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInBounds();
                }
                // Updated even when not panning, so the first pan after a pinch starts from where
                // the finger is now.
                last.set(event.getX(), event.getY());
                break;
        }
        // Applied after every event, since the scale listener and the pan both change the matrix.
        setImageMatrix(matrix);
        return true;
    }

    /**
     * True while the zoomed image still has a hidden part on that side (direction < 0: left),
     * so a pager around it lets the image pan instead of changing page.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null) {
            return false;
        }
        RectF rect = imageRect();
        // Half-pixel slack so float rounding after keepInBounds does not report a scroll that
        // would move nothing.
        return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
    }

    private RectF imageRect() {
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise moves it back
     * so that it covers the view up to both edges.
     */
    private void keepInBounds() {
        RectF rect = imageRect();
        matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            // Example: start 10, end 90, size 200 gives (200 - 90 - 10) / 2 = 50, moving the image
            // to 60..140, centred.
            return (size - end - start) / 2;
        }
        // The image is larger than the view: close a gap on the start side first, otherwise on the
        // end side.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Kept between the fitted size and MAX_SCALE times it.
            float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
            scale *= factor;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepInBounds();
            return true;
        }
    }
}
