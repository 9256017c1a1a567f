/*
 * Lists the locally saved report drafts of four kinds (non-data inspection, data inspection,
 * civilized-safety supervision and project progress) in one list, where the user can select and
 * delete drafts, open one for editing, or upload one. loadRecords reads each kind into its own
 * bean list, and buildItemList flattens them into itemsJson, whose objects carry a display name,
 * the record id, the record's index in its own list and the type/dtype strings that route every
 * action. Uploading decodes a draft's Base64 photos into bitmaps and sends them one at a time
 * through chained callbacks that fill a parallel URL list; when no empty URL is left, the matching
 * submit method posts the form. On success that submit method deletes the local draft and rebuilds
 * the list. The upload and submit methods share selectedPosition and the per-kind photo lists, and
 * the selection code shares selectedCount and allSelected.
 */
package com.PellaRa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.CheckRecordBean;
import com.bean.DataRecordBean;
import com.bean.ProgressRecordBean;
import com.bean.WmaqsgBean;
import com.jalverio.StjcAddBeanHelper;
import com.jalverio.StjcAddDataBeanHelper;
import com.jalverio.WmaqsgBeanHelper;
import com.jalverio.WtlbBeanHelper;
import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.MyBase.MyListView;
import com.fenvirex.MyBase.HttpRequestHelper;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.cache.DataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报-待办事宜
 */
public class SjsbDBssActivity extends AppCompatActivity
{
    private LinearLayout selectAllLayout;
    /**
     * Header check icon that mirrors allSelected; toggleSelectAll, the row check handler and every
     * buildItemList switch it between check_yes and check_no.
     */
    private ImageView checkAllImage;
    /**
     * Row positions in this list are indexes into itemsJson, not into any bean list; the bean
     * index is kept in each object's "index" field.
     */
    private MyListView listView;
    
    /**
     * Replaced by a new instance on every buildItemList, so callers notify whichever adapter is
     * current after a rebuild.
     */
    private RecordListAdapter listAdapter;
    /**
     * Non-data drafts in the order findAll returns them; a row's "index" value points into this
     * list only until the next loadRecords.
     */
    private List<CheckRecordBean> recordBeans = new ArrayList<>();

    //非数据型
    private List<String> problemPhotoUrls = new ArrayList<>();
    /**
     * Parallel to photoBitmaps and problemPhotoUrls: for a draft with n photos, entry i of each
     * list describes the same photo.
     */
    public List<String> photoDescriptions = new ArrayList<>();
    /**
     * Index of the draft being uploaded in its type's own list. It is set when the row's upload button is tapped, and every
     * submit method reads its bean at this index.
     */
    private int selectedPosition;
    /**
     * Decoded photos of the draft being uploaded; uploadRecordPhoto reads its bitmap from here and
     * uses this list's size as the total in its progress text.
     */
    public List<Bitmap> photoBitmaps = new ArrayList<>();

    //数据型
    private List<DataRecordBean> dataBeans = new ArrayList<>();
    /**
     * Same parallel-list scheme as the non-data lists but for data drafts; an empty string marks a
     * photo whose upload has not yet succeeded.
     */
    private List<String> dataPhotoUrls = new ArrayList<>();
    public List<String> dataPhotoDescriptions = new ArrayList<>();
    public List<Bitmap> dataPhotoBitmaps = new ArrayList<>();

    //文明安全监理
    private List<WmaqsgBean> safetyBeans = new ArrayList<>();
    /**
     * URLs of the safety draft's uploaded photos, filled slot by slot by uploadSafetyPhoto and
     * joined with commas by submitSafetyRecord.
     */
    private List<String> safetyPhotoUrls = new ArrayList<>();
    public List<String> safetyPhotoDescriptions = new ArrayList<>();
    public List<Bitmap> safetyPhotoBitmaps = new ArrayList<>();

    //工程进度
    private List<ProgressRecordBean> progressBeans = new ArrayList<>();
    /**
     * URLs of the progress draft's uploaded photos, filled by uploadProgressPhoto and joined with
     * commas by submitProgressRecord.
     */
    private List<String> progressPhotoUrls = new ArrayList<>();
    public List<String> progressPhotoDescriptions = new ArrayList<>();
    public List<Bitmap> progressPhotoBitmaps = new ArrayList<>();
    
    //选择控件数组
    private JSONArray itemsJson = new JSONArray();
    //是否全部选中
    private boolean allSelected = false;
    /**
     * Key of the boolean flag kept in each itemsJson object to mark the row as checked;
     * buildItemList writes false into every object, toggleSelectAll and the row check icon change
     * it, and deleteSelected reads it.
     */
    private String selectKey = "isSeleKey";
    
    /**
     * Number of checked rows, compared with itemsJson.length() to choose the header icon; with 3
     * rows, checking the third after two others makes it 3 and the header shows check_yes.
     */
    int selectedCount = 0;
    
    private List<Integer> selectedIndexes = new ArrayList<>();
    private List<Map<String, Integer>> itemMaps = new ArrayList<>();

    Map<String, Integer> extraParams = new HashMap<>();

    /**
     * 根据position进行上报
     * @param position
     */
    private void uploadPendingPhotos(int position) {
        // Sets the shared index that submitRecord reads; the row's upload handler has already
        // stored the same value before calling here.
        selectedPosition = position;
        // The photo lists are reused across drafts, so they are emptied first; otherwise photos or
        // URLs left from an earlier draft would be uploaded again or joined into this draft's
        // form.
        photoBitmaps.clear();
        problemPhotoUrls.clear();
        photoDescriptions.clear();
        // A draft with an empty photo field leaves all three lists empty, so the scan below finds
        // nothing and submitRecord runs at once with an empty problemPhoto.
        if(recordBeans.size()>0 && !TextUtils.isEmpty(recordBeans.get(position).getPhotos())) {
            // The stored photo field holds Base64 images separated by commas. Each image becomes
            // one bitmap plus an empty URL slot and its saved description.
            String[] photoArr = recordBeans.get(position).getPhotos().split(",");
            // Descriptions are split on the literal "a,z." separator, the same one the other
            // submit methods use to join them; e.g. "xa,z.y" gives ["x", "y"], so with three
            // photos the third gets an empty description.
            String[] desArr = recordBeans.get(position).getPhotoDescriptions().split("a,z.");
            for (int i = 0; i < photoArr.length; i++) {
                // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable
                // image, and that null is still added at this index.
                byte[] bytes = Base64.decode(photoArr[i], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                photoBitmaps.add(bitmap);
                // Placeholder URL; the upload callback replaces the entry at the same index with
                // the server's reply.
                problemPhotoUrls.add("");
                photoDescriptions.add(i < desArr.length ? desArr[i] : "");
            }
        }

        // 检查是否已上传完成
        boolean finishedUpload = true;
        // Every URL was just set to "", so when there is at least one photo this scan stops at
        // index 0; the break starts just one upload, and later photos are started from that
        // upload's success callback.
        for (int i = 0; i < problemPhotoUrls.size(); i++)
        {
            if (problemPhotoUrls.get(i).equals("") || problemPhotoUrls.get(i) == null)
            {
                // 尚有图片未上传
                finishedUpload = false;
                uploadRecordPhoto(i, photoBitmaps.get(i));
                break;
            }
        }

        //如果所有的图片已经上传完毕，则立即提交
        if (finishedUpload)
        {
            // Reached here only when the draft has no photos, because every slot filled above is
            // still empty.
            submitRecord();
        }
    }


    /**
     * 根据position进行上报
     * @param position
     */
    private void uploadDataPhotos(int position) {
        // Unlike uploadPendingPhotos this does not set selectedPosition; it relies on the row's
        // upload handler having stored the index that submitDataRecord will read.
        dataPhotoBitmaps.clear();
        dataPhotoUrls.clear();
        dataPhotoDescriptions.clear();
        // Data drafts keep their photos under getProblemPhoto and their descriptions under
        // getProblemDescription, in the same comma and "a,z." formats.
        if(dataBeans.size()>0 && !TextUtils.isEmpty(dataBeans.get(position).getProblemPhoto())) {
            String[] photoArr = dataBeans.get(position).getProblemPhoto().split(",");
            String[] desArr = dataBeans.get(position).getProblemDescription().split("a,z.");
            for (int i = 0; i < photoArr.length; i++) {
                byte[] bytes = Base64.decode(photoArr[i], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                dataPhotoBitmaps.add(bitmap);
                dataPhotoUrls.add("");
                dataPhotoDescriptions.add(i < desArr.length ? desArr[i] : "");
            }
        }

        // 检查是否已上传完成
        boolean finishedUpload = true;
        // Starts the upload chain at the first empty slot; with no photos the flag stays true and
        // the form is posted directly.
        for (int i = 0; i < dataPhotoUrls.size(); i++)
        {
            if (dataPhotoUrls.get(i).equals("") || dataPhotoUrls.get(i) == null)
            {
                // 尚有图片未上传
                finishedUpload = false;
                // Only one upload is started here; uploadDataPhoto's callback moves to the next
                // empty slot.
                uploadDataPhoto(i, dataPhotoBitmaps.get(i));
                break;
            }
        }

        //如果所有的图片已经上传完毕，则立即提交
        if (finishedUpload)
        {
            // With an empty photo field this posts the data draft with an empty problemPhoto and
            // problemDescription.
            submitDataRecord();
        }
    }

    /**
     * Prepares and starts the upload of a safety draft, reading its photos from getPhoto and
     * descriptions from getPhotoDec; selectedPosition must already point at this draft in
     * safetyBeans.
     */
    private void uploadSafetyPhotos(int position) {
        safetyPhotoBitmaps.clear();
        safetyPhotoUrls.clear();
        safetyPhotoDescriptions.clear();
        // An empty photo field skips decoding, so the scan below finds no empty slot and the form
        // is posted at once.
        if(safetyBeans.size()>0 && !TextUtils.isEmpty(safetyBeans.get(position).getPhoto())) {
            String[] photoArr = safetyBeans.get(position).getPhoto().split(",");
            String[] desArr = safetyBeans.get(position).getPhotoDec().split("a,z.");
            for (int i = 0; i < photoArr.length; i++) {
                byte[] bytes = Base64.decode(photoArr[i], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                safetyPhotoBitmaps.add(bitmap);
                safetyPhotoUrls.add("");
                safetyPhotoDescriptions.add(i < desArr.length ? desArr[i] : "");
            }
        }

        // 检查是否已上传完成
        boolean finishedUpload = true;
        // Finds the first photo still without a URL and uploads it; the rest follow from
        // uploadSafetyPhoto's callback.
        for (int i = 0; i < safetyPhotoUrls.size(); i++)
        {
            if (safetyPhotoUrls.get(i).equals("") || safetyPhotoUrls.get(i) == null)
            {
                // 尚有图片未上传
                finishedUpload = false;
                uploadSafetyPhoto(i, safetyPhotoBitmaps.get(i));
                break;
            }
        }

        //如果所有的图片已经上传完毕，则立即提交
        if (finishedUpload)
        {
            submitSafetyRecord();
        }
    }

    /**
     * Prepares and starts the upload of a progress draft; selectedPosition must already hold this
     * draft's index in progressBeans.
     */
    private void uploadProgressPhotos(int position) {
        progressPhotoBitmaps.clear();
        progressPhotoUrls.clear();
        progressPhotoDescriptions.clear();
        if(progressBeans.size()>0 && !TextUtils.isEmpty(progressBeans.get(position).getProblemPhoto())) {
            // Progress records keep their descriptions under getPhotoDes instead of
            // getProblemDescription.
            String[] photoArr = progressBeans.get(position).getProblemPhoto().split(",");
            String[] desArr = progressBeans.get(position).getPhotoDes().split("a,z.");
            for (int i = 0; i < photoArr.length; i++) {
                byte[] bytes = Base64.decode(photoArr[i], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                progressPhotoBitmaps.add(bitmap);
                progressPhotoUrls.add("");
                progressPhotoDescriptions.add(i < desArr.length ? desArr[i] : "");
            }
        }

        // 检查是否已上传完成
        boolean finishedUpload = true;
        // Begins the one-at-a-time upload chain at index 0 when photos exist.
        for (int i = 0; i < progressPhotoUrls.size(); i++)
        {
            if (progressPhotoUrls.get(i).equals("") || progressPhotoUrls.get(i) == null)
            {
                // 尚有图片未上传
                finishedUpload = false;
                uploadProgressPhoto(i, progressPhotoBitmaps.get(i));
                break;
            }
        }

        //如果所有的图片已经上传完毕，则立即提交
        if (finishedUpload)
        {
            // Only reached without photos; otherwise submitProgressRecord is called from the last
            // upload's callback.
            submitProgressRecord();
        }
    }

    /**
     * Must run after setContentView and before buildItemList, which sets checkAllImage's image and
     * listView's adapter.
     */
    private void bindViews(){
        selectAllLayout = (LinearLayout)findViewById(R.id.selectAllLinearLayout);
        checkAllImage = (ImageView)findViewById(R.id.checkImagesss);
        listView = (MyListView) findViewById(R.id.myListView);
    }
    
    /**
     * 加载本地存储的巡检记录
     */
    private void loadRecords() {

        recordBeans = new ArrayList<>();
        // Each bean list is replaced by its helper's findAll result; the indexes buildItemList
        // stores come from these lists, so every reload here must be followed by buildItemList
        // before a row's index is used again.
        recordBeans = StjcAddBeanHelper.findAll();

        dataBeans = new ArrayList<>();
        dataBeans = StjcAddDataBeanHelper.findAll();

        safetyBeans = new ArrayList<>();
        safetyBeans = WmaqsgBeanHelper.findAll();

        progressBeans = new ArrayList<>();
        progressBeans = WtlbBeanHelper.findAll();

    }

    /**
     * Appends to itemsJson without clearing it, so each caller other than onCreate first assigns a
     * new JSONArray; rows come in the order non-data, data, safety, progress, e.g. two non-data
     * drafts and one data draft give rows 0 and 1 with index 0 and 1, and row 2 with index 0 into
     * dataBeans.
     */
    private void buildItemList()
    {
        if (recordBeans.size() > 0) {
            for (int i = 0; i < recordBeans.size(); i++) {
                JSONObject itemObject = new JSONObject();
                try {
                    itemObject.put("name", recordBeans.get(i).getContentName());
                    itemObject.put("id", recordBeans.get(i).getId());
                    itemObject.put("index", i);
                    // For non-data drafts the save flag becomes dtype and the draft flag becomes
                    // type; the click, upload and delete handlers treat type 1 with dtype "1" as a
                    // non-data draft.
                    itemObject.put("dtype", recordBeans.get(i).getSaveFlag());
                    itemObject.put("type", recordBeans.get(i).getDraftFlag());
                    itemObject.put("time", recordBeans.get(i).getSaveDate());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemsJson.put(itemObject);
            }
        }

        if(dataBeans.size()>0) {
            for(int i=0;i<dataBeans.size();i++) {
                JSONObject itemObject = new JSONObject();
                try {
                    itemObject.put("name", dataBeans.get(i).getContentName());
                    itemObject.put("id", dataBeans.get(i).getId());
                    itemObject.put("index", i);
                    // For data drafts dtype comes from getStatus and type from getDataType; under
                    // type 1 any dtype other than "1" is routed to the data screens and helpers.
                    itemObject.put("dtype", dataBeans.get(i).getStatus());
                    itemObject.put("type", dataBeans.get(i).getDataType());
                    itemObject.put("time", dataBeans.get(i).getCreateDate());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemsJson.put(itemObject);
            }
        }

        if(safetyBeans.size()>0) {
            for(int i=0;i<safetyBeans.size();i++) {
                JSONObject itemObject = new JSONObject();
                try {
                    itemObject.put("name", safetyBeans.get(i).getJcnr());
                    itemObject.put("id", safetyBeans.get(i).getId());
                    itemObject.put("index", i);
                    // Safety objects carry no dtype; their type alone decides routing in the
                    // switch statements.
                    itemObject.put("type", safetyBeans.get(i).getType());
                    itemObject.put("time", safetyBeans.get(i).getTime());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemsJson.put(itemObject);
            }
        }

        if(progressBeans.size()>0) {
            for(int i=0;i<progressBeans.size();i++) {
                JSONObject itemObject = new JSONObject();
                try {
                    itemObject.put("name", progressBeans.get(i).getItemName());
                    itemObject.put("id", progressBeans.get(i).getId());
                    itemObject.put("index", i);
                    // Progress objects also carry no dtype, only the type their bean reports.
                    itemObject.put("type", progressBeans.get(i).getType());
                    itemObject.put("time", progressBeans.get(i).getDate());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemsJson.put(itemObject);
            }
        }

        // All objects are newly built and unchecked, so the count, the all-selected flag and the
        // header icon are reset to match.
        selectedCount = 0;
        allSelected = false;
        checkAllImage.setImageResource(R.mipmap.check_no);
        for(int i=0;i<itemsJson.length();i++) {
            try {
                // Writes false explicitly into every row so that each object holds the selection
                // key from the start.
                itemsJson.optJSONObject(i).put(selectKey, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new adapter is installed on each rebuild so the list shows the itemsJson just built.
        listAdapter = new RecordListAdapter();
        listView.setAdapter(listAdapter);
    }
    
    private void deleteSelected()
    {
        // Collects the checked objects first, then opens one confirmation dialog per object, so
        // three checked rows open three dialogs, each deleting one record.
        if (itemsJson.length() > 0)
        {
            JSONObject jsonObject = new JSONObject();
            JSONArray deleteArr = new JSONArray();
            for (int i = 0; i < itemsJson.length(); i++) {
                // Reuses the same variable for each row object; only objects whose selection flag
                // is true are copied to deleteArr.
                jsonObject = itemsJson.optJSONObject(i);
                if (jsonObject.optBoolean(selectKey)) {
                    deleteArr.put(jsonObject);
                }
            }
            
            if (deleteArr.length() > 0) {
                for (int i=0;i<deleteArr.length();i++) {
                    // Captured as final so the dialog's listener still holds this object after
                    // itemsJson is replaced by an earlier confirmation.
                    final JSONObject item = deleteArr.optJSONObject(i);
                    com.fenvirex.MyBase.MessageDialog.create(this).setMessage("确认删除").addPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The type string picks the storage helper; a type other than 1, 2 or
                            // 3 deletes nothing but still resets the selection and rebuilds the
                            // list.
                            switch (Integer.parseInt(item.optString("type"))){
                                case 2:
                                    WmaqsgBeanHelper.deleteById(Long.parseLong(item.optString("id")));
                                    break;
                                case 1:
                                    // dtype "1" means a non-data draft, the same rule the click
                                    // and upload handlers use.
                                    if(item.optString("dtype").equals("1")){
                                        StjcAddBeanHelper.deleteById(Long.parseLong(item.optString("id")));
                                    }else{
                                        StjcAddDataBeanHelper.deleteById(Long.parseLong(item.optString("id")));
                                    }
                                    break;
                                case 3:
                                    WtlbBeanHelper.deleteById(Long.parseLong(item.optString("id")));
                                    break;
                            }

                            // After a deletion the selection is cleared and the list is rebuilt
                            // from storage, since indexes in the old itemsJson no longer match the
                            // bean lists.
                            selectedCount = 0;
                            allSelected = false;
                            checkAllImage.setImageResource(R.mipmap.check_no);
                            itemsJson = new JSONArray();
                            loadRecords();
                            buildItemList();
                            // Notifies the adapter that buildItemList has just installed.
                            listAdapter.notifyDataSetChanged();
                        }
                    }).addNegativeButton("取消", null).show();
                }
            }
        }
    }

    /**
     * 拼接数组
     * @param list
     * @param spliStr
     * @return
     */
    public String join(List list, String spliStr) {
        // Appends each element's string form, adding spliStr after every element but the last;
        // e.g. [u1, u2, u3] with "," gives "u1,u2,u3", and an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                sb.append(list.get(i));
            } else {
                sb.append(list.get(i)).append(spliStr);
            }
        }
        return sb.toString();
    }

    //设置点击事件
    public void setupItemClicks()
    {
        // Tapping a row opens the edit screen for its draft, passing the record id under "bean";
        // request codes 1 to 4 match the cases in onActivityResult, which reloads the list on
        // RESULT_OK.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                Bundle bundle;
                // The click position indexes itemsJson directly, and that object's type and dtype
                // choose the screen.
                JSONObject item = itemsJson.optJSONObject(position);
                String itemType = item.optString("type");
                switch (Integer.parseInt(itemType)){
                    case 1:
                        // Each branch ends in its own break, so a type 1 row does not fall through
                        // into the safety case.
                        if(item.optString("dtype").equals("1")){
                            intent = new Intent(SjsbDBssActivity.this,StjcSaveActivity.class);
                            bundle = new Bundle();
                            bundle.putLong("bean",Long.parseLong(item.optString("id")));
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                            break;
                        }else{
                            intent = new Intent(SjsbDBssActivity.this,StjcSaveDataActivity.class);
                            bundle = new Bundle();
                            bundle.putLong("bean",Long.parseLong(item.optString("id")));
                            intent.putExtras(bundle);
                            startActivityForResult(intent,2);
                            break;
                        }

                    case 2:
                        intent = new Intent(SjsbDBssActivity.this,WmaqsgSaveActivity.class);
                        bundle = new Bundle();
                        bundle.putLong("bean",Long.parseLong(item.optString("id")));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 3);
                        break;
                    case 3:
                        intent = new Intent(SjsbDBssActivity.this, WtlbSaveActivity.class);
                        bundle = new Bundle();
                        bundle.putLong("bean",Long.parseLong(item.optString("id")));
                        intent.putExtras(bundle);
                        startActivityForResult(intent,4);
                        break;
                }
            }
        });
    }


    /**
     * 上传问题照片
     * @param index
     * @param bitmap
     */
    public void uploadRecordPhoto(final int index, Bitmap bitmap)
    {
        // photoCode is 1-based for the progress text; uploading index 0 of 3 photos shows "正在上传
        // 1/3".
        String photoCode = "" + (index + 1);
        // Sends one bitmap to app/uploadAndroid; in the callback, code 1 means success and msg is
        // stored as that photo's URL, and any other code carries an error message.
        HttpRequestHelper.uploadImage(SjsbDBssActivity.this, "正在上传图片" + photoCode, "app/uploadAndroid", bitmap, "正在上传 " + photoCode + "/" + photoBitmaps.size(), new HttpRequest.ResponseCallback()
        {
            @Override
            public void onResponse(int code, String msg)
            {
                switch (code)
                {
                    case 1:
                        // Stores the URL and rescans for the next empty slot, so each success
                        // starts at most one more upload; with 3 photos the callbacks upload index
                        // 1, then 2, and the third callback finds none empty and calls
                        // submitRecord.
                        problemPhotoUrls.set(index, msg);
                        boolean finishedUpload = true;
                        for (int i = 0; i < problemPhotoUrls.size(); i++)
                        {
                            if (problemPhotoUrls.get(i).equals("") || problemPhotoUrls.get(i) == null)
                            {
                                // 尚有图片未上传
                                finishedUpload = false;
                                uploadRecordPhoto(i, photoBitmaps.get(i));
                                break;
                            }
                        }

                        //如果所有的图片已经上传完毕，则立即提交
                        if (finishedUpload)
                        {
                            submitRecord();
                        }
                        break;
                    default:
                        // A failure shows the message and ends the chain with no submit; tapping
                        // upload again restarts from photo 1, because uploadPendingPhotos clears
                        // the lists.
                        MessageDialog.create(SjsbDBssActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                }
            }
        });
    }
    
    /**
     * 全选按钮点击事件
     */
    public void toggleSelectAll()
    {
        // Sets every row's flag to the opposite of allSelected and sets selectedCount to the row
        // count or to zero, keeping the count, the flags and the header icon in step.
        try {
            if (!allSelected) {
                checkAllImage.setImageResource(R.mipmap.check_yes);
                for (int i = 0; i < itemsJson.length(); i++) {
                    itemsJson.optJSONObject(i).put(selectKey, true);
                }
                selectedCount = itemsJson.length();
                listAdapter.notifyDataSetChanged();
                allSelected = true;
            } else {
                for (int i = 0; i < itemsJson.length(); i++) {
                    itemsJson.optJSONObject(i).put(selectKey, false);
                }
                selectedCount = 0;
                listAdapter.notifyDataSetChanged();
                checkAllImage.setImageResource(R.mipmap.check_no);
                allSelected = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传问题照片
     * @param index
     * @param bitmap
     */
    public void uploadDataPhoto(final int index, Bitmap bitmap)
    {
        // Same chain as uploadRecordPhoto but for data drafts; the progress total is the number of
        // decoded data photos.
        String photoCode = "" + (index + 1);
        HttpRequestHelper.uploadImage(SjsbDBssActivity.this, "正在上传图片" + photoCode, "app/uploadAndroid", bitmap, "正在上传 " + photoCode + "/" + dataPhotoBitmaps.size(), new HttpRequest.ResponseCallback()
        {
            @Override
            public void onResponse(int code, String msg)
            {
                switch (code)
                {
                    case 1:
                        // Fills this photo's URL slot, then moves on to the next empty one or,
                        // when none is left, to submitDataRecord.
                        dataPhotoUrls.set(index, msg);
                        boolean finishedUpload = true;
                        for (int i = 0; i < dataPhotoUrls.size(); i++)
                        {
                            if (dataPhotoUrls.get(i).equals("") || dataPhotoUrls.get(i) == null)
                            {
                                // 尚有图片未上传
                                finishedUpload = false;
                                uploadDataPhoto(i, dataPhotoBitmaps.get(i));
                                break;
                            }
                        }

                        //如果所有的图片已经上传完毕，则立即提交
                        if (finishedUpload)
                        {
                            submitDataRecord();
                        }
                        break;
                    default:
                        // Shows the server message and stops; already filled URLs stay until the
                        // next upload of a draft clears them.
                        MessageDialog.create(SjsbDBssActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                }
            }
        });
    }

    /**
     * 提交巡检记录
     */
    public void submitRecord()
    {
        // Builds the form from the non-data bean at selectedPosition, which must still index
        // recordBeans as when the upload started; projectId comes from the bean, unlike the data
        // and safety forms.
        Map<String, String> postParams = new HashMap<>();
        postParams.put("clientId", LMApplication.reportTitle);
        postParams.put("projectId", recordBeans.get(selectedPosition).getProjectId());
        postParams.put("content", recordBeans.get(selectedPosition).getContentId());
        postParams.put("problem", recordBeans.get(selectedPosition).getProblem());
        postParams.put("checkStatus", recordBeans.get(selectedPosition).getCheckStatus());
        postParams.put("termDate", recordBeans.get(selectedPosition).getTermDate());
        postParams.put("rectificationId", recordBeans.get(selectedPosition).getRectifierId());
        postParams.put("cuserId", recordBeans.get(selectedPosition).getCcUserId());
        postParams.put("emergency", recordBeans.get(selectedPosition).getEmergency());
        // The uploaded URLs are joined with commas in photo order, matching the order of the
        // stored descriptions.
        postParams.put("problemPhoto", join(problemPhotoUrls, ","));
        // Sends the bean's stored description string unchanged, whereas the data, safety and
        // progress forms join their split description lists again.
        postParams.put("problemDescription", recordBeans.get(selectedPosition).getPhotoDescriptions());
        postParams.put("batchId", recordBeans.get(selectedPosition).getBatchId());
        postParams.put("pos", recordBeans.get(selectedPosition).getRoomId());

        // Posts to app/saveEntity; code 1 means the server accepted the draft, so only then is the
        // local copy removed.
        HttpRequest.request(SjsbDBssActivity.this, "提交非数据型", "app/saveEntity", postParams, "正在提交...", new HttpRequest.ResponseCallback()
        {
            @Override
            public void onResponse(int code, String msg)
            {
                switch (code) {
                    case 1:
                        //删除这条离线数据
                        StjcAddBeanHelper.deleteById(recordBeans.get(selectedPosition).getId());
                        // A new array is assigned before the reload because buildItemList appends
                        // to whatever itemsJson holds.
                        itemsJson = new JSONArray();
                        loadRecords();
                        buildItemList();
                        break;
                    default:
                        MessageDialog.create(SjsbDBssActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                        break;
                }
            }
        });
    }

    //文明上传照片
    public void uploadSafetyPhoto(final int index, Bitmap bitmap)
    {
        // Same one-at-a-time upload as the other kinds, reading safety bitmaps and filling
        // safetyPhotoUrls.
        String photoCode = "" + (index + 1);
        HttpRequestHelper.uploadImage(SjsbDBssActivity.this, "正在上传图片" + photoCode, "app/uploadAndroid", bitmap, "正在上传 " + photoCode + "/" + safetyPhotoBitmaps.size(), new HttpRequest.ResponseCallback()
        {
            @Override
            public void onResponse(int code, String msg)
            {
                switch (code)
                {
                    case 1:
                        // Fills the slot for this index, then either uploads the next empty slot
                        // or submits the safety form once none is left.
                        safetyPhotoUrls.set(index, msg);
                        boolean finishedUpload = true;
                        for (int i = 0; i < safetyPhotoUrls.size(); i++)
                        {
                            if (safetyPhotoUrls.get(i).equals("") || safetyPhotoUrls.get(i) == null)
                            {
                                // 尚有图片未上传
                                finishedUpload = false;
                                uploadSafetyPhoto(i, safetyPhotoBitmaps.get(i));
                                break;
                            }
                        }

                        //如果所有的图片已经上传完毕，则立即提交
                        if (finishedUpload)
                        {
                            submitSafetyRecord();
                        }
                        break;
                    default:
                        // On failure the message is shown and the safety form is not submitted.
                        MessageDialog.create(SjsbDBssActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                }
            }
        });
    }

    /**
     * 全选,删除事件
     * @param view
     */
    public void cellClick(View view){
        // Dispatches by view id; select-all acts only when the list has at least one row, so an
        // empty list cannot be marked as all selected.
        switch (view.getId()){
            case R.id.selectAllLinearLayout:
                if(itemsJson.length()>0){
                    toggleSelectAll();
                }
                break;
            case R.id.deleteButton:
                deleteSelected();
                break;
            default:
                break;
        }
    }

    /**
     * 数据型录入
     */
    public void submitDataRecord(){

        // Builds the data form from the bean at selectedPosition, but takes projectId from
        // LMApplication.appKey rather than from the bean, and also sends the bean's data and
        // position id.
        Map<String,String> postParams = new HashMap<>();

        postParams.put("clientId", LMApplication.reportTitle);
        postParams.put("projectId", LMApplication.appKey);
        postParams.put("content", dataBeans.get(selectedPosition).getContentId());
        postParams.put("problem", dataBeans.get(selectedPosition).getProblem());
        postParams.put("checkStatus", dataBeans.get(selectedPosition).getCheckStatus());
        postParams.put("termDate", dataBeans.get(selectedPosition).getTermDate());
        postParams.put("rectificationId", dataBeans.get(selectedPosition).getRectificationId());
        postParams.put("cuserId", dataBeans.get(selectedPosition).getCuserId());
        postParams.put("emergency", dataBeans.get(selectedPosition).getEmergency());
        postParams.put("problemPhoto", join(dataPhotoUrls, ","));
        // Descriptions split on "a,z." during decoding are joined again with the same separator,
        // so the field keeps the format it was stored in.
        postParams.put("problemDescription", join(dataPhotoDescriptions,"a,z."));
        postParams.put("data",dataBeans.get(selectedPosition).getData());
        postParams.put("batchId",dataBeans.get(selectedPosition).getBatchId());
        postParams.put("pos",dataBeans.get(selectedPosition).getPosId());

        // Posts to app/entityDataSave; on code 1 the local data draft is deleted and the list
        // rebuilt.
        HttpRequest.request(SjsbDBssActivity.this, "提交数据型", "app/entityDataSave", postParams, "正在提交...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int code, String msg) {
                switch (code) {
                    case 1:
                        //删除这条离线数据
                        StjcAddDataBeanHelper.deleteById(dataBeans.get(selectedPosition).getId());
                        itemsJson = new JSONArray();
                        loadRecords();
                        buildItemList();
                        break;
                    default:
                        MessageDialog.create(SjsbDBssActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                        break;
                }
            }
        });
    }

    /**
     * 工程进度上传照片
     * @param index
     * @param bitmap
     */
    public void uploadProgressPhoto(final int index, Bitmap bitmap)
    {
        // Upload chain for progress photos, with the total in the progress text taken from
        // progressPhotoBitmaps.
        String photoCode = "" + (index + 1);
        HttpRequestHelper.uploadImage(SjsbDBssActivity.this, "正在上传图片" + photoCode, "app/uploadAndroid", bitmap, "正在上传 " + photoCode + "/" + progressPhotoBitmaps.size(), new HttpRequest.ResponseCallback()
        {
            @Override
            public void onResponse(int code, String msg)
            {
                switch (code)
                {
                    case 1:
                        // Stores the URL for this index, then uploads the next empty slot or
                        // submits the progress form.
                        progressPhotoUrls.set(index, msg);
                        boolean finishedUpload = true;
                        for (int i = 0; i < progressPhotoUrls.size(); i++)
                        {
                            if (progressPhotoUrls.get(i).equals("") || progressPhotoUrls.get(i) == null)
                            {
                                // 尚有图片未上传
                                finishedUpload = false;
                                uploadProgressPhoto(i, progressPhotoBitmaps.get(i));
                                break;
                            }
                        }

                        //如果所有的图片已经上传完毕，则立即提交
                        if (finishedUpload)
                        {
                            submitProgressRecord();
                        }
                        break;
                    default:
                        // On failure the message is shown and submitProgressRecord is not reached.
                        MessageDialog.create(SjsbDBssActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                }
            }
        });
    }


    /**
     * 提交文明巡检记录
     */
    public void submitSafetyRecord()
    {
        // The safety form sends LMApplication.reportTitle as inspectionId and LMApplication.appKey
        // as villageId, and takes the other values from the safety bean at selectedPosition.
        Map<String, String> postParams = new HashMap<>();

        postParams.put("inspectionId", LMApplication.reportTitle);
        postParams.put("villageId", LMApplication.appKey);
        postParams.put("batchId", safetyBeans.get(selectedPosition).getPiciID());
        postParams.put("stage", safetyBeans.get(selectedPosition).getJcjd());
        postParams.put("content", safetyBeans.get(selectedPosition).getJcnrID());
        postParams.put("problem", safetyBeans.get(selectedPosition).getWtms());
        postParams.put("checkStatus", safetyBeans.get(selectedPosition).getJcqkID());
        postParams.put("termDate", safetyBeans.get(selectedPosition).getZgqxID());
        postParams.put("rectificationId", safetyBeans.get(selectedPosition).getZgrenID());
        postParams.put("cuserId", safetyBeans.get(selectedPosition).getCsrenID());
        postParams.put("emergency", safetyBeans.get(selectedPosition).getJjcdID());
        // Photo URLs are joined with commas and descriptions with "a,z.", the separators used when
        // the draft was decoded.
        postParams.put("problemPhoto", join(safetyPhotoUrls, ","));
        postParams.put("problemDescription", join(safetyPhotoDescriptions,"a,z."));

        // Posts to wm/saveSafe; code 1 deletes the local safety draft and rebuilds the list.
        HttpRequest.request(SjsbDBssActivity.this, "文明安全监理保存提交", "wm/saveSafe", postParams, "正在提交...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int code, String msg) {
                switch (code) {
                    case 1:
                        //删除这条离线数据
                        WmaqsgBeanHelper.deleteById(safetyBeans.get(selectedPosition).getId());
                        itemsJson = new JSONArray();
                        loadRecords();
                        buildItemList();
                        break;
                    default:
                        MessageDialog.create(SjsbDBssActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                        break;
                }
            }
        });
    }

    /**
     * 提交工程进度询问录入
     */
    public void submitProgressRecord(){
        // Every identifier in the progress form comes from the bean itself, and descriptions are
        // sent under "photoDes" rather than "problemDescription".
        Map<String,String> postParams = new HashMap<>();
        postParams.put("clientId", progressBeans.get(selectedPosition).getClientId());
        postParams.put("projectId", progressBeans.get(selectedPosition).getProjectId());
        postParams.put("batchId", progressBeans.get(selectedPosition).getBatchId());
        postParams.put("itemId", progressBeans.get(selectedPosition).getItemId());
        postParams.put("overdue", progressBeans.get(selectedPosition).getOverdue());
        postParams.put("problem", progressBeans.get(selectedPosition).getProblem());
        postParams.put("state", progressBeans.get(selectedPosition).getState());
        postParams.put("cuserId", progressBeans.get(selectedPosition).getCuserId());
        postParams.put("problemPhoto", join(progressPhotoUrls, ","));
        postParams.put("photoDes", join(progressPhotoDescriptions,"a,z."));
        // Posts to schedule/add; success removes the progress draft and rebuilds the list so that
        // row indexes match storage again.
        HttpRequest.request(SjsbDBssActivity.this, "工程进度新增", "schedule/add", postParams, "正在提交...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int code, String msg) {
                switch (code) {
                    case 1:
                        //删除这条离线数据
                        WtlbBeanHelper.deleteById(progressBeans.get(selectedPosition).getId());
                        itemsJson = new JSONArray();
                        loadRecords();
                        buildItemList();
                        break;
                    default:
                        MessageDialog.create(SjsbDBssActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                        break;
                }
            }
        });

    }

    /**
     * 离线记录列表适配器
     */
    public class RecordListAdapter extends BaseAdapter
    {
        /**
         * Reads the activity's current itemsJson on each call, so the row count follows whichever
         * array the last rebuild produced.
         */
        @Override
        public int getCount() {
            return itemsJson.length();
        }
        
        @Override
        public Object getItem(int i) {
            // getJSONObject throws for an index out of range; the exception is caught and null is
            // returned.
            JSONObject item = null;
            try {
                item = itemsJson.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }
        
        @Override
        public long getItemId(int i) {
            // Row ids are just positions; record ids stay inside the JSON objects.
            return i;
        }
        
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled row views keep their ViewHolder in the tag, so the findViewById lookups run
            // only when a row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_sjsbdb, null, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The name and time come from the row's JSON object, built from the draft's bean.
            holder.nameView.setText(itemsJson.optJSONObject(position).optString("name"));
            // Every row shows the same name, read from DataCache rather than from the record.
            holder.tichurenView.setText(DataCache.getInstance(SjsbDBssActivity.this).get("name"));
            holder.timeView.setText(itemsJson.optJSONObject(position).optString("time"));
            
            // Captured for the check handler below, which reads the flag again after flipping it.
            final JSONObject item = itemsJson.optJSONObject(position);
            if (item.optBoolean(selectKey)) {
                holder.checkView.setImageResource(R.mipmap.check_yes);
            } else {
                holder.checkView.setImageResource(R.mipmap.check_no);
            }
            
            holder.checkView.setTag(position);
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONObject jsonObject = itemsJson.optJSONObject(position);
                        // Flips the row's flag, then reads it through item (the same object unless
                        // itemsJson was rebuilt after binding) to move the count; e.g. with 2 rows
                        // and one checked, checking the second gives 2, equal to the length, so
                        // the header becomes check_yes.
                        jsonObject.put(selectKey, !jsonObject.optBoolean(selectKey));
                        if (item.optBoolean(selectKey)) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        // The header shows checked only when every row is checked; one unchecked
                        // row clears allSelected, so the next select-all checks every row.
                        if (selectedCount == itemsJson.length()) {
                            allSelected = true;
                            checkAllImage.setImageResource(R.mipmap.check_yes);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            allSelected = false;
                            checkAllImage.setImageResource(R.mipmap.check_no);
                            listAdapter.notifyDataSetChanged();
                        }
                        listAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            
            //对上传事件的点击处理
            holder.postView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the row's object when tapped and takes its "index" into its own bean
                    // list, which every upload and submit method uses.
                    final JSONObject item = itemsJson.optJSONObject(position);
                    String type = item.optString("type");
                    // Records the tapped row's index in its type's own list before the upload chain
                    // starts, because the submit methods read their bean at selectedPosition.
                    selectedPosition = item.optInt("index");
                    // Types other than 1, 2 and 3 start no upload; type 1 is split by dtype in the
                    // same way as for clicks and deletes.
                    switch (Integer.parseInt(type)){
                        case 1:
                            if(item.optString("dtype").equals("1")){
                                uploadPendingPhotos(selectedPosition);
                            }else{
                                uploadDataPhotos(selectedPosition);
                            }
                            break;
                        case 2:
                            uploadSafetyPhotos(selectedPosition);
                            break;
                        case 3:
                            uploadProgressPhotos(selectedPosition);
                            break;
                    }
                }
            });
            return view;
        }
        
        class ViewHolder {
            private TextView nameView;
            private TextView tichurenView;
            private TextView timeView;
            private TextView postView;
            private ImageView checkView;
            
            /**
             * Looks up the row's five views once per inflated layout.
             */
            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.nameTextView);
                tichurenView = (TextView) view.findViewById(R.id.tichurenTextView);
                timeView = (TextView) view.findViewById(R.id.timeTextView);
                postView = (TextView) view.findViewById(R.id.postTextView);
                checkView = (ImageView) view.findViewById(R.id.checkImageView);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each edit screen started from a row returns with its own request code; only RESULT_OK
        // triggers a reload, so cancelling leaves the list and the selection unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Replaced before the reload because buildItemList appends to the existing
                    // array.
                    itemsJson = new JSONArray();
                    loadRecords();
                    buildItemList();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    itemsJson = new JSONArray();
                    loadRecords();
                    buildItemList();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    itemsJson = new JSONArray();
                    loadRecords();
                    buildItemList();
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    itemsJson = new JSONArray();
                    loadRecords();
                    buildItemList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: the layout must be set before bindViews finds views, bindViews before
        // buildItemList uses checkAllImage and listView, and loadRecords before buildItemList
        // reads the bean lists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sjsb_db);
        bindViews();
        setupItemClicks();
        
        loadRecords();
        buildItemList();


    }
}
