/*
 * Shows a paged pull-to-refresh list of records fetched from wm/checkRecord for the id passed in
 * the launching Intent. A pull, or a tap on the reminder view in state 2 or 3, runs LoadTask,
 * which waits half a second off the UI thread and then calls loadRecords on the UI thread. A
 * response from a pull at the top replaces records as page 0, and a pull at the bottom appends the
 * next page. CellAdapter draws each row from that shared records array. Taps on a row's photo
 * areas open ImageFindActivity with that record's photos and descriptions.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MessageDialog;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WmJcjlActivity extends Activity {
    private PullToRefreshListView refreshList;// 内容列表
    /**
     * Shared between loadRecords, which replaces or extends it, and CellAdapter, which reads it on
     * every call; it starts empty, so no row is drawn before the first successful load.
     */
    private JSONArray records = new JSONArray();// 值列表
    /**
     * Zero-based number of the last page appended; it changes only on a successful response, so a
     * failed next-page load is retried with the same page number.
     */
    private int pageIndex = 0;// 当前第几页
    private CellAdapter adapter;// 适配器
    FriendlyReminderView reminderView;// 状态提示
    /**
     * Assigned at the end of onCreate and read by buildZprView, which runs only while rows are
     * drawn, after records has entries.
     */
    private Context context;

    /**
     * A fresh instance is created for every refresh because an AsyncTask can be executed only
     * once; its String[] result is always null and unused.
     */
    private class LoadTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // Runs on the background thread, so the half-second delay does not block the UI;
                // an interrupt just ends the wait early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // onPostExecute runs on the UI thread, so loadRecords can touch the list and reminder
            // views directly.
            loadRecords();
            super.onPostExecute(result);
        }
    }

    /**
     * Requests one page: a pull from the top asks for page 0, any other mode asks for pageIndex +
     * 1, so with pageIndex 2 a bottom pull sends pageNo 3 and a success sets pageIndex to 3.
     */
    private void loadRecords() {
        // 根据当前刷新状态设置请求的页数
        int pn = refreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START ? 0 : pageIndex + 1;
        Map<String, String> map = new HashMap<>();
        // The record id comes from the launching Intent's "id" extra.
        map.put("id", getIntent().getStringExtra("id"));
        map.put("pageNo", pn + "");
        HttpRequest.request(this, "安全文明施工检查记录", "wm/checkRecord", map, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int flagCode, String responseString) {
                // The refresh indicator is stopped before the flag code is handled, so it ends for
                // every outcome, including codes other than 1, 2 and 3.
                refreshList.onRefreshComplete();
                switch (flagCode) {
                    case 1://请求成功

                        // The reminder view is hidden before parsing, so a JSONException leaves it
                        // hidden with the list unchanged.
                        reminderView.hide();
                        JSONArray array = null;
                        try {
                            array = new JSONArray(responseString);
                            // The mode is read again here, inside the callback, to choose between
                            // replacing and appending.
                            if (refreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                pageIndex = 0;
                                records = array;
                            } else {
                                // Each element is copied into the existing array, so rows already
                                // shown keep their positions and new ones follow.
                                pageIndex++;
                                for (int i = 0; i < array.length(); i++) {
                                    records.put(array.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2://请求失败

                        // A failed first page is shown in the reminder view; a failed later page
                        // only shows a toast, so rows already listed stay visible.
                        if (refreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(responseString);
                        } else {
                            LMApplication.showToast(WmJcjlActivity.this, responseString);
                        }
                        break;
                    case 3://请求超时

                        if (refreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(responseString);
                        } else {
                            LMApplication.showToast(WmJcjlActivity.this, responseString);
                        }
                        break;
                }
                // The mode goes back to BOTH after every response, which also undoes the
                // PULL_FROM_START set by resetList.
                refreshList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }


    /**
     * Must run after setContentView; its listener calls resetList, which uses refreshList.
     */
    public void initReminder() {
        //状态提示
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int state) {
                // Only reminder states 2 and 3 reload; a click in any other state does nothing.
                switch (state) {
                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    // 重置刷新列表
    public void resetList() {
        // Scrolls to the top and sets PULL_FROM_START before refreshing, so the load that follows
        // asks for page 0 and replaces records instead of appending.
        ListView lv = refreshList.getRefreshableView();
        lv.setSelection(0);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setRefreshing(false);
    }

    /**
     * 适配器
     *
     */
    public class CellAdapter extends BaseAdapter {


        /**
         * Reads the records field on each call, so it follows the array that loadRecords swaps in
         * on a page-0 refresh.
         */
        @Override
        public int getCount() {
            return records.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                // An index outside records ends in the catch, and getItem then returns null.
                object = records.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CellHolder holder;
            // Views are reused as the list scrolls, so every branch below must reset whatever a
            // previous record may have shown.
            if (convertView == null) {
                // Inflated without a parent; the CellHolder stored as the tag saves later
                // findViewById calls on reuse.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_wtjlss, null, false);
                holder = new CellHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CellHolder) convertView.getTag();
            }

            // 从对象列表取出对象
            JSONObject json = records.optJSONObject(position);
            // Any of these may be null when the key is missing; the inspectionId object is used
            // below without a check, so it must be present.
            JSONObject fy = json.optJSONObject("reviewId");//复验人
            JSONObject zg = json.optJSONObject("retificationId");//整改人
            JSONObject jc = json.optJSONObject("inspectionId");//检查人
            // Parsed as an int below, so state must be a numeric string; an empty or non-numeric
            // value makes Integer.parseInt throw.
            String count = json.optString("state");//当前安全检查的状态

            holder.codeText.setText(json.optString("code"));
            holder.stateText.setText(json.optString("col2"));//设置当前检查的状态

            // 加载数据
            switch (Integer.parseInt(count)){

                // Trace for fyLayout with a reviewId present: state 0 leaves it GONE and states 2
                // and 4 make it VISIBLE; without a reviewId the check further down hides it in
                // every state. zgLayout's final visibility is set by the retificationId check
                // further down.
                case 0:

                    holder.zgLayout.setVisibility(View.GONE);

                    holder.fyLayout.setVisibility(View.GONE);

                    holder.addLayout = (LinearLayout) View.inflate(WmJcjlActivity.this,R.layout.cell_wtjl_addview,null);

                    JSONArray listzpren = json.optJSONArray("zprList");//指派人集合

                    // Cleared before filling, so a reused row never keeps assignee views from an
                    // earlier record.
                    holder.zprContainer.removeAllViews();

                    // One view per zprList entry; a missing zprList adds none.
                    for(int i = 0 ; listzpren != null && i < listzpren.length() ; i++){

                        JSONObject objct = listzpren.optJSONObject(i);

                        holder.zprContainer.addView(buildZprView(objct));
                    }

                    break;

                // Clearing zprContainer here and in the other branches removes assignees left by a
                // reused state-0 row.
                case 2:

                    holder.zprContainer.removeAllViews();
                    holder.zgLayout.setVisibility(View.VISIBLE);

                    if(fy != null){
                        holder.fyLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case 4:

                    holder.zprContainer.removeAllViews();
                    holder.zgLayout.setVisibility(View.VISIBLE);
                    holder.fyLayout.setVisibility(View.VISIBLE);

                    break;

                // Any other state only clears the assignee container; both people layouts keep
                // their previous visibility until the checks below.
                default:

                    holder.zprContainer.removeAllViews();

                    break;
            }

            // Must also carry a numeric "type", since Integer.parseInt below throws on anything
            // else.
            holder.jcNameText.setText(jc.optString("name"));
            holder.jcTimeText.setText(json.optString("createDate"));//检查时间
            holder.jcTelText.setText(jc.optString("tel"));
            // Type 1 gets one placeholder image, and type 2 or any other type gets the other; the
            // photo URL is loaded over it.
            switch (Integer.parseInt(jc.optString("type"))){
                case 1:
                    ImageLoader.getInstance(WmJcjlActivity.this).displayImage(holder.jcPhoto, jc.optString("photo"), R.mipmap.jianshe);
                    break;
                case 2:
                    ImageLoader.getInstance(WmJcjlActivity.this).displayImage(holder.jcPhoto, jc.optString("photo"), R.mipmap.jianli);
                    break;
                default:
                    ImageLoader.getInstance(WmJcjlActivity.this).displayImage(holder.jcPhoto, jc.optString("photo"), R.mipmap.jianli);
                    break;
            }

            // Set again on each bind, so a reused row's button uses this record's phone number.
            holder.jcCallImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MessageDialog.create(WmJcjlActivity.this)
                            .setMessage(jc.optString("tel"))
                            .addPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Intent.ACTION_CALL dials at once and needs the CALL_PHONE
                                    // permission; the dialog is the only confirmation step.
                                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+jc.optString("tel"))));
                                }
                            })
                            .addNegativeButton("取消", (DialogInterface.OnClickListener) null)
                            .show();
                }
            });
            // A present retificationId always makes zgLayout visible, even when state 0 hid it
            // above; a missing one always hides it.
            if(zg != null){
                holder.zgLayout.setVisibility(View.VISIBLE);
                holder.zgNameText.setText(zg.optString("name"));
                holder.zgTimeText.setText(json.optString("rectificationDate"));//整改时间
                holder.zgTelText.setText(zg.optString("tel"));
                ImageLoader.getInstance(WmJcjlActivity.this).displayImage(holder.zgPhoto, zg.optString("photo"), R.mipmap.shigong);
                holder.zgCallImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MessageDialog.create(WmJcjlActivity.this)
                                .setMessage(zg.optString("tel"))
                                .addPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+zg.optString("tel"))));
                                    }
                                })
                                .addNegativeButton("取消", (DialogInterface.OnClickListener) null)
                                .show();
                    }
                });
            }else{
                holder.zgLayout.setVisibility(View.GONE);
            }
            // The reviewId block only fills fields; whether fyLayout shows is decided by the state
            // branch above.
            if(fy != null){
                holder.fyTimeText.setText(json.optString("checkDate"));
                holder.fyTelText.setText(fy.optString("tel"));
                holder.fyNameText.setText(fy.optString("name"));
                // Only types 1 and 2 load a photo; any other numeric type leaves fyPhoto as it
                // was.
                switch (Integer.parseInt(fy.optString("type"))){
                    case 1:
                        ImageLoader.getInstance(WmJcjlActivity.this).displayImage(holder.fyPhoto, fy.optString("photo"), R.mipmap.jianshe);
                        break;
                    case 2:
                        ImageLoader.getInstance(WmJcjlActivity.this).displayImage(holder.fyPhoto, fy.optString("photo"), R.mipmap.jianli);
                        break;

                }
                holder.fyCallImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MessageDialog.create(WmJcjlActivity.this)
                                .setMessage(fy.optString("tel"))
                                .addPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+fy.optString("tel"))));
                                    }
                                })
                                .addNegativeButton("取消", (DialogInterface.OnClickListener) null)
                                .show();
                    }
                });
            } else{
                holder.fyLayout.setVisibility(View.GONE);
            }
            // Four emergency codes map to four icons; any other value, including a missing key,
            // clears the image so a reused row doesn't keep the previous icon.
            switch (json.optString("emergency")){
                case "0":
                    holder.stateImage.setImageResource(R.mipmap.jjqk1);
                    break;
                case "1":
                    holder.stateImage.setImageResource(R.mipmap.jjqk3);
                    break;
                case "2":
                    holder.stateImage.setImageResource(R.mipmap.jjqk2);
                    break;
                case "3":
                    holder.stateImage.setImageResource(R.mipmap.jjqk0);
                    break;
                default:
                    holder.stateImage.setImageDrawable(null);
                    break;
            }
            // 图片附件
            holder.jcPhotoFirst.setVisibility(View.INVISIBLE);
            // Both problem thumbnails start hidden on every bind, and only the ones that get a URL
            // are shown again.
            holder.jcPhotoSecond.setVisibility(View.INVISIBLE);
            // An empty field gives no entry, so k is 0 and both views stay hidden.
            String[] jcpicture = json.optString("problemPhoto").equals("") ? new String[0] : json.optString("problemPhoto").split(",");//检查记录图片
            // Caps the count at two, so "a.jpg,b.jpg,c.jpg" gives k 2 and the third path is not
            // shown in the row.
            int k = jcpicture.length > 2 ? 2 : jcpicture.length;
            switch (k) {
                // The cases fall through: with k 2 the first view shows entry 1 and then the
                // second view shows entry 0; with k 1 only the second view shows entry 0.
                case 2:
                    holder.jcPhotoFirst.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(WmJcjlActivity.this).displayImage(holder.jcPhotoFirst,	jcpicture[1].toString());
                case 1:
                    holder.jcPhotoSecond.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(WmJcjlActivity.this).displayImage(holder.jcPhotoSecond,	jcpicture[0].toString());
                case 0:
                    break;
            }
            // The position is stored on the view so the click reads the current record, not the
            // one bound when the listener was first made.
            holder.jcImagesLayout.setTag(position);
            //单击更多按钮事件，跳转图片浏览器
            holder.jcImagesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int postion = (int) v.getTag();
                    JSONObject 	json = records.optJSONObject(postion);
                    String[]	problemPhoto=json.optString("problemPhoto").split(",");//问题图片
                    // Each problem photo is paired with the description at the same index;
                    // descriptions come from splitting problemDescribe on the given separator
                    // pattern.
                    String[]    text= json.optString("problemDescribe").split("a,z.");//问题描述
                    if (problemPhoto.length>0) {
                        JSONArray pictures=new JSONArray();
                        JSONArray texts=new JSONArray();
                        for(int i=0;i<problemPhoto.length;i++){
                            pictures.put(problemPhoto[i]);
                            try {
                                // Fewer descriptions than photos throws
                                // ArrayIndexOutOfBoundsException, caught to use "": three photos
                                // and two descriptions give texts [d1, d2, ""].
                                texts.put(text[i]);
                            } catch (Exception e) {
                                texts.put("");
                            }

                        }
                        // The viewer receives photos as extra "a" and descriptions as extra "b",
                        // both as JSON array strings, plus "0" as extra "c".
                        Intent intent=new Intent(WmJcjlActivity.this,ImageFindActivity.class);
                        intent.putExtra("a", pictures.toString());
                        intent.putExtra("b", texts.toString());
                        intent.putExtra("c", "0");
                        startActivity(intent);
                    }
                }
            });
            // The acceptance thumbnails are reset the same way so a reused row shows none until
            // they are reloaded.
            holder.fyPhotoFirst.setVisibility(View.INVISIBLE);
            holder.fyPhotoSecond.setVisibility(View.INVISIBLE);
            String[] fypicture=json.optString("acceptancePhoto").equals("") ? new String[0] : json.optString("acceptancePhoto").split(",");//复验记录图片
            // A JSON null reaches optString as the text "null", so this branch keeps both
            // thumbnails hidden instead of loading a path named null.
            if(json.optString("acceptancePhoto").equals("null")){
                holder.fyPhotoFirst.setVisibility(View.INVISIBLE);
                holder.fyPhotoSecond.setVisibility(View.INVISIBLE);
            }else{
                // k is reused from the problem photos and recomputed here with the same cap of
                // two.
                k=fypicture.length>2?2:fypicture.length;
                // Same swapped fall-through as the inspection photos. With no photos k is 0 and
                // both thumbnails stay hidden.
                switch(k){
                    case 2:
                        holder.fyPhotoFirst.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(WmJcjlActivity.this).displayImage(holder.fyPhotoFirst,fypicture[1].toString());
                    case 1:
                        holder.fyPhotoSecond.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(WmJcjlActivity.this).displayImage(holder.fyPhotoSecond, fypicture[0].toString());
                }
            }
            // Same position tag and click flow as the problem photos, using acceptancePhoto and
            // acceptanceDescribe.
            holder.fyImagesLayout.setTag(position);
            holder.fyImagesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int postion=(int) v.getTag();
                    JSONObject  json = records.optJSONObject(postion);
                    String[] 	acceptancePhoto = json.optString("acceptancePhoto").split(",");

                    // Missing descriptions fall back to "" in the catch below, as for problem
                    // photos.
                    String[]	text= json.optString("acceptanceDescribe").split("a,z.");//复验描述
                    if (acceptancePhoto.length>0) {
                        JSONArray pictures=new JSONArray();
                        JSONArray texts=new JSONArray();
                        for(int i=0;i<acceptancePhoto.length;i++){

                            pictures.put(acceptancePhoto[i]);
                            try {
                                texts.put(text[i]);

                            } catch (Exception e) {
                                texts.put("");
                            }
                        }
                        Intent intent=new Intent(WmJcjlActivity.this,ImageFindActivity.class);
                        intent.putExtra("a", pictures.toString());
                        intent.putExtra("b", texts.toString());
                        intent.putExtra("c", "0");
                        startActivity(intent);
                    }
                }
            });

            // The same reused or new view is returned after every field has been rebound.
            return convertView;
        }

        /**
         * 缓存视图控件
         */
        class CellHolder{
            /**
             * The view references are found once in the constructor for each inflated row and kept
             * as the row's tag.
             */
            private ImageView  	stateImage; //安全状态
            private TextView 	codeText,	stateText;	//	   code 编号
            private TextView 	zgNameText;//	 整改人姓名
            private TextView jcTimeText,zgTimeText ,fyTimeText ;//检查.整改.复验人员时间
            private TextView 	jcNameText;//	 检查人姓名
            private TextView  	jcTelText,	zgTelText,	fyTelText,	fyNameText; //检查.整改.复验人电话，复验人姓名
            private ImageView	zgPhoto,zgCallImage,jcPhoto,jcCallImage,fyPhoto,fyCallImage; //zgPhoto-整改人头像   jcPhoto 检查人头像- fy复验人头像
            //zgCallImage  整改-  jc 检查- fy复验-
            private ImageView  jcPhotoFirst,	jcPhotoSecond ,	fyPhotoFirst,	fyPhotoSecond	;//jc  检查图片 --  fy 复验图片-
            private RelativeLayout  	jcImagesLayout,	fyImagesLayout;//检查复验界面隐藏按钮
            private LinearLayout zgLayout,fyLayout;      //整改和复验隐藏的布局
            private LinearLayout zprContainer;//指派人的填充布局
            private  LinearLayout addLayout;

            /**
             * Every id below must exist in cell_wtjlss; the casts assume the view types declared
             * here.
             */
            public CellHolder(View convertView) {
                stateImage = (ImageView) convertView.findViewById(R.id.stateImageView);
                codeText    =(TextView) convertView.findViewById(R.id.codeTextView);
                stateText    =(TextView) convertView.findViewById(R.id.stateTextView);
                zgNameText = (TextView) convertView.findViewById(R.id.zgrenTextView);
                jcTimeText = (TextView) convertView.findViewById(R.id.tvtime_jcren);
                zgTimeText =(TextView) convertView.findViewById(R.id.tvtime_zgren);
                fyTimeText = (TextView) convertView.findViewById(R.id.tvtime_fyren);
                jcNameText = (TextView) convertView.findViewById(R.id.jcrenTextView);
                jcTelText = (TextView) convertView.findViewById(R.id.jcrentelTextView);
                zgTelText = (TextView) convertView.findViewById(R.id.zgrentelTextView);
                fyTelText = (TextView) convertView.findViewById(R.id.fyrentelTextView);
                fyNameText = (TextView) convertView.findViewById(R.id.fyrenTextView);
                zgPhoto = (ImageView) convertView.findViewById(R.id.zgrCImageView);
                zgCallImage =(ImageView) convertView.findViewById(R.id.telzgrenImageView);
                jcPhoto= (ImageView) convertView.findViewById(R.id.jcrCImageView);
                jcCallImage = (ImageView) convertView.findViewById(R.id.teljcrenImageView);
                fyPhoto= (ImageView) convertView.findViewById(R.id.fyrCImageView);
                fyCallImage= (ImageView) convertView.findViewById(R.id.telfyrenImageView);
                jcPhotoFirst = (ImageView) convertView.findViewById(R.id.jcPhoto);
                jcPhotoSecond = (ImageView) convertView.findViewById(R.id.jcPhotos);
                fyPhotoFirst= (ImageView) convertView.findViewById(R.id.fyPhoto);
                fyPhotoSecond=(ImageView) convertView.findViewById(R.id.fyPhotos);
                jcImagesLayout = (RelativeLayout) convertView.findViewById(R.id.imageMoreRelatveLayout);
                fyImagesLayout = (RelativeLayout) convertView.findViewById(R.id.imageMoreRelatveLayout3);
                zgLayout = (LinearLayout) convertView.findViewById(R.id.zgrLinearLayout);
                fyLayout = (LinearLayout) convertView.findViewById(R.id.fyrLinearLayout);
                zprContainer = (LinearLayout) convertView.findViewById(R.id.addviewLinearLayout);
            }

        }
    }
    /**
     * Builds one assignee view with name, photo and phone; the tap-to-call flow matches the one
     * used for the people in each row.
     */
    private View buildZprView(final JSONObject object){

        // Set explicitly because inflating with a null root drops the layout params of the XML
        // root, and the view should fill the container's width.
        LinearLayout.LayoutParams params  =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.cell_wtjl_addview,null);//指派人的
        view.setLayoutParams(params);
        ((TextView)view.findViewById(R.id.zprenTextViews)).setText(object.optString("name"));
        CircleImageView zprCImageViewss = (CircleImageView)view.findViewById(R.id.zprCImageViewss);
        ImageLoader.getInstance(this).displayImage(zprCImageViewss, object.optString("photo"), R.mipmap.shigong);
        ((TextView)view.findViewById(R.id.zprentelTextViews)).setText(object.optString("tel"));
        ImageView zprtellImageView =(ImageView)view.findViewById(R.id.zprtellImageView);

        // The JSONObject is captured as final, so the dialog and call use this assignee's number
        // even after the row is rebound.
        zprtellImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MessageDialog.create(WmJcjlActivity.this)
                        .setMessage(object.optString("tel"))
                        .addPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + object.optString("tel"))));
                            }
                        })
                        .addNegativeButton("取消", (DialogInterface.OnClickListener) null)
                        .show();
            }
        });

        return view;
    }
    /**
     * The left title button finishes the activity.
     */
    private void initTitleBar() {
        //标题
        LMTitleView lMTitleView = (LMTitleView)findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run before anything that calls resetList or loadRecords, since both use refreshList and
     * adapter.
     */
    private void initRefreshList() {
        refreshList = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        adapter = new CellAdapter();
        refreshList.setAdapter(adapter);
        // BOTH lets the user pull at the top to reload page 0 or at the bottom to load the next
        // page.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull, in either direction, starts a new LoadTask; loadRecords reads the
                // current mode to choose the page.
                new LoadTask().execute();
            }
        });
    }
    /**
     * setContentView runs first because each init method looks up views from that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wm_jcjl);
        initTitleBar();
        initRefreshList();
        initReminder();
        // Assigned last but before any row is drawn, because rows appear only after a load
        // finishes.
        context =this;
    }
}
