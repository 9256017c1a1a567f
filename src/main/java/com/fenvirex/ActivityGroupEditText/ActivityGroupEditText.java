/*
 * Makes an EditText that handles the soft keyboard's delete key itself. onCreateInputConnection
 * wraps the framework's connection in DeleteKeyInputConnection. That wrapper catches DEL key-down
 * events sent through it, drops the last character of the field's text and moves the cursor to the
 * end.
 */
package com.fenvirex.ActivityGroupEditText;

import android.content.Context;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.util.Random;

public class ActivityGroupEditText extends EditText {
    private Random random = new Random();

    public ActivityGroupEditText(Context context){
        super(context);
    }
    public ActivityGroupEditText(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public ActivityGroupEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Called when an input method binds to this view. The framework's own connection becomes the
     * wrap target with mutable set to true, so every call except sendKeyEvent passes straight
     * through to it.
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs){
        InputConnection connection = super.onCreateInputConnection(outAttrs);

        return new DeleteKeyInputConnection(connection, true);
    }

    /**
     * 覆写InputConnection，使其处理DEL事件
     */
    private class DeleteKeyInputConnection extends InputConnectionWrapper{
        public DeleteKeyInputConnection(InputConnection target, boolean mutable){
            super(target, mutable);
        }
        public boolean sendKeyEvent(KeyEvent event){
            // Only the key-down of DEL is handled here; the matching key-up still goes to the
            // wrapped connection.
            if(event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL){
                //执行软件盘的删除事件
                String text = getText().toString();
                if(text.length()>0){
                    // The last character is removed wherever the cursor or selection is; for
                    // example "abc" becomes "ab" and the cursor goes to index 2.
                    text = text.substring(0,text.length()-1);
                    setText(""+text);
                    // setText puts in a new buffer, so the cursor is placed at the end of the
                    // shortened text by hand.
                    Selection.setSelection(getText(),text.length());
                    // Returning true consumes the event, so the wrapped connection never sees this
                    // key-down.
                    return true;
                }
            }
            // Other events, and a delete on empty text, are forwarded to the wrapped connection.
            return super.sendKeyEvent(event);
        }
    };

}
