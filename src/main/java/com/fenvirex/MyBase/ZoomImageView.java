package com.fenvirex.MyBase;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

/**
 * ImageView that fits its picture and lets the user pinch-zoom it (1x to 4x) and drag it while
 * zoomed, through the image matrix. As one of several pages of a pager it leaves touches to the pager's swipe.
 */
public class ZoomImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float fitScale = 1f;
    private float lastX, lastY;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                matrix.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                float factor = Math.max(fitScale, Math.min(scale * detector.getScaleFactor(), fitScale * 4)) / scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    /** Centres the picture at the scale that fits the view. */
    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        fitScale = Math.min(getWidth() / w, getHeight() / h);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - w * fitScale) / 2, (getHeight() - h * fitScale) / 2);
        setImageMatrix(matrix);
    }

    /** Applies the matrix, keeping the picture over the view (centred where it is smaller). */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (matrix != null) { // null while ImageView's constructor sets android:src
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() instanceof ViewAnimator && ((ViewGroup) getParent()).getChildCount() > 1) {
            return false; // a page of a pager (ViewFlipper): the finger swipes between pages
        }
        scaleDetector.onTouchEvent(event);
        int index = event.getPointerCount() - 1;
        float x = event.getX(index), y = event.getY(index);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            matrix.postTranslate(x - lastX, y - lastY);
            apply();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
