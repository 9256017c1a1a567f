/*
 * Holds the selection and count bookkeeping shared by the adapter-backed wheel views; subclasses
 * supply the adapter, the selected view and setSelection. A data change seen by
 * AdapterDataSetObserver only records the new count and requests layout. TosGallery's layout pass
 * then calls handleDataChanged, which clamps the selection into the new range. Positions use -1,
 * and row ids Long.MIN_VALUE, to mean no selection.
 */
package com.fenvirex.LMWheelView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the wheel views: an adapter-backed ViewGroup that keeps the item count and the
 * selected position (the fields TosAbsSpinner and TosGallery work on).
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    int firstPosition;
    int itemCount;
    int oldItemCount;
    int selectedPosition = -1;
    int nextSelectedPosition = -1;
    int oldSelectedPosition = -1;
    long oldSelectedRowId = Long.MIN_VALUE;
    boolean dataChanged;
    boolean needSync;
    int syncPosition;
    long syncRowId = Long.MIN_VALUE;
    int syncMode;

    public TosAdapterView(Context context) {
        super(context);
    }

    public TosAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract void setSelection(int position);

    public abstract int getCount();

    /**
     * Returns the pending position, which TosGallery sets equal to selectedPosition on each
     * layout.
     */
    public int getSelectedItemPosition() {
        return nextSelectedPosition;
    }

    public long getSelectedItemId() {
        T adapter = getAdapter();
        int position = selectedPosition;
        // Long.MIN_VALUE when there is no adapter or the position is outside 0 to itemCount - 1.
        return adapter == null || position < 0 || position >= itemCount ? Long.MIN_VALUE : adapter.getItemId(position);
    }

    void setSelectedPositionInt(int position) {
        selectedPosition = position;
    }

    void setNextSelectedPositionInt(int position) {
        nextSelectedPosition = position;
    }

    /** Only focusable while there is something to select. */
    void checkFocus() {
        setFocusable(itemCount > 0);
    }

    /** Remembers the selection as the last one seen. */
    void checkSelectionChanged() {
        oldSelectedPosition = selectedPosition;
        oldSelectedRowId = getSelectedItemId();
    }

    /** After the adapter changed: re-reads the count and keeps the selection inside it. */
    void handleDataChanged() {
        itemCount = getAdapter() == null ? 0 : getAdapter().getCount();
        int position = -1;
        if (itemCount > 0) {
            position = needSync ? syncPosition : nextSelectedPosition;
            // Clamped into range: with 5 items, a remembered position of 7 becomes 4 and -1
            // becomes 0; with no items the selection stays -1.
            position = Math.max(0, Math.min(position, itemCount - 1));
        }
        needSync = false;
        setSelectedPositionInt(position);
        setNextSelectedPositionInt(position);
        checkSelectionChanged();
    }

    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Only flags the change and requests layout; the selection is adjusted later, in the
            // layout pass.
            dataChanged = true;
            oldItemCount = itemCount;
            itemCount = getAdapter().getCount();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    }
}
