/*
 * Shows the activity_sjsb_yb layout and does nothing else. SjsbsActvity uses it as the content of
 * its second tab.
 */
package com.PellaRa;

import android.app.Activity;
import android.os.Bundle;

import com.jiejia.kenfairreport.R;

public class SjsbYBActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sjsb_yb);
    }
}
