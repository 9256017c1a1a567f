/*
 * Builds a dialog at the bottom of the screen, in code only. A white column holds the item
 * buttons, and a separate cancel button sits 20 px below it. addItems appends buttons, each
 * numbered by its position in the column. A tap on an item closes the sheet first, then passes the
 * number to whatever listener is set at that moment.
 */
package com.fenvirex.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet of item buttons plus a cancel button. A tap on an item reports its 0-based index;
 * cancel just closes the sheet.
 */
public class ActionSheet extends Dialog {

    public interface OnSelectListener {
        void onSelect(int index);
    }

    private final LinearLayout itemLayout;
    private final TextView cancelView;
    private OnSelectListener listener;

    public ActionSheet(Context context) {
        super(context);
        // The window feature must be requested before setContentView, which comes later in this
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(20, 20, 20, 20);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        root.addView(itemLayout);
        cancelView = button("取消");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = 20;
        root.addView(cancelView, lp);
        setContentView(root);
        Window window = getWindow();
        // The transparent background lets the 20 px root padding show as a gap around the white
        // blocks. With bottom gravity and a MATCH_PARENT width, the sheet spans the full width at
        // the foot of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // setTextSize without a unit uses sp, while the padding values are raw pixels.
        view.setTextSize(18);
        view.setTextColor(Color.parseColor("#219dee"));
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 30, 0, 30);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void addItems(String... items) {
        for (String item : items) {
            // The index comes from the number of buttons already present, so numbering carries on
            // across calls. After addItems("A", "B") then addItems("C"), "C" reports 2.
            final int index = itemLayout.getChildCount();
            TextView view = button(item);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the listener runs, so the listener may open another
                    // dialog.
                    dismiss();
                    // The field is read at tap time, so the listener may be set before or after
                    // addItems; with none set, a tap only closes the sheet.
                    if (listener != null) {
                        listener.onSelect(index);
                    }
                }
            });
            itemLayout.addView(view, new LinearLayout.LayoutParams(-1, -2));
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
