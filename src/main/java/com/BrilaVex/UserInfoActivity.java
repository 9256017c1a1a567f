/*
 * Shows the signed-in user's profile from values that LoginActivity.login cached, and offers a
 * password change and logout. bindViews fills the text fields from DataCache and picks an image
 * resource from LMApplication.selectedIndex. Logout, after confirmation, stops push, clears the
 * alias, resets some statics and cache keys, and opens LoginActivity in a fresh task.
 */
package com.BrilaVex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MessageDialog;
import com.fenvirex.cache.DataCache;
import com.fenvirex.image.ImageLoader;

import java.util.Set;

public class UserInfoActivity extends Activity{

    private TextView exitView;       //退出登录
    private TextView nameView;       //姓名
    private TextView numberView;     //工号
    private TextView jobView;        //工种
    private TextView telView;        //电话
    private ImageView photoView;     //头像


    //设置titlebar
    private void setupTitleBar() {
        LMTitleView titleBar = (LMTitleView) findViewById(R.id.lmTitleView);
        titleBar.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleBar.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title button opens AlterPassActivity with request code 1.
        titleBar.setRightTextViewName("修改");
        titleBar.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, AlterPassActivity.class);
                startActivityForResult(intent,1);
            }
        });
    }

    //加载数据
    private void bindViews()
    {
        photoView = (ImageView) findViewById(R.id.userinfoImageView);
        nameView = (TextView) findViewById(R.id.userinfoname);
        numberView = (TextView) findViewById(R.id.userinfono);
        jobView = (TextView) findViewById(R.id.userinfojob);
        telView = (TextView) findViewById(R.id.userinfotel);
        // selectedIndex is the numeric user "type" set at login. Values 0, 1 and 2 each pass a
        // different drawable along with the cached photo; any other value leaves photoView as laid
        // out.
        switch (LMApplication.selectedIndex){
            case 0:
                ImageLoader.getInstance(this).displayImage(photoView, DataCache.getInstance(this).get("photo"), R.mipmap.shigong);
                break;
            case 1:
                ImageLoader.getInstance(this).displayImage(photoView, DataCache.getInstance(this).get("photo"), R.mipmap.jianshe);
                break;
            case 2:
                ImageLoader.getInstance(this).displayImage(photoView, DataCache.getInstance(this).get("photo"), R.mipmap.jianli);
                break;
        }
        nameView.setText(DataCache.getInstance(this).get("name"));
        // "no" is the job number as the user typed it at login, not a value from the server reply.
        numberView.setText(DataCache.getInstance(this).get("no"));
        jobView.setText(DataCache.getInstance(this).get("dutiesIdName"));
        telView.setText(DataCache.getInstance(this).get("tel"));
    }

    //退出登录
    private void setupLogout(){
        exitView = (TextView) findViewById(R.id.exitloadTextView);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.create(UserInfoActivity.this)
                        .setMessage("确认要退出登录吗？")
                        .addPositiveButton("确认", new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // Push is stopped here, and LoginActivity.login resumes it on the
                                // next sign-in. The alias is set to "" so this device is no longer
                                // tied to the user id.
                                JPushInterface.stopPush(UserInfoActivity.this);
                                JPushInterface.setAlias(UserInfoActivity.this, "", new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {
                                        Log.e("JPush","Logout");
                                    }
                                });
                                // Only isDebug and reportTitle are reset; isReady and
                                // selectedIndex keep their values until the next login sets them.
                                LMApplication.isDebug=false;//没有登录
                                LMApplication.reportTitle="";
                                // With password "" and isLogin "false", LoginActivity.onResume
                                // shows the form with only the job number refilled and sends no
                                // request. The project keys are blanked as well.
                                DataCache.getInstance(UserInfoActivity.this).put("password","");
                                DataCache.getInstance(UserInfoActivity.this).put("isLogin","false");
                                DataCache.getInstance(UserInfoActivity.this).put("PROJECT_ID","");
                                DataCache.getInstance(UserInfoActivity.this).put("PROJECT_NAME","");

                                Intent intent21=new Intent(UserInfoActivity.this,LoginActivity.class).putExtra("sour","0");//通过图标进入
                                // CLEAR_TASK with NEW_TASK clears the current task, so back cannot
                                // return to this screen. The "sour" extra of "0" becomes
                                // LoginActivity's source.
                                intent21.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent21);
                            }
                        })
                        .addNegativeButton("取消",(DialogInterface.OnClickListener) null)
                        .show();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setupTitleBar();
        bindViews();
        setupLogout();
    }
}
