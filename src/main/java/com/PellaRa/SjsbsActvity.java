/*
 * Hosts two tab screens: tag "0" runs SjsbDBssActivity and tag "1" runs SjsbYBActivity. A
 * two-button menu view chooses between them instead of the tab headers. The first menu button
 * opens tab "0", and any other selection opens tab "1". The back arrow in the title bar and the
 * hardware back key both close the whole host.
 */
package com.PellaRa;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMMenuView.LMMenuView;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyTabActivity;

public class SjsbsActvity extends MyTabActivity {
    LMMenuView menuView;

    private void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView)findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                SjsbsActvity.this.finish();
            }
        });
    }
    private void reserved(){
    }

    public void initMenuView() {
        menuView = (LMMenuView)findViewById(R.id.lmMenuView);
        menuView.setaButtonText("待上传");
        menuView.setbButtonText("已上传");
        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int which) {
                // Any index other than 0 is sent to tab "1", so a menu with more buttons would
                // still show only two screens.
                if(which ==0) {
                    switchTab(0);
                } else {
                    switchTab(1);
                }
            }
        });
    }

    public void switchTab(int index) {
        TabHost tabHost = getTabHost();
        // Any index other than 0 or 1 leaves the current tab as it is.
        switch (index) {
            case 0:
                tabHost.setCurrentTabByTag("0");
                break;
            case 1:
                tabHost.setCurrentTabByTag("1");
                break;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        // The back key closes the whole host on key down and returns true, so the tab activities
        // never receive it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sjsbs);
        initTitleBar();
        reserved();
        initMenuView();

        TabHost tabHost = getTabHost();

        // The tab indicators get no label and no icon, so the tabs are switched only through
        // switchTab. The tags "0" and "1" must match the strings used in switchTab.
        tabHost.addTab(tabHost.newTabSpec("0").setIndicator(null,null).setContent(new Intent(this,SjsbDBssActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator(null,null).setContent(new Intent(this,SjsbYBActivity.class)));

        // Selects the first tab on start, whatever the host would otherwise show first.
        switchTab(0);
    }
}
