/*
 * Lets the user reopen a locally stored inspection draft, edit it, and either save it again or
 * submit it to the server. loadData reads the draft by the id in the "bean" extra and fills the
 * views; the record's values travel in each TextView's text and tag. Picker screens send their
 * choices back through onActivityResult. The list of photos, the list of photo URLs and the list
 * of descriptions run in parallel and must change together. The measurement areas live in the JSON
 * array pointData, which the adapters and text watchers read and write directly. Submitting
 * uploads photos one at a time and then posts the record; saving writes it back under the same id.
 */
package com.PellaRa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.DataRecordBean;
import com.jalverio.StjcAddDataBeanHelper;
import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.HttpRequestHelper;
import com.fenvirex.MyBase.HorizontalListView;
import com.fenvirex.MyBase.MyExpandableListView;
import com.fenvirex.MyBase.MyGridView;
import com.fenvirex.actionsheet.ActionSheet;
import com.fenvirex.dialog.MessageDialog;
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

/**
 * Every chosen value is kept in two places. A view's text holds what the user sees and its tag
 * holds the code or id, so validation treats a null tag as "not chosen yet".
 */
public class StjcSaveDataActivity extends AppCompatActivity {
    private TextView projectNameText;//样板名称： 工程名称

    private TextView contentText;//检查内容名称
    private TextView standardText;//合格标准
    private TextView checkStatusText;//检查情况Tag：0合格；1不合格

    private TextView urgencyText;//紧急程度Tag：0一般；1紧急；2非常紧急；3正常（检查合格）
    private TextView copyToText;//抄送人

    private TextView rectifyDeadlineText;//整改期限   value值为天数1、2等等，单位为天

    private TextView rectifierText;//整改人

    //数据保存类实体
    private DataRecordBean dataRecord;

    //选择器:整改期限
    private WheelPickerDialog deadlinePicker;

    //横向列表
    private HorizontalListView imageListView;
    /**
     * The adapter shows one cell per photo plus a trailing "add" cell.
     */
    private ImageAdapter imageAdapter;

    private TextView batchText;
    /**
     * Set by the horizontal list's item click before any camera, gallery or editor request starts.
     * addPhoto reads it later to decide between replacing and appending, so it must still hold the
     * tapped position when the crop result comes back.
     */
    public int selectedIndex;//记录当前选中的
    /**
     * Has one entry per photo, at the same index. An empty string means the photo has not been
     * uploaded yet; after a successful upload the entry holds the server's response body.
     */
    private List<String> photoUrls = new ArrayList<>();
    /**
     * Has one description per photo, at the same index as photos and photoUrls.
     */
    public List<String> problemDescriptions = new ArrayList<>();
    public List<Bitmap> photos = new ArrayList<>();
    /**
     * One fixed file serves as the camera output and as the crop output, so each new capture or
     * crop overwrites the previous one.
     */
    private Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    /**
     * Holds the last crop output URI, because request 3 reads the bitmap from it.
     */
    private Uri cropUri = null;
    private TextView problemText;
    private MyExpandableListView pointListView;
    private TextView countText;
    private Button minusButton;
    private Button plusButton;

    private TextView houseOrAreaText;//户型/区域
    private Button houseButton;//户型图/区域图
    private TextView houseNumText;//房号/分户

    private LinearLayout rectifyDeadlineLayout;//整改期限
    private LinearLayout rectifierLayout;//整改人
    private LinearLayout urgencyLayout;//紧急程度
    private LinearLayout houseLayout;//户型/区域
    private LinearLayout houseNumLayout;//房号/分户

    /**
     * Filled only by saveDraft, with one encoded PNG per photo in photo order. buildAndSave then
     * joins it with commas.
     */
    private List<String> base64Photos = new ArrayList<>();//保存草稿接收base64
    private GroupAdapter pointAdapter;
    /**
     * Once a draft parses, this and pointData refer to the same array object, so edits through
     * pointData also show here.
     */
    private JSONArray savedPointData = new JSONArray();//草稿中读取的JSONArray数据
    /**
     * Each element is an object with a "name" string and a "points" array of strings. Stays empty
     * if the draft's data is not valid JSON.
     */
    private JSONArray pointData = new JSONArray();
    /**
     * Set to true only after saveDraft passes every check. The save-draft dialog reads it to pick
     * the success or failure toast.
     */
    private boolean saved = false;

    /**
     * Crops the image at inputUri to a 500x500 square PNG and writes it to cameraUri.
     * The result arrives as request code 3.
     */
    private void cropImage(Uri inputUri) {
        // Remembered here so that request 3 reads its bitmap from the same URI the crop activity
        // was told to write to.
        cropUri = cameraUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);// x:y=1:1
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // The crop activity is asked to write to cropUri and not to return the bitmap inline.
        // Request 3 therefore loads the image from that file.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 3);
    }

    /**
     * Wires the title bar's left button so it closes the screen without saving.
     */
    private void initTitle() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds all the views and sets up the deadline picker. It has to run before loadData, which
     * writes straight into these views.
     */
    private void initViews() {
        projectNameText = (TextView) findViewById(R.id.xmmcTextView);
        // This value is only temporary: loadData replaces it with the project name stored in the
        // draft.
        projectNameText.setText(LMApplication.channelName);
        houseNumText = (TextView) findViewById(R.id.fanghaoTextView);
        contentText = (TextView) findViewById(R.id.jcnrTextView);
        standardText = (TextView) findViewById(R.id.hgbzTextView);
        checkStatusText = (TextView) findViewById(R.id.jcqkTextView);
        urgencyText = (TextView) findViewById(R.id.jjcdTextView);
        copyToText = (TextView) findViewById(R.id.csrTextView);
        rectifyDeadlineText = (TextView) findViewById(R.id.zgqxTextView);
        rectifierText = (TextView) findViewById(R.id.zgrTextView);
        batchText = (TextView) findViewById(R.id.piciTextView);
        problemText = (TextView) findViewById(R.id.wtmsTextView);
        countText = (TextView) findViewById(R.id.numTextView);
        minusButton = (Button) findViewById(R.id.jianButton);
        plusButton = (Button) findViewById(R.id.jiaButton);
        houseButton = (Button) findViewById(R.id.hxtButtonClick);
        houseOrAreaText = (TextView) findViewById(R.id.fhorqyTextView);
        //布局
        rectifyDeadlineLayout = (LinearLayout) findViewById(R.id.zgqxLinearLayout);
        rectifierLayout = (LinearLayout) findViewById(R.id.zgrLinearLayout);
        urgencyLayout = (LinearLayout) findViewById(R.id.jjcdLinearLayout);
        houseLayout = (LinearLayout) findViewById(R.id.huxtLinearLayout);
        houseNumLayout = (LinearLayout) findViewById(R.id.fanghaoLinearLayout);

        //整改期限选择器
        deadlinePicker = new WheelPickerDialog(this, "请选择整改期限");
        // The shown text comes from the picker's first list and the tag from its second list. For
        // a 7-day choice the row reads "7天" and the tag is "7", which is what gets saved and
        // submitted.
        deadlinePicker.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rectifyDeadlineText.setText(deadlinePicker.getSelectedItem());
                rectifyDeadlineText.setTag(deadlinePicker.getSelectedSecondItem());
            }
        });

        // Builds 30 matching pairs, "1天" to "30天" for display and "1" to "30" as the stored day
        // count.
        List<String> items = new ArrayList<>();
        List<String> items2 = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            items.add(i + "天");
            items2.add(i + "");
        }
        deadlinePicker.setItems(items, items2);
    }

    /**
     * Loads the draft and copies its fields into the views, using the area type and check status
     * to decide which rows are visible. It then rebuilds the three parallel photo lists and the
     * measurement data.
     */
    private void loadData() {

        Intent intent = getIntent();
        // A missing extra gives 0, which is then passed to findById like any other id.
        long id = intent.getLongExtra("bean", 0);
        dataRecord = StjcAddDataBeanHelper.findById(id);
        // Area type "0" hides the house-number row. Both "0" and "2" hide the floor-plan row, so
        // with "1" both rows stay visible.
        if (dataRecord.getAreaType().equals("0")) {
            houseNumLayout.setVisibility(View.GONE);
        } else {
            houseNumLayout.setVisibility(View.VISIBLE);
        }

        if (dataRecord.getAreaType().equals("2") || dataRecord.getAreaType().equals("0")) {//类型为0或2时不显示户型图
            houseLayout.setVisibility(View.GONE);
        } else {
            houseLayout.setVisibility(View.VISIBLE);
        }

        projectNameText.setText(dataRecord.getProjectName());
        batchText.setText(dataRecord.getBatchName());
        batchText.setTag(dataRecord.getBatchId());
        houseOrAreaText.setText(dataRecord.getAreaLabel());
        houseOrAreaText.setTag(dataRecord.getAreaType());
        houseNumText.setText(dataRecord.getPosName());
        houseNumText.setTag(dataRecord.getPosId());
        houseButton.setTag(dataRecord.getHouseTypeImage());
        contentText.setText(dataRecord.getContentName());
        contentText.setTag(dataRecord.getContentId());
        standardText.setText(dataRecord.getStandard());
        problemText.setText(dataRecord.getProblem());
        checkStatusText.setText(dataRecord.getCheckStatusName());
        checkStatusText.setTag(dataRecord.getCheckStatus());
        //合格则隐藏期限布局和整改人布局
        if (dataRecord.getCheckStatus().equals("0")) {
            rectifyDeadlineLayout.setVisibility(View.GONE);
            rectifierLayout.setVisibility(View.GONE);
        } else {
            // The deadline and rectifier values are loaded only for a non-qualified record, whose
            // status is not "0". A qualified draft leaves those views untagged and their rows
            // hidden.
            rectifyDeadlineText.setText(dataRecord.getTermDateName());
            rectifyDeadlineText.setTag(dataRecord.getTermDate());
            rectifierText.setText(dataRecord.getRectificationName());
            rectifierText.setTag(dataRecord.getRectificationId());
            rectifyDeadlineLayout.setVisibility(View.VISIBLE);
            rectifierLayout.setVisibility(View.VISIBLE);
        }
        copyToText.setText(dataRecord.getCuserName());
        copyToText.setTag(dataRecord.getCuserId());
        urgencyText.setText(dataRecord.getEmergencyName());
        urgencyText.setTag(dataRecord.getEmergency());

        // Photos are stored as comma-separated Base64 strings. Base64 output never contains a
        // comma, so the comma is safe as a separator. Each decoded photo starts with an empty URL
        // (so it uploads again) and its saved description; a draft without photos gives none.
        String[] photostrings = dataRecord.getProblemPhoto().length() > 0 ? dataRecord.getProblemPhoto().split(",") : new String[0];
        // Descriptions are split on the same "a,z." token that join uses when saving. If there are
        // fewer descriptions than photos, the missing ones become empty strings.
        String[] descriptions = dataRecord.getProblemDescription().split("a,z.");
        for (int i = 0; i < photostrings.length; i++) {
            byte[] decode = Base64.decode(photostrings[i], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            photos.add(bitmap);
            photoUrls.add("");
            problemDescriptions.add(i, i < descriptions.length ? descriptions[i] : "");
        }
        try {
            // If parsing fails, pointData keeps its empty initial array, so the area count shows
            // 0.
            savedPointData = new JSONArray(dataRecord.getData());
            pointData = savedPointData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first problem with a dialog. The order is
     * batch, house or area (skipped for area type "0"), problem text, check status, deadline (only
     * while its row is visible) and urgency. Once every check passes, it either starts the photo
     * upload chain or, if every photo already has a URL, submits straight away.
     */
    private void submit() {
        //先根据空值提示，后按序列图上传
        //先上传图片，再获取返回图片id提交添加数据信息
        //验证批次号不为空
        if (batchText.getTag() == null) {
            // A null batch tag means no batch result has come back and the draft had no batch id.
            MessageDialog.create(this).setMessage("请选择批次").addPositiveButton("确定", null).show();
            return;
        }
        //类型不为0时验证房号/区域
        if (!dataRecord.getAreaType().equals("0")) {
            if (houseNumText.getTag() == null) {
                // The area label chooses which prompt to show: "房号" asks for a room number, and
                // any other label asks for an area.
                if (dataRecord.getAreaLabel().equals("房号")) {
                    MessageDialog.create(this).setMessage("请选择房号").addPositiveButton("确定", null).show();
                    return;
                }
                MessageDialog.create(this).setMessage("请选择区域").addPositiveButton("确定", null).show();
                return;
            }
        }

        //判断问题描述
        if (problemText.length() < 1) {
            MessageDialog.create(this).setMessage("请输入问题描述").addPositiveButton("确定", null).show();
            return;
        }

        //判断检查情况
        if (checkStatusText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查情况").addPositiveButton("确定", null).show();
            return;
        }

        //判断整改期限
        if (rectifyDeadlineLayout.getVisibility() == View.VISIBLE) {
            if (rectifyDeadlineText.getTag() == null) {
                MessageDialog.create(this).setMessage("请选择整改期限").addPositiveButton("确定", null).show();
                return;
            }
        }

        //判断紧急程度
        if (urgencyText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择紧急程度").addPositiveButton("确定", null).show();
            return;
        }

        //上传照片
        boolean uploaded = true;
        // Starts only the first photo that has no URL and then stops. uploadPhoto's callback
        // carries on with the next one, so uploads run one after another and never in parallel.
        for (int i = 0; i < photoUrls.size(); i++) {
            if (photoUrls.get(i).equals("") || photoUrls.get(i) == null) {
                uploaded = false;
                uploadPhoto(i, photos.get(i));
                break;
            }
        }

        //全部已上传则提交数据
        if (uploaded) {
            // Only reached directly when nothing needs uploading, for example when there are no
            // photos or all have URLs from an earlier partial submit.
            submitData();
        }
    }

    /**
     * Runs the same checks as submit, in the same order. It then encodes every photo and hands off
     * to buildAndSave. Any failed check returns before saved is set, which the caller uses to
     * report failure.
     */
    private void saveDraft() {
        if (batchText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择批次").addPositiveButton("确定", null).show();
            return;
        }
        //类型不为0时验证房号/区域
        if (!dataRecord.getAreaType().equals("0")) {
            if (houseNumText.getTag() == null) {
                if (dataRecord.getAreaLabel().equals("房号")) {
                    MessageDialog.create(this).setMessage("请选择房号").addPositiveButton("确定", null).show();
                    return;
                }
                MessageDialog.create(this).setMessage("请选择区域").addPositiveButton("确定", null).show();
                return;
            }
        }

        //判断问题描述
        if (problemText.length() < 1) {
            MessageDialog.create(this).setMessage("请输入问题描述").addPositiveButton("确定", null).show();
            return;
        }

        //判断检查情况
        if (checkStatusText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查情况").addPositiveButton("确定", null).show();
            return;
        }

        //判断整改期限
        if (rectifyDeadlineLayout.getVisibility() == View.VISIBLE) {
            if (rectifyDeadlineText.getTag() == null) {
                MessageDialog.create(this).setMessage("请选择整改期限").addPositiveButton("确定", null).show();
                return;
            }
        }

        //判断紧急程度
        if (urgencyText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择紧急程度").addPositiveButton("确定", null).show();
            return;
        }

        //全部照片转为base64
        for (int i = 0; i < photoUrls.size(); i++) {
            // Encoding goes by the size of photoUrls, which relies on the three photo lists always
            // having the same length.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 has no effect on the output.
            photos.get(i).compress(Bitmap.CompressFormat.PNG, 0, baos);
            String temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            base64Photos.add(temp);
        }
        //保存草稿
        saved = true;
        // The flag is set before the write, so the caller's success toast depends only on the
        // checks passing.
        buildAndSave();
    }

    /**
     * Builds a fresh record from the current view texts and tags rather than changing dataRecord.
     * House and area fields are copied only when the area type is not "0". The record is then
     * written back through the helper.
     */
    private void buildAndSave() {
        // The creation date is stored day only, formatted as year-month-day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        DataRecordBean record = new DataRecordBean();
        record.setStatus("0");
        record.setDataType("1");
        record.setCreateDate(format.format(date));
        record.setProjectId(LMApplication.appKey);
        record.setProjectName(projectNameText.getText().toString());
        record.setBatchName(batchText.getText().toString());
        record.setBatchId((String) batchText.getTag());
        record.setAreaType(dataRecord.getAreaType());
        // For area type "0" the house fields stay at their default values on the new record.
        if (!dataRecord.getAreaType().equals("0")) {
            record.setPosName(houseNumText.getText().toString());
            record.setPosId((String) houseNumText.getTag());
            record.setAreaLabel(houseOrAreaText.getText().toString());
            record.setHouseTypeImage((String) houseButton.getTag());
        }
        record.setContentName(contentText.getText().toString());
        record.setContentId((String) contentText.getTag());
        record.setStandard(standardText.getText().toString());
        record.setProblem(problemText.getText().toString());
        // The photos are stored as one string. Three encoded photos become "p1,p2,p3", which
        // loadData later splits on commas.
        record.setProblemPhoto(join(base64Photos, ","));
        // Descriptions ["crack", "gap"] become "cracka,z.gap". loadData splits them back on the
        // same token.
        record.setProblemDescription(join(problemDescriptions, "a,z."));
        record.setCheckStatusName(checkStatusText.getText().toString());
        record.setCheckStatus((String) checkStatusText.getTag());
        record.setTermDateName(rectifyDeadlineText.getText().toString());
        record.setTermDate((String) rectifyDeadlineText.getTag());
        record.setRectificationName(rectifierText.getText().toString());
        record.setRectificationId((String) rectifierText.getTag());
        record.setCuserName(copyToText.getText().toString());
        record.setCuserId((String) copyToText.getTag());
        record.setEmergencyName(urgencyText.getText().toString());
        record.setEmergency((String) urgencyText.getTag());
        // The record is written under the same id it was opened with, so update overwrites that
        // draft instead of creating a new one.
        Intent intent = getIntent();
        long id = intent.getLongExtra("bean", 0);
        record.setId(id);
        //保存点位
        record.setData(pointData.toString());
        // Points are saved as the JSON text of pointData, so group names and point values typed
        // into the list are kept.
        StjcAddDataBeanHelper.update(record);
    }

    /**
     * Joins the items' string forms, putting the token only between items. ["1", "2", "3"] with
     * "," gives "1,2,3", one item gives just that item, and an empty list gives "".
     */
    public String join(List list, String token) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // Testing for the last index means no token is added after the final item.
            if (i == list.size() - 1) {
                text.append(list.get(i));
            } else {
                text.append(list.get(i));
                text.append(token);
            }
        }
        return text.toString();
    }

    //横向列表
    public void initListView() {
        // Sets up the photo strip. Tapping an existing photo opens the editor, while tapping the
        // trailing cell offers camera or gallery.
        imageListView = (HorizontalListView) findViewById(R.id.myHorizontalListView);
        imageAdapter = new ImageAdapter(this);
        imageListView.setAdapter(imageAdapter);
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved before the branch so that the request started here and the later addPhoto
                // both work on this position.
                selectedIndex = position;
                if (selectedIndex < photos.size()) {
                    // The editor gets the current index, the bitmap list and the description list
                    // through static fields of LMApplication, not through intent extras. Its
                    // result comes back as request 6.
                    LMApplication.pendingCount = selectedIndex;
                    LMApplication.bitmapList = photos;
                    LMApplication.stringList = problemDescriptions;
                    Intent intent = new Intent(StjcSaveDataActivity.this, ImageEditActivity.class );
                    startActivityForResult(intent, 6);
                } else {
                    // Only the trailing "add" cell reaches this branch, so selectedIndex equals
                    // photos.size() here and addPhoto will append.
                    final ActionSheet sheet = new ActionSheet(StjcSaveDataActivity.this);
                    sheet.setCancelText("取消");
                    sheet.addItems("拍照", "从相册选取");
                    sheet.setOnSelectListener(new ActionSheet.OnSelectListener() {
                        @Override
                        public void onSelect(int index) {
                            if (index == 0) {
                                // The camera writes its full image to cameraUri. Request 1 then
                                // crops from that same file.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                startActivityForResult(intent, 1);
                            } else if (index == 1) {
                                // The gallery returns the chosen image's URI in the result data,
                                // which request 2 passes to the crop.
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, 2);
                            } else if (index == 2) {
                                photos.remove(selectedIndex);
                                photoUrls.remove(selectedIndex);
                                problemDescriptions.remove(selectedIndex);
                                imageAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    sheet.show();
                }
            }
        });
    }

    //上传图片，全部上传完成后提交数据
    public void uploadPhoto(final int index, Bitmap bitmap) {
        // The progress label counts from 1. Uploading index 1 of three photos shows "正在上传 2/3".
        String connect = String.valueOf(index + 1);
        String message = "正在上传 " + connect + "/" + photos.size();
        HttpRequestHelper.uploadImage(this, "正在上传图片" + connect, "app/uploadAndroid", bitmap, message, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                switch (statusCode) {
                    case 1:
                        // On status 1 the response body is kept as this photo's URL. A scan then
                        // restarts from index 0 for the next photo still without a URL, continuing
                        // the chain that submit started.
                        photoUrls.set(index, body);
                        boolean uploaded = true;
                        // For example, with three photos where only index 1 was uploaded before,
                        // this uploads index 0, then index 2, and then calls submitData.
                        for (int i = 0; i < photoUrls.size(); i++) {
                            if (photoUrls.get(i).equals("") || photoUrls.get(i) == null) {
                                uploaded = false;
                                uploadPhoto(i, photos.get(i));
                                break;
                            }
                        }
                        if (uploaded) {
                            submitData();
                        }
                        break;
                    // Any other status shows the body and stops the chain. URLs already stored are
                    // kept, so the next submit picks up at the first photo still missing one.
                    default:
                        MessageDialog.create(StjcSaveDataActivity.this).setMessage(body).addPositiveButton("确定", null).show();
                }
            }
        });
    }

    //添加或替换图片
    public void addPhoto(Bitmap bitmap) {
        // Replaces the photo at selectedIndex, or appends one when the "add" cell was tapped.
        // Either way the URL is reset to empty so the new bitmap gets uploaded, and the
        // description is reset to empty.
        if (selectedIndex < photos.size()) {
            photoUrls.set(selectedIndex, "");
            problemDescriptions.set(selectedIndex, "");
            photos.set(selectedIndex, bitmap);
        } else {
            // Since selectedIndex equals the old size here, inserting the description at that
            // index puts it at the end, level with the new photo and URL.
            photoUrls.add("");
            problemDescriptions.add(selectedIndex, "");
            photos.add(bitmap);
        }
        imageAdapter.notifyDataSetChanged();
    }

    //提交成功后删除本地保存的实体并返回上一页
    public void submitData() {
        // Builds the request from the current tags, the uploaded photo URLs joined by commas, the
        // descriptions joined by "a,z." and the JSON text of pointData. Tags that were never set
        // are put in the map as null.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("clientId", LMApplication.reportTitle);
        paramsMap.put("projectId", LMApplication.appKey);
        paramsMap.put("content", dataRecord.getContentId());
        paramsMap.put("problem", problemText.getText().toString());
        paramsMap.put("checkStatus", (String) checkStatusText.getTag());
        paramsMap.put("termDate", (String) rectifyDeadlineText.getTag());
        paramsMap.put("rectificationId", (String) rectifierText.getTag());
        paramsMap.put("cuserId", (String) copyToText.getTag());
        paramsMap.put("emergency", (String) urgencyText.getTag());
        // Every URL is filled by the time this runs, because the upload chain only calls here once
        // no entry is empty.
        paramsMap.put("problemPhoto", join(photoUrls, ","));
        paramsMap.put("problemDescription", join(problemDescriptions, "a,z."));
        paramsMap.put("data", pointData.toString());
        paramsMap.put("batchId", (String) batchText.getTag());
        paramsMap.put("pos", (String) houseNumText.getTag());
        // Status 1 counts as success. The body is shown in either case, but only success has a
        // button action.
        HttpRequest.request(StjcSaveDataActivity.this, "提交数据型", "app/entityDataSave", paramsMap, "正在提交...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String body) {
                switch (statusCode) {
                    case 1:
                        MessageDialog.create(StjcSaveDataActivity.this).setMessage(body).addPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After a successful submit the local draft with the same id is
                                // deleted, and the caller gets RESULT_OK.
                                Intent intent = getIntent();
                                long id = intent.getLongExtra("bean", 0);
                                StjcAddDataBeanHelper.deleteById(id);
                                Intent intent1 = new Intent();
                                setResult(RESULT_OK, intent1);
                                finish();
                            }
                        }).show();
                        break;
                    default:
                        MessageDialog.create(StjcSaveDataActivity.this).setMessage(body).addPositiveButton("确定", null).show();
                        break;
                }
            }
        });
    }

    /**
     * Sets up the list of measurement areas and the area count controls. It must run after
     * loadData, because the count shown comes from pointData's length. It also creates
     * pointAdapter, which onResume needs.
     */
    public void initExpandableList() {
        pointListView = (MyExpandableListView) findViewById(R.id.expandablelistview);
        pointAdapter = new GroupAdapter();
        pointListView.setAdapter(pointAdapter);
        pointListView.setGroupIndicator(null);
        // Returning true swallows group taps, so groups can't be collapsed. refreshExpandableList
        // keeps every group expanded.
        pointListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // The count shown starts from the number of loaded groups, and the plus and minus buttons
        // keep it in step with pointData.
        countText.setText(pointData.length() + "");
        // JSONArray.remove needs API 19, hence the annotation.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Removes the last group only while the count is above 1, so at least one area
                // always stays. For example, 3 groups showing 3 become 2 groups showing 2.
                if (pointData.length() >= Integer.parseInt(countText.getText().toString()) && Integer.parseInt(countText.getText().toString()) > 1) {
                    pointData.remove(pointData.length() - 1);
                    int count = Integer.parseInt(countText.getText().toString()) - 1;
                    countText.setText(count + "");
                    refreshExpandableList();
                }
            }
        });
        // Appends a new area with four empty points, named after the new count. With 2 areas the
        // new one is "测区3" at index 2, and the count shows 3.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointData.length() <= Integer.parseInt(countText.getText().toString())) {
                    try {
                        JSONObject object = new JSONObject();
                        int count = Integer.parseInt(countText.getText().toString()) + 1;
                        object.put("name", "测区" + count);
                        object.put("points", new JSONArray());
                        pointData.put(object);
                        // This looks the new group up at count - 1, which relies on pointData's
                        // length matching the shown count before the append.
                        JSONArray jsonArray = pointData.optJSONObject(count - 1).optJSONArray("points");
                        for (int m = 0; m < 4; m++) {
                            jsonArray.put("");
                            refreshExpandableList();
                        }
                        countText.setText(count + "");
                        refreshExpandableList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Handles taps on the form rows and buttons by view id. Most rows open a picker screen whose
     * result comes back to onActivityResult under its own request code.
     */
    public void cellClick(View v) {
        switch (v.getId()) {
            case R.id.piciLinearLayout://批次
                startActivityForResult(new Intent(this, PiCiActivity.class).putExtra("type", "0"), 7);
                break;
            case R.id.fanghaoLinearLayout://楼栋、房号
                // Each area type opens its own picker screen, but all three use request code 4, so
                // the result is handled the same way.
                switch (dataRecord.getAreaType()) {
                    case "0":
                        startActivityForResult(new Intent(StjcSaveDataActivity.this, Lou1Activity.class), 4);
                        break;
                    case "1":
                        startActivityForResult(new Intent(StjcSaveDataActivity.this, LouActivity.class), 4);
                        break;
                    case "2":
                        startActivityForResult(new Intent(StjcSaveDataActivity.this, Lou2Activity.class), 4);
                        break;
                }
                break;
            case R.id.jcqkLinearLayout://检查情况
                // Choosing "合格" sets status "0" and fixes urgency to "正常" with tag "3". It also
                // disables the urgency row and hides the deadline and rectifier rows, so submit
                // and saveDraft skip the deadline check.
                final ActionSheet checkSheet = new ActionSheet(this);
                checkSheet.setCancelText("取消");
                checkSheet.addItems("合格", "不合格");
                checkSheet.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int index) {
                        if (index == 0) {
                            checkStatusText.setText("合格");
                            checkStatusText.setTag("0");
                            urgencyText.setText("正常");
                            urgencyText.setTag("3");
                            urgencyLayout.setEnabled(false);
                            rectifyDeadlineLayout.setVisibility(View.GONE);
                            rectifierLayout.setVisibility(View.GONE);
                        } else {
                            urgencyText.setText("请选择");
                            urgencyText.setTag(null);
                            checkStatusText.setText("不合格");
                            checkStatusText.setTag("1");
                            urgencyLayout.setEnabled(true);
                            rectifyDeadlineLayout.setVisibility(View.VISIBLE);
                            rectifierLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                checkSheet.show();
                break;
            case R.id.zgrLinearLayout://整改人
                startActivityForResult(new Intent(StjcSaveDataActivity.this, XzzgrActivity.class), 9);
                break;
            case R.id.zgqxLinearLayout://整改期限
                deadlinePicker.show();
                break;
            case R.id.jjcdLinearLayout://紧急程度
                final ActionSheet urgencySheet = new ActionSheet(this);
                urgencySheet.setCancelText("取消");
                urgencySheet.addItems("一般", "紧急", "非常紧急");
                urgencySheet.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int index) {
                        if (index == 0) {
                            urgencyText.setText("一般");
                            urgencyText.setTag("0");
                        } else if (index == 1) {
                            urgencyText.setText("紧急");
                            urgencyText.setTag("1");
                        } else if (index == 2) {
                            urgencyText.setText("非常紧急");
                            urgencyText.setTag("2");
                        }
                    }
                });
                urgencySheet.show();
                break;
            case R.id.ljtjButton://立即提交
                submit();
                break;
            case R.id.hxtButtonClick:
                // The floor-plan image reference comes from the draft or from a request-4 result.
                // Without one, the same room or area prompt as in validation is shown.
                if (houseButton.getTag() == null) {
                    if (dataRecord.getAreaLabel().equals("房号")) {
                        MessageDialog.create(StjcSaveDataActivity.this).setMessage("请选择房号").addPositiveButton("确定", null).show();
                        return;
                    }
                    MessageDialog.create(StjcSaveDataActivity.this).setMessage("请选择区域").addPositiveButton("确定", null).show();
                    return;
                }
                // The single image reference is wrapped in a one-element JSON array before it is
                // passed as extra "a".
                JSONArray headers = new JSONArray();
                headers.put((String) houseButton.getTag());
                Intent intent = new Intent(StjcSaveDataActivity.this, ImageFindssActivity.class);
                intent.putExtra("a", headers.toString());
                intent.putExtra("b", "");
                intent.putExtra("c", "");
                startActivity(intent);
                break;
            case R.id.wtmsLinearLayout://问题描述
                startActivityForResult(new Intent(this, WtmsActivity.class).putExtra("text", problemText.getText().toString()), 8);
                break;
            case R.id.csrLinearLayout://抄送人
                startActivityForResult(new Intent(this, ChaoSongRenActivity.class), 5);
                break;
            case R.id.savaNotes://保存草稿
                // The save happens only after the confirm dialog. On success the screen closes
                // with RESULT_OK, and if a check failed it stays open.
                com.fenvirex.MyBase.MessageDialog.create(this).setMessage("保存草稿").addPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDraft();
                        if (saved == true) {
                            Toast.makeText(StjcSaveDataActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(StjcSaveDataActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                break;
        }
    }

    /**
     * Tells the adapter the data changed and then expands every group. Newly added groups
     * therefore open right away, and all groups stay expanded after a refresh.
     */
    public void refreshExpandableList() {
        pointAdapter.notifyDataSetChanged();
        for (int i = 0; i < pointData.length(); i++) {
            pointListView.expandGroup(i);
        }
    }

    /**
     * Results are handled only when resultCode is RESULT_OK, so a cancelled picker, camera or crop
     * leaves the current state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera result: the captured file at cameraUri is cropped. The crop writes back
                // to that same file.
                case 1:
                    cropImage(cameraUri);
                    break;
                case 2:
                    // Gallery result: the picked URI is cropped into cameraUri.
                    cropImage(data.getData());
                    break;
                case 3:
                    try {
                        // Crop result: the bitmap is loaded from the crop output and added or
                        // swapped in at selectedIndex. If loading fails, the error is only logged
                        // and the lists are not changed.
                        addPhoto(MediaStore.Images.Media.getBitmap(getContentResolver(), cropUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4://房号/分户返回
                    // The picker returns id, name and the floor-plan image reference. The image
                    // becomes houseButton's tag, which the floor-plan button needs.
                    String houseId = data.getExtras().get("id").toString();
                    String name = data.getExtras().get("name").toString();
                    String temp = data.getExtras().get("img").toString();
                    houseNumText.setText(name);
                    houseNumText.setTag(houseId);
                    houseButton.setTag(temp);
                    break;
                case 5://抄送人返回
                    try {
                        // Expects an array of objects with "id" and "name". For example, entries
                        // with ids 7 and 9 and names A and B give the text "A,B" and the tag
                        // "7,9".
                        JSONArray chaosongrenArray = new JSONArray(data.getExtras().get("chaosongren").toString());
                        List<String> ids = new ArrayList<>();
                        List<String> texts = new ArrayList<>();
                        for (int i = 0; i < chaosongrenArray.length(); i++) {
                            ids.add(chaosongrenArray.optJSONObject(i).optString("id"));
                            texts.add(chaosongrenArray.optJSONObject(i).optString("name"));
                        }
                        copyToText.setText(join(texts, ","));
                        copyToText.setTag(join(ids, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        // The editor sends back every description as one JSON array. It replaces
                        // the whole list and assumes one entry per photo, in photo order.
                        JSONArray msbjwc = new JSONArray(data.getExtras().get("msbjwc").toString());
                        problemDescriptions.clear();
                        for (int i = 0; i < msbjwc.length(); i++) {
                            problemDescriptions.add(msbjwc.optString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7://批次返回
                    String batchId = data.getExtras().getString("id");
                    String batchName = data.getExtras().getString("name");
                    batchText.setText(batchName);
                    batchText.setTag(batchId);
                    break;
                case 8://问题描述返回
                    String problemDescription = data.getExtras().getString("wtms");
                    problemText.setText(problemDescription);
                    break;
                case 9://整改人返回
                    try {
                        // An empty value is turned into a JSONException so it lands in the same
                        // catch, which leaves the current rectifier unchanged.
                        String zgren = String.valueOf(data.getExtras().get("zgren"));
                        if (TextUtils.isEmpty(zgren)) {
                            throw new JSONException("整改人为空");
                        }
                        JSONArray zgrenArray = new JSONArray(zgren);
                        List<String> ids = new ArrayList<>();
                        List<String> texts = new ArrayList<>();
                        for (int i = 0; i < zgrenArray.length(); i++) {
                            ids.add(zgrenArray.optJSONObject(i).optString("id"));
                            texts.add(zgrenArray.optJSONObject(i).optString("name"));
                        }
                        rectifierText.setText(join(texts, ","));
                        rectifierText.setTag(join(ids, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters here. The views must exist before loadData fills them, the photo
        // adapter must exist before photos load, and initExpandableList must come after loadData
        // so the area count reflects the loaded data.
        setContentView(R.layout.activity_stjc_add_data);
        initTitle();
        initViews();
        initListView();
        loadData();
        initExpandableList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first show, so pointAdapter already exists. It re-expands all
        // groups each time the screen comes back.
        refreshExpandableList();
    }

    /**
     * Writes an edited point value straight into pointData at its group and child index, so saving
     * and submitting read the latest input.
     */
    class PointTextWatcher implements TextWatcher {
        private int groupIndex = -1;
        private int childIndex = -1;

        public PointTextWatcher(int groupIndex, int position) {
            this.groupIndex = groupIndex;
            this.childIndex = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // put with an index replaces the value at that position in the group's "points"
                // array.
                pointData.optJSONObject(groupIndex).optJSONArray("points").put(childIndex, s.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies one editable cell per point string in a single group's "points" array.
     */
    public class PointAdapter extends BaseAdapter {
        int groupIndex;

        public PointAdapter(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        @Override
        public int getCount() {
            return pointData.optJSONObject(groupIndex).optJSONArray("points").length();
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
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // A new cell is inflated each time with no view reuse, so every EditText gets only its
            // own watcher. Watchers never pile up on recycled views.
            View cell = inflater.inflate(R.layout.cell_row_textview, null, false);
            EditText nickNameText = (EditText) cell.findViewById(R.id.nameEditText);
            nickNameText.setText(pointData.optJSONObject(groupIndex).optJSONArray("points").optString(position));
            // The watcher is added after setText, so filling the field here does not trigger a
            // write back into pointData.
            nickNameText.addTextChangedListener(new PointTextWatcher(groupIndex, position));
            return cell;
        }
    }

    /**
     * Writes an edited area name into the "name" field of its group in pointData.
     */
    class NameTextWatcher implements TextWatcher {
        private int groupIndex = -1;

        public NameTextWatcher(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Each keystroke writes straight to the shared array, so the next save or submit
                // uses the latest name.
                pointData.optJSONObject(groupIndex).put("name", s.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows one group per area object in pointData. Each group has exactly one child row, a grid
     * of point fields.
     */
    private class GroupAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return pointData.optJSONObject(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            if (null == convertView) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.cell_row, null, false);
                holder = new GroupHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // A new PointAdapter is set on every bind, so a reused child view always shows the
            // grid for its current group.
            holder.gridView.setAdapter(new PointAdapter(groupPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return pointData.optJSONArray(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return pointData.length();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The header is inflated fresh each time, for the same reason as the point cells: each
            // name field carries only one watcher.
            View cell = inflater.inflate(R.layout.cell_grount, null, false);
            EditText nameText = (EditText) cell.findViewById(R.id.nameTextView);
            Button plusBtn = (Button) cell.findViewById(R.id.jiaButton);
            Button minusBtn = (Button) cell.findViewById(R.id.jianButton);
            TextView numText = (TextView) cell.findViewById(R.id.numTextView);
            JSONObject item = pointData.optJSONObject(groupPosition);
            numText.setText(item.optJSONArray("points").length() + "");
            nameText.setText(item.optString("name"));
            // The watcher is added after the name is set, so showing the name does not write it
            // back.
            nameText.addTextChangedListener(new NameTextWatcher(groupPosition));


            plusBtn.setTag(groupPosition);
            plusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    JSONArray pointArray = pointData.optJSONObject(index).optJSONArray("points");
                    // Adds one point to a group that already has 4 to 9 points, up to a limit of
                    // 10. For example, 9 points become 10, and at 10 nothing happens.
                    if (pointArray.length() >= 4 && pointArray.length() < 10) {
                        pointArray.put("");
                        refreshExpandableList();
                    }
                    // A group with fewer than 4 points gets four more at once. For example, 0
                    // points become 4.
                    if (pointArray.length() < 4 && pointArray.length() < 10) {
                        for (int m = 0; m < 4; m++) {
                            pointArray.put("");
                        }
                        refreshExpandableList();
                    }
                }
            });

            minusBtn.setTag(groupPosition);
            minusBtn.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    JSONArray pointArray = pointData.optJSONObject(index).optJSONArray("points");
                    // Removes the last point only while more than 4 remain, so a group never drops
                    // below four points through this button.
                    if (pointArray.length() > 4) {
                        pointArray.remove(pointArray.length() - 1);
                        refreshExpandableList();
                    }
                }
            });
            return cell;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Caches the grid view found in a child row so a reused row does not look it up again.
         */
        class GroupHolder {
            private MyGridView gridView;

            public GroupHolder(View cell) {
                gridView = (MyGridView) cell.findViewById(R.id.textviewGridView);
            }
        }
    }

    /**
     * Draws the photo strip from photos, with an extra last cell that shows a placeholder image
     * and no delete button.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context ctx) {
            this.context = ctx;
        }

        @Override
        public int getCount() {
            // The extra cell at index photos.size() is the "add" entry, so even with no photos
            // there is one cell.
            return photos.size() + 1;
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
            ImageHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.cell_image, null, false);
                holder = new ImageHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            //前photos.size()个为Bitmap，后面为添加
            if (position < photos.size()) {
                // Only real photos show the delete control. The add cell hides it.
                holder.imageView.setImageBitmap(photos.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteView.setVisibility(View.GONE);
            }
            // Because views are reused, the tag and listener are set again on every bind so the
            // delete removes the position currently shown. It removes from all three parallel
            // lists at once to keep them aligned.
            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    photos.remove(position);
                    photoUrls.remove(position);
                    problemDescriptions.remove(position);
                    imageAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ImageHolder {
            private ImageView imageView;
            private TextView deleteView;

            public ImageHolder(View v) {
                imageView = (ImageView) v.findViewById(R.id.iv_judge_item);
                deleteView = (TextView) v.findViewById(R.id.deleteTextVeiw);
            }
        }
    }
}
