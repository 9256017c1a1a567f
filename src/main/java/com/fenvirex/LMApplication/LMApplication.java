/*
 * Process-wide setup and shared state. When the app process starts, onCreate opens the SQLite
 * database through a DAO helper, keeps one DAO session in a static field, and then starts push
 * messaging. The public static fields hold values shared across screens for the life of the
 * process. getDatabase returns null until onCreate has run.
 */
package com.fenvirex.LMApplication;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.Dao.AppDaoMaster;
import com.Dao.DaoSession;

import java.util.ArrayList;
import java.util.List;

public class LMApplication extends Application {

    private static DaoSession database;

    public static String reportTitle = "";
    public static boolean isDebug = false;
    public static int selectedIndex = -1;
    public static String appKey = "";
    public static String channelName = "";

    public static boolean isLoaded = false;
    public static int pendingCount = 0;
    public static List<Bitmap> bitmapList = new ArrayList<>();
    public static List<String> stringList = new ArrayList<>();

    public static Boolean isReady = false;

    public static String lastText = "";


    //获取数据库操作对象
    public static DaoSession getDatabase() {
        return database;
    }

    // 一个简单的弹出Toast
    public static void showToast(Context context, String text) {
        Toast.makeText(context,text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens or creates the database file, wraps the writable connection in a DAO master, and
     * stores the single session that getDatabase hands out.
     */
    private void initDatabase() {
        // regular SQLite database
        AppDaoMaster.DevOpenHelper helper = new AppDaoMaster.DevOpenHelper(this, "kenfairreport.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        AppDaoMaster daoMaster = new AppDaoMaster(db);
        database = daoMaster.newSession();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //创建数据库
        initDatabase();

        //JPush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

    }
}
