/*
 * Shows the detail of one inspection record whose id arrives in the "data" intent extra, and lets
 * the current user act on it. On create, the views and adapters are wired first, then loadData
 * fetches "wm/details" and caches the raw response, or reads that cache when offline. showDetail
 * parses the JSON into the text views, the comment list and the photo strip.
 * LMApplication.selectedIndex and the id in LMApplication.reportTitle then decide whether the
 * comment area and the action button appear. The button either posts a completion request or opens
 * WmFyActivity, the comment area opens FbpzActivity, and an OK result from either screen reloads
 * the detail.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.fenvirex.MyBase.MessageDialog;
import com.fenvirex.MyBase.MyListView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.cache.DataCache;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WmaqsgDetailsActivity extends Activity {
    private TextView batchNameText;
    private TextView categoryText;
    private CommentAdapter commentAdapter;
    private TextView commentInfoText;
    private TextView commentText;
    private MyListView commentListView;
    /**
     * Starts empty so the comment list reports zero rows before the first load; showDetail
     * replaces the whole array rather than editing it.
     */
    private JSONArray comments = new JSONArray();
    private LinearLayout commentLayout;
    private TextView contentText;
    private TextView creatorText;
    Button submitButton;
    private TextView deadlineText;
    private LinearLayout deadlineLayout;
    private TextView descriptionText;
    private TextView emergencyText;
    private TextView inspectDateText;
    private TextView inspectorText;
    private TextView itemText;
    private ImageAdapter imageAdapter;
    private HorizontalListView imageListView;
    private TextView projectNameText;
    /**
     * Parallel to photoUrls: showDetail fills both to the same length, putting "" where a photo
     * has no description, so index i of each describes the same photo.
     */
    private JSONArray photoDescriptions = new JSONArray();
    /**
     * The photo strip adapter reads this field on every call, so assigning a new array and then
     * calling notifyDataSetChanged is enough to refresh the strip.
     */
    private JSONArray photoUrls = new JSONArray();
    private RelativeLayout netLayout;
    private TextView rectifierText;
    private LinearLayout rectifierLayout;
    private TextView stageText;
    private TextView statusText;
    private LinearLayout submitLayout;

    /**
     * Binds each object in the comments array to a row showing its content, record date, author
     * name and a phone icon that offers to call the author.
     */
    public class CommentAdapter extends BaseAdapter {
        public class CommentViewHolder {
            private ImageView stateImage;
            private TextView codeText;
            private TextView nameText;
            private TextView timeText;

            public CommentViewHolder(View cellView) {
                stateImage = (ImageView) cellView.findViewById(R.id.stateImageView);
                codeText = (TextView) cellView.findViewById(R.id.codeTextView);
                nameText = (TextView) cellView.findViewById(R.id.nameTextView);
                timeText = (TextView) cellView.findViewById(R.id.timeTextView);
            }
        }

        @Override
        public int getCount() {
            return comments.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position is outside the array, because the JSON error is
            // caught and only printed.
            JSONObject item = null;
            try {
                item = comments.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            CommentViewHolder viewHolder;
            View cellView;
            // Only freshly inflated rows build a holder; recycled rows reuse the holder stored in
            // their tag, so the four findViewById lookups run once per row view.
            if (view == null) {
                cellView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_pizhulistview, null, false);
                viewHolder = new CommentViewHolder(cellView);
                cellView.setTag(viewHolder);
            } else {
                cellView = view;
                viewHolder = (CommentViewHolder) cellView.getTag();
            }
            // Each comment is expected to carry a "user" object; its "tel" is read once here and
            // captured by the click listener below.
            JSONObject comment = comments.optJSONObject(position);
            viewHolder.codeText.setText(comment.optString("content"));
            viewHolder.timeText.setText(comment.optString("crecordDate"));
            JSONObject user = comment.optJSONObject("user");
            viewHolder.nameText.setText(user.optString("name"));
            String tel = user.optString("tel");
            viewHolder.stateImage.setImageResource(R.mipmap.tel);
            // A new listener is set on every bind, so a recycled row always dials the number of
            // the comment it currently shows, not the one it showed before.
            viewHolder.stateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageDialog.create(WmaqsgDetailsActivity.this).setMessage(tel).addPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming starts an ACTION_CALL intent with a "tel:" URI built from
                            // the captured number, for example "tel:" + "5550100".
                            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + tel)));
                        }
                    }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                }
            });
            return cellView;
        }
    }

    /**
     * Feeds the horizontal photo strip: one cell per entry in photoUrls, each showing the image
     * that ImageLoader loads for that URL string.
     */
    public class ImageAdapter extends BaseAdapter {
        public class ImageViewHolder {
            private ImageView photoImage;

            public ImageViewHolder(View cellView) {
                this.photoImage = (ImageView) cellView.findViewById(R.id.iv_judge_item);
            }
        }

        @Override
        public int getCount() {
            return photoUrls.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ImageViewHolder viewHolder;
            View cellView;
            if (view == null) {
                cellView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_image_find, null, false);
                viewHolder = new ImageViewHolder(cellView);
                cellView.setTag(viewHolder);
            } else {
                cellView = view;
                viewHolder = (ImageViewHolder) cellView.getTag();
            }
            // optString returns "" for an index outside the array, so a short array yields an
            // empty URL rather than an exception.
            ImageLoader.getInstance(WmaqsgDetailsActivity.this).displayImage(viewHolder.photoImage, photoUrls.optString(position));
            return cellView;
        }
    }

    /**
     * Posts the record id and the current user id to "wm/sgWCZG". On status 1 the activity returns
     * RESULT_OK and closes once the user confirms the dialog; any other status only shows the
     * server message.
     */
    public void completeRectification() {
        Map<String, String> parameters = new HashMap();
        parameters.put("id", getIntent().getStringExtra("data"));
        // The same LMApplication.reportTitle value is sent as "userId" in loadData, so here it
        // identifies the user completing the rectification.
        parameters.put("rectificationId", LMApplication.reportTitle);
        HttpRequest.request(this, "安全文明施工施工方完成整改", "wm/sgWCZG", parameters, "整改完成...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int status, String message) {
                switch (status) {
                    case 1:
                        com.fenvirex.dialog.MessageDialog.create(WmaqsgDetailsActivity.this).setMessage(message).addPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sets RESULT_OK before finish so the activity that started this
                                // one receives a success result.
                                setResult(Activity.RESULT_OK, new Intent());
                                finish();
                            }
                        }).show();
                        break;
                    default:
                        com.fenvirex.dialog.MessageDialog.create(WmaqsgDetailsActivity.this).setMessage(message).addPositiveButton("确定", null).show();
                        break;
                }
            }
        });
    }

    /**
     * Dispatches on the clicked view's id: the inspector phone icon, the submit button and the
     * comment area each have their own action, and any other id is ignored.
     */
    public void cellClick(View cellView) {
        switch (cellView.getId()) {
            case R.id.jcrenImageView:
                // inspectorText's tag holds the inspector's "tel" set in showDetail; before any
                // detail is shown it is null and the dialog shows no number.
                MessageDialog.create(this).setMessage((String) inspectorText.getTag()).addPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + inspectorText.getTag())));
                    }
                }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                return;
            case R.id.tijiaoButton:
                // Index 0 completes the rectification in place. Every other index opens
                // WmFyActivity with request code 2, so onActivityResult reloads the detail when it
                // returns OK.
                if (LMApplication.selectedIndex == 0) {
                    completeRectification();
                    return;
                }
                Intent intent;
                if (LMApplication.selectedIndex == 1) {
                    intent = new Intent(this, WmFyActivity.class);
                    intent.putExtra("id", getIntent().getStringExtra("data"));
                    startActivityForResult(intent, 2);
                    return;
                }
                intent = new Intent(this, WmFyActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("data"));
                startActivityForResult(intent, 2);
                return;
            case R.id.pizhuLinearLayout:
                Intent intent2 = new Intent(this, FbpzActivity.class);
                intent2.putExtra("text", commentText.getText().toString());
                // projectNameText's tag is the record "id" that showDetail stored, and request
                // code 1 makes a successful comment reload the detail.
                intent2.putExtra("recordId", (String) projectNameText.getTag());
                intent2.putExtra("source", "2");
                startActivityForResult(intent2, 1);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled or failed results leave the screen as it is.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    // Both the comment screen (1) and the WmFyActivity screen (2) change the
                    // record on the server, so both fetch the detail again.
                    loadData();
                    return;
                case 2:
                    loadData();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wmaqsg_details);
        // Views and adapters must exist before loadData, because the offline path calls showDetail
        // synchronously and showDetail writes to every view and notifies both adapters.
        initTitle();
        initViews();
        initListViews();
        loadData();
    }

    private void loadData() {
        // Online, the detail is fetched and its raw response cached under "wmaqdetail" plus the
        // record id. Offline, that cached copy is shown instead.
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> parameters = new HashMap();
            parameters.put("id", getIntent().getStringExtra("data"));
            parameters.put("userId", LMApplication.reportTitle);
            HttpRequest.request(this, "安全文明施工查看详情", "wm/details", parameters, "正在获取材料详情", new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int status, String message) {
                    switch (status) {
                        case 1:
                            // Caching happens before rendering, so a later offline visit to the
                            // same record shows this exact response.
                            DataCache.getInstance(WmaqsgDetailsActivity.this).put("wmaqdetail" + WmaqsgDetailsActivity.this.getIntent().getStringExtra("data"), message.toString());
                            showDetail(message);
                            return;
                        default:
                            // A failed fetch leaves nothing to show, so confirming the message
                            // closes the screen.
                            com.fenvirex.dialog.MessageDialog.create(WmaqsgDetailsActivity.this).setMessage(message).addPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WmaqsgDetailsActivity.this.finish();
                                }
                            }).show();
                            return;
                    }
                }
            });
            return;
        }
        // Offline: fall back to the cached detail
        String result = DataCache.getInstance(this).get("wmaqdetail" + getIntent().getStringExtra("data"));
        // An empty cached value means this record was never fetched online, so the network notice
        // is shown and the fields stay blank.
        if (result.equals("")) {
            netLayout.setVisibility(View.VISIBLE);
        } else {
            showDetail(result);
        }
    }

    /**
     * Parses the detail JSON, which nests the inspection data under "checkId". It fills the
     * fields, then sets the visibility of the comment area and the action button from
     * LMApplication.selectedIndex, and finally rebuilds the photo arrays. A JSONException from the
     * top-level parse is printed and leaves the views as they were.
     */
    private void showDetail(String json) {
        int i;
        try {
            JSONObject detail = new JSONObject(json);
            JSONObject check = detail.optJSONObject("checkId");
            this.projectNameText.setText(check.optJSONObject("villageId").optString("name"));
            // The tag keeps the record id for the comment screen launched from cellClick.
            this.projectNameText.setTag(detail.optString("id"));
            this.batchNameText.setText(check.optJSONObject("batchId").optString("name"));
            this.stageText.setText(check.optString("stage"));
            this.categoryText.setText(check.optJSONObject("content").optString("col2"));
            this.itemText.setText(check.optJSONObject("content").optString("col1"));
            // A non-empty "col7" on the check overrides the content name from the nested "content"
            // object.
            if (check.optString("col7").equals("")) {
                this.contentText.setText(check.optJSONObject("content").optString("name"));
            } else {
                this.contentText.setText(check.optString("col7"));
            }
            this.descriptionText.setText(detail.optString("problem"));
            this.inspectorText.setText(check.optJSONObject("inspectionId").optString("name"));
            this.inspectorText.setTag(check.optJSONObject("inspectionId").optString("tel"));
            this.inspectDateText.setText(check.optString("createDate"));
            // optJSONArray returns null when the key is missing or not an array; replacing null
            // with an empty array keeps the adapter's getCount working.
            this.comments = detail.optJSONArray("wmCivilizedComments");
            if (this.comments == null) {
                this.comments = new JSONArray();
            }
            // The comment heading is only ever made visible here, never hidden, so it stays shown
            // after a reload.
            if (this.comments.length() > 0) {
                this.commentInfoText.setVisibility(View.VISIBLE);
            }
            this.commentAdapter.notifyDataSetChanged();
            // With a "retificationId" object, its name is shown and its id is kept in
            // deadlineText's tag for the permission check below. Without one, the plain "zgr"
            // string is shown and the tag keeps whatever it held before.
            JSONObject rectifier = detail.optJSONObject("retificationId");
            if (rectifier != null) {
                this.rectifierText.setText(rectifier.optString("name"));
                this.deadlineText.setTag(rectifier.optString("id"));
            } else {
                this.rectifierText.setText(detail.optString("zgr"));
            }
            // "termDate" is shown with a day suffix; for example, a termDate of "7" is shown as
            // "7天".
            this.deadlineText.setText(detail.optString("termDate") + "天");
            this.creatorText.setText(check.optString("cuserId"));
            // Only "standard" equal to "0" gives the first label; any other value, including a
            // missing one, gives the second. The rectifier and deadline rows appear only for "1".
            this.statusText.setText(detail.optString("standard").equals("0") ? "合格" : "不合格");
            if (detail.optString("standard").equals("1")) {
                this.rectifierLayout.setVisibility(View.VISIBLE);
                this.deadlineLayout.setVisibility(View.VISIBLE);
            } else {
                this.rectifierLayout.setVisibility(View.GONE);
                this.deadlineLayout.setVisibility(View.GONE);
            }
            // Emergency codes "0" to "3" map to four labels; any other value leaves the previous
            // text in place.
            switch (detail.optString("emergency")) {
                case "0":
                    this.emergencyText.setText("一般");
                    break;
                case "1":
                    this.emergencyText.setText("紧急");
                    break;
                case "2":
                    this.emergencyText.setText("非常紧急");
                    break;
                case "3":
                    this.emergencyText.setText("正常");
                    break;
                default:
                    break;
            }
            // str holds the check state, which is compared with "2" to decide whether the
            // re-inspection button appears.
            String str = check.optString("state");
            // LMApplication.selectedIndex picks the role: 0 is the party doing the rectification,
            // 1 and 2 are inspector roles that differ in the inspector "type" they match. Any
            // other index leaves the comment area and the button untouched.
            switch (LMApplication.selectedIndex) {
                case 0:
                    // The completion button can only appear while the check state is "0"; in any
                    // other state it is hidden.
                    if ((check.optString("state").equals("0"))) {
                        if (deadlineText.getTag() != null) {
                            // The tag may hold a comma-separated value; only its first part is
                            // compared with the current user id, so a tag of "u7,x" matches user
                            // "u7".
                            if (deadlineText.getTag().toString().split(",")[0].equals(LMApplication.reportTitle)) {
                                submitLayout.setVisibility(View.VISIBLE);
                                submitButton.setText("完成整改");
                            } else {
                                submitLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Without a rectifier id, "col10" lists the allowed users separated by
                            // commas. String.split on "" returns one empty element, which is why
                            // the first element is tested for "".
                            String[] personArray = detail.optString("col10").split(",");
                            if ((personArray.length <= 0) || (personArray[0].equals(""))) {
                                if (check.optString("state").equals("0")) {
                                    this.submitButton.setText("完成整改");
                                    this.submitButton.setVisibility(View.VISIBLE);
                                    this.submitLayout.setVisibility(View.VISIBLE);
                                } else {
                                    this.submitLayout.setVisibility(View.GONE);
                                }
                            } else {
                                i = 0;
                                // Each non-matching entry hides the layout and a match shows it
                                // and stops, so it ends visible only if some entry matches. With
                                // col10 "u7,u9" and user "u9", the first pass hides it and the
                                // second shows it.
                                while (i < personArray.length) {
                                    if (personArray[i].equals(LMApplication.reportTitle)) {
                                        this.submitLayout.setVisibility(View.VISIBLE);
                                        this.submitButton.setVisibility(View.VISIBLE);
                                        this.submitButton.setText("完成整改");
                                        break;
                                    } else {
                                        this.submitLayout.setVisibility(View.GONE);
                                    }
                                    ++i;
                                }
                            }
                        }
                    } else {
                        this.submitLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    boolean isConform;
                    isConform = detail.optString("standard").equals("1");
                    // "remarks" lists user ids separated by commas. The comment area shows only if
                    // the current user is listed and "standard" is "1"; otherwise the loop leaves
                    // it hidden.
                    String[] compers = check.optString("remarks").split(",");
                    i = 0;
                    while (i < compers.length) {
                        if (compers[i].equals(LMApplication.reportTitle) && (isConform)) {
                            this.commentLayout.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            this.commentLayout.setVisibility(View.GONE);
                            ++i;
                        }
                    }
                    // Role 1 gets the re-inspection button only for inspector type "1" and state
                    // "2". Role 2 below uses the same rule with type "2".
                    if (check.optJSONObject("inspectionId").optString("type").equals("1")) {
                        if (str.equals("2")) {
                            this.submitButton.setText("复验");
                            this.submitLayout.setVisibility(View.VISIBLE);
                        } else {
                            this.submitLayout.setVisibility(View.GONE);
                        }
                    } else {
                        this.submitLayout.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (check.optJSONObject("inspectionId").optString("type").equals("2")) {
                        if (str.equals("2")) {
                            this.submitButton.setText("复验");
                            this.submitLayout.setVisibility(View.VISIBLE);
                        } else {
                            this.submitLayout.setVisibility(View.GONE);
                        }
                    } else {
                        this.submitLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            String strImages = detail.optString("problemPhoto");
            String strLabels = detail.optString("problemDescribe");
            // An empty problemPhoto yields no entries, so the image list stays empty.
            String[] photoArray = strImages.equals("") ? new String[0] : strImages.split(",");
            // split takes a regular expression, so this separator is a, comma, z followed by any
            // one character. For example, "crack a,z.rust" splits into "crack " and "rust".
            String[] descriptionArray = strLabels.split("a,z.");
            this.photoUrls = new JSONArray();
            this.photoDescriptions = new JSONArray();
            i = 0;
            while (i < photoArray.length) {
                this.photoUrls.put(photoArray[i]);
                // When there are fewer descriptions than photos, the out-of-bounds index is caught
                // and "" is stored. Three photos with one description give descriptions ["d0", "",
                // ""].
                try {
                    this.photoDescriptions.put(descriptionArray[i]);
                } catch (Exception e) {
                    this.photoDescriptions.put("");
                }
                ++i;
            }

            // The arrays were replaced above, so this refresh makes the strip read the new
            // photoUrls.
            this.imageAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The left title button closes the screen; the right one opens WmJcjlActivity for the same
     * record id taken from the "data" extra.
     */
    private void initTitle() {
        LMTitleView ltv = (LMTitleView) findViewById(R.id.lMTitleView);
        ltv.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        ltv.setRightImageViewImage(R.mipmap.lmtitleview_wtjl);
        ltv.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ltv.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WmaqsgDetailsActivity.this, WmJcjlActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("data"));
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up every field that showDetail writes to; it must run after setContentView and before
     * any call to showDetail.
     */
    private void initViews() {
        this.projectNameText = (TextView) findViewById(R.id.xmmcTextView);
        this.batchNameText = (TextView) findViewById(R.id.piciTextView);
        this.stageText = (TextView) findViewById(R.id.jcjdTextView);
        this.categoryText = (TextView) findViewById(R.id.jcflTextView);
        this.itemText = (TextView) findViewById(R.id.jcxTextView);
        this.contentText = (TextView) findViewById(R.id.jcnrTextView);
        this.descriptionText = (TextView) findViewById(R.id.jcmsTextView);
        this.statusText = (TextView) findViewById(R.id.jcqkTextView);
        this.inspectorText = (TextView) findViewById(R.id.jcrTextView);
        this.inspectDateText = (TextView) findViewById(R.id.jcsjTextView);
        this.rectifierText = (TextView) findViewById(R.id.zgrTextView);
        this.deadlineText = (TextView) findViewById(R.id.zgqxTextView);
        this.creatorText = (TextView) findViewById(R.id.csrTextView);
        this.emergencyText = (TextView) findViewById(R.id.jjcdTextView);
        this.submitButton = (Button) findViewById(R.id.tijiaoButton);
        this.submitLayout = (LinearLayout) findViewById(R.id.tijiaoLinearLayout);
        this.submitLayout = (LinearLayout) findViewById(R.id.tijiaoLinearLayout);
        this.rectifierLayout = (LinearLayout) findViewById(R.id.zgrLinearLayout);
        this.deadlineLayout = (LinearLayout) findViewById(R.id.zgqxLinearLayout);
        this.netLayout = (RelativeLayout) findViewById(R.id.netRelativeLayout);
        this.commentInfoText = (TextView) findViewById(R.id.pizhuInfoTextView);
        this.commentText = (TextView) findViewById(R.id.pizhuTextView);
        this.commentLayout = (LinearLayout) findViewById(R.id.pizhuLinearLayout);
    }

    /**
     * Attaches both adapters. A photo tap opens ImageFindActivity with the URL array and the
     * description array as JSON strings under "a" and "b", plus the tapped position as a string
     * under "c".
     */
    public void initListViews() {
        this.imageListView = (HorizontalListView) findViewById(R.id.myHorizontalListView);
        this.imageAdapter = new ImageAdapter();
        this.imageListView.setAdapter(this.imageAdapter);
        this.imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WmaqsgDetailsActivity.this, ImageFindActivity.class);
                intent.putExtra("a", photoUrls.toString());
                intent.putExtra("b", photoDescriptions.toString());
                intent.putExtra("c", new StringBuilder(String.valueOf(position)).toString());
                startActivity(intent);
            }
        });

        // The comment list starts with the empty comments array, and showDetail calls
        // notifyDataSetChanged after replacing it.
        commentListView = (MyListView) findViewById(R.id.pizhuListView);
        commentAdapter = new CommentAdapter();
        commentListView.setAdapter(commentAdapter);
    }
}
