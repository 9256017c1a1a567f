/*
 * Shows the details of one inspection record, identified by the intent's "data" extra. loadData
 * fetches the record from app/seeEntity, or reads the last cached copy when offline, and
 * showDetail spreads the JSON over the text views, the photo grid, the comment list and an
 * always-expanded list of measured groups. The fields photoUrls, descriptions, comments and groups
 * hold parsed arrays that the adapters read on every bind, so each refresh replaces an array and
 * then notifies its adapter. LMApplication.selectedIndex picks the button label, its visibility
 * and what a press does, and results from the screens it opens trigger a reload.
 */
package com.PellaRa;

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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyExpandableListView;
import com.fenvirex.MyBase.MyGridView;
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

public class StjcDetailsDataActivity extends AppCompatActivity {
    // 需要初始化的组件
    TextView projectName;  // 项目名称
    TextView roomNumber;  // 房号
    TextView contentText;  // 检查内容
    TextView standardText;  // 合格标准
    TextView problemText;  // 问题描述
    TextView statusText;  // 检查情况
    TextView inspectorText;  // 检查人
    TextView checkDateText;  // 检查时间
    TextView rectifierText;  // 整改人
    TextView deadlineText;  // 整改期限
    TextView creatorText;  // 创建人
    TextView emergencyText;  // 紧急程度
    TextView batchText;  // 批次名称

    /**
     * Label beside roomNumber; showDetail switches its text between 房号 and 区域 according to
     * areaType.
     */
    TextView roomLabel;
    /**
     * Phone icon for the inspector; its tag holds the inspector's tel value, which the click
     * dialog reads when tapped.
     */
    ImageView inspectorImage;
    /**
     * Its tag holds the buildId blueprint URL, or null when buildId is absent; the click handler
     * in bindViews checks it.
     */
    Button blueprintButton;  // 户型图
    /**
     * Shown only when the record's standard field is "1", together with deadlineLayout.
     */
    LinearLayout rectifierLayout;
    LinearLayout deadlineLayout;
    /**
     * Made visible only when there is no network and the cache has nothing for this entity.
     */
    RelativeLayout networkLayout;
    /**
     * Label and click action depend on selectedIndex; its tag carries the record id that
     * finishRectify and cellClick send to the server.
     */
    Button recheckButton;
    /**
     * Its current text is passed to FbpzActivity as the "text" extra in cellClick.
     */
    private TextView pizhuText;
    private LinearLayout roomTypeLayout;
    private LinearLayout roomNumberLayout;
    /**
     * Shown in role 1 only when the current user appears in the record's remarks list, which is
     * also when recheckButton gets the record id cellClick needs.
     */
    private LinearLayout pizhuLayout;

    /**
     * Parses the response, fresh or cached, and fills every view. The top-level object carries
     * entDetection (stjcDetail), EntCivilizedRecord (integratedDetail), entCivilizedComment and
     * entMeasuredBlock. Fields are read with opt methods, so a missing string reads as empty and
     * simply fails the equals checks. Only the JSONObject constructors throw JSONException here;
     * the first one runs before any view is touched, so unparseable text leaves the screen as it
     * was and just prints a stack trace.
     */
    private void showDetail(String jsonString) {
        try {
            JSONObject stjcDetail = new JSONObject(jsonString).optJSONObject("entDetection");
            JSONObject integratedDetail = new JSONObject(jsonString).optJSONObject("EntCivilizedRecord");

            JSONObject blueprint = stjcDetail.optJSONObject("buildId");
            // A missing comment array becomes an empty one, so CommentAdapter.getCount always has
            // an array to measure.
            comments = new JSONObject(jsonString).optJSONArray("entCivilizedComment");
            if (comments == null) {
                comments = new JSONArray();
            }
            // The comment heading is switched on when at least one comment exists.
            if (comments.length() > 0) {
                pizhuInfoText.setVisibility(View.VISIBLE);
            }
            // The adapter reads the comments field directly, so it must be notified after the
            // field is replaced.
            commentAdapter.notifyDataSetChanged();



            projectName.setText(stjcDetail.optJSONObject("projectId").optString("name"));  // 名称
            JSONObject batch = stjcDetail.optJSONObject("batchId");
            batchText.setText(batch.optString("name"));
            // For areaType "1" the room is the three parts joined without separators, e.g. lnumber
            // "3", dnumber "2", rnumber "501" gives "32501"; any other type shows areaName under
            // the label 区域.
            if (stjcDetail.optString("areaType").equals("1")) {
                roomLabel.setText("房号");
                roomNumber.setText(stjcDetail.optString("lnumber") + stjcDetail.optString("dnumber")
                        + stjcDetail.optString("rnumber"));  // 房号
            } else {
                roomLabel.setText("区域");
                roomNumber.setText(stjcDetail.optString("areaName"));  // 区域
            }

            // Net effect: areaType "0" hides both the blueprint row and the room row, "2" hides
            // only the blueprint row, and "1" or any other value shows both.
            if (stjcDetail.optString("areaType").equals("2") || stjcDetail.optString("areaType").equals("0")) {
                roomTypeLayout.setVisibility(View.GONE);  // 不显示户型图
            } else {
                roomTypeLayout.setVisibility(View.VISIBLE);  // 户型图
            }
            if (stjcDetail.optString("areaType").equals("0")) {
                roomNumberLayout.setVisibility(View.GONE);
            } else {
                roomNumberLayout.setVisibility(View.VISIBLE);
            }

            JSONObject assigned = integratedDetail.optJSONObject("ectificationId");
            // The assignee id (or null) is parked on rectifierText's tag so the role switch below
            // can compare it with the current user.
            rectifierText.setTag(assigned == null ? null : assigned.optString("id"));
            // 判断显示哪个按钮
            switch (LMApplication.selectedIndex) {
                case 0:  // 整改
                    // Rectification is offered only for records in state "0"; the button's tag
                    // gets the record id that finishRectify posts.
                    if (stjcDetail.optString("state").equals("0")) {
                        // The tag is set just before this switch, from ectificationId.
                        if (rectifierText.getTag() != null) {
                            // Only the first comma-separated piece of the assignee id is compared,
                            // e.g. tag "u7,u9" gives "u7", against reportTitle, the same id
                            // loadData sends as userId.
                            String rectifiedId = rectifierText.getTag().toString().split(",")[0];
                            if (rectifiedId.equals(LMApplication.reportTitle)) {
                                recheckButton.setTag(integratedDetail.optString("id"));
                                recheckButton.setVisibility(View.VISIBLE);
                            } else {
                                recheckButton.setVisibility(View.GONE);
                            }
                        } else {
                            // Without an ectificationId object the comma list in col10 names the
                            // allowed users; splitting an empty col10 yields one empty piece,
                            // which the check below catches.
                            String col10 = integratedDetail.optString("col10");
                            String[] rectifierStringArray = integratedDetail.optString("col10").split(",");
                            if (rectifierStringArray.length > 0 && !rectifierStringArray[0].equals("")) {
                                rectifierStringArray = col10.split(",");
                                // Each mismatch hides the button and a match shows it and stops,
                                // so with col10 "u1,u2" and user "u2" the first pass hides it and
                                // the second shows it.
                                for (int i = 0; i < rectifierStringArray.length; i++) {
                                    if (rectifierStringArray[i].equals(LMApplication.reportTitle)) {
                                        recheckButton.setTag(integratedDetail.optString("id"));
                                        recheckButton.setVisibility(View.VISIBLE);
                                        break;
                                    } else {
                                        recheckButton.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // An empty col10 leaves no assignee list, so inside the state "0"
                                // branch the button is shown for any user.
                                if (stjcDetail.optString("state").equals("0")) {
                                    recheckButton.setTag(integratedDetail.optString("id"));
                                    recheckButton.setVisibility(View.VISIBLE);
                                } else {
                                    recheckButton.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        recheckButton.setVisibility(View.GONE);
                    }
                    break;
                case 1:  // 复验
                    // The remarks field is a comma list of users allowed to comment; with remarks
                    // "u3,u5" and user "u5" the comment row becomes visible on the second pass.
                    String recheckerStringArray = stjcDetail.optString("remarks");
                    String[] remarkStringArray = recheckerStringArray.split(",");
                    for (int i = 0; i < remarkStringArray.length; i++) {
                        if (remarkStringArray[i].equals(LMApplication.reportTitle)) {
                            recheckButton.setTag(integratedDetail.optString("id"));
                            // Setting the tag here is what gives cellClick a record id, since the
                            // comment row it handles only becomes visible in this same step.
                            pizhuLayout.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            pizhuLayout.setVisibility(View.GONE);
                        }
                    }
                    // Re-inspection in role 1 is offered when the inspection type is "1" and the
                    // detection state is "2"; FyActivity is opened with the intent's id, not the
                    // tag.
                    JSONObject inspector2 = integratedDetail.optJSONObject("inspectionId");
                    if (inspector2.optString("type").equals("1")) {
                        if (stjcDetail.optString("state").equals("2")) {
                            recheckButton.setVisibility(View.VISIBLE);
                        } else {
                            recheckButton.setVisibility(View.GONE);
                        }
                    } else {
                        recheckButton.setVisibility(View.GONE);
                    }
                    break;
                // Role 2 mirrors role 1 but requires inspection type "2" and does not touch the
                // comment row.
                case 2:
                    JSONObject inspector3 = integratedDetail.optJSONObject("inspectionId");
                    if (inspector3.optString("type").equals("2")) {
                        if (stjcDetail.optString("state").equals("2")) {
                            recheckButton.setVisibility(View.VISIBLE);
                        } else {
                            recheckButton.setVisibility(View.GONE);
                        }
                    } else {
                        recheckButton.setVisibility(View.GONE);
                    }
                    break;
            }

            // 检查内容
            contentText.setText(stjcDetail.optJSONObject("content").optString("name"));

            // 合格标准
            String standard = stjcDetail.optString("standard");
            standardText.setText(standard);  // 合格标准

            // 问题描述
            problemText.setText(integratedDetail.optString("problem"));

            // 检查情况
            String resultString = integratedDetail.optString("standard");
            // Only "0" reads as 合格; any other value, including an empty one, shows 不合格.
            if (resultString.equals("0")) {
                statusText.setText("合格");  // 检查情况
            } else {
                statusText.setText("不合格");  // 检查情况
            }

            // Rectifier and deadline rows appear only for "1", so e.g. a value of "2" shows 不合格
            // with those rows hidden.
            if (integratedDetail.optString("standard").equals("1")) {
                rectifierLayout.setVisibility(View.VISIBLE);  // 整改人
                deadlineLayout.setVisibility(View.VISIBLE);  // 整改期限
            } else {
                rectifierLayout.setVisibility(View.GONE);  // 整改人
                deadlineLayout.setVisibility(View.GONE);  // 整改期限
            }

            JSONObject inspector = integratedDetail.optJSONObject("inspectionId");
            inspectorText.setText(inspector.optString("name"));  // 检查人

            // 检查人电话
            inspectorImage.setTag(integratedDetail.optJSONObject("inspectionId").optString("tel"));  // 检查人电话
            // The tag is read when tapped, so a later showDetail that changes the number needs no
            // new listener; confirming starts ACTION_CALL, which places the call directly and on
            // Android needs the CALL_PHONE permission.
            inspectorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.fenvirex.MyBase.MessageDialog.create(StjcDetailsDataActivity.this)
                            .setMessage((String) inspectorImage.getTag())
                            .addPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StjcDetailsDataActivity.this.startActivity(
                                            new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (String) inspectorImage.getTag())));
                                }
                            })
                            .addNegativeButton("取消", (DialogInterface.OnClickListener) null)
                            .show();
                }
            });

            checkDateText.setText(integratedDetail.optString("checkDate"));  // 检查时间

            // 整改人
            JSONObject rectifier = integratedDetail.optJSONObject("ectificationId");
            // Without an ectificationId object the plain "zgr" text is shown, and the tag stays
            // null as set before the role switch.
            if (rectifier == null) {
                rectifierText.setText(integratedDetail.optString("zgr"));  // 整改人
            } else {
                rectifierText.setText(rectifier.optString("name"));  // 整改人
                rectifierText.setTag(integratedDetail.optJSONObject("ectificationId").optString("id"));  // 整改人id
            }
            deadlineText.setText(stjcDetail.optString("termDate"));  // 整改期限
            // The raw cuserId string is shown as the creator.
            creatorText.setText(stjcDetail.optString("cuserId"));  // 创建人

            // 户型图
            blueprintButton.setTag(blueprint == null ? null : blueprint.optString("blueprint"));

            // 紧急程度
            String emergency = stjcDetail.optString("emergency");
            // Values other than "0" to "3" leave emergencyText with whatever text it already had.
            switch (emergency) {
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

            // 显示图片
            String[] photoUrlStringArray = integratedDetail.optString("problemPhoto").isEmpty() ? new String[0] : integratedDetail.optString("problemPhoto").split(",");
            // String.split takes a regular expression, so the trailing dot in "a,z." matches any
            // single character after "a,z".
            String[] descriptionStringArray = integratedDetail.optString("problemDescription").split("a,z.");
            photoUrls = new JSONArray();
            descriptions = new JSONArray();
            // Descriptions are padded to the photo count, e.g. three photos with two descriptions
            // give a third description of "", keeping both arrays index-aligned for
            // ImageFindActivity.
            for (int i = 0; i < photoUrlStringArray.length; i++) {
                photoUrls.put(photoUrlStringArray[i]);
                try {
                    descriptions.put(descriptionStringArray[i]);
                } catch (Exception e) {
                    descriptions.put("");
                }
            }
            photoAdapter.notifyDataSetChanged();

            // 显示组信息
            JSONArray groups2 = new JSONObject(jsonString)
                    .optJSONArray("entMeasuredBlock");
            for (int i = 0; i < groups2.length(); i++) {
                groups2.optJSONObject(i).optString("remarks");
            }
            // The groups field is replaced by a fresh parse and refreshGroups then rebinds and
            // expands every group.
            groups = new JSONObject(jsonString)
                    .optJSONArray("entMeasuredBlock");
            refreshGroups();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the photo grid from photoUrls, reading the field on each call so an array replaced by
     * showDetail shows after notifyDataSetChanged.
     */
    public class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photoUrls.length();
        }

        @Override
        public Object getItem(int position) {
            // No item object is returned; the grid click handler uses the position and photoUrls
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoHolder photoHolder;
            // A recycled cell reuses the holder stored in its tag, so findViewById runs once per
            // inflated cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image_find, null, false);
                photoHolder = new PhotoHolder(convertView);
                convertView.setTag(photoHolder);
            } else {
                photoHolder = (PhotoHolder) convertView.getTag();
            }
            // Each bind asks the shared ImageLoader to put the URL at this position into the
            // cell's image view.
            ImageLoader.getInstance(StjcDetailsDataActivity.this).displayImage(photoHolder.photoImage, photoUrls.optString(position));
            return convertView;
        }

        public class PhotoHolder {
            private ImageView photoImage;

            public PhotoHolder(View v) {
                photoImage = (ImageView) v.findViewById(R.id.iv_judge_item);
            }
        }
    }

    /**
     * Lists the comments array: content, record date, author name and a phone icon that offers to
     * call the author.
     */
    public class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject comment = null;
            try {
                // getJSONObject throws for a bad position or non-object entry; that is caught and
                // null is returned.
                comment = comments.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return comment;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentHolder commentHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_pizhulistview, null, false);
                commentHolder = new CommentHolder(convertView);
                convertView.setTag(commentHolder);
            } else {
                commentHolder = (CommentHolder) convertView.getTag();
            }

            // optJSONObject is used here, so a non-object entry gives null rather than an
            // exception.
            JSONObject comment = comments.optJSONObject(position);

            commentHolder.codeText.setText(comment.optString("content"));
            commentHolder.timeText.setText(comment.optString("crecordDate"));

            JSONObject user = comment.optJSONObject("user");
            commentHolder.nameText.setText(user.optString("name"));

            // The number is captured in a final local, so each bind installs a listener carrying
            // this row's own number even when the view is recycled for another row.
            final String tel = user.optString("tel");
            commentHolder.stateImage.setImageResource(R.mipmap.tel);
            commentHolder.stateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.fenvirex.MyBase.MessageDialog.create(StjcDetailsDataActivity.this)
                            .setMessage(tel)
                            .addPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StjcDetailsDataActivity.this.startActivity(
                                            new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
                                }
                            })
                            .addNegativeButton("取消", (DialogInterface.OnClickListener) null)
                            .show();
                }
            });

            return convertView;
        }

        /**
         * Holds the four views of one comment cell; codeText receives the comment's content.
         */
        public class CommentHolder {
            private ImageView stateImage;
            private TextView codeText;
            private TextView nameText;
            private TextView timeText;

            public CommentHolder(View convertView) {
                stateImage = (ImageView) convertView.findViewById(R.id.stateImageView);
                codeText = (TextView) convertView.findViewById(R.id.codeTextView);
                nameText = (TextView) convertView.findViewById(R.id.nameTextView);
                timeText = (TextView) convertView.findViewById(R.id.timeTextView);
            }
        }
    }

    private TextView pizhuInfoText;  // 评注

    /**
     * Filled by initExpandableList with a GroupAdapter; refreshGroups expects that adapter to be
     * set.
     */
    private MyExpandableListView expandableListView;  // 组数据

    /**
     * Starts empty so GroupAdapter reports zero groups until showDetail replaces it.
     */
    private JSONArray groups = new JSONArray();  // 组数据

    private PhotoAdapter photoAdapter;
    private MyGridView imageGridView;
    /**
     * Parallel to descriptions: index i of one matches index i of the other, as built in
     * showDetail.
     */
    private JSONArray photoUrls = new JSONArray();  // 图片
    private JSONArray descriptions = new JSONArray();  // 图片描述
    private JSONArray comments = new JSONArray();  // 评注
    private CommentAdapter commentAdapter;
    private MyListView pizhuListView;

    /**
     * With a network, requests the entity for the current user, caches the raw response under
     * "stjcdetailData" plus the entity id and shows it; without one, shows the cached copy so the
     * last successful fetch is viewable offline.
     */
    private void loadData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("userId", LMApplication.reportTitle);
            parameters.put("entityId", getIntent().getStringExtra("data"));

            // The fourth argument is the loading message shown while the request runs; errcode 1
            // is the only success case.
            HttpRequest.request(this, "检测详情", "app/seeEntity", parameters, "正在获取检测详情", new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int errcode, String jsonString) {
                    switch (errcode) {
                        case 1:
                            // Each successful fetch overwrites the cached copy for this entity, so
                            // the offline view always matches the latest fetch.
                            DataCache.getInstance(StjcDetailsDataActivity.this).put("stjcdetailData" + getIntent().getStringExtra("data"), jsonString.toString());
                            showDetail(jsonString);
                            break;
                        default:
                            // Any other errcode shows the server's message, and confirming closes
                            // the screen since there is nothing to display.
                            MessageDialog.create(StjcDetailsDataActivity.this)
                                    .setMessage(jsonString)
                                    .addPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            StjcDetailsDataActivity.this.finish();
                                        }
                                    })
                                    .show();
                            break;
                    }
                }

            });
        } else {
            // 无网络时读取缓存
            String jsonString = DataCache.getInstance(this).get("stjcdetailData" + getIntent().getStringExtra("data"));
            // When the cache returns an empty string the no-network layout is shown instead of
            // details.
            if (jsonString.equals("")) {
                networkLayout.setVisibility(View.VISIBLE);
            } else {
                showDetail(jsonString);
            }
        }
    }

    /**
     * Wires the photo grid, the comment list and the action button; it must run before loadData
     * because showDetail notifies these adapters and sets the button's visibility.
     */
    public void initContentViews() {
        // 图片列表
        imageGridView = (MyGridView) findViewById(R.id.imgGridView);
        photoAdapter = new PhotoAdapter();
        imageGridView.setAdapter(photoAdapter);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StjcDetailsDataActivity.this, ImageFindActivity.class);
                // The viewer receives both arrays as JSON text plus the tapped position as a
                // string, e.g. "2" for the third photo.
                intent.putExtra("a", photoUrls.toString());
                intent.putExtra("b", descriptions.toString());
                intent.putExtra("c", position + "");
                startActivity(intent);
            }
        });

        pizhuListView = (MyListView) findViewById(R.id.pizhuListView);
        commentAdapter = new CommentAdapter();
        pizhuListView.setAdapter(commentAdapter);

        recheckButton = (Button)findViewById(R.id.fyButton);
        // Label depends on role: 0 reads 完成整改, 1 and 2 read 复验; other values keep the layout's
        // text.
        switch (LMApplication.selectedIndex) {
            case 0:
                recheckButton.setText("完成整改");
                break;
            case 1:
                recheckButton.setText("复验");
                break;
            case 2:
                recheckButton.setText("复验");
                break;
        }
        recheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role 0 posts the rectification directly; roles 1 and 2 open FyActivity with
                // request code 1, whose OK result reloads the details.
                switch (LMApplication.selectedIndex) {
                    case 0:
                        finishRectify();
                        break;
                    case 1: {
                        Intent intent = new Intent(StjcDetailsDataActivity.this, FyActivity.class);
                        intent.putExtra("id", getIntent().getStringExtra("data"));
                        startActivityForResult(intent, 1);
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(StjcDetailsDataActivity.this, FyActivity.class);
                        intent.putExtra("id", getIntent().getStringExtra("data"));
                        startActivityForResult(intent, 1);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Builds the group list with its adapter; group taps are consumed so groups cannot be
     * collapsed, and the default indicator is removed.
     */
    public void initExpandableList() {
        expandableListView = (MyExpandableListView) findViewById(R.id.expandablelistview);
        GroupAdapter groupAdapter = new GroupAdapter();
        expandableListView.setAdapter(groupAdapter);
        expandableListView.setGroupIndicator(null);  // 去掉 group 指示器
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;  // 点击不收起
            }
        });
    }

    /**
     * Rebinds the group list and expands each group; it relies on initExpandableList having set a
     * BaseExpandableListAdapter.
     */
    public void refreshGroups() {
        ((BaseExpandableListAdapter) expandableListView.getExpandableListAdapter()).notifyDataSetChanged();
        for (int i = 0; i < groups.length(); i++) {
            expandableListView.expandGroup(i);  // 展开所有 group
        }
    }

    /**
     * Shows one group's points, read from that group's "points" string split on the "a,z."
     * pattern.
     */
    public class PointAdapter extends BaseAdapter {
        int groupIndex;

        public PointAdapter(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        @Override
        public int getCount() {
            // An empty or missing points string still splits into one empty piece, giving a single
            // blank cell; e.g. "x1a,z.x2" gives two points, "x1" and "x2".
            String[] points = groups.optJSONObject(groupIndex).optString("points").split("a,z.");
            return points.length;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            PointHolder pointHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_row_textview_find, null, false);
                pointHolder = new PointHolder(convertView);
                convertView.setTag(pointHolder);
            } else {
                pointHolder = (PointHolder) convertView.getTag();
            }
            // The string is re-split for every cell, so changes to groups show after a rebind
            // without caching the pieces.
            String point = groups.optJSONObject(groupIndex).optString("points").split("a,z.")[position];
            pointHolder.nameText.setText(point);

            return convertView;
        }

        public class PointHolder {
            private TextView nameText;

            public PointHolder(View convertView) {
                nameText = (TextView) convertView.findViewById(R.id.nameEditText);
            }
        }
    }

    /**
     * Each group in groups is one header with exactly one child row holding a grid of that group's
     * points.
     */
    private class GroupAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return groups.length();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.optJSONObject(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The child shares the group's JSON object, since the single child row shows that
            // whole group.
            return groups.optJSONObject(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions and the groups array is only replaced wholesale, so positions stay
            // consistent within one bind.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_grount_find, null, false);
                groupHolder = new GroupHolder(convertView);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            JSONObject group = groups.optJSONObject(groupPosition);
            groupHolder.nameText.setText(group.optString("name"));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            GridHolder gridHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_row, null, false);
                gridHolder = new GridHolder(convertView);
                convertView.setTag(gridHolder);
            } else {
                gridHolder = (GridHolder) convertView.getTag();
            }

            // A new PointAdapter is attached on every bind, so a recycled child row always shows
            // the group at its current position.
            PointAdapter adapter = new PointAdapter(groupPosition);
            gridHolder.gridView.setAdapter(adapter);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class GroupHolder {
            private TextView nameText;

            public GroupHolder(View convertView) {
                nameText = (TextView) convertView.findViewById(R.id.nameTextView);
            }
        }

        class GridHolder {
            private MyGridView gridView;

            public GridHolder(View convertView) {
                gridView = (MyGridView) convertView.findViewById(R.id.textviewGridView);
            }
        }
    }

    /**
     * Back arrow closes the screen; the right icon opens WtjlssActivity with the same entity id
     * this screen loaded.
     */
    private void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);

        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setRightImageViewImage(R.mipmap.lmtitleview_wtjl);

        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StjcDetailsDataActivity.this.finish();
            }
        });
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StjcDetailsDataActivity.this, WtjlssActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("data"));
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up the detail views from the content layout and installs the blueprint button handler;
     * must run after setContentView and before showDetail writes to these fields.
     */
    private void bindViews() {
        // 名称
        projectName = (TextView) findViewById(R.id.xmmcTextView);
        // 房号
        roomNumber = (TextView) findViewById(R.id.fhTextView);
        // 检查内容
        contentText = (TextView) findViewById(R.id.jcnrTextView);
        // 合格标准
        standardText = (TextView) findViewById(R.id.hgbzTextView);
        // 问题描述
        problemText = (TextView) findViewById(R.id.wtmsTextView);
        // 检查情况
        statusText = (TextView) findViewById(R.id.jcqkTextView);
        // 检查人
        inspectorText = (TextView) findViewById(R.id.jcrTextView);
        // 检查时间
        checkDateText = (TextView) findViewById(R.id.jcsjTextView);
        // 整改人
        rectifierText = (TextView) findViewById(R.id.zgrTextView);
        // 整改期限
        deadlineText = (TextView) findViewById(R.id.zgqxTextView);
        // 创建人
        creatorText = (TextView) findViewById(R.id.csrTextView);
        // 紧急程度
        emergencyText = (TextView) findViewById(R.id.jjcdTextView);
        // 批次
        batchText = (TextView) findViewById(R.id.piciTextView);
        // 整改人布局
        rectifierLayout = (LinearLayout) findViewById(R.id.zgrLinearLayout);
        // 整改期限布局
        deadlineLayout = (LinearLayout) findViewById(R.id.zgqxLinearLayout);

        inspectorImage = (ImageView) findViewById(R.id.jiancharenImageView);

        pizhuText = (TextView) findViewById(R.id.pizhuTextView);

        roomNumberLayout = (LinearLayout)findViewById(R.id.fanghaoLinearLayout);
        roomTypeLayout = (LinearLayout)findViewById(R.id.huxtLinearLayout);
        pizhuLayout = (LinearLayout)findViewById(R.id.pizhuLinearLayout);

        networkLayout = (RelativeLayout)findViewById(R.id.netRelativeLayout);

        roomLabel = (TextView)findViewById(R.id.fhkeyTextView);

        pizhuInfoText = (TextView)findViewById(R.id.pizhuInfoTextView);

        // 户型图
        blueprintButton = (Button) findViewById(R.id.hxtButton);
        blueprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no blueprint URL a toast is shown; otherwise the single URL is wrapped in a
                // JSON array for ImageFindssActivity, with empty description and position extras.
                if (blueprintButton.getTag() == null || blueprintButton.getTag().toString().isEmpty()) {
                    LMApplication.showToast(StjcDetailsDataActivity.this, "暂无户型图");
                } else {
                    JSONArray blueprintList = new JSONArray();
                    blueprintList.put((String) blueprintButton.getTag());
                    Intent intent = new Intent(StjcDetailsDataActivity.this, ImageFindssActivity.class);
                    intent.putExtra("a", blueprintList.toString());
                    intent.putExtra("b", "");
                    intent.putExtra("c", "");
                    startActivity(intent);
                }
            }
        });
    }

    // 生命周期函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stjc_details_data);

        // 初始化控件引用
        initTitleBar();
        bindViews();
        initContentViews();
        initExpandableList();

        // loadData runs last because it may call showDetail right away from the cache, which needs
        // every view and adapter already set up.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Handles clicks routed here by view id; only the comment row is handled, opening FbpzActivity
     * with request code 2 so an OK result reloads the details.
     */
    public void cellClick(View view) {
        switch (view.getId()) {
            case R.id.pizhuLinearLayout: {
                Intent intent = new Intent(this, FbpzActivity.class);
                intent.putExtra("text", pizhuText.getText().toString());
                // The record id is the recheckButton tag set in showDetail when the comment row
                // became visible.
                intent.putExtra("recordId", (String) recheckButton.getTag());
                intent.putExtra("source", "1");
                startActivityForResult(intent, 2);
                break;
            }
        }
    }
    // 完成整改
    public void finishRectify() {
        // Posts the rectification for the record id on recheckButton's tag, which showDetail sets
        // whenever it shows the button in role 0, together with the current user as clientId.
        String recordId = (String) recheckButton.getTag();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("recordId", recordId);
        parameters.put("clientId", LMApplication.reportTitle);

        // No loading message is passed, unlike loadData; errcode 1 is the only success case.
        HttpRequest.request(this, "完成整改", "app/changeOver", parameters, null, new HttpRequest.ResponseCallback() {

            @Override
            public void onResponse(int errcode, String jsonString) {
                switch (errcode) {
                    case 1:
                        MessageDialog.create(StjcDetailsDataActivity.this)
                                .setMessage(jsonString)
                                .addPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        // On success the caller gets RESULT_OK so it can refresh,
                                        // and this screen closes after the user confirms the
                                        // server message.
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                })
                                .show();
                        break;
                    default:
                        // A failure shows the server message and leaves the screen open for
                        // another try.
                        MessageDialog.create(StjcDetailsDataActivity.this)
                                .setMessage(jsonString)
                                .addPositiveButton("确定", null)
                                .show();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 (FyActivity) and 2 (FbpzActivity) both reload the details when they return OK,
        // so new state or comments appear; other results change nothing.
        if (resultCode == RESULT_OK) {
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
}
