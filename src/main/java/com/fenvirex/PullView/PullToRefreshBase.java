package com.fenvirex.PullView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds a refreshable view and turns a pull down at its top (PULL_FROM_START) or a pull up at its
 * end (PULL_FROM_END) into a refresh, as far as the mode allows. getCurrentMode tells which
 * direction started the current refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private float downY;
    private boolean downAtStart;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows or hides the "refreshing" indicator. */
    protected abstract void showRefreshing(Mode direction, boolean show);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** Starts a refresh from the top at once and calls the listener (even with mode DISABLED). */
    public void setRefreshing(boolean doScroll) {
        startRefresh(Mode.PULL_FROM_START);
    }

    public void onRefreshComplete() {
        refreshing = false;
        showRefreshing(currentMode, false);
    }

    /** A pull-triggered refresh, skipped while one is running or when the mode forbids it. */
    void pullRefresh(Mode direction) {
        if (!refreshing && (mode == Mode.BOTH || mode == direction)) {
            startRefresh(direction);
        }
    }

    private void startRefresh(Mode direction) {
        refreshing = true;
        currentMode = direction;
        showRefreshing(direction, true);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only watches the gesture; the refreshable view still scrolls as usual.
        if (isEnabled()) {
            int threshold = getHeight() / 6;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    downAtStart = isReadyForPullStart();
                    break;
                case MotionEvent.ACTION_UP:
                    float dy = ev.getY() - downY;
                    if (dy > threshold && downAtStart) {
                        pullRefresh(Mode.PULL_FROM_START);
                    } else if (-dy > threshold && isReadyForPullEnd()) {
                        pullRefresh(Mode.PULL_FROM_END);
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
