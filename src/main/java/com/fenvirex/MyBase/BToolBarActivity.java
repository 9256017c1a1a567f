/*
 * Abstract activity base whose only behaviour is routing permission request results through
 * EasyPermissions after the platform handler.
 */
package com.fenvirex.MyBase;

import android.support.v7.app.AppCompatActivity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 录入页面的基类: 子类给出布局与数据初始化, 权限申请的结果交给 EasyPermissions 处理.
 */
public abstract class BToolBarActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    protected abstract void initData();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions then calls the permission callbacks that this activity or a subclass
        // implements.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
