/*
 * Offers the same three-level drill-down as Lou2Activity, but uses type "1", BuildInfoTNBean local
 * records and a blueprint for each room. parseBuildInfos builds index-aligned structures for
 * top-level names, unit names, room names, room ids and room blueprints. The select callback
 * returns the id, the combined name and the room's blueprint. Unlike the getJSONArray parsing in
 * Lou2Activity, a missing "baseBuildInfos" array at any level is treated as empty, so incomplete
 * entries yield empty units or rooms instead of aborting the parse. The picker appears only when
 * okClick runs.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bean.BuildInfoTNBean;
import com.jalverio.BuildInfoTNHelper;
import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.Pickerview.OptionsPicker;
import com.fenvirex.Pickerview.listener.LayoutListener;
import com.fenvirex.Pickerview.lib.WheelView;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LouActivity extends AppCompatActivity{
    ArrayList<String> floorNames = new ArrayList<>();// 楼号
    ArrayList<ArrayList<String>> unitNames = new ArrayList<>();// 单元号
    /**
     * Indexed by entry, then unit, then room; each name is a floor name followed by a room name.
     */
    ArrayList<ArrayList<ArrayList<String>>> nameLists = new ArrayList<>();// 户号
    /**
     * Same shape as nameLists; an id shares its indices with its room name.
     */
    ArrayList<ArrayList<ArrayList<String>>> idLists = new ArrayList<>();// 户ID
    /**
     * Same shape as nameLists; read only by the select callback to fill the "img" extra.
     */
    ArrayList<ArrayList<ArrayList<String>>> imageLists = new ArrayList<>();// 户室蓝图
    /**
     * Created in initPicker and filled by parseBuildInfos, so it must exist before loadData runs.
     */
    private OptionsPicker pickerView;
    private List<BuildInfoTNBean> items;
    private String selectedFloor; // 楼号
    private String selectedUnit; // 单元号

    /**
     * Empty hook between picker setup and data loading.
     */
    public void onDataReady(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lou);
        initTitleBar();
        initPicker();
        onDataReady();
        // Runs last, because its parsing calls pickerView and its offline branch reads items, both
        // set in initPicker.
        loadData();// post获取
    }

    private void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LouActivity.this.finish();
            }
        });
    }

    private void initPicker() {
        // Local records are loaded up front, even when the network path is used later.
        items = BuildInfoTNHelper.findAll();
        // The callback receives options1 for the top level, option2 for the unit and option3 for
        // the room. Names, ids and blueprints are all read at those positions.
        pickerView = new OptionsPicker.Builder(LouActivity.this, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int option3, View v) {
                // Each empty-list check shows a toast instead of indexing into a list with no
                // elements.
                if (floorNames.size() < 1){
                    LMApplication.showToast(LouActivity.this, "楼号选择为空");
                }else {
                    selectedFloor = floorNames.get(options1);
                }
                if (unitNames.size() < 1){
                    LMApplication.showToast(LouActivity.this, "单元号选择为空");
                }else {
                    selectedUnit = unitNames.get(options1).get(option2);
                }
                if (nameLists.size() < 1){
                    LMApplication.showToast(LouActivity.this, "户室选择为空");
                }else {
                    // A room id of "-1" is refused with a toast, and the activity stays open.
                    if (idLists.get(options1).get(option2).get(option3).equals("-1")){
                        LMApplication.showToast(LouActivity.this, "数据异常！");
                    }else {
                        String selectedName = nameLists.get(options1).get(option2).get(option3);
                        String selectedId = idLists.get(options1).get(option2).get(option3);
                        // Taken at the same indices as the id and name, so the blueprint belongs
                        // to the chosen room.
                        String images = imageLists.get(options1).get(option2).get(option3);

                        Intent intent = new Intent();
                        intent.putExtra("id", selectedId);
                        // For example, top-level "B", unit "2" and room "101" produce "B2101".
                        intent.putExtra("name", selectedFloor + selectedUnit + selectedName);
                        intent.putExtra("img", images);
                        setResult(Activity.RESULT_OK, intent);
                        LouActivity.this.finish();
                    }
                }

            }
        })
                .setLayout(R.layout.pickerview_custom_options, new LayoutListener() {
                    @Override
                    public void onLayout(View v) {

                    }
                })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleText("城市选择")
                .setSubmitSize(18)
                .setCancelSize(20)
                .setTitleBgColor(Color.BLACK)
                .setSubmitColor(Color.BLUE)
                .setCancelColor(Color.BLUE)
                .setTitleColor(Color.WHITE)
                .setTextCenterColor(Color.WHITE)
                .setContentSize(18)
                .setCyclic(true)
                .setLabels("","","")
                .setLinkage(false)
                .setLinkageFlags(false, false, false)
                .setSelectedPositions(0,0,0)
                .setDrawDivider(false)
                .setAutoDismiss(false)
                .setLineSpacing(5.0F)
                .setWheelStyle(WheelView.Style.FILL)
                .setDecorView((FrameLayout) findViewById(R.id.fragmen_fragment))
                .build();
    }

    private void loadData(){
        // With no network and no local records, nothing is loaded and the picker has no options.
        if (NetworkUtil.isNetworkAvailable(this)){
            Map<String,String> map = new HashMap<>();
            map.put("type","1");
            map.put("projectId", LMApplication.appKey);
            // Code 1 passes the body to parseBuildInfos. Any other code shows the body as a
            // message and finishes on confirm.
            HttpRequest.request(this, "房号选择列表", "app/buildInfoList", map, "正在获取", new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int code, String response) {
                    switch (code){
                        case 1:
                            parseBuildInfos(response);
                            break;
                        default:
                            MessageDialog.create(LouActivity.this)
                                    .setMessage(response)
                                    .addPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            LouActivity.this.finish();
                                        }
                                    })
                                    .show();
                            break;
                    }
                }
            });
        }else if (items.size() > 0){// 本地数据组装
            // Local records are converted into the server's JSON shape, so parseBuildInfos handles
            // both sources.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < items.size(); i++){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", items.get(i).getId());
                    jsonObject.put("name", items.get(i).getName());
                    jsonObject.put("blueprint", items.get(i).getBlueprint());
                    // If the stored nested string fails to parse, the catch leaves the object
                    // without "baseBuildInfos", and the parser then treats that entry as having no
                    // units.
                    jsonObject.put("baseBuildInfos", new JSONArray(items.get(i).getBaseBuildInfos()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            parseBuildInfos(String.valueOf(jsonArray));
        }
    }

    // 格式化Picker数据
    private void parseBuildInfos(String response){
        // Walks the nested "baseBuildInfos" chain (entry, unit, floor, room) in three passes over
        // the top-level array. Each pass adds one element per entry to its outer lists.
        try {
            JSONArray jsonArray = new JSONArray(response);
            // 楼号
            for (int i = 0; i < jsonArray.length(); i++){
                floorNames.add(jsonArray.optJSONObject(i).optString("name"));
            }
            // 单元号
            for (int i = 0; i < jsonArray.length(); i++) {
                ArrayList<String> options1Items_01 = new ArrayList<>();
                JSONArray jsonArray1 = jsonArray.optJSONObject(i).optJSONArray("baseBuildInfos");
                // optJSONArray returns null when the key is missing or not an array. Replacing it
                // with an empty array still adds an (empty) unit list, so unitNames stays aligned
                // with floorNames.
                if (jsonArray1 == null) jsonArray1 = new JSONArray();
                for (int j = 0; j < jsonArray1.length(); j++) {
                    options1Items_01.add(jsonArray1.optJSONObject(j).optString("name"));
                }
                unitNames.add(options1Items_01);
            }
            // 户室名、ID及蓝图
            for (int i = 0; i < jsonArray.length(); i++) {
                // Three lists are built in lockstep per entry, so a room's name, id and blueprint
                // share indices.
                ArrayList<ArrayList<String>> arrJoin = new ArrayList<>();
                ArrayList<ArrayList<String>> arrJoinId = new ArrayList<>();
                ArrayList<ArrayList<String>> blueprintImagesList = new ArrayList<>();
                JSONArray jsonArray1 = jsonArray.optJSONObject(i).optJSONArray("baseBuildInfos");
                // Same empty fallback as in the unit pass, so all three outer lists still gain one
                // element for this entry.
                if (jsonArray1 == null) jsonArray1 = new JSONArray();
                for (int j = 0; j < jsonArray1.length(); j++) {
                    ArrayList<String> joinRoom = new ArrayList<>();
                    ArrayList<String> joinRoomId = new ArrayList<>();
                    ArrayList<String> blueprintImages = new ArrayList<>();
                    JSONArray jsonArray2 = jsonArray1.optJSONObject(j).optJSONArray("baseBuildInfos");
                    if (jsonArray2 == null) jsonArray2 = new JSONArray();
                    for (int k = 0; k < jsonArray2.length(); k++) {
                        // Floors are flattened into each unit's room list. For example, floor "5"
                        // with rooms "01" and "02" adds "501" and "502".
                        String capitalLetter = jsonArray2.optJSONObject(k).optString("name");
                        JSONArray jsonArray3 = jsonArray2.optJSONObject(k).optJSONArray("baseBuildInfos");
                        if (jsonArray3 == null) jsonArray3 = new JSONArray();
                        for (int l = 0; l < jsonArray3.length(); l++) {
                            String unitRoom = jsonArray3.optJSONObject(l).optString("name");
                            joinRoom.add(capitalLetter + unitRoom);
                            joinRoomId.add(jsonArray3.optJSONObject(l).optString("id"));
                            // optString yields an empty string when a room has no blueprint, so
                            // the three lists still grow together.
                            blueprintImages.add(jsonArray3.optJSONObject(l).optString("blueprint"));
                        }
                    }
                    arrJoin.add(joinRoom);
                    arrJoinId.add(joinRoomId);
                    blueprintImagesList.add(blueprintImages);
                }
                nameLists.add(arrJoin);
                idLists.add(arrJoinId);
                imageLists.add(blueprintImagesList);
            }

            // Only names are handed to the picker; ids and blueprints are looked up later by the
            // indices the callback receives.
            pickerView.setOptions(floorNames, unitNames, nameLists);
            pickerView.setLinked(false);

        } catch (JSONException e) {
            // Parse errors are only logged. The lists may be partly filled, and the picker options
            // are not set.
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                // Finishes on the first back press and ignores repeats; the event still reaches
                // the superclass.
                finish();
            }else if (action == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void okClick(View view){
        // Shows the picker built in initPicker; the View argument is not used.
        pickerView.show();
    }
}
