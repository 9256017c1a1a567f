/*
 * Shows two counts for the current project, taken from keys cl and sb of the other/sgCLSBCount
 * reply, and opens a list screen when one of the two cells is tapped. onCreate sets up the back
 * button, binds the two labels and then requests the counts once, so they are not refreshed while
 * this screen stays open. The request and the screen opened by a tap both depend on the static
 * LMApplication.selectedIndex, and the request uses LMApplication.appKey as the project id.
 */
package com.QuavoDex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.PellaRa.ClysActivity;
import com.PellaRa.ClysJSActivity;
import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 材料，构件验收
 */
public class WclgxysActivity extends AppCompatActivity {
    /**
     * clysText receives key cl and gxysText receives key sb from the count reply.
     */
    private TextView clysText,gxysText;

    private void initTitle(){
        LMTitleView titleView=(LMTitleView)findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        // The title bar's left button simply finishes this screen.
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //绑定视图
    private void bindViews(){
        clysText=(TextView)findViewById(R.id.clysqkTextView);
        gxysText=(TextView)findViewById(R.id.gxysqkTextView);
    }
    //加载问题数量
    public void loadCounts(){
        // All three role cases post other/sgCLSBCount with only projectId and apply the reply the
        // same way; they differ only in the label string passed to HttpRequest. A selectedIndex
        // outside 0–2 sends nothing.
        switch (LMApplication.selectedIndex){
            case 0:
                //施工方工作台内的材料和设备计数
                Map<String,String> params=new HashMap<String,String>();
                params.put("projectId",LMApplication.appKey);
                HttpRequest.request(this, "施工方工作台内的材料和设备计数", "other/sgCLSBCount", params, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String jsonString) {
                        try {
                            // Only code 1 fills the labels; other codes leave them unchanged.
                            switch (code){
                                case 1:
                                    JSONObject jsonObject=new JSONObject(jsonString);
                                    clysText.setText(jsonObject.optString("cl"));
                                    gxysText.setText(jsonObject.optString("sb"));
                                    break;
                            }
                        }catch (JSONException e){
                            // A reply that is not a JSON object is only logged.
                            e.printStackTrace();
                        }
                    }

                });

                break;
            case 1:
                //施工方工作台内的材料和设备计数
                Map<String,String> params2=new HashMap<String,String>();
                params2.put("projectId",LMApplication.appKey);
                HttpRequest.request(this, "施工方工作台内的材料和设备计数", "other/sgCLSBCount", params2, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String jsonString) {
                        try {
                            switch (code){
                                case 1:
                                    JSONObject jsonObject=new JSONObject(jsonString);
                                    clysText.setText(jsonObject.optString("cl"));
                                    gxysText.setText(jsonObject.optString("sb"));
                                    break;
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                });
                break;
            case 2:
                //监理方问题中心内的材料和设备计数
                Map<String,String> params3=new HashMap<String,String>();
                params3.put("projectId",LMApplication.appKey);
                HttpRequest.request(this, "监理方问题中心内的材料和设备计数", "other/sgCLSBCount", params3, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String jsonString) {
                        try {
                            switch (code){
                                case 1:
                                    JSONObject jsonObject=new JSONObject(jsonString);
                                    clysText.setText(jsonObject.optString("cl"));
                                    gxysText.setText(jsonObject.optString("sb"));
                                    break;
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                });
                break;
        }
    }
    public void cellClick(View view){

        // The tapped cell id and selectedIndex choose the screen. No project check happens here;
        // the home screen's cellClick opens this screen only after a project id is set.
        switch (view.getId()){
            case R.id.clysqkLinearLayout:
                switch (LMApplication.selectedIndex){
                    case 0:
                        startActivity(new Intent(this,ClysActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(this,ClysJSActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(this,WclysqkActivity.class));
                        break;
                }

                break;
            case R.id.gxysqkLinearLayout:
                switch (LMApplication.selectedIndex){
                    case 0:
                        startActivity(new Intent(this,WsbysqkActivity.class));
                        break;
                    case 1:
                        // Only role 1 passes way="1" to WsbysqkActivity; roles 0 and 2 open it
                        // without that extra.
                        startActivity(new Intent(this,WsbysqkActivity.class).putExtra("way","1"));
                        break;
                    case 2:
                        startActivity(new Intent(this,WsbysqkActivity.class));
                        break;
                }

                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wclgxys);
        initTitle();
        bindViews();
        // bindViews must come before loadCounts so the labels exist when the callback writes to
        // them.
        loadCounts();
    }
}
