/*
 * Opens the deadline wheel picker in a bare Robolectric activity and checks its title and first
 * selected row. It then drags the LMWheelView slowly upward, expects the selection to move from
 * "1天" to "7天", and clicks OK to check that the listener gets both the shown label and its paired
 * value.
 */
package com.fenvirex.picker;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenvirex.AppResources;
import com.fenvirex.LMWheelView.LMWheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

/** The deadline wheel: shows its items, a drag moves the choice, 确定 reports it. */
public class WheelPickerDialogTest extends AppTest {

    /**
     * The OK listener writes this field; it stays null until the listener runs.
     */
    private String chosen;

    @Test
    public void dragToThirdItemAndConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final WheelPickerDialog dialog = new WheelPickerDialog(activity, "请选择整改期限");
        // The two lists pair by index, so "7天" at index 2 goes with "7", which the final "7天/7"
        // assertion relies on.
        dialog.setItems(Arrays.asList("1天", "3天", "7天", "15天"), Arrays.asList("1", "3", "7", "15"));
        dialog.setOnOkClickListener(v -> chosen = dialog.getSelectedItem() + "/" + dialog.getSelectedSecondItem());
        dialog.show();
        // Runs queued main-looper work from show() before the dialog's views are read.
        ShadowLooper.idleMainLooper();
        assertEquals("请选择整改期限", ((TextView) dialog.findViewById(AppResources.Id.titleNameTextView)).getText().toString());
        LMWheelView wheel = (LMWheelView) dialog.findViewById(AppResources.Id.wheel_riqi);
        assertEquals("1天", ((TextView) wheel.getSelectedView()).getText().toString());

        // drag up by two rows, slowly (no fling)
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The twenty moves go 10 pixels up, 100 ms apart, for 200 pixels over 2000 ms; the test
        // expects this to land two rows on, from index 0 to index 2.
        for (int i = 1; i <= 20; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
        }
        // The release comes at the last move's position, y − 200, so it adds no extra distance.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, x, y - 200, 0));
        // Lets posted scroll or settle work run before the selection is read.
        ShadowLooper.idleMainLooper();
        assertEquals("7天", ((TextView) wheel.getSelectedView()).getText().toString());

        // No looper idle follows the click, so the assertion expects the OK listener to run within
        // performClick.
        dialog.findViewById(AppResources.Id.okButton).performClick();
        assertEquals("7天/7", chosen);
    }
}
