/*
 * Shows the home screen for the chosen project: the project's name and three counts, each in its
 * own tappable cell. onResume copies the stored project id and name from DataCache into static
 * LMApplication fields, which the other screens also read. When a project id is present,
 * loadCounts sends one count request chosen by LMApplication.selectedIndex, and its callback fills
 * the three count labels. cellClick opens a screen chosen by the tapped cell and the same
 * selectedIndex, but only once a project id is set. Views are bound in onCreate, which runs before
 * any onResume request.
 */
package com.QuavoDex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PellaRa.ProjectActivity;
import com.PellaRa.WmaqsgJSActivity;
import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.cache.DataCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class QuavoDexActivity extends Activity {
    //项目切换布局
    private TextView bindCounts;

    //施工检测，材料及构件验收，危险较大工程布局
    private LinearLayout gcjdLayout,clgxysLayout;
    /**
     * Count labels for the three cells. The loadCounts callbacks write into them, so they must be
     * bound before any response arrives.
     */
    private TextView stjcText,clgxysText,wmaqsgText;

    private void bindLayouts(){
        gcjdLayout=(LinearLayout)findViewById(R.id.gcjdLinearLayout);
        clgxysLayout=(LinearLayout)findViewById(R.id.clgxysLinearLayout);
    }
    //绑定视图
    private void bindProject(){
        bindCounts=(TextView)findViewById(R.id.projectTextView);
    }
    //监听按钮监听器
    public void projectClick(View view){
        // Opens the project screen, then finish() drops this screen from the back stack.
        startActivity(new Intent(this, ProjectActivity.class));
        finish();
    }
    //绑定Count视图
    public void bindCountViews(){
        stjcText=(TextView)findViewById(R.id.stjcTextView);
        clgxysText=(TextView)findViewById(R.id.clgxysTextView);
        wmaqsgText=(TextView)findViewById(R.id.wmaqsgTextView);
    }
    //加载各个数量
    private void loadCounts(){
        // The role index picks the endpoint: 0 other/sgProblemCount, 1 other/jsWorkCount, 2
        // other/jlProblemCount. Any other value sends nothing and leaves the labels as they are.
        // All three requests send only projectId and put the keys stjc, sbcl and wmaq onto the
        // same three labels.
        switch (LMApplication.selectedIndex){
            case 0:
                //监理方问题中心计数
                Map<String,String> params=new HashMap<String,String>();
                params.put("projectId",LMApplication.appKey);
                HttpRequest.request(this, "监理方问题中心计数", "other/sgProblemCount", params, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String jsonString) {
                        try {
                            // Only reply code 1 updates the labels; any other code is ignored, so
                            // the labels keep their last values.
                            switch (code){
                                case 1:
                                    JSONObject jsonObject=new JSONObject(jsonString);
                                    // optString yields an empty string for a missing key, so an
                                    // absent count blanks that label instead of throwing.
                                    stjcText.setText(jsonObject.optString("stjc"));
                                    clgxysText.setText(jsonObject.optString("sbcl"));
                                    wmaqsgText.setText(jsonObject.optString("wmaq"));
                                    break;
                            }
                        }catch (JSONException e){
                            // A body that is not a JSON object is only logged and the labels stay
                            // unchanged.
                            e.printStackTrace();
                        }
                    }

                });

                break;
            case 1:
                //建设方工作台、问题中心计数
                Map<String,String> params2=new HashMap<String,String>();
                params2.put("projectId",LMApplication.appKey);
                HttpRequest.request(this, "建设方工作台、问题中心计数", "other/jsWorkCount", params2, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String jsonString) {
                        try {
                            switch (code){
                                case 1:
                                    JSONObject js=new JSONObject(jsonString);
                                    stjcText.setText(js.optString("stjc"));
                                    clgxysText.setText(js.optString("sbcl"));
                                    wmaqsgText.setText(js.optString("wmaq"));
                                    break;
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                });

                break;
            case 2:
                //监理方问题中心计数
                Map<String,String> params3=new HashMap<String,String>();
                params3.put("projectId",LMApplication.appKey);
                HttpRequest.request(this, "监理方问题中心计数", "other/jlProblemCount", params3, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String jsonString) {
                        try {
                            switch (code){
                                case 1:
                                    JSONObject jsonObject=new JSONObject(jsonString);
                                    stjcText.setText(jsonObject.optString("stjc"));
                                    clgxysText.setText(jsonObject.optString("sbcl"));
                                    wmaqsgText.setText(jsonObject.optString("wmaq"));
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
    //布局点击事件
    public void cellClick(View view){
        // Every cell needs a chosen project: a null or empty appKey shows a prompt dialog and
        // opens nothing.
        if (LMApplication.appKey==null||LMApplication.appKey.equals("")){
            MessageDialog.create(QuavoDexActivity.this).setMessage("请先选择项目").addPositiveButton("确定",null).show();
            return;
        }
        // The target screen depends on both the tapped cell id and LMApplication.selectedIndex; an
        // unmatched id or index starts nothing.
        switch (view.getId()){
            case R.id.stjcLinearLayout:
                switch (LMApplication.selectedIndex){
                    case 0:
                        startActivity(new Intent(this,WstjcSGActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(this,WstjcJSActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(this,WstjcActivity.class));
                        break;
                }

                break;
            case R.id.clgxysLinearLayout:
                switch (LMApplication.selectedIndex){
                    case 0:
                        // Only this role-0 material route passes way="0", and WclysActivity
                        // forwards that extra unchanged to its equipment details screen.
                        startActivity(new Intent(this,WclysActivity.class).putExtra("way","0"));
                        break;
                    case 1:
                        startActivity(new Intent(this,WclgxysActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(this,WclgxysActivity.class));
                        break;
                }

                break;
            case R.id.wmaqsgLinearLayout:
                switch (LMApplication.selectedIndex){
                    case 0:
                        startActivity(new Intent(this,WwmaqsgSGActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(this,WmaqsgJSActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(this,WwmaqsgActivity.class));
                        break;
                }

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_quavodex_activity);
        // Binding happens here, before onResume, so the project label and the loadCounts callbacks
        // always have their views.
        bindLayouts();
        bindProject();
        bindCountViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The project id and name are re-read from DataCache on every resume, so a project stored
        // by another screen is picked up when this one comes back to the front.
        LMApplication.appKey= DataCache.getInstance(this).get("PROJECT_ID");
        LMApplication.channelName= DataCache.getInstance(this).get("PROJECT_NAME");
        // Shows the prompt text when no project id is stored, otherwise the stored project name.
        bindCounts.setText((LMApplication.appKey==null||LMApplication.appKey.equals("")) ?"请选择项目":LMApplication.channelName);
        // Counts are requested only when a project id exists, so no request goes out with an empty
        // projectId.
        if (LMApplication.appKey!=null&&!LMApplication.appKey.equals("")){
            loadCounts();//加载数据
        }

    }
}
