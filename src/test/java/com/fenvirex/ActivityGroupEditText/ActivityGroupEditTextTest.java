/*
 * Types text into the custom edit field through the input connection a soft keyboard would use. It
 * then sends one delete key press and release and checks that exactly one character is gone.
 */
package com.fenvirex.ActivityGroupEditText;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppTest;

import static org.junit.Assert.assertEquals;

/** The keyboard's delete key removes one character per press. */
public class ActivityGroupEditTextTest extends AppTest {

    @Test
    public void deleteKeyRemovesOneCharacter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityGroupEditText edit = new ActivityGroupEditText(activity);
        activity.setContentView(edit);
        edit.requestFocus();
        InputConnection input = edit.onCreateInputConnection(new EditorInfo());
        input.commitText("楼层3", 1);
        // Down and up together make one press; a field that deleted on both events would leave "楼"
        // and fail the assertion.
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        // Runs anything posted to the main looper before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("楼层", edit.getText().toString());
    }
}
