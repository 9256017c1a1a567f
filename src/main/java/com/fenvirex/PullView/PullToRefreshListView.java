/*
 * Wraps a ListView in the pull-to-refresh base: a hidden header row inside the list shows the
 * refresh text, and a hidden footer below the list shows the load-more text. A pull down at the
 * top starts a refresh through the base class's touch check. A user scroll that comes to rest on
 * the last row starts a load-more through pullRefresh. showRefreshing switches the two indicators,
 * and onRefreshComplete hides them again.
 */
package com.fenvirex.PullView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and load-more at the end. The list has one (unclickable)
 * header row for the refresh indicator, so item clicks report adapter index + 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView headerText;
    private TextView footerText;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both indicators start as GONE in indicator() and only become visible through
        // showRefreshing.
        headerText = indicator(context, "正在刷新…");
        footerText = indicator(context, "正在加载…");
        LinearLayout header = new LinearLayout(context);
        header.addView(headerText, new LinearLayout.LayoutParams(-1, -2));
        // The text sits in a LinearLayout added as a non-selectable header, so position 0 of the
        // list is always this row and can't be clicked.
        refreshableView.addHeaderView(header, null, false);
        // The footer goes into the outer vertical layout, not into the list. It sits under the
        // list, which has a height of 0 and a weight of 1 from the base constructor, so it takes
        // the list's space rather than scrolling with the rows.
        addView(footerText, new LayoutParams(-1, -2));
        refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean scrolled;

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // A user scroll that stops at the last row loads more.
                if (state != SCROLL_STATE_IDLE) {
                    // Flings and touch scrolls set the flag, so an idle state that no scroll led
                    // to (such as after setAdapter) never triggers a load.
                    scrolled = true;
                } else if (scrolled) {
                    scrolled = false;
                    if (isReadyForPullEnd()) {
                        // pullRefresh still drops this while a refresh runs or when the mode
                        // allows neither END nor BOTH.
                        pullRefresh(Mode.PULL_FROM_END);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    private static TextView indicator(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 20, 0, 20);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = refreshableView;
        // Ready only when the header row is first and its top isn't scrolled above the top
        // padding; an empty list also counts as ready.
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = refreshableView;
        int count = list.getCount();
        // getCount includes the header row, so a count of 1 means no data rows. With 10 items the
        // count is 11, and the list is ready once position 10 is visible.
        return count > 1 && list.getLastVisiblePosition() == count - 1;
    }

    @Override
    protected void showRefreshing(Mode direction, boolean show) {
        // At most one indicator shows, the one for the given direction; show false hides both.
        headerText.setVisibility(show && direction == Mode.PULL_FROM_START ? VISIBLE : GONE);
        footerText.setVisibility(show && direction == Mode.PULL_FROM_END ? VISIBLE : GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }
}
