/*
 * Scrolls a vertical strip of adapter items by a pixel offset. layoutChildren serves layout,
 * dragging and flinging alike: it shifts and clamps the offset, recomputes the selection and
 * rebuilds the visible children. Touch moves call it directly, a Scroller calls it on each frame
 * of a fling, and snap ends a movement with setSelection on the nearest item. The moving flag
 * stays set from finger down until snap.
 */
package com.fenvirex.LMWheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A vertical strip of adapter items that is dragged or flung with the finger; when it stops, the
 * item nearest the centre line becomes the selection and snaps onto it. A tap selects the item
 * tapped.
 */
public class TosGallery extends TosAbsSpinner {

    /** Pixels the strip is scrolled: item i is centred when offset == i * itemHeight. */
    private int offset;
    private int itemHeight;
    private boolean moving;
    private float lastY, downY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                // Moves by the gap between the scroller's position and the current offset, so each
                // frame brings the strip up to the fling curve.
                layoutChildren(scroller.getCurrY() - offset, false);
                postOnAnimation(this);
            } else {
                snap();
            }
        }
    };

    public TosGallery(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutInProgress = true;
        layoutChildren(0, false);
        layoutInProgress = false;
    }

    /** Moves the strip by delta pixels and lays out the items that show. */
    @Override
    void layoutChildren(int delta, boolean animate) {
        // Runs before the empty check so the count and selection are up to date after an adapter
        // change.
        if (dataChanged) {
            handleDataChanged();
            recycler.clearScrap();
            dataChanged = false;
        }
        if (itemCount == 0 || adapter == null) {
            resetList();
            return;
        }
        if (itemHeight == 0) {
            View first = obtain(Math.max(0, nextSelectedPosition));
            // At least 1, so the divisions below can't divide by zero; the measured view goes back
            // to scrap so the loop can reuse it.
            itemHeight = Math.max(1, first.getMeasuredHeight());
            recycler.addScrapView(Math.max(0, nextSelectedPosition), first);
        }
        if (!moving) {
            // Outside a movement, the strip is placed exactly on nextSelectedPosition, so a layout
            // outside a drag or fling lands on that item.
            offset = Math.max(0, nextSelectedPosition) * itemHeight;
        }
        offset = Math.max(0, Math.min(offset + delta, (itemCount - 1) * itemHeight));
        // Picks the item nearest the centre: with itemHeight 60, an offset of 100 gives (100 + 30)
        // / 60 = 2.
        int selected = (offset + itemHeight / 2) / itemHeight;
        setSelectedPositionInt(selected);
        setNextSelectedPositionInt(selected);

        recycleChildren();
        removeAllViewsInLayout();
        // Top of item 0 when the offset item is centred: with a 300 px view, itemHeight 60 and
        // offset 240, top0 is 150 - 30 - 240 = -120, so the first visible position is 2, laid out
        // at top 0.
        int top0 = getHeight() / 2 - itemHeight / 2 - offset;
        firstPosition = Math.max(0, -top0 / itemHeight);
        for (int i = firstPosition; i < itemCount && top0 + i * itemHeight < getHeight(); i++) {
            View child = obtain(i);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            int top = top0 + i * itemHeight;
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + itemHeight);
        }
        recycler.clearScrap();
        invalidate();
    }

    /** The item view for a position, from the scrap or the adapter, measured. */
    private View obtain(int position) {
        View child = recycler.getScrapView(position);
        if (child == null) {
            child = adapter.getView(position, null, this);
        }
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(generateDefaultLayoutParams());
        }
        int height = child.getLayoutParams().height;
        // The width fills the padded content area. A positive layout height is used exactly, while
        // wrap_content and match_parent, which are negative constants, measure at the view's
        // natural height.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return child;
    }

    /** Ends a movement on the item nearest the centre line. */
    private void snap() {
        moving = false;
        if (itemHeight > 0) {
            setSelection((offset + itemHeight / 2) / itemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(flingRunnable);
                moving = true;
                lastY = downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                layoutChildren((int) (lastY - y), false);
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ViewConfiguration config = ViewConfiguration.get(getContext());
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // The finger moved less than the touch slop since going down, so this is a tap,
                // which selects the item under it when there is one.
                if (Math.abs(y - downY) < config.getScaledTouchSlop()) {
                    moving = false;
                    int position = pointToPosition((int) event.getX(), (int) y);
                    if (position >= 0) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        setSelection(position);
                    }
                } else if (Math.abs(velocity) > config.getScaledMinimumFlingVelocity()) {
                    // The velocity is negated because the offset grows as the finger moves up; the
                    // fling is bounded to offsets from item 0 to the last item.
                    scroller.fling(0, offset, 0, -velocity, 0, 0, 0, (itemCount - 1) * itemHeight);
                    postOnAnimation(flingRunnable);
                } else {
                    snap();
                }
                break;
        }
        return true;
    }
}
