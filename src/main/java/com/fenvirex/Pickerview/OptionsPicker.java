/*
 * Builds a bottom panel from a Builder's settings: an optional custom layout, a button bar when
 * that layout lacks tagged buttons, and a row of three WheelViews that stay hidden until filled.
 * setOptions fills column 0 and, through follow, the later columns from the nested lists for the
 * current choice. A change on any wheel refills the columns to its right at index 0. show attaches
 * the panel once and dismiss detaches it. The Builder stays shared, so its selected indexes are
 * read whenever setOptions runs.
 */
package com.fenvirex.Pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvirex.Pickerview.lib.WheelView;
import com.fenvirex.Pickerview.listener.LayoutListener;

import java.util.List;

/**
 * A picker of 1 to 3 linked wheels (the second column follows the first, the third follows the
 * first two) shown at the bottom of the decor view. Submit reports the chosen indexes; cancel
 * closes it. A custom layout from setLayout is shown above the wheels; its views tagged
 * "submit" and "cancel" (android:tag) act as those buttons, otherwise a cancel/title/submit bar
 * is added.
 */
public class OptionsPicker {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private final LinearLayout root;
    private final WheelView[] wheels = new WheelView[3];
    /**
     * Kept from setOptions so follow can refill columns 1 and 2 whenever an earlier wheel changes.
     */
    private List<? extends List<String>> items2;
    private List<? extends List<? extends List<String>>> items3;

    private OptionsPicker(final Builder b) {
        builder = b;
        Context context = b.context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Clickable so taps on the panel's blank areas are consumed rather than reaching the views
        // underneath.
        root.setClickable(true);
        View submit = null, cancel = null;
        if (b.layoutRes != 0) {
            // Inflated with root as parent for its layout params, but attached by the addView
            // below.
            View custom = LayoutInflater.from(context).inflate(b.layoutRes, root, false);
            root.addView(custom);
            // Runs before the tag lookup, so the listener can still set the submit or cancel tags
            // on its views.
            if (b.layoutListener != null) {
                b.layoutListener.onLayout(custom);
            }
            submit = custom.findViewWithTag("submit");
            cancel = custom.findViewWithTag("cancel");
        }
        // If either tagged button is missing, both come from the added bar instead; the custom
        // layout stays shown above it.
        if (submit == null || cancel == null) {
            LinearLayout bar = new LinearLayout(context);
            bar.setBackgroundColor(b.titleBgColor);
            cancel = text(bar, b.cancelText, b.cancelColor, b.cancelSize, 0);
            text(bar, b.titleText, b.titleColor, 18, 1);
            submit = text(bar, b.submitText, b.submitColor, b.submitSize, 0);
            root.addView(bar);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With autoDismiss the panel is detached before the listener runs; the values of
                // all three wheels are read, whether shown or not.
                if (b.autoDismiss) {
                    dismiss();
                }
                b.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
            }
        });
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int column = i;
            wheels[i] = new WheelView(context);
            wheels[i].setVisibility(View.GONE);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // A change refills the next column at index 0; follow(1) also refills column
                    // 2, and for the last wheel follow(3) matches no branch and does nothing.
                    follow(column + 1, 0);
                }
            });
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        root.addView(row);
    }

    private static TextView text(LinearLayout bar, String text, int color, int size, float weight) {
        TextView view = new TextView(bar.getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setPadding(30, 25, 30, 25);
        // -2 is WRAP_CONTENT: the buttons take their text width, while the weighted title gets
        // width 0 and fills the rest of the bar.
        bar.addView(view, new LinearLayout.LayoutParams(weight == 0 ? -2 : 0, -2, weight));
        return view;
    }

    /** Refills the wheels from the given column on, following the wheels before it. */
    private void follow(int column, int selected) {
        if (column == 1 && items2 != null) {
            int o1 = wheels[0].getValue();
            // Passes null when the first wheel's index has no list in items2.
            fill(1, o1 < items2.size() ? items2.get(o1) : null, selected);
            // Column 2 is always refilled at index 0 after column 1 is refilled.
            follow(2, 0);
        } else if (column == 2 && items3 != null) {
            int o1 = wheels[0].getValue(), o2 = wheels[1].getValue();
            List<? extends List<String>> rows = o1 < items3.size() ? items3.get(o1) : null;
            // Null when either index has no matching list; a null items3 skips this branch and
            // leaves column 2 untouched.
            fill(2, rows != null && o2 < rows.size() ? rows.get(o2) : null, selected);
        }
    }

    private void fill(int column, List<String> items, int selected) {
        wheels[column].setItems(items, selected);
        wheels[column].setWrapSelectorWheel(builder.cyclic);
        // Shown on every fill, so a column becomes visible as soon as it is given items or a null
        // list.
        wheels[column].setVisibility(View.VISIBLE);
    }

    public void setOptions(List<String> items) {
        setOptions(items, null, null);
    }

    public void setOptions(List<String> items1, List<? extends List<String>> items2,
                           List<? extends List<? extends List<String>>> items3) {
        this.items2 = items2;
        this.items3 = items3;
        fill(0, items1, builder.selected[0]);
        // Hidden first so a column with no nested list, where items2 or items3 is null, stays
        // hidden after this call.
        wheels[1].setVisibility(View.GONE);
        wheels[2].setVisibility(View.GONE);
        follow(1, builder.selected[1]);
        // Called after follow(1), whose nested follow(2, 0) reset column 2; this restores the
        // chosen third index. With selected {1, 2, 3}, column 1 is filled at 2, then column 2 at
        // 0, then column 2 again at 3.
        follow(2, builder.selected[2]);
    }

    /** The columns always follow each other here; kept for the callers. */
    public void setLinked(boolean linked) {
    }

    public void show() {
        // Added only once, so repeated show calls don't stack panels.
        if (root.getParent() == null) {
            // Without a decor view, the context must be an Activity for this cast.
            ViewGroup decor = builder.decorView != null ? builder.decorView
                    : (ViewGroup) ((Activity) builder.context).findViewById(android.R.id.content);
            // Full width, content height, placed at the bottom when the parent is a FrameLayout.
            decor.addView(root, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        }
    }

    public void dismiss() {
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    /**
     * Collects the picker's settings. Setters that only style the wheels (content size, centre
     * colour, labels, spacing, divider, wheel style, linkage flags) are accepted and ignored.
     */
    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private LayoutListener layoutListener;
        private String submitText = "确定", cancelText = "取消", titleText = "";
        private int submitSize = 17, cancelSize = 17;
        private int submitColor = Color.BLUE, cancelColor = Color.BLUE;
        private int titleColor = Color.BLACK, titleBgColor = Color.LTGRAY;
        /**
         * cyclic turns on wrapping for every filled wheel; autoDismiss defaults to true.
         */
        private boolean cyclic, autoDismiss = true;
        /**
         * Read each time setOptions runs, so changes made after build still apply to later
         * setOptions calls.
         */
        private final int[] selected = new int[3];
        /**
         * Parent used by show; null means the activity's content view.
         */
        private ViewGroup decorView;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayout(int layoutRes, LayoutListener listener) {
            this.layoutRes = layoutRes;
            this.layoutListener = listener;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setSubmitSize(int size) {
            submitSize = size;
            return this;
        }

        public Builder setCancelSize(int size) {
            cancelSize = size;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setTextCenterColor(int color) {
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            return this;
        }

        public Builder setLinkage(boolean linkage) {
            return this;
        }

        public Builder setLinkageFlags(boolean flag1, boolean flag2, boolean flag3) {
            return this;
        }

        public Builder setSelectedPositions(int option1, int option2, int option3) {
            selected[0] = option1;
            selected[1] = option2;
            selected[2] = option3;
            return this;
        }

        public Builder setSelectedIndex(int option1) {
            // Sets only the first column; the other indexes keep their earlier values.
            selected[0] = option1;
            return this;
        }

        public Builder setDrawDivider(boolean draw) {
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setLineSpacing(float spacing) {
            return this;
        }

        public Builder setWheelStyle(WheelView.Style style) {
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public OptionsPicker build() {
            return new OptionsPicker(this);
        }
    }
}
