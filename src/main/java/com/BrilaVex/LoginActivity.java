/*
 * Shows the sign-in form and takes the user into TabMainActivity once the server accepts the job
 * number and password. onCreate sets the server root, attaches no-space filters to both fields,
 * wires the login button and reads the launch extras "sour" and "code" into source and code. login
 * posts the credentials to "app/login". On success it registers the push alias and tags, fills the
 * LMApplication statics, writes the user fields into DataCache, and then forwards source and code
 * to the main tabs. onResume either jumps straight to the tabs when the cached "isLogin" is
 * "true", or refills the form from the cache and signs in again when both the number and password
 * are stored.
 */
package com.BrilaVex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.fenvirex.appinfo.AppInfo;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.cache.DataCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyActivity {


    private EditText userJobIdInput;//输入工号
    private EditText passwordInput;//输入密码
    private TextView loginTextView;
    /**
     * Both are filled from the launch intent in onCreate and forwarded on both paths into
     * TabMainActivity. The incoming key is "sour" but the outgoing key is "soue"; "code" keeps its
     * name.
     */
    private String source,code;



    /**
     * Replaces every filter on the field with this single one. The filter drops an edit only when
     * the inserted text is exactly one space, so typing " " does nothing. A paste such as "a b" is
     * not equal to " " and goes through. Returning null keeps the edit as typed.
     */
    public static void setNoSpaceFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{
                new InputFilter() {
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (source.equals(" ")) {    // 点击空格没当前输入无效，即不让输入
                            return "";
                        }
                        // 其他正常情况，不拦截，直接返回空
                        return null;
                    }
                }
        });
    }

    /**
     * Both AppInfo URLs come from one root: a root R gives "R/ReportApp/" as the first URL and R
     * itself as the second. onCreate calls this first, ahead of the button and onResume, which are
     * the only paths that reach login.
     */
    public void initServerConfig() {
        // The system property report.server points the app at another server (the stub server in tests and the start command).
        String server = System.getProperty("report.server", "https://www.report-server.example:8008");
        AppInfo.getInstance().init(this,
                server + "/ReportApp/",
                server,
                "#219dee", "#ffffff",
                "#ffffff");
    }

    /**
     * Sends "no" and "password" as request parameters. The callback's result code picks the
     * branch: 1 parses the reply and enters the app, while 2 and 3 show the reply text in a
     * dialog. Every caller passes a non-null hintMessage, so the failure dialogs appear.
     */
    public void login(final Context context,String userNumber, final String userPassword, final String hintMessage)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("no", userNumber);
        params.put("password", userPassword);
        HttpRequest.request(context, "登录", "app/login", params, hintMessage, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int i, String s) {
                JSONObject dutiesId = null  ;
                switch (i) {
                    case 1:
                        Log.e("tag---------", s);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            dutiesId=jsonObject.optJSONObject("dutiesId");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Push is initialised and, if it was stopped (logout in UserInfoActivity
                        // stops it), resumed before the alias and tags are set.
                        JPushInterface.init(LoginActivity.this);
                        Log.e("JPush","isPushStopped"+":"+JPushInterface.isPushStopped(LoginActivity.this));
                        if (JPushInterface.isPushStopped(LoginActivity.this)){
                            JPushInterface.resumePush(LoginActivity.this);
                        }

                        //设置手机别名
                        Log.e("JPush", "JPushAlias:"+jsonObject.optString("id"));
                        JPushInterface.setAlias(LoginActivity.this,jsonObject.optString("id"), new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                Log.e("JPush", "Login:");
                            }

                        });

                        String col1=jsonObject.optString("col1");
                        String col2=jsonObject.optString("col2");
                        // The user's col1 and col2 values become the push tags. A set collapses
                        // equal values, so col1 = col2 = "A" registers only {"A"}.
                        Set<String> sets=new HashSet<String>();
                        sets.add(col1);
                        sets.add(col2);
                        JPushInterface.setTags(LoginActivity.this, sets, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                Log.e("alias","set tag result is------="+i);
                            }
                        });


                        // These statics match what onResume restores from the cache. reportTitle
                        // holds the user id, which TzggAvtivity sends as clientId, and
                        // selectedIndex is the numeric "type" that UserInfoActivity uses to pick
                        // an image.
                        LMApplication.isReady = true;
                        LMApplication.isDebug = true;
                        LMApplication.reportTitle =  jsonObject.optString("id");
                        LMApplication.selectedIndex =  Integer.parseInt(jsonObject.optString("type"));
                        // Setting "isLogin" to "true" makes the next onResume skip the form. "no"
                        // and "password" are kept so that the form can be refilled and login
                        // retried later.
                        DataCache.getInstance(context).put("UID",jsonObject.optString("id"));
                        DataCache.getInstance(context).put("UTYPE",jsonObject.optString("type"));
                        DataCache.getInstance(context).put("isLogin", "true");
                        DataCache.getInstance(context).put("dutiesIdName",dutiesId != null ? dutiesId.optString("name") : "");
                        DataCache.getInstance(context).put("name", jsonObject.optString("name"));
                        DataCache.getInstance(context).put("no", userNumber);
                        DataCache.getInstance(context).put("password", userPassword);
                        DataCache.getInstance(context).put("photo", jsonObject.optString("photo"));
                        DataCache.getInstance(context).put("tel", jsonObject.optString("tel"));
                        Intent intent6=new Intent(context, TabMainActivity.class);
                        intent6.putExtra("soue",source);
                        intent6.putExtra("code",code);
                        // context must be an Activity for this cast; both callers pass this
                        // activity.
                        context.startActivity(intent6);
                        ((Activity) context).finish();
                        break;
                    case 2:
                        // Clearing the stored password stops the automatic retry in onResume,
                        // because its length check then fails. The job number stays cached.
                        DataCache.getInstance(context).put("password", "");
                        if (hintMessage != null)
                            MessageDialog.create(context)
                                    .setMessage(s)
                                    .addPositiveButton("确定", null)
                                    .show();
                        break;
                    // Code 3 keeps the stored password, so the next onResume tries to sign in
                    // again.
                    case 3:
                        if (hintMessage != null)
                            MessageDialog.create(context)
                                    .setMessage(s)
                                    .addPositiveButton("确定", null)
                                    .show();
                        break;
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initServerConfig();
        setContentView(R.layout.activity_login);

        userJobIdInput = (EditText) findViewById(R.id.et_userJobId);
        setNoSpaceFilter(userJobIdInput);  // 设置输入框不能输入空格

        passwordInput = (EditText) findViewById(R.id.et_userPassword);
        setNoSpaceFilter(passwordInput); // 设置输入框不能输入空格

        loginTextView = (TextView) findViewById(R.id.tv_login_login);
        // The checks run in order, number first and then password, so at most one prompt is shown
        // per click; login starts only when both are non-empty.
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str_password = passwordInput.getText().toString();//获取密码
                String str_userJobId = userJobIdInput.getText().toString();//获取工号
                if (str_userJobId.length() < 1) {
                    MessageDialog.create(LoginActivity.this)
                            .setMessage("请输入工号!")
                            .addPositiveButton("确定", null)
                            .show();
                } else if (str_password.length() < 1) {
                    MessageDialog.create(LoginActivity.this)
                            .setMessage("请输入密码!")
                            .addPositiveButton("确定", null)
                            .show();
                } else {
                    LoginActivity.this.login(LoginActivity.this,str_userJobId, str_password, "正在登录");
                }
            }
        });

        // These extras are read in onCreate, before the first onResume, so they are set on
        // whichever path forwards them. Logout in UserInfoActivity passes "sour" as "0".
        source = getIntent().getStringExtra("sour") ;
        code = getIntent().getStringExtra("code") ;
        Log.e("1->通知栏进去-|-0->图标进入--->>",""+source);

        String phone = Build.BRAND;  //手机品牌
        Log.e("手机品牌-----》",phone);
        String model = Build.MODEL;  //手机型号
        Log.e("手机型号-----》",model);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache flag is "true" after a successful login and "false" after logout. On "true"
        // the statics come from the cached UID and UTYPE and no request is sent.
        if (DataCache.getInstance(LoginActivity.this).get("isLogin").equals("true")) {
            LMApplication.isReady = true;
            LMApplication.isDebug = true;
            LMApplication.reportTitle = DataCache.getInstance(this).get("UID");
            LMApplication.selectedIndex = Integer.parseInt(DataCache.getInstance(this).get("UTYPE"));
            Intent intent6 = new Intent(this, TabMainActivity.class);
            intent6.putExtra("soue", source);
            intent6.putExtra("code",code);
            startActivity(intent6);
            finish();
        } else {
            // After a logout the password is "", so only the job number is shown and no request
            // goes out. After a plain app restart with both values cached, login runs again
            // without a click.
            String userNumber = DataCache.getInstance(this).get("no") ;
            String userPassword = DataCache.getInstance(this).get("password") ;
            userJobIdInput.setText(""+userNumber);
            passwordInput.setText(""+userPassword);
            if (userNumber.length()>0&&userPassword.length()>0){
                login(LoginActivity.this,userNumber, userPassword, "正在登录");
            }
        }
    }
}
