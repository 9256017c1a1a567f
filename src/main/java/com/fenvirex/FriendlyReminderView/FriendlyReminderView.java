package com.fenvirex.FriendlyReminderView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Reminder shown over a list when loading fails (state 2) or times out (state 3); a tap while
 * enabled reports the state to the listener, which retries. hide() is state 1 (hidden).
 * It starts in state 2, not loaded yet, and setOnListener reports it at once: that starts the
 * screen's first load, as LMMenuView.setOnListener does with item 0.
 */
public class FriendlyReminderView extends TextView {

    public interface OnReminderListener {
        void onReminderClick(int state);
    }

    private int state = 2;
    private OnReminderListener listener;

    public FriendlyReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setPadding(20, 40, 20, 40);
        setTextColor(Color.GRAY);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled() && listener != null) {
                    listener.onReminderClick(state);
                }
            }
        });
    }

    public void setOnListener(OnReminderListener listener) {
        this.listener = listener;
        listener.onReminderClick(state);
    }

    /** Failure text with tap-to-retry; also turns the retry back on. */
    public void setFriendlyReminderStateFailure(String text) {
        show(2, text);
    }

    /** Timeout text with tap-to-retry; also turns the retry back on. */
    public void setFriendlyReminderStateOvertime(String text) {
        show(3, text);
    }

    public void hide() {
        state = 1;
        setVisibility(GONE);
    }

    private void show(int state, String text) {
        this.state = state;
        setText(text + "\n点击重试");
        setEnabled(true);
        setVisibility(VISIBLE);
    }
}
