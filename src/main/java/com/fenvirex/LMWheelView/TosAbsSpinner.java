/*
 * Abstract base for an adapter-backed spinner built on TosAdapterView. setAdapter swaps the
 * adapter, registers a data observer and selects the first item. onMeasure sizes the view from the
 * selected item's view plus padding, borrowing and returning that view through a position-keyed
 * RecycleBin, and subclasses place children in layoutChildren. Selection is saved as item id and
 * position and restored by flagging a sync for the next layout. pointToPosition maps touch
 * coordinates back to an adapter position.
 */
package com.fenvirex.LMWheelView;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.fenvirex.AppResources;

public abstract class TosAbsSpinner extends TosAdapterView<SpinnerAdapter> {

    SpinnerAdapter adapter;

    /**
     * Measure specs from the most recent onMeasure, stored at its end.
     */
    int lastWidthMeasureSpec;

    int lastHeightMeasureSpec;

    /**
     * While this is true, requestLayout is swallowed. onMeasure sets it around setLayoutParams so
     * that measuring does not trigger another layout pass.
     */
    boolean layoutInProgress;
    /**
     * Lower bounds for padding: onMeasure uses the larger of each view padding and its minimum.
     */
    int minPaddingLeft = 0;
    int minPaddingTop = 0;
    int minPaddingRight = 0;
    int minPaddingBottom = 0;
    Rect padding = new Rect();
    View emptyView = null;
    RecycleBin recycler = new RecycleBin();
    private DataSetObserver dataSetObserver;
    /**
     * Created on first use and then reused by pointToPosition, so no new Rect is allocated per
     * call.
     */
    private Rect hitRect;

    public TosAbsSpinner(Context context) {
        super(context);
        initSpinner();
    }

    public TosAbsSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TosAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSpinner();

        // If the XML gives entries, they are wrapped in an ArrayAdapter that uses the platform's
        // simple spinner layouts, and set as the adapter.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.Styleable.AbsSpinner, defStyle, 0);
        final CharSequence[] entries = a.getTextArray(AppResources.Styleable.AbsSpinner_entries);
        if (entries != null) {
            final ArrayAdapter<CharSequence> adapter =
                    new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, entries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            setAdapter(adapter);
        }
        a.recycle();
    }

    private void initSpinner() {
        setFocusable(true);
        // Clears the will-not-draw flag so that onDraw runs for this view group.
        setWillNotDraw(false);
    }

    /**
     * Walks the children from last to first, so where children overlap, the one drawn on top wins.
     * It returns firstPosition plus the child index: with firstPosition 5 and a hit on child 2 it
     * returns 7. It returns -1 if no visible child contains the point.
     */
    public int pointToPosition(int x, int y) {
        Rect frame = hitRect;
        if (frame == null) {
            hitRect = new Rect();
            frame = hitRect;
        }

        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return firstPosition + i;
                }
            }
        }
        return -1;
    }

    int getChildHeight(View child) {
        return child.getMeasuredHeight();
    }

    abstract void layoutChildren(int delta, boolean animate);

    int getChildWidth(View child) {
        return child.getMeasuredWidth();
    }

    /**
     * Drops all children and pending sync state and sets both current and next selection to -1,
     * with Long.MIN_VALUE as the no-id marker for the old row.
     */
    void resetList() {
        dataChanged = false;
        needSync = false;
        removeAllViewsInLayout();
        oldSelectedPosition = -1;
        oldSelectedRowId = Long.MIN_VALUE;
        setSelectedPositionInt(-1);
        setNextSelectedPositionInt(-1);
        invalidate();
    }

    /**
     * Files each child under its adapter position, replacing any view already stored for that
     * position.
     */
    void recycleChildren() {
        final int childCount = getChildCount();
        final RecycleBin recycler = this.recycler;
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            recycler.addScrapView(firstPosition + i, view);
        }
    }

    @Override
    void handleDataChanged() {
        super.handleDataChanged();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    protected DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    /**
     * Converts the adapter position to a child index. It gives null when the list is empty or
     * nothing is selected.
     */
    @Override
    public View getSelectedView() {
        if (itemCount > 0 && selectedPosition >= 0) {
            return getChildAt(selectedPosition - firstPosition);
        } else {
            return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int widthSize;
        int heightSize;

        // Effective padding per side is the larger of the view's padding and the minimum; for
        // example, padding 4 with a minimum of 10 gives 10.
        padding.left = getPaddingLeft() > minPaddingLeft ? getPaddingLeft() : minPaddingLeft;
        padding.top = getPaddingTop() > minPaddingTop ? getPaddingTop() : minPaddingTop;
        padding.right = getPaddingRight() > minPaddingRight ? getPaddingRight() : minPaddingRight;
        padding.bottom = getPaddingBottom() > minPaddingBottom ? getPaddingBottom() : minPaddingBottom;

        if (dataChanged) {
            handleDataChanged();
        }

        int preferredHeight = 0;
        int preferredWidth = 0;
        boolean needsMeasuring = true;

        int selectedPosition = getSelectedItemPosition();
        if (selectedPosition >= 0 && adapter != null) {
            // The scrap lookup removes the view, so it is put back straight away to stay available
            // to layout. A new view is requested from the adapter only if no scrap view exists.
            View view = recycler.getScrapView(selectedPosition);
            if (view == null) {
                view = adapter.getView(selectedPosition, null, this);
            }
            if (view != null) {
                recycler.addScrapView(selectedPosition, view);
            }

            if (view != null) {
                if (view.getLayoutParams() == null) {
                    layoutInProgress = true;
                    view.setLayoutParams(generateDefaultLayoutParams());
                    layoutInProgress = false;
                }
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                // For example, a 200x40 child with padding 10 on every side gives a preferred size
                // of 220x60, before the minimum and spec limits below are applied.
                preferredHeight = getChildHeight(view) + padding.top + padding.bottom;
                preferredWidth = getChildWidth(view) + padding.left + padding.right;

                needsMeasuring = false;
            }
        }

        // Without a measurable item, the height is padding only. Width gets padding only when the
        // width spec is UNSPECIFIED; otherwise it stays 0 and resolveSize settles it from the
        // spec.
        if (needsMeasuring) {

            preferredHeight = padding.top + padding.bottom;
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                preferredWidth = padding.left + padding.right;
            }
        }

        preferredHeight = Math.max(preferredHeight, getSuggestedMinimumHeight());
        preferredWidth = Math.max(preferredWidth, getSuggestedMinimumWidth());

        heightSize = resolveSize(preferredHeight, heightMeasureSpec);
        widthSize = resolveSize(preferredWidth, widthMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        lastHeightMeasureSpec = heightMeasureSpec;
        lastWidthMeasureSpec = widthMeasureSpec;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be a SavedState from onSaveInstanceState. A valid id marks the data as
        // changed and sets up a sync to that id and position, then requests a layout.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        if (ss.selectedId >= 0) {
            dataChanged = true;
            needSync = true;
            syncRowId = ss.selectedId;
            syncPosition = ss.position;
            syncMode = 0;
            requestLayout();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.selectedId = getSelectedItemId();
        // Position is saved only alongside a valid id; otherwise it is -1.
        if (ss.selectedId >= 0) {
            ss.position = getSelectedItemPosition();
        } else {
            ss.position = -1;
        }

        return ss;
    }

    @Override
    public void requestLayout() {
        if (!layoutInProgress) {
            super.requestLayout();
        }
    }

    /**
     * Detaches the observer from any previous adapter and clears the list before switching. A
     * non-empty adapter starts with position 0 selected, while an empty or null one leaves nothing
     * selected and reports that through checkSelectionChanged.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {

        if (null != this.adapter) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
            resetList();
        }

        this.adapter = adapter;

        oldSelectedPosition = -1;
        oldSelectedRowId = Long.MIN_VALUE;
        if (null != adapter) {
            // The previous count is kept in oldItemCount before the new count is read.
            oldItemCount = itemCount;
            itemCount = adapter.getCount();
            checkFocus();

            dataSetObserver = new AdapterDataSetObserver();
            adapter.registerDataSetObserver(dataSetObserver);

            int position = itemCount > 0 ? 0 : -1;

            // Always select the first entry by default
            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);

            if (itemCount == 0) {
                // Nothing selected
                checkSelectionChanged();
            }

        } else {
            checkFocus();
            resetList();
            // Nothing selected
            checkSelectionChanged();
        }

        requestLayout();
    }

    /**
     * Only the next selected position is recorded here, and then a layout is requested.
     */
    @Override
    public void setSelection(int position) {
        setNextSelectedPositionInt(position);
        requestLayout();
        invalidate();
        checkSelectionChanged();
    }

    /**
     * Parcel order is fixed: writeToParcel writes the long id and then the int position, and the
     * Parcel constructor reads them back in that order.
     */
    static class SavedState extends BaseSavedState {
        long selectedId;

        int position;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedId = in.readLong();
            position = in.readInt();
        }

        @Override
        public String toString() {
            return "AbsSpinner.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " selectedId=" + selectedId
                    + " position=" + position + "}";
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeLong(selectedId);
            out.writeInt(position);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Holds at most one spare view per adapter position. getScrapView hands a view out and removes
     * it, and addScrapView replaces any view already at that position.
     */
    class RecycleBin {
        private SparseArray<View> scrapViews;

        public RecycleBin() {
            scrapViews = new SparseArray<>();
        }

        View getScrapView(int position) {
            View result = scrapViews.get(position);
            if (result != null) {
                scrapViews.delete(position);
            }

            return result;
        }

        void clearScrap() {
            final SparseArray<View> scrap = scrapViews;
            final int scrapCount = scrap.size();
            for (int j = 0; j < scrapCount; j++) {
                final View victim = scrap.valueAt(j);
                if (victim != null) {
                    // Each stored view is passed to removeDetachedView before the map is cleared.
                    removeDetachedView(victim, true);
                }
            }
            scrap.clear();
        }

        public void addScrapView(int position, View scrap) {
            scrapViews.put(position, scrap);
        }
    }
}
