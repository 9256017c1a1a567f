/*
 * Shows the details of one inspection record, identified by the "data" intent extra, and lets the
 * current user act on it. onCreate wires the title bar, the views and two list adapters, then
 * loadData fetches the record from app/seeEntity, or reads the cached copy when offline, and hands
 * the JSON to loadDetail. loadDetail fills the text views and rebuilds the photo, description and
 * comment arrays that the adapters read. It also uses LMApplication.selectedIndex, the record's
 * state and user ids to decide whether the change-over button and the pizhu layout appear. The
 * button's tag carries the record id that submitChangeOver and cellClick send on, and screens
 * started for result with codes 1 or 2 trigger a full reload when they return RESULT_OK.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.HorizontalListView;
import com.fenvirex.MyBase.MyListView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.cache.DataCache;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情
 */

public class StjcDetailsActivity extends AppCompatActivity {

    TextView projectNameText;
    TextView areaText;
    TextView contentText;
    TextView standardText;
    TextView problemText;
    TextView checkResultText;
    TextView inspectorText;
    TextView checkDateText;
    TextView rectifierText;
    TextView deadlineText;
    TextView creatorText;
    TextView emergencyText;
    TextView areaLabelText;
    TextView batchText;
    ImageView inspectorPhoneImage;
    Button blueprintButton;
    LinearLayout rectifierLayout;
    LinearLayout deadlineLayout;
    private LinearLayout houseTypeLayout;
    private LinearLayout roomNumberLayout;
    private HorizontalListView imageListView;
    private ImageAdapter imageAdapter;
    private MyListView pizhuListView;
    private CommentAdapter commentAdapter;
    private TextView pizhuText;
    private TextView pizhuInfoText;
    private LinearLayout pizhuLayout;
    RelativeLayout netLayout;
    Button changeOverButton;
    /**
     * Photo paths of the current record, kept index-aligned with problemDescriptions; ImageAdapter
     * sizes itself from this array, and the item click passes both arrays whole.
     */
    private JSONArray problemPhotos = new JSONArray();
    private JSONArray problemDescriptions = new JSONArray();
    /**
     * Replaced, not appended, by each loadDetail call; CommentAdapter reads this field on every
     * call, so a new array only shows after notifyDataSetChanged.
     */
    private JSONArray commentsArray = new JSONArray();

    /**
     * Renders one detail response. Only a malformed JSON string is caught. entDetection,
     * EntCivilizedRecord, projectId, batchId, content and inspectionId must all be present, or a
     * NullPointerException escapes.
     */
    private void loadDetail(String resultobj) {
        try {
            // Each top-level key is read from a fresh parse of the same response string.
            JSONObject entDetection = new JSONObject(resultobj).optJSONObject("entDetection");
            JSONObject entCivilizedRecord = new JSONObject(resultobj).optJSONObject("EntCivilizedRecord");
            JSONObject buildId = entDetection.optJSONObject("buildId");
            // A response without entCivilizedComment gives null here, which is swapped for an
            // empty array so CommentAdapter.getCount can call length().
            commentsArray = new JSONObject(resultobj).optJSONArray("entCivilizedComment");
            if (commentsArray == null)
            {
                commentsArray = new JSONArray();
            }
            // Shown only when at least one comment exists; nothing here hides it again, so once
            // visible it stays visible across reloads.
            if (commentsArray.length() > 0)
            {
                pizhuInfoText.setVisibility(View.VISIBLE);
            }
            // Must follow the reassignment above, because the adapter reads commentsArray directly
            // rather than holding its own copy.
            commentAdapter.notifyDataSetChanged();



            projectNameText.setText(entDetection.optJSONObject("projectId").optString("name"));
            JSONObject batchId = entDetection.optJSONObject("batchId");
            batchText.setText(batchId.optString("name"));
            // areaType "1" shows the room label and joins lnumber, dnumber and rnumber with no
            // separator, e.g. "3", "2" and "501" give "32501"; any other value shows areaName
            // under the area label.
            if (entDetection.optString("areaType").equals("1")) {
                areaLabelText.setText("房号");
                areaText.setText(entDetection.optString("lnumber") + entDetection.optString("dnumber") + entDetection.optString("rnumber"));
            } else {
                areaLabelText.setText("区域");
                areaText.setText(entDetection.optString("areaName"));
            }

            // areaType "0" and "2" hide the house-type row, and "0" also hides the room-number row
            // below, so "2" keeps only the room-number row while "1" or any other value keeps
            // both.
            if (entDetection.optString("areaType").equals("2") || entDetection.optString("areaType").equals("0")) {
                houseTypeLayout.setVisibility(View.GONE);
            } else {
                houseTypeLayout.setVisibility(View.VISIBLE);
            }


            if (entDetection.optString("areaType").equals("0")) {
                roomNumberLayout.setVisibility(View.GONE);
            } else {
                roomNumberLayout.setVisibility(View.VISIBLE);
            }


            contentText.setText(entDetection.optJSONObject("content").optString("name"));
            standardText.setText(entDetection.optString("standard"));
            problemText.setText(entCivilizedRecord.optString("problem"));
            // Only a record standard of "0" reads as the first literal; any other value, including
            // a missing one, reads as the second.
            checkResultText.setText(entCivilizedRecord.optString("standard").equals("0") ? "合格" : "不合格");

            // Rectifier and deadline rows appear only for standard "1"; a missing or other value
            // hides them even though the result text above shows the second literal.
            if (entCivilizedRecord.optString("standard").equals("1")) {
                rectifierLayout.setVisibility(View.VISIBLE);
                deadlineLayout.setVisibility(View.VISIBLE);
            } else {
                rectifierLayout.setVisibility(View.GONE);
                deadlineLayout.setVisibility(View.GONE);
            }

            // inspectionId supplies both the name and the phone number; the number is stored on
            // the icon's tag, so the click handler reads the value of whichever record was
            // rendered last.
            inspectorText.setText(entCivilizedRecord.optJSONObject("inspectionId").optString("name"));
            inspectorPhoneImage.setTag(entCivilizedRecord.optJSONObject("inspectionId").optString("tel"));
            inspectorPhoneImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicking shows the number in a confirmation dialog; confirming places the
                    // call with ACTION_CALL, which needs the CALL_PHONE permission at run time.
                    com.fenvirex.MyBase.MessageDialog.create(StjcDetailsActivity.this).setMessage((String) inspectorPhoneImage.getTag()).addPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (String) inspectorPhoneImage.getTag())));
                        }
                    }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                }
            });
            checkDateText.setText(entCivilizedRecord.optString("checkDate"));
            // Without an ectificationId object the name falls back to the zgr string and the tag
            // keeps whatever it held before; with one, the tag gets the object's id, which branch
            // 0 below compares with the current user.
            if (entCivilizedRecord.optJSONObject("ectificationId")==null)
            {
                rectifierText.setText(entCivilizedRecord.optString("zgr"));
            }
            else {
                rectifierText.setText(entCivilizedRecord.optJSONObject("ectificationId").optString("name"));
                rectifierText.setTag(entCivilizedRecord.optJSONObject("ectificationId").optString("id"));
            }

            deadlineText.setText(entDetection.optString("termDate"));
            creatorText.setText(entDetection.optString("cuserId"));
            // No house-type image leaves the tag null, which the click handler reports.
            blueprintButton.setTag(buildId == null || buildId.optString("blueprint").isEmpty() ? null : buildId.optString("blueprint"));
            // LMApplication.selectedIndex picks the role-specific rules below; values other than
            // 0, 1 and 2 leave both the button and the pizhu layout as they were.
            switch (LMApplication.selectedIndex) {
                case 0: {
                    // In branch 0 the button can only appear while state is "0".
                    if (entDetection.optString("state").equals("0")) {
                        if (rectifierText.getTag() != null)
                        {
                            // Only the first comma-separated part of the tag is compared with
                            // LMApplication.reportTitle, e.g. a tag "u7,u9" matches user "u7" but
                            // not "u9".
                            if (rectifierText.getTag().toString().split(",")[0].equals(LMApplication.reportTitle))
                            {
                                changeOverButton.setTag(entCivilizedRecord.optString("id"));
                                changeOverButton.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                changeOverButton.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            // With no rectifier id, col10 is treated as a comma-separated list of
                            // user ids. An empty col10 splits into one empty string and reaches
                            // the branch that shows the button; a value made only of commas, such
                            // as ",,", splits into an empty array and reaches the final else.
                            String[] sgdpeople=entCivilizedRecord.optString("col10").split(",");
                            if (sgdpeople.length>0)
                            {
                                if (!sgdpeople[0].equals("")) {
                                    // Hides the button for each non-matching entry and stops at
                                    // the first match, so the button ends visible only if some
                                    // entry equals reportTitle.
                                    for (int i =0;i<sgdpeople.length;i++) {
                                        if (sgdpeople[i].equals(LMApplication.reportTitle)) {
                                            changeOverButton.setTag(entCivilizedRecord.optString("id"));
                                            changeOverButton.setVisibility(View.VISIBLE);
                                            break;
                                        } else {
                                            changeOverButton.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                else
                                {
                                    if (entDetection.optString("state").equals("0")) {
                                        changeOverButton.setTag(entCivilizedRecord.optString("id"));
                                        changeOverButton.setVisibility(View.VISIBLE);
                                    } else {
                                        changeOverButton.setVisibility(View.GONE);
                                    }
                                }
                            }
                            else
                            {
                                if (entDetection.optString("state").equals("0")) {
                                    changeOverButton.setTag(entCivilizedRecord.optString("id"));
                                    changeOverButton.setVisibility(View.VISIBLE);
                                } else {
                                    changeOverButton.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else {
                        changeOverButton.setVisibility(View.GONE);
                    }
                }
                break;
                case 1: {

                    // In branch 1 the pizhu layout appears only when reportTitle is one of the
                    // comma-separated remarks entries; an empty remarks value yields one empty
                    // entry and hides it. On a match the record id also goes on the button's tag
                    // for cellClick, even if the button itself stays hidden.
                    String[] people=entDetection.optString("remarks").split(",");
                    for (int i=0;i<people.length;i++) {
                        if (people[i].equals(LMApplication.reportTitle)) {
                            changeOverButton.setTag(entCivilizedRecord.optString("id"));
                            pizhuLayout.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            pizhuLayout.setVisibility(View.GONE);
                        }
                    }
                    // The button shows in branch 1 only when the inspector's type is "1" and state
                    // is "2"; branch 2 below applies the same rule with type "2".
                    if (entCivilizedRecord.optJSONObject("inspectionId").optString("type").equals("1")) {
                        if (entDetection.optString("state").equals("2")) {
                            changeOverButton.setVisibility(View.VISIBLE);
                        } else {
                            changeOverButton.setVisibility(View.GONE);
                        }
                    } else {
                        changeOverButton.setVisibility(View.GONE);
                    }
                }
                break;
                case 2: {
                    if (entCivilizedRecord.optJSONObject("inspectionId").optString("type").equals("2")) {
                        if (entDetection.optString("state").equals("2")) {
                            changeOverButton.setVisibility(View.VISIBLE);
                        } else {
                            changeOverButton.setVisibility(View.GONE);
                        }
                    } else {
                        changeOverButton.setVisibility(View.GONE);
                    }
                }
                break;
            }


            // Emergency values outside "0" to "3" leave the previous text in place.
            switch (entDetection.optString("emergency")) {
                case "0":
                    emergencyText.setText("一般");
                    break;
                case "1":
                    emergencyText.setText("紧急");
                    break;
                case "2":
                    emergencyText.setText("非常紧急");
                    break;
                case "3":
                    emergencyText.setText("正常");
                    break;
            }


            // An empty problemPhoto gives zero photos; without this check "".split(",") would
            // yield one empty path.
            String[] pics = entCivilizedRecord.optString("problemPhoto").isEmpty() ? new String[0] : entCivilizedRecord.optString("problemPhoto").split(",");
            // split takes a regular expression, so the trailing dot in this delimiter matches any
            // one character.
            String[] pms = entCivilizedRecord.optString("problemDescription").split("a,z.");

            problemPhotos = new JSONArray();
            problemDescriptions = new JSONArray();

            // Descriptions are matched to photos by index, and the loop runs over photos only:
            // with three photos and two descriptions the third photo gets "", and any extra
            // descriptions are dropped.
            for (int i = 0; i < pics.length; i++) {
                problemPhotos.put(pics[i]);

                try {
                    // Indexing past the end of pms throws ArrayIndexOutOfBoundsException, which
                    // the catch turns into an empty description.
                    problemDescriptions.put(pms[i]);
                } catch (Exception e) {
                    problemDescriptions.put("");
                }
            }

            // Both arrays were replaced above, so the horizontal list refreshes only after this
            // call.
            imageAdapter.notifyDataSetChanged();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 初始化标题栏
    private void initTitleBar() {
        LMTitleView title = (LMTitleView) findViewById(R.id.lMTitleView);
        title.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        title.setRightImageViewImage(R.mipmap.lmtitleview_wtjl);
        title.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title button opens WtjlssActivity for the same entity id this screen received
        // in the "data" extra.
        title.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StjcDetailsActivity.this, WtjlssActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("data"));
                startActivity(intent);
            }
        });
    }

    // 绑定视图
    private void bindViews() {
        // Must run before loadDetail, which writes to every view found here.
        projectNameText = (TextView) findViewById(R.id.xmmcTextView);
        areaText = (TextView) findViewById(R.id.fhTextView);
        contentText = (TextView) findViewById(R.id.jcnrTextView);
        standardText = (TextView) findViewById(R.id.hgbzTextView);
        problemText = (TextView) findViewById(R.id.wtmsTextView);
        checkResultText = (TextView) findViewById(R.id.jcqkTextView);
        inspectorText = (TextView) findViewById(R.id.jcrTextView);
        checkDateText = (TextView) findViewById(R.id.jcsjTextView);
        rectifierText = (TextView) findViewById(R.id.zgrTextView);
        deadlineText = (TextView) findViewById(R.id.zgqxTextView);
        creatorText = (TextView) findViewById(R.id.csrTextView);
        batchText = (TextView) findViewById(R.id.piciTextView);
        rectifierLayout = (LinearLayout) findViewById(R.id.zgrLinearLayout);
        deadlineLayout = (LinearLayout) findViewById(R.id.zgqxLinearLayout);
        inspectorPhoneImage = (ImageView) findViewById(R.id.jiancharenImageView);
        roomNumberLayout = (LinearLayout) findViewById(R.id.fanghaoLinearLayout);
        houseTypeLayout = (LinearLayout) findViewById(R.id.huxtLinearLayout);
        pizhuText = (TextView) findViewById(R.id.pizhuTextView);
        pizhuLayout = (LinearLayout) findViewById(R.id.pizhuLinearLayout);
        netLayout = (RelativeLayout) findViewById(R.id.netRelativeLayout);
        emergencyText = (TextView) findViewById(R.id.jjcdTextView);
        areaLabelText = (TextView) findViewById(R.id.fhkeyTextView);
        pizhuInfoText=(TextView)findViewById(R.id.pizhuInfoTextView);


        blueprintButton = (Button) findViewById(R.id.hxtButton);
        // Clicking opens ImageFindssActivity with a one-element JSON array holding the image path
        // in "a" and empty strings in "b" and "c".
        blueprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blueprintButton.getTag() == null) {
                    LMApplication.showToast(StjcDetailsActivity.this, "暂无户型图");
                } else {
                    JSONArray ja = new JSONArray();
                    ja.put((String) blueprintButton.getTag());
                    Intent intent = new Intent(StjcDetailsActivity.this, ImageFindssActivity.class);
                    intent.putExtra("a", ja.toString());
                    intent.putExtra("b", "");
                    intent.putExtra("c", "");
                    startActivity(intent);
                }
            }
        });
    }

    // 加载数据
    private void loadData() {
        // When online, the detail is fetched from app/seeEntity for this user and entity; when
        // offline, the last successful response cached for the same entity id is rendered instead.
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", LMApplication.reportTitle);
            params.put("entityId", getIntent().getStringExtra("data"));

            HttpRequest.request(this, "检测详情", "app/seeEntity", params, "正在获取检测详情", new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int state, String resultObj) {
                    switch (state) {
                        case 1:
                            // The raw response is cached under "stjcdetail" plus the entity id
                            // before rendering; the offline branch below reads the same key.
                            DataCache.getInstance(StjcDetailsActivity.this).put("stjcdetail" + getIntent().getStringExtra("data"), resultObj.toString());
                            loadDetail(resultObj);
                            break;
                        default:
                            // Any state other than 1 shows the response text and closes the screen
                            // once the user confirms.
                            MessageDialog.create(StjcDetailsActivity.this).setMessage(resultObj).addPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).show();
                    }
                }
            });
        } else {
            String content = DataCache.getInstance(this).get("stjcdetail" + getIntent().getStringExtra("data"));
            // An empty cached value shows netLayout and leaves every field blank.
            if (content.equals("")) {
                netLayout.setVisibility(View.VISIBLE);
            } else {
                loadDetail(content);
            }
        }
    }

    /**
     * Also binds the change-over button, whose label and action depend on LMApplication.selectedIndex.
     * Types other than 0, 1 and 2 get no label and do nothing when clicked.
     */
    public void initListViews() {
        imageListView = (HorizontalListView) findViewById(R.id.myHorizontalListView);
        imageAdapter = new ImageAdapter();
        imageListView.setAdapter(imageAdapter);
        // Photo clicks open ImageFindActivity with the photo array, the description array and the
        // tapped position as a string.
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StjcDetailsActivity.this, ImageFindActivity.class);
                intent.putExtra("a", problemPhotos.toString());
                intent.putExtra("b", problemDescriptions.toString());
                intent.putExtra("c", position + "");
                startActivity(intent);
            }
        });



        pizhuListView = (MyListView) findViewById(R.id.pizhuListView);
        commentAdapter = new CommentAdapter();
        pizhuListView.setAdapter(commentAdapter);

        changeOverButton = (Button) findViewById(R.id.fyButton);
        // Branch 0 labels the button with the first literal, and branches 1 and 2 with the second;
        // the label is set once here, while visibility is decided on each load in loadDetail.
        switch (LMApplication.selectedIndex) {
            case 0: {
                changeOverButton.setText("完成整改");
            }
            break;
            case 1: {
                changeOverButton.setText("复验");
            }
            break;
            case 2: {
                changeOverButton.setText("复验");
            }
            break;
        }

        changeOverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branch 0 posts the change-over directly; branches 1 and 2 open FyActivity with
                // request code 1, and a RESULT_OK from it reloads the detail.
                switch (LMApplication.selectedIndex) {
                    case 0: {
                        submitChangeOver();
                    }
                    break;
                    case 1: {
                        Intent intent = new Intent(StjcDetailsActivity.this, FyActivity.class);
                        intent.putExtra("id", getIntent().getStringExtra("data"));
                        startActivityForResult(intent, 1);
                    }
                    break;
                    case 2: {
                        Intent intent = new Intent(StjcDetailsActivity.this, FyActivity.class);
                        intent.putExtra("id", getIntent().getStringExtra("data"));
                        startActivityForResult(intent, 1);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Sends the record id that loadDetail stored on the button's tag to app/changeOver, together
     * with reportTitle as clientId. On success, confirming the dialog returns RESULT_OK to the
     * caller and closes this screen; on failure the dialog only shows the message.
     */
    public void submitChangeOver() {
        String recordId = (String) changeOverButton.getTag();

        Map<String, String> params = new HashMap<String, String>();
        params.put("recordId", recordId);
        params.put("clientId", LMApplication.reportTitle);

        HttpRequest.request(StjcDetailsActivity.this, "完成整改", "app/changeOver", params, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int state, String resultObj) {
                switch (state) {
                    case 1:
                        MessageDialog.create(StjcDetailsActivity.this).setMessage(resultObj).addPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }).show();
                        break;
                    default:
                        MessageDialog.create(StjcDetailsActivity.this).setMessage(resultObj).addPositiveButton("确定", null).show();
                }
            }
        });
    }

    /**
     * Picks the action by the clicked view's id; only pizhuLinearLayout is handled, by opening
     * FbpzActivity with request code 2. It passes the current pizhu text, source "1" and the
     * record id that branch 1 of loadDetail put on the button's tag.
     */
    public void cellClick(View v) {



        switch (v.getId()) {
            // 点击发布批注
            case R.id.pizhuLinearLayout: {
                Intent intent = new Intent(StjcDetailsActivity.this, FbpzActivity.class);
                intent.putExtra("text", pizhuText.getText().toString());
                intent.putExtra("recordId", (String) changeOverButton.getTag());
                intent.putExtra("source","1");
                startActivityForResult(intent, 2);
            }
            break;
        }
    }

    /**
     * Request codes 1 (FyActivity) and 2 (FbpzActivity) both re-run loadData on RESULT_OK, which
     * refreshes the cached copy and re-renders; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadData();
                    break;


                case 2:
                    loadData();
                    break;
            }
        }
    }

    // 初次创建活动
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views and adapters must exist before loadData, because the offline
        // path calls loadDetail at once, and loadDetail writes to those views and notifies both
        // adapters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stjc_details);
        initTitleBar();
        bindViews();
        initListViews();
        loadData();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }








    /**
     * Shows one problem photo per cell, sized by problemPhotos; getItem returns null, so callers
     * use the position to index problemPhotos and problemDescriptions directly.
     */
    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return problemPhotos.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ImageViewHolder holder;
            // A recycled cell keeps its holder in the view tag, so inflation and findViewById run
            // once per cell rather than on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(arg2.getContext()).inflate(R.layout.cell_image_find, null, false);
                holder = new ImageViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            ImageLoader.getInstance(StjcDetailsActivity.this).displayImage(holder.imageView, problemPhotos.optString(position));

            return convertView;
        }

        public class ImageViewHolder {
            private ImageView imageView;

            public ImageViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
            }
        }

    }
    /**
     * Lists the entries of commentsArray; each entry is expected to hold content, crecordDate and
     * a user object with name and tel.
     */
    public class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return commentsArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position holds no JSON object, and the error is only printed.
            JSONObject result = null;
            try {
                result = commentsArray.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            CommentViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(arg2.getContext()).inflate(R.layout.cell_pizhulistview, null, false);
                holder = new CommentViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            // The phone number is captured per bind in a final local, and each bind sets a new
            // listener, so a recycled cell dials the number of the comment it now shows.
            final JSONObject job = commentsArray.optJSONObject(position);
            holder.codeText.setText(job.optString("content"));
            holder.timeText.setText(job.optString("crecordDate"));

            JSONObject user=job.optJSONObject("user");
            holder.nameText.setText(user.optString("name"));
            final String tel=user.optString("tel");
            holder.stateImage.setImageResource(R.mipmap.tel);
            holder.stateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.fenvirex.MyBase.MessageDialog.create(StjcDetailsActivity.this).setMessage(tel).addPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
                        }
                    }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                }
            });


            return convertView;
        }

        public class CommentViewHolder {
            private ImageView stateImage;
            private TextView codeText;
            private TextView nameText;
            private TextView timeText;

            public CommentViewHolder(View view) {
                stateImage = (ImageView) view.findViewById(R.id.stateImageView);
                codeText = (TextView) view.findViewById(R.id.codeTextView);
                nameText = (TextView) view.findViewById(R.id.nameTextView);
                timeText = (TextView) view.findViewById(R.id.timeTextView);

            }
        }

    }
}
