package com.fenvirex.Pickerview.lib;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.List;

/**
 * One column of the options picker: a wheel over a list of strings (an empty list shows one
 * blank row and is disabled).
 */
public class WheelView extends NumberPicker {

    public enum Style { FILL }

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setItems(List<String> items, int selected) {
        boolean empty = items == null || items.isEmpty();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(empty ? 0 : items.size() - 1);
        setDisplayedValues(empty ? new String[] {""} : items.toArray(new String[0]));
        setValue(Math.max(0, Math.min(selected, getMaxValue())));
        setEnabled(!empty);
    }
}
