/*
 * Draws two thin coloured bars over a TosGallery wheel, one just above and one just below the band
 * where the selected item sits at the vertical centre.
 */
package com.fenvirex.LMWheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical wheel: the item between the two centre lines is the selected one
 * (getSelectedItemPosition).
 */
public class LMWheelView extends TosGallery {

    private final Paint linePaint = new Paint();

    public LMWheelView(Context context) {
        super(context);
        linePaint.setColor(Color.parseColor("#219dee"));
    }

    public LMWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#219dee"));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selected = getSelectedView();
        if (selected != null) {
            int half = selected.getHeight() / 2;
            int center = getHeight() / 2;
            // The bars are 2 px tall and are drawn after the children so they cover them; with a
            // 300 px view and a 60 px item they span 118 to 120 and 180 to 182.
            canvas.drawRect(0, center - half - 2, getWidth(), center - half, linePaint);
            canvas.drawRect(0, center + half, getWidth(), center + half + 2, linePaint);
        }
    }
}
