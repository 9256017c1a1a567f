/*
 * Shows one material acceptance record fetched by id, with its photos and comments, and offers a
 * single action button whose label and effect depend on the record state and on
 * LMApplication.selectedIndex. onCreate binds the views and builds the photo and comment adapters,
 * then calls loadDetails. loadDetails gets the record from the server and caches the raw JSON, or
 * reads it back from DataCache when offline, and passes it to showDetails. showDetails fills the
 * text views and stores the record state, material id, acceptor ids and phone numbers as view
 * tags. It also rebuilds the arrays the adapters read and toggles the layouts. cellClick and the
 * two submit methods read those tags later, so they only work after showDetails has run.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

import com.QuavoDex.WysActivity;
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
 * Most fields are assigned in initViews and initLists. The JSONArray fields start empty, so every
 * adapter reports zero items until showDetails replaces them.
 */
public class ClysDetailsActivity extends Activity {

    /**
     * Renders the detail response in a fixed order: plain fields, send-check visibility, contact
     * people, comments, the role switch, then the three photo lists. Later visibility calls
     * override earlier ones, so the role switch has the final say over shared layouts such as
     * submitLayout, submitLayout2 and situationLayout. A JSONException stops the rest of the
     * rendering and leaves the views filled so far as they are.
     */
    private void showDetails(String data) {
        try {
            JSONObject rootObject = new JSONObject(data);
            // villageId is a nested object; only its name is displayed.
            JSONObject villageObject = rootObject.optJSONObject("villageId");

            projectNameTextView.setText(villageObject.optString("name"));
            // The record state string is kept in this tag. It is read back below by the visibility
            // rules and later by cellClick, which parses it as an int to pick the WysActivity
            // mode.
            projectNameTextView.setTag(rootObject.optString("state"));

            materialNameTextView.setText(rootObject.optString("name"));
            // The material id kept here is the value that submitReinspect, submitComment and the
            // WysActivity launch send on.
            materialNameTextView.setTag(rootObject.optString("id"));
            batchTextView.setText(rootObject.optJSONObject("batch").optString("name"));
            specTextView.setText(rootObject.optString("spec"));
            amountTextView.setText(rootObject.optString("amount"));
            positionTextView.setText(rootObject.optString("position"));
            // offerCompanyId and receiveCompanyId are shown exactly as returned, with no lookup
            // into a name.
            supplierTextView.setText(rootObject.optString("offerCompanyId"));
            brandTextView.setText(rootObject.optString("brand"));
            remarksTextView.setText(rootObject.optString("remarks"));
            receiveDateTextView.setText(rootObject.optString("receiveDate"));
            receiveCompanyTextView.setText(rootObject.optString("receiveCompanyId"));
            goDateTextView.setText(rootObject.optString("goDate"));
            sketchTextView.setText(rootObject.optString("sketch"));
            acceptorTextView.setText(rootObject.optString("ysr"));
            // col5 holds the comma separated acceptor ids. The selectedIndex 2 branch splits this
            // tag to decide who may accept.
            acceptorTextView.setTag(rootObject.optString("col5"));
            Log.e("tag-------------=",rootObject.optString("col5")+"=======");
            // An empty col1 shows the placeholder text meaning nobody has been copied yet;
            // otherwise col1 is shown as is.
            if (rootObject.optString("col1").equals("") || rootObject.optString("col1") == null) {
                copyTextView.setText("暂未抄送");
            }else{
                copyTextView.setText(rootObject.optString("col1"));
            }
            // sendCheck "0" displays yes and any other value displays no. With yes, states "1" and
            // "4" open the submit, review photo and sketch sections, and state "3" shows only the
            // sketch. Other states hide submit and review photo and leave the sketch as it was.
            // With no, the sketch is hidden. The role switch below can still override all of this.
            if (rootObject.optString("sendCheck").equals("0")) {
                sendCheckTextView.setText("是");
                if(projectNameTextView.getTag().equals("4")||projectNameTextView.getTag().equals("1")){
                    submitLayout.setVisibility(View.VISIBLE);
                    reviewPhotoLayout.setVisibility(View.VISIBLE);
                    sketchLayout.setVisibility(View.VISIBLE);
                }else{
                    submitLayout.setVisibility(View.GONE);
                    reviewPhotoLayout.setVisibility(View.GONE);
                }
                if(projectNameTextView.getTag().equals("3")){
                    submitLayout.setVisibility(View.GONE);
                    reviewPhotoLayout.setVisibility(View.GONE);
                    sketchLayout.setVisibility(View.VISIBLE);

                }
            } else {
                sendCheckTextView.setText("否");
                sketchLayout.setVisibility(View.GONE);

            }

            // The inspector's tel goes into the tag for the call dialog in cellClick. Its id is
            // read again in the selectedIndex 0 branch.
            JSONObject inspectionObject = rootObject.optJSONObject("inspectionId");
            inspectorTextView.setText(inspectionObject.optString("name"));
            inspectorTextView.setTag(inspectionObject.optString("tel"));

            // receiveId and reviewId are optional. When one is missing, its views keep the
            // layout's default text and its tag stays unset.
            JSONObject receiveObject = rootObject.optJSONObject("receiveId");
            if (receiveObject != null) {
                receiverTextView.setText(receiveObject.optString("name"));
                receiverTextView.setTag(receiveObject.optString("tel"));
            }


            JSONObject reviewObject = rootObject.optJSONObject("reviewId");
            if (reviewObject != null) {
                reviewerTextView.setText(reviewObject.optString("name"));
                reviewerTextView.setTag(reviewObject.optString("tel"));
                // The review date is shown only when a reviewer object is present.
                reviewDateTextView.setText(rootObject.optString("reviewDate"));
            }

            // situation "0" shows qualified. Any other value, including a missing field, shows
            // unqualified.
            if (rootObject.optString("situation").equals("0")) {
                situationTextView.setText("合格");
            } else {
                situationTextView.setText("不合格");
            }

            // CommentAdapter reads this field on every call, so replacing the array and then
            // notifying is enough to refresh the list. A missing key becomes an empty array, so
            // getCount returns 0.
            comments = rootObject.optJSONArray("comments");
            if (comments == null) {
                comments = new JSONArray();
            }
            // The comment heading is made visible only when there is at least one comment.
            if (comments.length() > 0) {
                commentInfoTextView.setVisibility(View.VISIBLE);
            }
            commentAdapter.notifyDataSetChanged();

            String state = (String) projectNameTextView.getTag();
            // selectedIndex picks one of three rule sets, 0, 1 or 2; any other value leaves the
            // visibility set above untouched. Each branch compares ids with
            // LMApplication.reportTitle, the same value submitComment sends as clientId.
            switch (LMApplication.selectedIndex) {
                case 0:
                    // Only the first of the comma separated inspector ids is compared. For "12,34"
                    // only "12" can unlock the button.
                    String[] inspectorIds = inspectionObject.optString("id").toString().split(",");
                    // In state "1" a matching inspector gets submitLayout2, labelled as send-check
                    // complete, and the review sections are hidden.
                    if (state.equals("1") && inspectorIds[0].equals(LMApplication.reportTitle)) {
                        submitLayout2.setVisibility(View.VISIBLE);
                        reviewPhotoLayout.setVisibility(View.GONE);
                        submitLayout.setVisibility(View.GONE);
                        submitButton.setText("送检完成");
                    }
                    // State "0" hides the send-check, receiver, inspection photo and copy sections
                    // and the action button, whoever the user is.
                    if (state.equals("0")) {
                        submitLayout2.setVisibility(View.GONE);
                        sendCheckLayout.setVisibility(View.GONE);
                        receiverLayout.setVisibility(View.GONE);
                        inspectionPhotoLayout.setVisibility(View.GONE);
                        copyLayout.setVisibility(View.GONE);
                    }
                    if (state.equals("4")) {
                        submitLayout2.setVisibility(View.GONE);
                        situationLayout.setVisibility(View.VISIBLE);
                    }
                    if (state.equals("3")) {
                        submitLayout2.setVisibility(View.GONE);
                        reviewPhotoLayout.setVisibility(View.GONE);
                        submitLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // Every id in col3 is tried in turn. String.split always returns at least one
                    // element, so even an empty col3 runs one pass and the state-only branches
                    // still apply.
                    String[] commenterIds = rootObject.optString("col3").split(",");
                    for (int i = 0; i < commenterIds.length; i++) {
                        // A match in state "1" or "3" shows the comment entry, labels the button
                        // for posting a comment, and stops the loop so later ids cannot undo it.
                        if (state.equals("1") && commenterIds[i].equals(LMApplication.reportTitle)) {
                            submitButton.setText("发表批注");
                            submitLayout.setVisibility(View.GONE);
                            reviewPhotoLayout.setVisibility(View.GONE);
                            submitLayout2.setVisibility(View.VISIBLE);
                            commentLayout.setVisibility(View.VISIBLE);
                            break;
                        } else if (state.equals("3") && commenterIds[i].equals(LMApplication.reportTitle)) {
                            submitButton.setText("发表批注");
                            submitLayout.setVisibility(View.GONE);
                            reviewPhotoLayout.setVisibility(View.GONE);
                            submitLayout2.setVisibility(View.VISIBLE);
                            commentLayout.setVisibility(View.VISIBLE);
                            situationLayout.setVisibility(View.GONE);
                            break;
                        } else if (state.equals("0")) {
                            submitLayout2.setVisibility(View.GONE);
                            sendCheckLayout.setVisibility(View.GONE);
                            receiverLayout.setVisibility(View.GONE);
                            inspectionPhotoLayout.setVisibility(View.GONE);
                            copyLayout.setVisibility(View.GONE);
                        } else if (state.equals("3")) {
                            submitLayout.setVisibility(View.GONE);
                            submitLayout2.setVisibility(View.GONE);
                            situationLayout.setVisibility(View.GONE);
                        } else {
                            submitLayout2.setVisibility(View.GONE);
                            commentLayout.setVisibility(View.GONE);
                            situationLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2:
                    // In state "0" the accept button appears for everyone when col5 is empty;
                    // otherwise it appears only for a listed acceptor.
                    if (state.equals("0")) {
                        if (!rootObject.optString("col5").equals("")) {
                            String[] acceptorIds = acceptorTextView.getTag().toString().split(",");
                            // Each non-matching id hides the button, and the first matching id
                            // shows it and breaks. So col5 "3,8" with reportTitle "8" ends with
                            // the button visible, while "3,4" leaves it hidden.
                            for (int i = 0; i < acceptorIds.length; i++) {
                                if (acceptorIds[i].equals(LMApplication.reportTitle)) {
                                    submitLayout2.setVisibility(View.VISIBLE);
                                    sendCheckLayout.setVisibility(View.GONE);
                                    receiverLayout.setVisibility(View.GONE);
                                    inspectionPhotoLayout.setVisibility(View.GONE);
                                    copyLayout.setVisibility(View.GONE);
                                    submitButton.setText("验收");
                                    break;
                                } else {
                                    submitLayout2.setVisibility(View.GONE);
                                    sendCheckLayout.setVisibility(View.GONE);
                                    receiverLayout.setVisibility(View.GONE);
                                    inspectionPhotoLayout.setVisibility(View.GONE);
                                    copyLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            submitLayout2.setVisibility(View.VISIBLE);
                            sendCheckLayout.setVisibility(View.GONE);
                            receiverLayout.setVisibility(View.GONE);
                            inspectionPhotoLayout.setVisibility(View.GONE);
                            copyLayout.setVisibility(View.GONE);
                            submitButton.setText("验收");
                        }
                    } else if (state.equals("3")) {
                        submitLayout2.setVisibility(View.VISIBLE);
                        submitButton.setText("复验");
                    } else if (state.equals("4")) {
                        submitLayout2.setVisibility(View.GONE);
                        situationLayout.setVisibility(View.VISIBLE);
                    } else {
                        sketchLayout.setVisibility(View.VISIBLE);
                        submitLayout.setVisibility(View.GONE);
                        reviewPhotoLayout.setVisibility(View.GONE);
                        submitLayout2.setVisibility(View.GONE);
                        situationLayout.setVisibility(View.GONE);
                    }
                    break;
            }

            // photos are comma separated, their descriptions are separated by "a,z."
            String[] receivePhotoarray = rootObject.optString("receivePhoto").equals("") ? new String[0] : rootObject.optString("receivePhoto").split(",");

            // Descriptions are split even when empty. The loop below uses only as many as there
            // are photos and ignores any extras.
            String[] receiveDescriptionarray = rootObject.optString("receiveDecript").split("a,z.");

            receivePhotos = new JSONArray();
            receiveDescriptions = new JSONArray();
            // Photos and descriptions are kept as two parallel arrays of the same length. A photo
            // without a matching description gets "", so two photos with one description give
            // descriptions [d1, ""].
            for (int i = 0; i < receivePhotoarray.length; i++) {
                receivePhotos.put(receivePhotoarray[i]);
                try {
                    receiveDescriptions.put(receiveDescriptionarray[i]);
                } catch (Exception e) {
                    receiveDescriptions.put("");
                }
            }
            // The adapter counts receivePhotos, so it must be notified after both arrays are
            // rebuilt.
            receivePhotoAdapter.notifyDataSetChanged();

            // Review photos and go photos follow the same rules as the receive photos above.
            String[] reviewPhotoarray = rootObject.optString("reviewPhoto").equals("") ? new String[0] : rootObject.optString("reviewPhoto").split(",");

            String[] reviewDescriptionarray = rootObject.optString("reviewDecript").split("a,z.");

            reviewPhotos = new JSONArray();
            reviewDescriptions = new JSONArray();
            for (int i = 0; i < reviewPhotoarray.length; i++) {
                reviewPhotos.put(reviewPhotoarray[i]);
                try {
                    reviewDescriptions.put(reviewDescriptionarray[i]);
                } catch (Exception e) {
                    reviewDescriptions.put("");
                }
            }
            reviewPhotoAdapter.notifyDataSetChanged();

            String[] goPhotoarray = rootObject.optString("goPhoto").equals("") ? new String[0] : rootObject.optString("goPhoto").split(",");

            String[] goDescriptionarray = rootObject.optString("goDecript").split("a,z.");

            goPhotos = new JSONArray();
            goDescriptions = new JSONArray();
            for (int i = 0; i < goPhotoarray.length; i++) {
                goPhotos.put(goPhotoarray[i]);
                try {
                    goDescriptions.put(goDescriptionarray[i]);
                } catch (Exception e) {
                    goDescriptions.put("");
                }
            }
            goPhotoAdapter.notifyDataSetChanged();


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The title bar's left button closes the screen without setting a result.
     */
    private void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private TextView projectNameTextView;  //项目名称
    private TextView materialNameTextView;  //材料名称
    private TextView batchTextView;  //批次
    private TextView specTextView;  //规格
    private TextView amountTextView;  //数量单位
    private TextView positionTextView;  //使用部位
    private TextView supplierTextView;  //供应商
    private TextView brandTextView;  //品牌
    private TextView remarksTextView;  //备注
    private TextView sendCheckTextView;  //是否送检
    private TextView receiverTextView;  //进场人
    private TextView inspectorTextView;  //报验人
    private TextView receiveDateTextView;  //日期
    private TextView receiveCompanyTextView;
    /**
     * Shows the qualified or unqualified text derived from the situation field.
     */
    private TextView situationTextView;
    private TextView goDateTextView;   //进场时间
    /**
     * Shows the sketch field; its section's visibility is set by the send-check and role rules in
     * showDetails.
     */
    private TextView sketchTextView;
    private TextView reviewerTextView;   //复验人
    private TextView copyTextView;   //抄送人
    private TextView reviewDateTextView;   //复验时间
    private TextView acceptorTextView;   //验收人
    private ReviewPhotoAdapter reviewPhotoAdapter;
    private HorizontalListView reviewPhotoListView;
    private CommentAdapter commentAdapter;
    private MyListView commentListView;
    private TextView commentInfoTextView;
    private LinearLayout commentLayout;
    private TextView commentTextView;
    private LinearLayout submitLayout2;
    private LinearLayout sendCheckLayout;
    private LinearLayout receiverLayout;
    private LinearLayout inspectionPhotoLayout;
    private LinearLayout situationLayout;
    private LinearLayout copyLayout;
    private LinearLayout reviewPhotoLayout;
    private LinearLayout sketchLayout;
    private LinearLayout submitLayout;
    private RelativeLayout netLayout;
    /**
     * Comment objects from the last response. CommentAdapter reads this field directly, so
     * showDetails can swap it for a new array.
     */
    private JSONArray comments = new JSONArray();

    /**
     * Looks up every view once. This must run before loadDetails, because showDetails and
     * cellClick use these fields directly.
     */
    private void initViews() {
        projectNameTextView = (TextView) findViewById(R.id.xmmcTextView);
        materialNameTextView = (TextView) findViewById(R.id.clmcTextView);
        batchTextView = (TextView) findViewById(R.id.piciTextView);
        specTextView = (TextView) findViewById(R.id.guigeTextView);
        amountTextView = (TextView) findViewById(R.id.sldwTextView);
        positionTextView = (TextView) findViewById(R.id.sybwTextView);
        supplierTextView = (TextView) findViewById(R.id.gysTextView);
        brandTextView = (TextView) findViewById(R.id.ppTextView);
        remarksTextView = (TextView) findViewById(R.id.beizhuTextView);
        sendCheckTextView = (TextView) findViewById(R.id.sfsjTextView);
        receiverTextView = (TextView) findViewById(R.id.jcrenTextView);
        inspectorTextView = (TextView) findViewById(R.id.byrenTextView);
        receiveDateTextView = (TextView) findViewById(R.id.timeTextView);
        receiveCompanyTextView = (TextView) findViewById(R.id.jsdwTextView);
        situationTextView = (TextView) findViewById(R.id.jyqkTextView);
        goDateTextView = (TextView) findViewById(R.id.jcsjTextView);
        sketchTextView = (TextView) findViewById(R.id.ybjsTextView);
        reviewerTextView = (TextView) findViewById(R.id.fyrenTextView);
        copyTextView = (TextView) findViewById(R.id.csrenTextView);
        acceptorTextView = (TextView) findViewById(R.id.ysrTextView);
        reviewDateTextView = (TextView) findViewById(R.id.reviewtimeTextView);
        // The same button serves every role. Its text comes from showDetails, and cellClick
        // decides what it does from selectedIndex again.
        submitButton = (Button) findViewById(R.id.sjButton);
        submitLayout2 = (LinearLayout) findViewById(R.id.tijiaoLinearLayout);
        sendCheckLayout = (LinearLayout) findViewById(R.id.sfsjLinearLayout);
        inspectorLayout = (LinearLayout) findViewById(R.id.byrenLinearLayout);
        situationLayout = (LinearLayout) findViewById(R.id.jyqkLinearLayout);
        inspectionPhotoLayout = (LinearLayout) findViewById(R.id.jczpLinearLayout);
        receiverLayout = (LinearLayout) findViewById(R.id.jcrenLinearLayout);
        sketchLayout = (LinearLayout) findViewById(R.id.ybjsLinearLayout);
        submitLayout = (LinearLayout) findViewById(R.id.fyenLinearLayout);
        reviewPhotoLayout = (LinearLayout) findViewById(R.id.fyzpLinearLayout);
        copyLayout = (LinearLayout) findViewById(R.id.csrenLinearLayout);
        // Shown by loadDetails only when there is no network and no cached copy.
        netLayout = (RelativeLayout) findViewById(R.id.netRelativeLayout);
        commentInfoTextView = (TextView) findViewById(R.id.pizhuInfoTextView);
        commentTextView = (TextView) findViewById(R.id.pizhuTextView);
        commentLayout = (LinearLayout) findViewById(R.id.pizhuLinearLayout);
    }

    Button submitButton;
    private GoPhotoAdapter goPhotoAdapter;
    private HorizontalListView goPhotoListView;
    private ReceivePhotoAdapter receivePhotoAdapter;
    private HorizontalListView receivePhotoListView;
    private LinearLayout inspectorLayout;
    /**
     * Each list has one photos array and one descriptions array whose entries pair up by index.
     * showDetails replaces both together, and the adapters and tap handlers read them through
     * these fields.
     */
    private JSONArray goPhotos = new JSONArray();
    private JSONArray goDescriptions = new JSONArray();
    private JSONArray receivePhotos = new JSONArray();
    private JSONArray receiveDescriptions = new JSONArray();
    private JSONArray reviewPhotos = new JSONArray();
    private JSONArray reviewDescriptions = new JSONArray();

    /**
     * Creates the three photo strips and the comment list. Each strip opens ImageFindActivity with
     * its own photos and descriptions as JSON text in extras "a" and "b", and the tapped position
     * as a string in "c".
     */
    public void initLists() {
        goPhotoListView = (HorizontalListView) findViewById(R.id.myHorizontalListView);
        goPhotoAdapter = new GoPhotoAdapter();
        goPhotoListView.setAdapter(goPhotoAdapter);
        goPhotoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The arrays are serialized at tap time, so the viewer gets whatever showDetails
                // stored last.
                Intent intent5 = new Intent(ClysDetailsActivity.this, ImageFindActivity.class);
                intent5.putExtra("a", goPhotos.toString());
                intent5.putExtra("b", goDescriptions.toString());
                intent5.putExtra("c", position + "");
                ClysDetailsActivity.this.startActivity(intent5);
            }
        });

        receivePhotoListView = (HorizontalListView) findViewById(R.id.myHorizontalListViewjc);
        receivePhotoAdapter = new ReceivePhotoAdapter();
        receivePhotoListView.setAdapter(receivePhotoAdapter);
        receivePhotoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent5 = new Intent(ClysDetailsActivity.this, ImageFindActivity.class);
                intent5.putExtra("a", receivePhotos.toString());
                intent5.putExtra("b", receiveDescriptions.toString());
                intent5.putExtra("c", position + "");
                ClysDetailsActivity.this.startActivity(intent5);
            }
        });

        reviewPhotoListView = (HorizontalListView) findViewById(R.id.myHorizontalListViewfy);
        reviewPhotoAdapter = new ReviewPhotoAdapter();
        reviewPhotoListView.setAdapter(reviewPhotoAdapter);
        reviewPhotoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent5 = new Intent(ClysDetailsActivity.this, ImageFindActivity.class);
                intent5.putExtra("a", reviewPhotos.toString());
                intent5.putExtra("b", reviewDescriptions.toString());
                intent5.putExtra("c", position + "");
                ClysDetailsActivity.this.startActivity(intent5);
            }
        });


        commentListView = (MyListView) findViewById(R.id.pizhuListView);
        commentAdapter = new CommentAdapter();
        commentListView.setAdapter(commentAdapter);
    }


    /**
     * Feeds the go photo strip. The item count follows goPhotos, and getItem returns null because
     * the cells only need the position.
     */
    public class GoPhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return goPhotos.length();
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
            GoPhotoHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.cell_image_find, null, false);
                holder = new GoPhotoHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GoPhotoHolder) convertView.getTag();
            }
            ImageLoader.getInstance(ClysDetailsActivity.this).displayImage(holder.imageView, goPhotos.optString(position));
            return convertView;
        }

        /**
         * Holds the looked-up ImageView so reused cells skip findViewById.
         */
        public class GoPhotoHolder {
            private ImageView imageView;

            public GoPhotoHolder(View itemView) {
                imageView = (ImageView) itemView.findViewById(R.id.iv_judge_item);
            }
        }
    }

    /**
     * Same cell pattern as GoPhotoAdapter, backed by reviewPhotos.
     */
    public class ReviewPhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reviewPhotos.length();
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
            ReviewPhotoHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.cell_image_find, null, false);
                holder = new ReviewPhotoHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ReviewPhotoHolder) convertView.getTag();
            }
            ImageLoader.getInstance(ClysDetailsActivity.this).displayImage(holder.imageView, reviewPhotos.optString(position));
            return convertView;
        }

        public class ReviewPhotoHolder {
            private ImageView imageView;

            public ReviewPhotoHolder(View itemView) {
                imageView = (ImageView) itemView.findViewById(R.id.iv_judge_item);
            }
        }
    }

    /**
     * Same cell pattern as GoPhotoAdapter, backed by receivePhotos.
     */
    public class ReceivePhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return receivePhotos.length();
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
            ReceivePhotoHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.cell_image_find, null, false);
                holder = new ReceivePhotoHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ReceivePhotoHolder) convertView.getTag();
            }
            ImageLoader.getInstance(ClysDetailsActivity.this).displayImage(holder.imageView, receivePhotos.optString(position));
            return convertView;
        }


        public class ReceivePhotoHolder {
            private ImageView imageView;

            public ReceivePhotoHolder(View itemView) {
                imageView = (ImageView) itemView.findViewById(R.id.iv_judge_item);
            }
        }
    }

    /**
     * Lists the comments. Each row shows the content, crecordDate and the sender's name, plus a
     * phone icon that offers to call the sender.
     */
    public class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.length();
        }

        /**
         * Returns null when the position is out of range or the entry is not an object, because
         * the exception is caught.
         */
        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject = comments.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentHolder commentHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.cell_pizhulistview, null, false);
                commentHolder = new CommentHolder(convertView);
                convertView.setTag(commentHolder);
            } else {
                commentHolder = (CommentHolder) convertView.getTag();
            }
            // Each comment is read with a nested user object. A new listener capturing this row's
            // tel is set on every bind, so a recycled row never keeps the previous sender's
            // number.
            JSONObject jsonObject = comments.optJSONObject(position);
            commentHolder.codeTextView.setText(jsonObject.optString("content"));
            commentHolder.timeTextView.setText(jsonObject.optString("crecordDate"));
            JSONObject senderObject = jsonObject.optJSONObject("user");
            commentHolder.nameTextView.setText(senderObject.optString("name"));
            final String tel = senderObject.optString("tel");
            commentHolder.stateImageView.setImageResource(R.mipmap.tel);
            commentHolder.stateImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.fenvirex.MyBase.MessageDialog.create(ClysDetailsActivity.this).setMessage(tel)
                            .addPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer with the number filled in.
                                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
                                }
                            }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                }
            });
            return convertView;
        }


        /**
         * Holds the row's views so a recycled row skips the lookups.
         */
        public class CommentHolder {
            private ImageView stateImageView;
            private TextView codeTextView;
            private TextView nameTextView;
            private TextView timeTextView;

            public CommentHolder(View view) {
                stateImageView = (ImageView) view.findViewById(R.id.stateImageView);
                codeTextView = (TextView) view.findViewById(R.id.codeTextView);
                nameTextView = (TextView) view.findViewById(R.id.nameTextView);
                timeTextView = (TextView) view.findViewById(R.id.timeTextView);
            }
        }
    }


    /**
     * Fetches the record for the id in the "data" extra, or falls back to the cached copy when no
     * network is available. Both paths end in showDetails.
     */
    private void loadDetails() {
        if (NetworkUtil.isNetworkAvailable(ClysDetailsActivity.this)) {
            Map<String, String> params = new HashMap<>();
            // The same extra identifies the material on the server and forms the cache key.
            params.put("materialId", getIntent().getStringExtra("data"));
            HttpRequest.request(this, "查看材料详情", "material/seeDetails", params, "正在获取材料详情", new
                    HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int result, String data) {
                    switch (result) {
                        case 1:
                            // The raw response is cached under "clysdetail" plus the material id,
                            // so the offline branch below can render the last copy fetched.
                            DataCache.getInstance(ClysDetailsActivity.this).put("clysdetail" + getIntent().getStringExtra("data"), data.toString());
                            showDetails(data);
                            break;
                        default:
                            // On any other result the server's message is shown, and confirming it
                            // closes the screen.
                            MessageDialog.create(ClysDetailsActivity.this)
                                    .setMessage(data)
                                    .addPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    })
                                    .show();
                            break;
                    }
                }
            });
        } else {
            String data = DataCache.getInstance(this).get("clysdetail" + getIntent().getStringExtra("data"));
            // An empty cached value means there is nothing to render, so the network notice is
            // shown instead.
            if (data.equals("")) {
                netLayout.setVisibility(View.VISIBLE);
            } else {
                showDetails(data);
            }
        }

    }

    /**
     * Sends the material id from materialNameTextView's tag. On success RESULT_OK is set before
     * finishing so the caller can react. On failure the screen finishes without setting a result.
     */
    public void submitReinspect() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("materialId", (String) materialNameTextView.getTag());
        HttpRequest.request(this, "送检后施工方申请复验", "material/applyReinspect", params, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int result, String data) {
                switch (result) {
                    case 1:
                        MessageDialog.create(ClysDetailsActivity.this).setMessage(data)
                                .addPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        ClysDetailsActivity.this.setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                }).show();
                        break;
                    default:
                        MessageDialog.create(ClysDetailsActivity.this).setMessage(data)
                                .addPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }).show();
                        break;
                }
            }
        });
    }

    /**
     * Sends the material id as problemId, reportTitle as clientId, and the entered text as the
     * comment. On success the screen stays open: RESULT_OK is set for when it closes, the details
     * are reloaded so the new comment appears, and the entry is cleared. On failure only the
     * message is shown.
     */
    public void submitComment() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("problemId", (String) materialNameTextView.getTag());
        params.put("clientId", LMApplication.reportTitle);
        params.put("comment", commentTextView.getText().toString());
        HttpRequest.request(this, "材料验收建设方添加批注", "material/addComment", params, "批注提交中...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int result, String data) {
                switch (result) {
                    case 1:
                        MessageDialog.create(ClysDetailsActivity.this).setMessage(data)
                                .addPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        ClysDetailsActivity.this.setResult(Activity.RESULT_OK, intent);
                                        loadDetails();
                                        commentTextView.setText("");
                                    }
                                }).show();
                        break;
                    default:
                        MessageDialog.create(ClysDetailsActivity.this).setMessage(data)
                                .addPositiveButton("确定", null).show();
                        break;
                }
            }
        });
    }

    /**
     * Request 1 comes from WtmsActivity, launched from the comment row, and returns the edited
     * text under "wtms". Request 2 comes from WysActivity and triggers a reload. Other codes and
     * non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
        super.onActivityResult(requestCode, resultCode, extras);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    this.commentTextView.setText(extras.getExtras().getString("wtms"));
                    break;
                case 2:
                    loadDetails();
                    break;
            }
        }
    }

    /**
     * Shared click handler keyed by view id. The three phone icons read the tel that showDetails
     * stored in the matching text view's tag. The comment row opens WtmsActivity with the current
     * text, and the action button runs the action for selectedIndex.
     */
    public void cellClick(View view) {
        switch (view.getId()) {
            case R.id.jcrenImageView:
                com.fenvirex.MyBase.MessageDialog.create(ClysDetailsActivity.this).setMessage((String) receiverTextView.getTag())
                        .addPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tel is read from the tag again when the user confirms. It
                                // matches the number the dialog showed unless showDetails runs in
                                // between.
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (String) receiverTextView.getTag())));
                            }
                        }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                break;
            case R.id.byrenImageView:
                com.fenvirex.MyBase.MessageDialog.create(ClysDetailsActivity.this).setMessage((String) inspectorTextView.getTag())
                        .addPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (String) inspectorTextView.getTag())));
                            }
                        }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                break;
            case R.id.fyrenImageView:
                com.fenvirex.MyBase.MessageDialog.create(ClysDetailsActivity.this).setMessage((String) reviewerTextView.getTag())
                        .addPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (String) reviewerTextView.getTag())));
                            }
                        }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                break;
            case R.id.pizhuLinearLayout:
                Intent intent7 = new Intent(ClysDetailsActivity.this, WtmsActivity.class);
                intent7.putExtra("text", commentTextView.getText().toString());
                startActivityForResult(intent7, 1);
                break;
            case R.id.sjButton:
                // Role 0 always requests re-inspection, whatever the button says.
                if (LMApplication.selectedIndex == 0) {
                    submitReinspect();
                    return;
                } else if (LMApplication.selectedIndex == 1) {
                    // An empty comment shows a prompt to add comment text instead of submitting.
                    if (commentTextView.length() < 1) {
                        MessageDialog.create(this).setMessage("请添加批注信息").addPositiveButton("确定", null).show();
                    } else {
                        submitComment();
                    }
                } else {
                    // Other roles parse the state tag as an int. State 0 opens WysActivity with
                    // state "0" and state 3 with state "2", both with request code 2 so
                    // onActivityResult reloads. Other states do nothing.
                    int state = Integer.parseInt((String) projectNameTextView.getTag());
                    switch (state) {
                        case 0:
                            Intent intent71 = new Intent(this, WysActivity.class);
                            intent71.putExtra("acceptMaterialId", (String) materialNameTextView.getTag());
                            intent71.putExtra("state", "0");
                            startActivityForResult(intent71, 2);
                            break;
                        case 3:
                            Intent intent73 = new Intent(this, WysActivity.class);
                            intent73.putExtra("acceptMaterialId", (String) materialNameTextView.getTag());
                            intent73.putExtra("state", "2");
                            startActivityForResult(intent73, 2);
                    }
                }
        }
    }

    /**
     * Order matters here. Views and adapters must exist before loadDetails, because its offline
     * branch calls showDetails right away and showDetails notifies all the adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clys_details);

        initTitleBar();
        initViews();
        initLists();
        loadDetails();
    }


}
