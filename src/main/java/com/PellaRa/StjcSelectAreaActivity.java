/*
 * Lets the user pick a check in three cascading levels (area, item, content) from a JSON tree,
 * then opens an entry screen for that check. The tree arrives through loadAreas, from a network
 * request or from the cached copy, and is stored in areaArray. Picking an area copies that area's
 * parentList into itemArray, and picking an item copies its parentList into contentArray; each
 * pick resets the deeper levels and their buttons. Three popups each wrap a ListView whose adapter
 * reads its array field at draw time. Picking content stores its id in the content button's tag,
 * which the submit branch of cellClick requires before it builds the payload and starts the next
 * screen; a successful result from that screen also closes this one.
 */
package com.PellaRa;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.cache.DataCache;
import com.fenvirex.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate must build the content popup before any item can be tapped, because the item list
 * handler changes that popup's touchability.
 */
public class StjcSelectAreaActivity extends AppCompatActivity {

    /**
     * The three selector buttons show the current choice at each level, and the content button's
     * tag carries the chosen content id.
     */
    private Button areaButton, itemButton, contentButton;
    private ListView areaList, itemList, contentList;

    /**
     * Each popup is built once in onCreate and reused, so toggling a popup never rebuilds its
     * list.
     */
    private PopupWindow areaPopup,itemPopup,contentPopup;
    private AreaAdapter areaAdapter;
    private ItemAdapter itemAdapter;
    private ContentAdapter contentAdapter;

    /**
     * Shows the loading, failure or timeout state of the check-info request, and its taps can
     * start a retry.
     */
    FriendlyReminderView reminderView;

    /**
     * Each array is replaced rather than edited, and the matching adapter reads the field again on
     * every call, so assigning a new array is enough to change what the list will draw next.
     */
    private JSONArray areaArray = new JSONArray(); // 区域
    private JSONArray itemArray = new JSONArray(); // 检查项
    private JSONArray contentArray = new JSONArray(); // 检查内容

    /**
     * Set together when a content row is picked and read only by the submit branch of cellClick.
     */
    private String areaType, dateType,standard;

    /**
     * @Description  解析数据
     * @param json 检查项数据
     */
    private void loadAreas(String json){
        try {
            // A parse failure lands in the catch and leaves areaArray as it was. The assignment
            // sits inside the loop, so an empty array such as [] also keeps the old list.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                areaArray = jsonArray;
                JSONObject object = jsonArray.optJSONObject(i);
                JSONArray parentList = object.optJSONArray("parentList");
                for (int j = 0; parentList != null && j < parentList.length(); j++) {
                    JSONObject objectItem = parentList.optJSONObject(j);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initTitleBar(){
        // The left icon of the title bar acts as a back button that simply finishes this screen.
        LMTitleView titleView = (LMTitleView)findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StjcSelectAreaActivity.this.finish();
            }
        });
    }

    private void initButtons(){
        // These ids are the same ones that cellClick switches on.
        areaButton = (Button) findViewById(R.id.jcqyButton);
        itemButton = (Button) findViewById(R.id.jcxButton);
        contentButton = (Button) findViewById(R.id.jcnrButton);
    }

    private void initAreaPopup(){
        // 区域列表适配器
        areaAdapter = new AreaAdapter();
        // 加载自定义的布局
        View areaContentView = LayoutInflater.from(this).inflate(R.layout.cell_listview, null);
        // 在显示的布局中找到弹出的列表
        areaList = (ListView) areaContentView.findViewById(R.id.listView);
        // 为列表设置适配器
        areaList.setAdapter(areaAdapter);
        // 创建弹出的窗口
        areaPopup = new PopupWindow(areaContentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 声明弹出窗口外可点击
        areaPopup.setOutsideTouchable(true);
        // 设置背景
        areaPopup.setBackgroundDrawable(new BitmapDrawable());
        // 使弹出窗口获得焦点
        areaPopup.setFocusable(true);
        // 给窗口设置布局
        areaPopup.setContentView(areaContentView);
        // 给列表设置子点击监听
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes areaArray directly, because AreaAdapter lists that array in
                // order without filtering.
                JSONObject object = areaArray.optJSONObject(i);
                //给选择按钮赋值
                areaButton.setText(object.optString("name"));
                // Clearing the lower levels first keeps a previous area's items and contents from
                // staying listed or being submitted.
                itemArray = new JSONArray();
                contentArray = new JSONArray();
                contentButton.setText("请选择检查内容");
                // A null tag means no content is chosen, which blocks the submit branch until a
                // new content row is picked.
                contentButton.setTag(null);
                // An area with no parentList array leaves itemArray empty, so the item popup opens
                // with no rows.
                if (object.optJSONArray("parentList") != null) {
                    itemArray = object.optJSONArray("parentList");
                }
                itemButton.setText("请选择检查项");
                areaPopup.dismiss();
            }
        });
    }

    private void initItemPopup() {
        // 加载自定义的布局
        View itemContentView = LayoutInflater.from(this).inflate(R.layout.cell_listview, null);
        itemAdapter = new ItemAdapter();
        // 在显示的布局中找到弹出的列表
        itemList = (ListView) itemContentView.findViewById(R.id.listView);
        // 为列表设置适配器
        itemList.setAdapter(itemAdapter);
        // 创建弹出的窗口
        itemPopup = new PopupWindow(itemContentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 声明弹出窗口外可点击
        itemPopup.setOutsideTouchable(true);
        // 设置背景
        itemPopup.setBackgroundDrawable(new BitmapDrawable());
        // 使弹出窗口获得焦点
        itemPopup.setFocusable(true);
        // 给窗口设置布局
        itemPopup.setContentView(itemContentView);
        // 给列表设置子点击监听
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes itemArray, which was set by the last area pick, so it must match what
                // ItemAdapter drew.
                JSONObject object = itemArray.optJSONObject(i);
                //给选择按钮赋值
                itemButton.setText(object.optString("name"));
                // Only the content level is reset here; the area choice stays.
                contentArray = new JSONArray();
                contentButton.setText("请选择检查内容");
                contentButton.setTag(null);
                String childList = object.optString("parentList");
                // When "parentList" is missing, a JSON null or not an array, the content
                // button shows that there is nothing to check and the content popup stops taking
                // touches.
                if (object.optJSONArray("parentList") == null) {
                    contentButton.setText("暂无检查内容");
                    contentPopup.setTouchable(false);
                } else {
                    // Touchability is restored here because an earlier item without contents may
                    // have disabled it.
                    contentArray = object.optJSONArray("parentList");
                    contentPopup.setTouchable(true);
                }
                itemPopup.dismiss();
            }
        });
    }

    private void initContentPopup() {
        // 加载自定义的布局
        View layoutView = LayoutInflater.from(this).inflate(R.layout.cell_listview, null);
        // 检查内容列表适配器
        contentAdapter = new ContentAdapter();
        // 在显示的布局中找到弹出的列表
        contentList = (ListView) layoutView.findViewById(R.id.listView);
        // 为列表设置适配器
        contentList.setAdapter(contentAdapter);
        // 创建弹出的窗口
        contentPopup = new PopupWindow(layoutView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 声明弹出窗口外可点击
        contentPopup.setOutsideTouchable(true);
        // 设置背景
        contentPopup.setBackgroundDrawable(new BitmapDrawable());
        // 使弹出窗口获得焦点
        contentPopup.setFocusable(true);
        // 给窗口设置布局
        contentPopup.setContentView(layoutView);
        // 给列表设置子点击监听
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from contentArray as set by the last item pick.
                JSONObject object = contentArray.optJSONObject(i);
                //给选择按钮赋值
                contentButton.setText(object.optString("name"));
                // optString gives "" for a missing id, which is still non-null, so submit accepts
                // that row as chosen.
                contentButton.setTag(object.optString("id"));
                // optString returns "" for missing keys, so after any content pick dateType is
                // non-null and the equals check on submit cannot throw.
                areaType = object.optString("areaType"); // 获取区域类型
                dateType = object.optString("dateType"); // 获取项目记录类型，1为详情
                standard = object.optString("standard");
                contentPopup.dismiss();
            }
        });
    }

    /**
     * @Description 加载检查项数据
     */
    private void loadCheckInfo(){
        // The cache is read first but used only on the offline path; the online path parses the
        // fresh response.
        String areasCache = DataCache.getInstance(this).get("baseCheckInfo");
        if (!NetworkUtil.isNetworkAvailable(this)) {
            loadAreas(areasCache);
            // Offline there is no request to wait for, so the reminder is hidden at once, even if
            // the cache failed to parse.
            reminderView.hide();
        } else {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ctype", "0");
            paramsMap.put("projectId", LMApplication.appKey);
            // The response is handled in the callback, so the area list fills in only after
            // loadAreas runs there.
            HttpRequest.request(this, "选择分类", "app/projectCheckInfos", paramsMap, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int responseCode, String jsonStr) {
                    // Code 1 is success; codes 2 and 3 put the reminder into its failure or
                    // timeout state and leave it visible, so the user can tap it to retry.
                    switch (responseCode) {
                        case 1:
                            reminderView.hide();
                            loadAreas(jsonStr);
                            break;
                        case 2:
                            reminderView.setFriendlyReminderStateFailure(jsonStr);
                            break;
                        case 3:
                            reminderView.setFriendlyReminderStateOvertime(jsonStr);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * @Description 初始化温馨提示
     */
    public void initReminderView() {
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        // Within this class, loadCheckInfo is called from this listener and nowhere else: on
        // reminder codes 2 and 3, which match the failure and timeout states that loadCheckInfo
        // sets.
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int resultCode) {
                switch (resultCode){
                    case 1:
                        break;
                    case 2:
                        loadCheckInfo();
                        break;
                    case 3:
                        loadCheckInfo();
                        break;
                }
            }
        });
    }

    // 点击按钮显示或隐藏弹出窗口，或提交所选检查内容
    public void cellClick(View v){
        // Each selector button toggles its own popup; showAsDropDown anchors the list just below
        // the tapped button.
        switch (v.getId()){
            case R.id.jcqyButton:
                if (areaPopup.isShowing()) {
                    areaPopup.dismiss();
                } else {
                    areaPopup.showAsDropDown(v);
                }
                break;
            case R.id.jcxButton:
                if (itemPopup.isShowing()) {
                    itemPopup.dismiss();
                } else {
                    itemPopup.showAsDropDown(v);
                }
                break;
            case R.id.jcnrButton:
                if (contentPopup.isShowing()) {
                    contentPopup.dismiss();
                } else {
                    contentPopup.showAsDropDown(v);
                }
                break;
            case R.id.xzflButton:
                // The tag is non-null only after a content row is picked and no area or item has
                // been picked since, so it stands for a complete three-level choice.
                if(contentButton.getTag()==null){
                    LMApplication.showToast(this,"暂无检查项，不能提交！");
                }else {
                    JSONObject dataObject = new JSONObject();
                    try {
                        // The next screen reads these keys from the "data" extra as one JSON
                        // string.
                        dataObject.put("quyu_name", areaButton.getText().toString()); // 区域
                        dataObject.put("jiangchaxiang_name", itemButton.getText()); // 检查项
                        dataObject.put("jianchaneirong_id", (String) contentButton.getTag()); // 检查内容
                        dataObject.put("jianchaneirong_name", contentButton.getText()); // 检查内容
                        dataObject.put("hegebiaozhun", standard); // 标准
                        dataObject.put("areaType", areaType); // 区域类型

                        if (contentButton.getTag()!=null) {
                            Intent intent;

                            // Chooses the next screen from the picked content's dateType. For
                            // example, "1" opens StjcSaveActivity, while "" or "2" opens
                            // StjcAddDataActivity.
                            if (dateType.equals("1")) {
                               intent = new Intent(this, StjcSaveActivity.class); // 详情界面
                            } else {
                               intent = new Intent(this, StjcAddDataActivity.class); // 数据界面
                            }
                            intent.putExtra("data", dataObject.toString()); // 检查项数据

                            // Request code 1 is what onActivityResult waits for to close this
                            // screen.
                            startActivityForResult(intent, 1);
                        } else {
                            LMApplication.showToast(this, "请选择检查内容");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result or request code leaves the picker open, so the user can choose again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init methods run, because each one looks up views by
        // id.
        setContentView(R.layout.activity_stjc_select_area);
        initTitleBar();
        initButtons();
        initReminderView();
        initAreaPopup();
        initItemPopup();
        initContentPopup();

    }

    /**
     * Lists areas by name from areaArray, reading the field on each call so it follows every
     * reassignment.
     */
    public class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return areaArray.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null when the index is out of range or the element is not an object; the
            // exception is only logged.
            JSONObject jsonObject = null;
            try {
                jsonObject = areaArray.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AreaHolder viewHolder;
            // Reuses recycled rows through the holder stored in the view tag, so findViewById runs
            // once per row view.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_text, null, false);
                viewHolder = new AreaHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AreaHolder) view.getTag();
            }
            JSONObject object = areaArray.optJSONObject(i); // 数组元素转化成对象
            viewHolder.nameView.setText(object.optString("name"));
            return view;
        }

        class AreaHolder {
            private TextView nameView;

            public AreaHolder(View itemView) {
                nameView = (TextView) itemView.findViewById(R.id.nameTextView);
            }
        }
    }

    /**
     * Same pattern as AreaAdapter, reading itemArray, which the area list handler sets.
     */
    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Becomes 0 after an area with no parentList is picked, giving an empty popup.
            return itemArray.length();
        }

        @Override
        public Object getItem(int i) {
            JSONObject jsonObject = null;
            try {
                jsonObject = itemArray.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_text, null, false);
                viewHolder = new ItemHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemHolder) view.getTag();
            }
            JSONObject object = itemArray.optJSONObject(i); // 数组元素转化成对象
            viewHolder.nameView.setText(object.optString("name"));
            return view;
        }

        class ItemHolder {
            private TextView nameView;

            public ItemHolder(View itemView) {
                nameView = (TextView) itemView.findViewById(R.id.nameTextView);
            }
        }
    }

    /**
     * Same pattern again, reading contentArray, which the item list handler sets.
     */
    public class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Becomes 0 whenever an area or item pick resets contentArray, until an item with
            // contents is chosen.
            return contentArray.length();
        }

        @Override
        public Object getItem(int i) {
            JSONObject jsonObject = null;
            try {
                jsonObject = contentArray.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ContentHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_text, null, false);
                viewHolder = new ContentHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ContentHolder) view.getTag();
            }
            JSONObject object = contentArray.optJSONObject(i); // 数组元素转化成对象
            viewHolder.nameView.setText(object.optString("name"));
            return view;
        }

        class ContentHolder {
            private TextView nameView;

            public ContentHolder(View itemView) {
                nameView = (TextView) itemView.findViewById(R.id.nameTextView);
            }
        }
    }

}
