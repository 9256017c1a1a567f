/*
 * Shows one schedule plan's chart image. onCreate sets up the back button and calls loadPhoto,
 * which sends the plan id received in the "data" extra to schedule/photoh5. On code 1 the reply's
 * gantUrl goes to ImageLoader for photoView. On any other code a dialog shows the response text,
 * and its button closes the screen.
 */
package com.PellaRa;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GqjhDetailsActivity extends Activity {
    /**
     * photoView is set in loadPhoto before the request is sent, so it is already bound when the
     * callback uses it.
     */
    private ImageView photoView;
    /**
     *  标题栏
     */
    private void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

    }
    private void loadPhoto() {
        photoView = (ImageView) findViewById(R.id.gqphoto);

        Map<String, String> map = new HashMap<>();
        // The id comes from the launching Intent, where GqjhActivity puts the tapped plan's id.
        map.put("schItemId", getIntent().getStringExtra("data"));
        HttpRequest.request(this, "工琪计划详情", "schedule/photoh5", map, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String responseString) {
                switch (responseCode) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(responseString);
                            // A missing gantUrl gives an empty string, which is still passed to
                            // the loader and logged.
                            String photoUrl = object.optString("gantUrl");
                            ImageLoader.getInstance(GqjhDetailsActivity.this).displayImage(photoView, photoUrl);
                            Log.e("tag-------",photoUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // Every code other than 1 shows the response text in a dialog, and
                        // pressing 确定 closes this screen.
                        MessageDialog.create(GqjhDetailsActivity.this)
                                .setMessage(responseString)
                                .addPositiveButton("确定",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        })
                                .show();
                        break;
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gqjh_pic);

        initTitleBar();
        loadPhoto();
    }
}
