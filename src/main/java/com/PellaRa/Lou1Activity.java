/*
 * Lets the user choose one entry from a flat list and returns that entry's id, name and blueprint
 * to the calling activity as a RESULT_OK intent. onCreate builds the title bar and a single-wheel
 * picker, then loadData fills three parallel lists. When the network is available the lists come
 * from the buildInfoList request with type "0"; otherwise they come from locally stored
 * BuildInfoGGBean records. The select callback reads all three lists at one index, so they must
 * keep the same length and order. The picker appears only when okClick runs.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bean.BuildInfoGGBean;
import com.jalverio.BuildInfoGGHelper;
import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.Pickerview.OptionsPicker;
import com.fenvirex.Pickerview.listener.LayoutListener;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Lou1Activity extends Activity {

    /**
     * Built once in initPicker; loadData and okClick both dereference it, so initPicker has to run
     * first.
     */
    private OptionsPicker pickerView;
    /**
     * Local records used only when no network is available; assigned in initPicker before loadData
     * reads them.
     */
    private List<BuildInfoGGBean> items;
    /**
     * floorNames, ids and images are parallel: the name, id and blueprint of entry 2 all sit at
     * position 2.
     */
    ArrayList<String> floorNames = new ArrayList<>();
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();

    private void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Lou1Activity.this.finish();
            }
        });
    }

    private void initPicker() {
        items = BuildInfoGGHelper.findAll();
        // The chosen position arrives in options1; only the first wheel is used, and option2 and
        // option3 are ignored.
        pickerView = new OptionsPicker.Builder(Lou1Activity.this, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int option3, View v) {
                // Covers a selection made before any data arrived, when the lists are empty and
                // every index is out of range.
                if (options1 < 0 || options1 >= ids.size()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("id", ids.get(options1));
                intent.putExtra("name", floorNames.get(options1));
                intent.putExtra("img", images.get(options1));
                // Finishing right after setting the result delivers the choice to the caller.
                setResult(Activity.RESULT_OK, intent);
                Lou1Activity.this.finish();
            }
        })
                .setLayout(R.layout.pickerview_custom_options, new LayoutListener() {
                    @Override
                    public void onLayout(View v) {

                    }
                })
                .setSubmitSize(18)
                .setCancelSize(20)
                .setTitleBgColor(Color.BLACK)
                .setSubmitColor(Color.BLUE)
                .setCancelColor(Color.BLUE)
                .setTitleColor(Color.WHITE)
                .setTextCenterColor(Color.WHITE)
                .setContentSize(18)
                .setCyclic(true)
                .setLinkage(false)
                .setLinkageFlags(false, false, false)
                .setSelectedIndex(0)
                .setLineSpacing(5.0F)
                .setDrawDivider(false)
                .setAutoDismiss(false)
                .setDecorView((FrameLayout) findViewById(R.id.fragmen_fragment))
                .build();
    }

    public void loadData(){
        // With no network the method falls back to the local records; if there are none, nothing
        // is loaded and the picker has no options.
        if (NetworkUtil.isNetworkAvailable(this)){
            Map<String,String> map = new HashMap<>();
            map.put("type","0");
            map.put("projectId", LMApplication.appKey);
            // Code 1 is treated as success with a JSON array body. Any other code shows the
            // response text as a message and finishes the activity when its button is pressed.
            HttpRequest.request(this, "房号区域选择列表", "app/buildInfoList", map, "正在获取", new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int code, String response) {
                    switch (code){
                        case 1:
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++){
                                    // optString turns missing keys into empty strings, so each
                                    // element still adds exactly one item to each of the three
                                    // lists.
                                    floorNames.add(jsonArray.optJSONObject(i).optString("name"));
                                    ids.add(jsonArray.optJSONObject(i).optString("id"));
                                    images.add(jsonArray.optJSONObject(i).optString("blueprint"));
                                }
                                // Options are set only after all three lists are filled, so every
                                // visible name has its id and blueprint at the same index.
                                pickerView.setOptions(floorNames);
                                pickerView.setLinked(false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            MessageDialog.create(Lou1Activity.this)
                                    .setMessage(response)
                                    .addPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Lou1Activity.this.finish();
                                        }
                                    })
                                    .show();
                            break;
                    }
                }
            });
        }else if (items.size() > 0){
            for (int i = 0; i < items.size(); i++){
                floorNames.add(items.get(i).getName());
                ids.add(items.get(i).getId());
                images.add(items.get(i).getBlueprint());
            }
            pickerView.setOptions(floorNames);
            pickerView.setLinked(false);
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            // Finishes on the first back press and ignores held-key repeats. The event is still
            // passed on to the superclass.
            if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                finish();
            }else if (action == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows the picker built in initPicker; the View argument is not used.
     */
    public void okClick(View view){
        pickerView.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initTitleBar and initPicker look up views in it.
        setContentView(R.layout.activity_lou1);
        initTitleBar();
        initPicker();
        // Runs after initPicker because both branches fill pickerView and the offline branch reads
        // items.
        loadData();
    }
}
