/*
 * Builds the form for one inspection record, either reopened from a stored draft or started from
 * content passed in as JSON. The user fills it through picker screens and action sheets and
 * attaches cropped photos, then saves it locally as a draft or uploads the photos and submits it
 * to the server. Each field keeps its display text in a TextView and its id in that view's tag,
 * and validation, draft saving and submission all read the tags. Photos live in three parallel
 * lists indexed together, so every add, replace and delete path must change all three in step.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalverio.StjcAddBeanHelper;
import com.bean.CheckRecordBean;
import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.HorizontalListView;
import com.fenvirex.actionsheet.ActionSheet;
import com.fenvirex.MyBase.HttpRequestHelper;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.picker.WheelPickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StjcSaveActivity extends Activity {

    private TextView projectNameText;
    private TextView roomText;
    private TextView contentText;
    private TextView inspectResultText;
    private TextView checkStatusText;
    private TextView urgencyText;
    private TextView ccPersonText;
    private TextView termDateText;
    private TextView batchText;
    private TextView problemText;
    private TextView rectifierText;
    private TextView areaText;
    private Button submitButton;

    private LinearLayout termLayout;
    private LinearLayout rectifierLayout;
    private LinearLayout urgencyLayout;
    private LinearLayout inspectLayout;
    private LinearLayout roomLayout;

    private WheelPickerDialog termDatePicker;

    /**
     * Record shown on screen: the stored draft when one is found, otherwise a fresh record built
     * from the picked content.
     */
    private CheckRecordBean bean;
    private ArrayList<CheckRecordBean> beanList = new ArrayList<>();
    /**
     * Server URL for each photo, parallel to bitmaps and descriptions. An empty string means the
     * photo at that index still has to be uploaded before submission.
     */
    private List<String> photoUrls = new ArrayList<>();
    public List<String> descriptions = new ArrayList<>();
    /**
     * Photo bitmaps in display order; the image list shows one cell per entry plus a trailing add
     * cell.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();
    private ImageListAdapter imageAdapter;
    private HorizontalListView imageListView;
    /**
     * Position of the last tapped image cell. It equals bitmaps.size() when the add cell was
     * tapped, which makes addPhoto append instead of replace.
     */
    public int selectedIndex;
    /**
     * Shared file used both as the camera's output and as the crop's output.
     */
    private Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    private Uri cropUri = null;
    /**
     * Base64 PNG text of every photo, filled only by saveDraft and joined into the draft record.
     */
    private List<String> base64Photos = new ArrayList<>();
    /**
     * Set only after saveDraft passes validation; the confirm handler reads it to choose between
     * the success and failure toast.
     */
    private boolean saveSucceeded = false;

    /**
     * Camera and gallery results both pass through here. The crop writes its output to the app's
     * camera file, and cropUri is remembered so request 3 can load the cropped image from it.
     */
    private void startCrop(Uri uri) {
        cropUri = cameraUri;

        // Asks for a 1:1 crop scaled to 500x500 PNG. With return-data false, the result is read
        // back from the file, not from the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);

        //go to cropoff picture page
        startActivityForResult(intent, 3);
    }

    /**
     * Wires the title bar's back button to close the screen without saving.
     */
    private void initTitleBar() {

        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initViews() {

        projectNameText = (TextView) findViewById(R.id.xmmcTextView); // 项目名称
        // Placeholder until loadBean overwrites it with the record's own project name.
        projectNameText.setText(LMApplication.channelName);

        roomText = (TextView) findViewById(R.id.fanghaoTextView); // 房号
        contentText = (TextView) findViewById(R.id.jcnrTextView); // 检查内容
        inspectResultText = (TextView) findViewById(R.id.hgbzTextView); // 合格标准
        checkStatusText = (TextView) findViewById(R.id.jcqkTextView); // 检查情况
        urgencyText = (TextView) findViewById(R.id.jjcdTextView); // 紧急程度
        ccPersonText = (TextView) findViewById(R.id.csrTextView); // 抄送人
        termDateText = (TextView) findViewById(R.id.zgqxTextView); // 整改期限
        batchText = (TextView) findViewById(R.id.piciTextView); // 批次
        rectifierText = (TextView) findViewById(R.id.zgrTextView); // 整改人
        problemText = (TextView) findViewById(R.id.wtmsTextView); // 问题描述
        areaText = (TextView) findViewById(R.id.fhorqyTextView);
        submitButton = (Button) findViewById(R.id.hxtButtonClick);


        termLayout = (LinearLayout) findViewById(R.id.zgqxLinearLayout);
        rectifierLayout = (LinearLayout) findViewById(R.id.zgrLinearLayout);
        urgencyLayout = (LinearLayout) findViewById(R.id.jjcdLinearLayout);
        inspectLayout = (LinearLayout) findViewById(R.id.huxtLinearLayout);
        roomLayout = (LinearLayout) findViewById(R.id.fanghaoLinearLayout);

        // 整改期限弹出框
        termDatePicker = new WheelPickerDialog(this, "请选择整改期限");
        // Confirming shows the day label and stores its numeric id as the tag, for example "7天"
        // with tag "7".
        termDatePicker.setOnOkClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                termDateText.setText(termDatePicker.getSelectedItem());
                termDateText.setTag(termDatePicker.getSelectedSecondItem());
            }
        });
        // Builds 30 parallel entries: labels "1天" to "30天" and ids "1" to "30".
        List<String> days = new ArrayList<>();
        List<String> dayIds = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            days.add(i + "天");
            dayIds.add("" + i);
        }
        termDatePicker.setItems(days, dayIds);
    }

    /** A new record, not a draft: the content picked in StjcSelectAreaActivity (extra "data"). */
    private CheckRecordBean pickedContent() {
        CheckRecordBean b = new CheckRecordBean();
        JSONObject data = new JSONObject();
        try {
            // On a parse error the empty object is kept, so every optString below yields "".
            data = new JSONObject(getIntent().getStringExtra("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        b.setProjectName(LMApplication.channelName);
        b.setContentId(data.optString("jianchaneirong_id"));
        b.setContentName(data.optString("jiangchaxiang_name") + "-" + data.optString("jianchaneirong_name"));
        b.setStandard(data.optString("hegebiaozhun"));
        b.setAreaType(data.optString("areaType"));
        // Area type "1" is labelled by room number and any other type by area; submitForm and
        // cellClick pick their prompt text from this label.
        b.setAreaName(data.optString("areaType").equals("1") ? "房号" : "区域");
        // Placeholders leave the matching tags unset, so validation still treats these fields as
        // unchosen.
        b.setBatchName("请选择");
        b.setRoomName("请选择");
        b.setCheckStatusName("请选择");
        b.setTermDateName("请选择");
        b.setRectifierName("请选择");
        b.setCcUserName("请选择");
        b.setEmergencyName("请选择");
        b.setPhotos("");
        b.setPhotoDescriptions("");
        return b;
    }

    private void loadBean() {
        // 从存储中获取bean对象
        bean = StjcAddBeanHelper.findById(getIntent().getLongExtra("bean", 0L));
        if (bean == null) bean = pickedContent();

        // Area type "0" has no room to pick, so the room row is hidden. Types "0" and "2" also
        // hide the inspect row.
        if (bean.getAreaType().equals("0")) {
            roomLayout.setVisibility(View.GONE);
        } else {
            roomLayout.setVisibility(View.VISIBLE);
        }
        if (bean.getAreaType().equals("2") || (bean.getAreaType().equals("0"))) {
            inspectLayout.setVisibility(View.GONE);
        } else {
            inspectLayout.setVisibility(View.VISIBLE);
        }

        // 项目名称
        projectNameText.setText(bean.getProjectName());

        // 批次
        batchText.setText(bean.getBatchName());
        batchText.setTag(bean.getBatchId());

        // 房号或区域
        if (!bean.getAreaType().equals("0")) {
            areaText.setText(bean.getAreaName());
            areaText.setTag(bean.getAreaType());

            roomText.setText(bean.getRoomName());
            roomText.setTag(bean.getRoomId());
        }
        // The room image is kept on the button's tag; tapping that button opens the image, and
        // saveLocalBean stores it from there.
        submitButton.setTag(bean.getRoomImage());

        // 检查内容
        contentText.setText(bean.getContentName());
        contentText.setTag(bean.getContentId());

        // 合格标准
        inspectResultText.setText(bean.getStandard());

        // 问题描述
        problemText.setText(bean.getProblem());

        // 检查情况
        checkStatusText.setText(bean.getCheckStatusName());
        checkStatusText.setTag(bean.getCheckStatus());


        // Status "0" is the passing result, which needs no deadline or rectifier, so those rows
        // stay hidden and their fields are not restored.
        if ("0".equals(bean.getCheckStatus())) {
            termLayout.setVisibility(View.GONE);
            rectifierLayout.setVisibility(View.GONE);
        } else {
            termDateText.setText(bean.getTermDateName());
            termDateText.setTag(bean.getTermDate());

            rectifierText.setText(bean.getRectifierName());
            rectifierText.setTag(bean.getRectifierId());
            termLayout.setVisibility(View.VISIBLE);
            rectifierLayout.setVisibility(View.VISIBLE);

        }
        //  抄送人
        ccPersonText.setText(bean.getCcUserName());
        ccPersonText.setTag(bean.getCcUserId());

        //  紧急程度
        urgencyText.setText(bean.getEmergencyName());
        urgencyText.setTag(bean.getEmergency());

        // 问题描述照片和描述
        String photoStr = bean.getPhotos();
        String descriptionsStr = bean.getPhotoDescriptions();

        // Without the empty check, splitting "" would give one empty element and decode an empty
        // photo.
        String[] photoArray = photoStr.isEmpty() ? new String[0] : photoStr.split(",");
        // split takes a regular expression, so the dot in "a,z." matches any character. Trailing
        // empty pieces are dropped, which is why the loop falls back to "" when the array is
        // shorter.
        String[] descriptionsArray = descriptionsStr.split("a,z.");
        for (int i = 0; i < photoArray.length; i++) {
            // The comma is a safe photo separator because Base64 text never contains one.
            byte[] decode = Base64.decode(photoArray[i], Base64.DEFAULT);

            //生成bitmap
            Bitmap bitmap;
            bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            bitmaps.add(bitmap);
            // Draft photos have no server URL yet, so submitting re-uploads each one.
            photoUrls.add("");
            descriptions.add(i, i < descriptionsArray.length ? descriptionsArray[i] : "");
        }
    }

    private void initImageList() {
        imageListView = (HorizontalListView) findViewById(R.id.myHorizontalListView);
        imageAdapter = new ImageListAdapter(this);
        imageListView.setAdapter(imageAdapter);
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Tapping an existing photo hands the shared lists to the edit screen through
                // static application fields. Its result (request 6) replaces the descriptions.
                if (selectedIndex < bitmaps.size()) {
                    LMApplication.pendingCount = selectedIndex;
                    LMApplication.bitmapList = bitmaps;
                    LMApplication.stringList = descriptions;
                    startActivityForResult(new Intent(StjcSaveActivity.this, ImageEditActivity.class), 6);
                } else {
                    // The trailing add cell offers the camera or the gallery. Both results go
                    // through startCrop and then addPhoto.
                    ActionSheet chooseDialog = new ActionSheet(StjcSaveActivity.this);
                    chooseDialog.setCancelText("取消");
                    chooseDialog.addItems("拍照", "从相册选取");
                    chooseDialog.setOnSelectListener(new ActionSheet.OnSelectListener() {
                        @Override
                        public void onSelect(int selectedIndex) {
                            if (selectedIndex == 0) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                // The camera writes into cameraUri, and result 1 crops that same
                                // file.
                                startActivityForResult(intent, 1);
                            } else if (selectedIndex == 1) {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, 2);
                            } else if (selectedIndex == 2) {
                                bitmaps.remove(StjcSaveActivity.this.selectedIndex);
                                photoUrls.remove(StjcSaveActivity.this.selectedIndex);
                                descriptions.remove(StjcSaveActivity.this.selectedIndex);
                                imageAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    chooseDialog.show();
                }
            }
        });
    }

    private void submitForm() {

        // Checks read tags, not text, because placeholders like "请选择" are non-empty text with a
        // null tag.
        if (batchText.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this)
                    .setMessage("请选择批次")
                    .addPositiveButton("确定", null)
                    .show();
            return;
        }
        // Type "0" has no room, so only other types require a room or area tag.
        if (bean.getAreaType().equals("0")) {

        } else {
            if (roomText.getTag() == null) {
                if (bean.getAreaName().equals("房号")) {
                    com.fenvirex.dialog.MessageDialog.create(this)
                            .setMessage("请选择房号")
                            .addPositiveButton("确定", null)
                            .show();
                    return;
                } else {
                    com.fenvirex.dialog.MessageDialog.create(this)
                            .setMessage("请选择区域")
                            .addPositiveButton("确定", null)
                            .show();
                    return;
                }

            }
        }


        if (problemText.length() < 1) {
            com.fenvirex.dialog.MessageDialog.create(this)
                    .setMessage("请输入问题描述")
                    .addPositiveButton("确定", null)
                    .show();
            return;
        }
        if (checkStatusText.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this)
                    .setMessage("请选择检查情况")
                    .addPositiveButton("确定", null)
                    .show();
            return;
        }
        // The deadline is required only while its row is visible, which means status is failing or
        // not yet restored as passing.
        if (termLayout.getVisibility() == View.VISIBLE && termDateText.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this)
                    .setMessage("请选择整改期限")
                    .addPositiveButton("确定", null)
                    .show();
            return;
        }
        if (urgencyText.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this)
                    .setMessage("请选择紧急程度")
                    .addPositiveButton("确定", null)
                    .show();
            return;
        }

        // Starts the upload chain at the first photo with an empty URL; each upload's callback
        // continues it. With three new photos: upload 0, then 1, then 2, then submitToServer. With
        // no photos, the record is submitted at once.
        boolean success = true;
        for (int i = 0; i < photoUrls.size(); i++) {
            if (photoUrls.get(i).equals("") || photoUrls.get(i) == null) {
                uploadPhoto(i, bitmaps.get(i));
                success = false;
                break;
            }
        }
        if (success) {
            submitToServer();
        }

    }

    /**
     * Runs the same checks as submitForm but stores locally and uploads nothing.
     */
    private void saveDraft() {
        // 保存草稿判空
        if (batchText.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this)
                    .setMessage("请选择批次")
                    .addPositiveButton("确定", null)
                    .show();
            return;
        }
        if (bean.getAreaType().equals("0")) {

        } else {
            if (roomText.getTag() == null) {
                if (bean.getAreaName().equals("房号")) {
                    com.fenvirex.dialog.MessageDialog.create(this)
                            .setMessage("请选择房号")
                            .addPositiveButton("确定", null)
                            .show();
                    return;
                } else {
                    com.fenvirex.dialog.MessageDialog.create(this)
                            .setMessage("请选择区域")
                            .addPositiveButton("确定", null)
                            .show();
                    return;
                }

            }
        }

        if (problemText.length() < 1) {
            com.fenvirex.dialog.MessageDialog.create(this)
                    .setMessage("请输入问题描述")
                    .addPositiveButton("确定", null)
                    .show();
            return;
        }
        if (checkStatusText.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this)
                    .setMessage("请选择检查情况")
                    .addPositiveButton("确定", null)
                    .show();
            return;
        }
        if (termLayout.getVisibility() == View.VISIBLE && termDateText.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this)
                    .setMessage("请选择整改期限")
                    .addPositiveButton("确定", null)
                    .show();
            return;
        }
        if (urgencyText.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this)
                    .setMessage("请选择紧急程度")
                    .addPositiveButton("确定", null)
                    .show();
            return;
        }

        // Drafts keep every photo, uploaded or not, as Base64 PNG text, so each stays aligned with
        // its description. PNG is lossless, so the quality argument 0 has no effect.
        for (int i = 0; i < bitmaps.size(); i++) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmaps.get(i).compress(Bitmap.CompressFormat.PNG, 0, output);
            byte[] outByteImage = output.toByteArray();
            String base64String = Base64.encodeToString(outByteImage, Base64.DEFAULT);
            base64Photos.add(base64String);
        }
        // Reaching here means validation passed; the earlier returns leave the flag false.
        saveSucceeded = true;
        saveLocalBean();
    }

    private void saveLocalBean() {
        // bean对象赋值
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());

        CheckRecordBean newBean = new CheckRecordBean();

        // Every record written here is flagged as saved and as a draft.
        newBean.setSaveFlag("1");
        newBean.setDraftFlag("1");
        newBean.setSaveDate(sDateFormat.format(date));

        newBean.setProjectId(LMApplication.appKey);
        newBean.setProjectName(projectNameText.getText().toString()); //项目名称
        newBean.setBatchName(batchText.getText().toString());       //批次
        newBean.setBatchId((String) batchText.getTag());
        newBean.setAreaType(bean.getAreaType());
        // Room, area label and room image are stored only for area types that have a room,
        // mirroring loadBean's restore.
        if (!newBean.getAreaType().equals("0")) {
            newBean.setRoomName(roomText.getText().toString());        //房号
            newBean.setRoomId((String) roomText.getTag());

            newBean.setAreaName(areaText.getText().toString());  //区域
            newBean.setRoomImage((String) submitButton.getTag());
        }


        newBean.setContentName(contentText.getText().toString());     //检查内容
        newBean.setContentId((String) contentText.getTag());
        newBean.setStandard(inspectResultText.getText().toString());       //合格标准
        newBean.setProblem(problemText.getText().toString());     //问题描述
        // Joined with "," and "a,z."; loadBean splits them back with the same separators, and each
        // photo stays at the index of its description.
        newBean.setPhotos(joinList(base64Photos, ","));    //照片
        newBean.setPhotoDescriptions(joinList(descriptions, "a,z."));    //照片描述
        newBean.setCheckStatusName(checkStatusText.getText().toString());    //检查情况
        newBean.setCheckStatus((String) checkStatusText.getTag());
        newBean.setTermDateName(termDateText.getText().toString());    //整改期限
        newBean.setTermDate((String) termDateText.getTag());
        newBean.setRectifierName(rectifierText.getText().toString());   //整改人
        newBean.setRectifierId((String) rectifierText.getTag());
        newBean.setCcUserName(ccPersonText.getText().toString());    //抄送人
        newBean.setCcUserId((String) ccPersonText.getTag());
        newBean.setEmergencyName(urgencyText.getText().toString());     //紧急程度
        newBean.setEmergency((String) urgencyText.getTag());
        // Reusing the id from the "bean" extra makes update overwrite the record this screen was
        // opened with; a new record (no "bean" extra) adds a draft.
        if (!getIntent().hasExtra("bean")) {
            StjcAddBeanHelper.insert(newBean);
            return;
        }
        newBean.setId(Long.valueOf(getIntent().getLongExtra("bean", 0L)));
        StjcAddBeanHelper.update(newBean);
    }

    /**
     * Puts the separator between items only. For example, ["a","b","c"] with "," gives "a,b,c",
     * one item gives just that item, and an empty list gives "".
     */
    public String joinList(List list, String join) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                builder.append(list.get(i));
            } else {
                builder.append(list.get(i)).append(join);
            }
        }
        return builder.toString();
    }

    /**
     * Sends ids taken from the field tags plus the joined photo URLs. It is called only once every
     * photoUrls entry is non-empty.
     */
    public void submitToServer() {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", LMApplication.reportTitle);
        params.put("projectId", LMApplication.appKey);
        params.put("content", bean.getContentId());
        params.put("problem", problemText.getText().toString());
        params.put("checkStatus", (String) checkStatusText.getTag());
        params.put("termDate", (String) termDateText.getTag());
        params.put("rectificationId", (String) rectifierText.getTag());
        params.put("cuserId", (String) ccPersonText.getTag());
        params.put("emergency", (String) urgencyText.getTag());
        params.put("problemPhoto", joinList(photoUrls, ","));
        params.put("problemDescription", joinList(descriptions, "a,z."));
        params.put("batchId", (String) batchText.getTag());
        // For area type "0" the room tag is never set, so "pos" carries null.
        params.put("pos", (String) roomText.getTag());
        HttpRequest.request(
                this,
                "提交非数据型",
                "app/saveEntity",
                params,
                "正在提交...",
                new HttpRequest.ResponseCallback() {

                    @Override
                    public void onResponse(int code, String resultStr) {
                        // Code 1 is success. The draft is deleted and the caller gets RESULT_OK
                        // only after the user dismisses the dialog.
                        switch (code) {
                            case 1:
                                com.fenvirex.dialog.MessageDialog.create(StjcSaveActivity.this)
                                        .setMessage(resultStr)
                                        .addPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Deletes by the "bean" extra, or 0L when the screen
                                                // was opened on new content.
                                                StjcAddBeanHelper.deleteById(getIntent().getLongExtra("bean", 0L));
                                                Intent intent = new Intent();
                                                StjcSaveActivity.this.setResult(RESULT_OK, intent);
                                                StjcSaveActivity.this.finish();
                                            }
                                        })
                                        .show();
                                break;
                            default:
                                com.fenvirex.dialog.MessageDialog.create(StjcSaveActivity.this)
                                        .setMessage(resultStr)
                                        .addPositiveButton("确定", null)
                                        .show();
                                break;
                        }
                    }

                }
        );
    }

    public void uploadPhoto(final int position, final Bitmap bitmap) {
        // Position is one-based for display, so index 0 shows "1/total".
        String message = position + 1 + "";
        HttpRequestHelper.uploadImage(
                this,
                "正在上传图片" + message,
                "app/uploadAndroid",
                bitmap,
                "正在上传 " + message + "/" + bitmaps.size(),
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String resultStr) {
                        switch (code) {
                            case 1:
                                // Stores this photo's URL, then rescans from the start for the
                                // next empty entry, so uploads run one at a time in index order.
                                photoUrls.set(position, resultStr);
                                boolean success = true;
                                for (int i = 0; i < photoUrls.size(); i++) {
                                    if (photoUrls.get(i).equals("") || photoUrls.get(i) == null) {
                                        uploadPhoto(i, bitmaps.get(i));
                                        success = false;
                                        break;
                                    }
                                }
                                if (success) {
                                    submitToServer();
                                }
                                break;
                            // A failed upload stops the chain. URLs already stored are kept, so
                            // the next submit resumes at the first photo still empty.
                            default:
                                com.fenvirex.dialog.MessageDialog.create(StjcSaveActivity.this)
                                        .setMessage(resultStr)
                                        .addPositiveButton("确定", null)
                                        .show();
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Puts a cropped photo at selectedIndex. An existing cell is replaced and its URL and
     * description are cleared so it gets uploaded again; the add cell appends.
     */
    public void addPhoto(Bitmap bitmap) {


        if (selectedIndex < bitmaps.size()) {
            photoUrls.set(selectedIndex, "");
            descriptions.set(selectedIndex, "");
            bitmaps.set(selectedIndex, bitmap);
        } else {
            photoUrls.add("");
            // Here selectedIndex equals the list size, so this inserts at the end, in step with
            // the other two lists.
            descriptions.add(selectedIndex, "");
            bitmaps.add(bitmap);
        }
        imageAdapter.notifyDataSetChanged();


    }

    /**
     * Dispatches taps by view id. Picker screens return through onActivityResult under the request
     * code given here.
     */
    public void cellClick(View v) {
        switch (v.getId()) {
            case R.id.fanghaoLinearLayout:
                // Area type chooses which room picker opens; all three report back as request 4.
                switch (bean.getAreaType()) {
                    case "1":
                        startActivityForResult(new Intent(this, LouActivity.class), 4);
                        break;
                    case "2":
                        startActivityForResult(new Intent(this, Lou2Activity.class), 4);
                        break;
                    case "0":
                        startActivityForResult(new Intent(this, Lou1Activity.class), 4);
                        break;
                }
                break;
            case R.id.piciLinearLayout:
                startActivityForResult(new Intent(this, PiCiActivity.class).putExtra("type", "0"), 7);
                break;
            case R.id.jcqkLinearLayout:
                ActionSheet chooseDialog = new ActionSheet(this);
                chooseDialog.setCancelText("取消");
                chooseDialog.addItems("合格", "不合格");
                chooseDialog.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int selectedIndex) {
                        // Passing forces urgency to "正常" with tag "3" and locks the urgency row.
                        // Failing clears urgency so it must be picked again.
                        if (selectedIndex == 0) {
                            checkStatusText.setText("合格");
                            checkStatusText.setTag("0");
                            urgencyText.setText("正常");
                            urgencyText.setTag("3");

                            urgencyLayout.setEnabled(false);
                            termLayout.setVisibility(View.GONE);
                            rectifierLayout.setVisibility(View.GONE);
                        } else {
                            urgencyText.setText("请选择");
                            urgencyText.setTag(null);
                            checkStatusText.setText("不合格");
                            checkStatusText.setTag("1");

                            urgencyLayout.setEnabled(true);
                            termLayout.setVisibility(View.VISIBLE);
                            rectifierLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                chooseDialog.show();
                break;
            case R.id.zgqxLinearLayout:
                termDatePicker.show();
                break;
            case R.id.jjcdLinearLayout:
                ActionSheet chooseDialog1 = new ActionSheet(this);
                chooseDialog1.setCancelText("取消");
                chooseDialog1.addItems("一般", "紧急", "非常紧急");
                chooseDialog1.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int selectedIndex) {
                        if (selectedIndex == 0) {
                            urgencyText.setText("一般");
                            urgencyText.setTag("0");
                        } else if (selectedIndex == 1) {
                            urgencyText.setText("紧急");
                            urgencyText.setTag("1");
                        } else if (selectedIndex == 2) {
                            urgencyText.setText("非常紧急");
                            urgencyText.setTag("2");
                        }
                    }
                });
                chooseDialog1.show();
                break;
            case R.id.zgrLinearLayout:
                startActivityForResult(new Intent(this, XzzgrActivity.class), 9);
                break;
            case R.id.hxtButtonClick:
                // A null tag means no room has been picked yet, since request 4 is what supplies
                // the image.
                if (submitButton.getTag() == null) {
                    if (bean.getAreaName().equals("房号")) {
                        com.fenvirex.dialog.MessageDialog.create(this)
                                .setMessage("请选择房号")
                                .addPositiveButton("确定", null)
                                .show();
                    } else {
                        com.fenvirex.dialog.MessageDialog.create(this)
                                .setMessage("请选择区域")
                                .addPositiveButton("确定", null)
                                .show();
                    }
                } else {
                    // The viewer receives the single room image as a one-element JSON array.
                    JSONArray add = new JSONArray();
                    add.put((String) submitButton.getTag());
                    Intent intent = new Intent(this, ImageFindssActivity.class);
                    intent.putExtra("a", add.toString());
                    intent.putExtra("b", "");
                    intent.putExtra("c", "");
                    startActivity(intent);
                }
                break;
            case R.id.wtmsLinearLayout:
                startActivityForResult(new Intent(this, WtmsActivity.class).putExtra("text", problemText.getText().toString()), 8);
                break;
            case R.id.ljtjButton:
                submitForm();
                break;
            case R.id.csrLinearLayout:
                startActivityForResult(new Intent(this, ChaoSongRenActivity.class), 5);
                break;
            case R.id.savaWords:
                com.fenvirex.MyBase.MessageDialog.create(this)
                        .setMessage("保存草稿")
                        .addPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveDraft();
                                // The flag is set only if saveDraft got past validation; otherwise
                                // its validation dialog stays up and the failure toast also shows.
                                if(saveSucceeded){
                                    Toast.makeText(StjcSaveActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    StjcSaveActivity.this.setResult(RESULT_OK, intent);
                                    StjcSaveActivity.this.finish();
                                }else {
                                    Toast.makeText(StjcSaveActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).addNegativeButton("取消", (DialogInterface.OnClickListener) null)
                        .show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers return early, leaving every field as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // The camera result carries no data, so the crop reads the known cameraUri file.
                startCrop(cameraUri);
                break;
            case 2:
                startCrop(data.getData());
                break;
            case 3:
                try {
                    // Reads the cropped image from the file set by startCrop. A failure is logged
                    // and no photo is added.
                    Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), cropUri);
                    addPhoto(image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                // The room picker returns id, name and image; the image goes on the button's tag
                // for viewing and saving.
                String jsonStr = data.getExtras().get("id").toString();
                String jsonStr1 = data.getExtras().get("name").toString();
                String jsonStr2 = data.getExtras().get("img").toString();

                roomText.setText(jsonStr1);
                roomText.setTag(jsonStr);
                submitButton.setTag(jsonStr2);

                break;

            case 5:

                try {
                    // The CC picker returns a JSON array of {id, name}. Names become the text and
                    // ids the tag, both joined by commas.
                    String jsonStr2222 = data.getExtras().get("chaosongren").toString();
                    JSONArray jsonArray2222 = new JSONArray(jsonStr2222);
                    List<String> ids = new ArrayList<>();
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < jsonArray2222.length(); i++) {
                        ids.add(jsonArray2222.optJSONObject(i).optString("id"));
                        names.add(jsonArray2222.optJSONObject(i).optString("name"));
                    }
                    ccPersonText.setText(joinList(names, ","));
                    ccPersonText.setTag(joinList(ids, ","));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    String msbhjwcStr = data.getExtras().get("msbjwc").toString();
                    JSONArray msbjwcArray = new JSONArray(msbhjwcStr);
                    // Cleared only after the array parsed, so a parse error keeps the old
                    // descriptions.
                    descriptions.clear();
                    for (int i = 0; i < msbjwcArray.length(); i++) {
                        descriptions.add(msbjwcArray.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;


            case 7: // 批次选择
                String pici1id = (String) data.getExtras().getString("id");
                String pici1 = (String) data.getExtras().getString("name");
                batchText.setText(pici1);
                batchText.setTag(pici1id);
                break;

            case 8: // 问题描述
                String wtmsStr = (String) data.getExtras().getString("wtms");
                problemText.setText(wtmsStr);
                break;

            case 9: // 整改人
                String zgrStr = "";
                try {
                    zgrStr = String.valueOf(data.getExtras().get("zgren"));
                    // An empty result is sent into the catch, leaving the rectifier fields
                    // unchanged.
                    if (TextUtils.isEmpty(zgrStr)) {
                        throw new JSONException("整改人为空");
                    }
                    JSONArray jsonArray = new JSONArray(zgrStr);
                    List<String> ids = new ArrayList<>();
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ids.add(jsonArray.optJSONObject(i).optString("id"));
                        names.add(jsonArray.optJSONObject(i).optString("name"));
                    }
                    rectifierText.setText(joinList(names, ","));
                    rectifierText.setTag(joinList(ids, ","));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadBean, which writes into the views. The adapter reads
        // bitmaps live, so photos added by loadBean still appear.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stjc_save);
        initTitleBar();
        initViews();
        initImageList();
        loadBean();
    }

    /**
     * Shows each bitmap with a delete label, followed by one add cell.
     */
    public class ImageListAdapter extends BaseAdapter {

        private Context context;

        public ImageListAdapter(Context _context) {
            context = _context;
        }

        @Override
        public int getCount() {
            // The extra count is the trailing add cell.
            return bitmaps.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new ImageViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            // Positions past the last bitmap are the add cell, which shows a placeholder icon and
            // no delete label.
            if (position < bitmaps.size()) {
                holder.imageView.setImageBitmap(bitmaps.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteView.setVisibility(View.GONE);
            }

            // The position goes in the tag and is read back at click time, because recycled cell
            // views get a new position on each bind.
            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // Removes the same index from all three lists to keep them aligned.
                    bitmaps.remove(position);
                    photoUrls.remove(position);
                    descriptions.remove(position);
                    imageAdapter.notifyDataSetChanged();
                }
            });
            return convertView;

        }

        /**
         * Cached on the cell view's tag, so recycled cells skip the findViewById lookups.
         */
        public class ImageViewHolder {
            private ImageView imageView;
            private TextView deleteView;

            public ImageViewHolder(View itemView) {
                imageView = (ImageView) itemView.findViewById(R.id.iv_judge_item);
                deleteView = (TextView) itemView.findViewById(R.id.deleteTextVeiw);
            }
        }
    }
}
