/*
 * Keeps one child view per adapter item inside a horizontal LinearLayout that scrolls sideways.
 * setAdapter and every data notification run bind. bind lets the adapter reuse the child at the
 * same index, swaps in a new view only when a different one is returned, and trims children past
 * the count.
 */
package com.fenvirex.MyBase;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal strip of adapter views (photo rows) that scrolls sideways. All item views are
 * rebuilt when the adapter's data changes; a tap reports the item position (the parent given to
 * the listener is null).
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout strip;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener listener;
    /**
     * Invalidation is treated like a change, so either notification rebuilds the strip from the
     * current adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bind();
        }

        @Override
        public void onInvalidated() {
            bind();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Detached first so the previous adapter stops rebuilding this strip.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        bind();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    private void bind() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View old = i < strip.getChildCount() ? strip.getChildAt(i) : null;
            final View view = adapter.getView(i, old, strip);
            if (view != old) {
                if (old != null) {
                    strip.removeViewAt(i);
                }
                strip.addView(view, i);
            }
            // Set again on every bind so the captured position matches the index after the data
            // changed.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(null, view, position, adapter.getItemId(position));
                    }
                }
            });
        }
        // Drops children beyond the new count: with 5 children and 3 items, index 3 is removed
        // twice; a null adapter clears the strip.
        while (strip.getChildCount() > count) {
            strip.removeViewAt(count);
        }
    }
}
