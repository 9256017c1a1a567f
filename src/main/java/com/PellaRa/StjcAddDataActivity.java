/*
 * Builds one inspection record from the JSON passed in the intent extra "data", then either posts
 * it to the server or stores it as a local draft. onCreate parses that JSON into itemData and then
 * wires the title, fields, photo strip and measurement groups, all of which read from it. Pickers
 * started from cellClick report back through onActivityResult, which puts display text on a view
 * and the chosen id in that view's tag. Validation checks these tags. Photos live in three
 * index-aligned lists (bitmaps, uploadedUrls, problemDescriptions), and the measurement groups
 * live in the checkGroups JSON array, which the list adapters and text watchers edit in place.
 * Submitting uploads each pending photo one after another and then posts the form. Saving a draft
 * encodes every photo as Base64 and inserts a DataRecordBean.
 */
package com.PellaRa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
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
import com.fenvirex.MyBase.BToolBarActivity;
import com.fenvirex.MyBase.HorizontalListView;
import com.fenvirex.MyBase.MyExpandableListView;
import com.fenvirex.MyBase.MyGridView;
import com.fenvirex.actionsheet.ActionSheet;
import com.fenvirex.MyBase.HttpRequestHelper;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.picker.WheelPickerDialog;
import com.yyx.beautifylib.ui.activity.BLPhotoPickActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class StjcAddDataActivity extends BToolBarActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Time in milliseconds of the last accepted submit tap. It starts at 0, so the first tap
     * always passes the 1000 ms check in cellClick.
     */
    long lastClickTime;
    /**
     * Set only in onCreate, from the "data" extra. Nearly every method reads areaType,
     * jianchaneirong_id or hegebiaozhun from it, so it must be parsed before any init method runs.
     */
    private JSONObject itemData = null;
    private TextView projectNameView;
    private HorizontalListView imageListView;
    private ImageAdapter imageAdapter;
    private TextView checkContentView;
    private TextView standardView;
    private TextView checkStatusView;
    private TextView urgencyView;
    private TextView ccUserView;
    private TextView termDateView;
    private TextView rectifierView;
    private TextView batchView;
    private TextView problemView;
    private TextView houseLabelView;
    private TextView houseView;
    /**
     * Holds one entry per bitmap at the same index. An empty string marks a photo that is not
     * uploaded yet. A successful upload replaces that entry with the server's response message.
     */
    private List<String> uploadedUrls = new ArrayList<String>();// 网络图片地址
    /**
     * Aligned by index with bitmaps. It is replaced in place when the image editor returns
     * (request 6), and it is joined with the "a,z." delimiter for both submit and draft.
     */
    public List<String> problemDescriptions = new ArrayList<String>();// 图片描述
    /**
     * The photos shown in the strip. Adding, replacing and deleting a photo always change all
     * three aligned lists at the same index.
     */
    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Strip position last tapped. When it equals bitmaps.size(), the trailing add cell was tapped,
     * so the next addImage appends instead of replacing.
     */
    public int selectedIndex;
    /**
     * Fixed file in the external storage root. It serves as the camera target for request 1 and as
     * the crop output.
     */
    private Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    private Uri cropUri = null;
    private TextView countView;
    private Button minusButton;
    private Button plusButton;
    private MyExpandableListView expandableListView;
    private GroupAdapter expandableAdapter;
    private WheelPickerDialog termDatePicker;
    /**
     * Filled only by validateAndSaveDraft, then joined with "," into the draft's photo field.
     * Base64 output never contains a comma.
     */
    private List<String> base64Images = new ArrayList<String>();
    private Button houseTypeButton;
    /**
     * Becomes true once draft validation passes. The save dialog reads it immediately after
     * calling validateAndSaveDraft to choose between the success path and the failure toast.
     */
    private boolean saveSucceeded = false;
    private LinearLayout termDateLayout;
    private LinearLayout rectifierLayout;
    private LinearLayout urgencyLayout;
    private LinearLayout houseTypeLayout;
    private LinearLayout houseNumberLayout;
    /**
     * Array of groups shaped like {"name": text, "points": [strings]}. initExpandableList seeds
     * one group, and the plus and minus buttons grow or shrink the array. The whole array is sent
     * as "data" on submit and stored the same way in a draft.
     */
    private JSONArray checkGroups = new JSONArray();

    // 裁剪图片
    private void cropImage(Uri uri) {
        // The crop writes to the app's camera file with return-data false. The cropped bitmap is
        // therefore read from cropUri when request 3 returns.
        cropUri = cameraUri;
        // Requests a 1:1 crop scaled to 400x400 PNG. The result comes back as request 3, where the
        // bitmap is decoded from cropUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true); //黑边
        intent.putExtra("scaleUpIfNeeded", true);  //黑边
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 3);
    }

    // 初始化标题栏
    private void initTitle() {
        // The title comes from itemData's quyu_name, so this must run after onCreate has parsed
        // itemData.
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleName(itemData.optString("quyu_name"));
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller sees a cancelled result.
                finish();
            }
        });
    }

    // 初始化文本view
    private void initViews() {
        projectNameView = (TextView) findViewById(R.id.xmmcTextView);
        // The project name comes from the static LMApplication.channelName rather than from
        // itemData.
        projectNameView.setText(LMApplication.channelName);
        houseView = (TextView) findViewById(R.id.fanghaoTextView);
        checkContentView = (TextView) findViewById(R.id.jcnrTextView);
        // The text joins two names with "-", and the tag keeps the content id. Submit and draft
        // both read the id from itemData directly, not from this tag.
        checkContentView.setText(itemData.optString("jiangchaxiang_name") + "-" + itemData.optString("jianchaneirong_name"));
        checkContentView.setTag(itemData.optString("jianchaneirong_id"));
        standardView = (TextView) findViewById(R.id.hgbzTextView);
        standardView.setText(itemData.optString("hegebiaozhun"));
        checkStatusView = (TextView) findViewById(R.id.jcqkTextView);
        urgencyView = (TextView) findViewById(R.id.jjcdTextView);
        ccUserView = (TextView) findViewById(R.id.csrTextView);
        termDateView = (TextView) findViewById(R.id.zgqxTextView);
        rectifierView = (TextView) findViewById(R.id.zgrTextView);
        batchView = (TextView) findViewById(R.id.piciTextView);
        problemView = (TextView) findViewById(R.id.wtmsTextView);
        houseTypeButton = (Button) findViewById(R.id.hxtButtonClick);
        countView = (TextView) findViewById(R.id.numTextView);
        minusButton = (Button) findViewById(R.id.jianButton);
        plusButton = (Button) findViewById(R.id.jiaButton);
        houseNumberLayout = (LinearLayout) findViewById(R.id.fanghaoLinearLayout);
        houseTypeLayout = (LinearLayout) findViewById(R.id.huxtLinearLayout);
        houseLabelView = (TextView) findViewById(R.id.fhorqyTextView);
        termDateLayout = (LinearLayout) findViewById(R.id.zgqxLinearLayout);
        rectifierLayout = (LinearLayout) findViewById(R.id.zgrLinearLayout);
        urgencyLayout = (LinearLayout) findViewById(R.id.jjcdLinearLayout);

        // areaType decides three things. Its label reads as house number only for "1". The house
        // row is hidden only for "0". The house-type row shows only for values other than "0" and
        // "2". For example, "2" gives the area label, a visible house row and a hidden house-type
        // row, while "1" shows everything.
        if(itemData.optString("areaType").equals("1")){
            houseLabelView.setText("房号");
        }else{
            houseLabelView.setText("区域");
        }

        if(itemData.optString("areaType").equals("0")){
            houseNumberLayout.setVisibility(View.GONE);
        }else{
            houseNumberLayout.setVisibility(View.VISIBLE);
        }

        if(itemData.optString("areaType").equals("2") || itemData.optString("areaType").equals("0")){
            houseTypeLayout.setVisibility(View.GONE);
        }else{
            houseTypeLayout.setVisibility(View.VISIBLE);
        }

        // 初始化整改期限
        termDatePicker = new WheelPickerDialog(StjcAddDataActivity.this, "请选择整改期限");
        // On OK, the display text from the first wheel goes to the view and the bare value from
        // the second wheel goes to its tag. Validation and submit both use that tag.
        termDatePicker.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termDateView.setText(termDatePicker.getSelectedItem());
                termDateView.setTag(termDatePicker.getSelectedSecondItem());
            }
        });

        //整改期限 1-30
        List<String> termOne = new ArrayList<String>();
        List<String> termTwo = new ArrayList<String>();
        // Builds two parallel 30-entry lists, one for display and one for the value. Picking the
        // seventh entry shows "7天" and tags the view with "7".
        for (int i = 1; i <= 30; ++i) {
            termOne.add(i + "天");
            termTwo.add(i + "");
        }
        termDatePicker.setItems(termOne, termTwo);
    }

    /**
     * EasyPermissions calls this method again when request 0 is granted, so the picker opens after
     * the grant without a second tap.
     */
    @AfterPermissionGranted(0)
    private void requestPhotoPick() {
        String permissions[] = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Opens the beautify picker under request 0x1003. onActivityResult has no case for that
        // code; the picked file is taken from the static image path in onResume.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            Intent intent = new Intent(this, BLPhotoPickActivity.class);
            startActivityForResult(intent, 0x1003);
        } else {
            // Shows the rationale text and requests storage permission under code 0. A denial
            // reaches onPermissionsDenied.
            EasyPermissions.requestPermissions(
                    this,
                    "图片选择需要以下权限:\n\n1.访问读写权限",
                    0,
                    permissions);
        }
    }

    // 验证并且没有上传的数据
    private void validateAndUpload() {
        // Checks run in a fixed order: batch, house or area (skipped when areaType is "0"),
        // problem text, check status, term date (only while its row is visible, which means the
        // check failed), then urgency. The first missing item shows a dialog and stops everything
        // else.
        if (batchView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择批次").addPositiveButton("确定", null).show();
        } else if (!itemData.optString("areaType").equals("0") && houseView.getTag() == null) {
            // For a missing house or area, the prompt wording depends on areaType: "1" asks for a
            // house number and "2" asks for an area.
            if(itemData.optString("areaType").equals("1")){
                MessageDialog.create(this).setMessage("请选择房号").addPositiveButton("确定", null).show();
            }
            if(itemData.optString("areaType").equals("2")){
                MessageDialog.create(this).setMessage("请选择区域").addPositiveButton("确定", null).show();
            }
        } else if (problemView.length() < 1) {
            MessageDialog.create(this).setMessage("请输入问题描述").addPositiveButton("确定", null).show();
        } else if (checkStatusView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查情况").addPositiveButton("确定", null).show();
        } else if (termDateLayout.getVisibility() == View.VISIBLE && termDateView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择整改期限").addPositiveButton("确定", null).show();
        } else if (urgencyView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择紧急程度").addPositiveButton("确定", null).show();
        } else {
            // Looks for the first photo still marked with an empty URL and uploads only that one.
            // The upload callback repeats this scan, so photos go up one at a time in index order.
            // For example, with three photos where only index 1 is pending, index 1 uploads first
            // and the next scan finds none, which triggers submitData.
            boolean isUploaded = true;
            for (int i = 0; i < uploadedUrls.size(); ++i) {
                if (uploadedUrls.get(i).equals("") || uploadedUrls.get(i) == null) {
                    Bitmap image = bitmaps.get(i);
                    uploadImage(i, image);
                    isUploaded = false;
                    break;
                }
            }
            // Also reached with no photos at all, since the loop then never runs and the form
            // posts straight away.
            if (isUploaded) {
                submitData();
            }
        }
    }

    // 验证并且保存草稿
    private void validateAndSaveDraft() {
        // Runs the same check sequence as validateAndUpload as separate code, so a change to one
        // list of checks has to be made in both.
        if (batchView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择批次").addPositiveButton("确定", null).show();
        } else if (!itemData.optString("areaType").equals("0") && houseView.getTag() == null) {
            if(itemData.optString("areaType").equals("1")){
                MessageDialog.create(this).setMessage("请选择房号").addPositiveButton("确定", null).show();
            }
            if(itemData.optString("areaType").equals("2")){
                MessageDialog.create(this).setMessage("请选择区域").addPositiveButton("确定", null).show();
            }
        } else if (problemView.length() < 1) {
            MessageDialog.create(this).setMessage("请输入问题描述").addPositiveButton("确定", null).show();
        } else if (checkStatusView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查情况").addPositiveButton("确定", null).show();
        } else if (termDateLayout.getVisibility() == View.VISIBLE && termDateView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择整改期限").addPositiveButton("确定", null).show();
        } else if (urgencyView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择紧急程度").addPositiveButton("确定", null).show();
        } else {
            // Every image is encoded, whether uploaded or not, so the stored photos stay aligned
            // with the stored descriptions.
            for (int i = 0; i < bitmaps.size(); ++i) {
                Bitmap image = bitmaps.get(i);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality argument of 0 here.
                image.compress(Bitmap.CompressFormat.PNG, 0, out);
                String base64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                base64Images.add(base64);
            }
            // Set before the insert runs, and only after every check above has passed. If a check
            // fails, the flag keeps its previous value.
            saveSucceeded = true;
            buildAndSubmit();
        }
    }

    // 调用本地数据库存数据
    private void buildAndSubmit() {
        // The creation date is stored as year-month-day text in the device's local time.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
        Date curDate= new Date(System.currentTimeMillis());//获取当前时间
        String dateStr = formatter.format(curDate);

        DataRecordBean dataBeanVo =  new DataRecordBean();
        // Every record saved from this screen gets status "0" and data type "1".
        dataBeanVo.setStatus("0");
        dataBeanVo.setDataType("1");
        dataBeanVo.setCreateDate(dateStr);
        dataBeanVo.setProjectId(LMApplication.appKey);
        dataBeanVo.setProjectName(projectNameView.getText().toString());
        dataBeanVo.setBatchName(batchView.getText().toString());
        dataBeanVo.setBatchId((String) batchView.getTag());
        // Area fields are filled only when areaType is not "0". Otherwise the bean's area label,
        // position and house-type image stay unset.
        if(!itemData.optString("areaType").equals("0")){
            dataBeanVo.setAreaLabel(houseLabelView.getText().toString());
            dataBeanVo.setPosName(houseView.getText().toString());
            dataBeanVo.setPosId((String) houseView.getTag());
            dataBeanVo.setHouseTypeImage((String) houseTypeButton.getTag());
        }
        dataBeanVo.setContentName(checkContentView.getText().toString());
        dataBeanVo.setContentId(itemData.optString("jianchaneirong_id"));
        dataBeanVo.setStandard(standardView.getText().toString());
        dataBeanVo.setProblem(problemView.getText().toString());
        // Photos use "," because Base64 has no comma. Descriptions use the multi-character "a,z.",
        // so a comma inside a description does not split it.
        dataBeanVo.setProblemPhoto(join(base64Images, ","));
        dataBeanVo.setProblemDescription(join(problemDescriptions, "a,z."));
        dataBeanVo.setCheckStatusName(checkStatusView.getText().toString());
        dataBeanVo.setCheckStatus((String) checkStatusView.getTag());
        dataBeanVo.setTermDateName(termDateView.getText().toString());
        dataBeanVo.setTermDate((String) termDateView.getTag());
        dataBeanVo.setRectificationName(rectifierView.getText().toString());
        dataBeanVo.setRectificationId((String) rectifierView.getTag());
        dataBeanVo.setCuserName(ccUserView.getText().toString());
        dataBeanVo.setCuserId((String) ccUserView.getTag());
        dataBeanVo.setEmergencyName(urgencyView.getText().toString());
        dataBeanVo.setEmergency((String) urgencyView.getTag());
        dataBeanVo.setAreaType(itemData.optString("areaType"));
        // Stores the measurement groups in the same JSON text that submitData sends as "data".
        dataBeanVo.setData(checkGroups.toString());
        // The helper's return value is not checked here, so the success toast in cellClick depends
        // only on saveSucceeded.
        StjcAddDataBeanHelper.insert(dataBeanVo);
    }

    // 布局id
    @Override
    protected int getLayoutId() {
        // Returns the same layout that onCreate sets directly.
        return R.layout.activity_stjc_add_data;
    }

    // 初始化数据
    @Override
    protected void initData() {

    }

    // 辅助
    public String join(List<String> array, String delimiter) {
        // Puts the delimiter only between items: ["x","y"] with "," gives "x,y", one item gives
        // just that item, and an empty list gives "".
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < array.size(); index++) {
            if (index == array.size() - 1) {
                builder.append(array.get(index));
            } else {
                builder.append(array.get(index)).append(delimiter);
            }
        }
        return builder.toString();
    }

    // 图片上传
    public void uploadImage(final int index, Bitmap bitmap) {
        // The progress label counts from 1. Index 0 out of three photos shows "1/3".
        String itemIndex = index + 1 + "";
        HttpRequestHelper.uploadImage(this, "正在上传图片" + itemIndex,   "app/uploadAndroid", bitmap, "正在上传 " + itemIndex + "/" + bitmaps.size(), new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int resultCode, String message) {
                // On result code 1, the returned message is stored as the URL for this index, and
                // the first remaining empty entry is uploaded next. When none remain, submitData
                // runs. Any other code shows the message and ends the chain. URLs already received
                // stay in place, so the next submit tap resumes at the first pending photo.
                boolean isUploaded = true;
                switch (resultCode) {
                    case 1:
                        uploadedUrls.set(index, message);
                        for (int i = 0; i < uploadedUrls.size(); ++i) {
                            if (uploadedUrls.get(i).equals("") || uploadedUrls.get(i) == null) {
                                Bitmap image = bitmaps.get(i);
                                uploadImage(i, image);
                                isUploaded = false;
                                break;
                            }
                        }
                        if (isUploaded) {
                            submitData();
                        }
                        break;
                    default:
                        MessageDialog.create(StjcAddDataActivity.this)
                                .setMessage(message)
                                .addPositiveButton("确定", null)
                                .show();
                        break;
                }
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Request code 0 is the only permission request made by this screen.
        if (requestCode == 0) {
            Toast.makeText(this, "您拒绝了读取图片的权限", Toast.LENGTH_SHORT).show();
        }
    }

    // 添加图片
    public void addImage(Bitmap image) {
        // Tapping an existing photo and then adding replaces it at that index. The URL and
        // description are cleared there too, so the new photo uploads again. Tapping the add cell
        // makes selectedIndex equal the list size, so all three lists grow by one.
        if (selectedIndex < bitmaps.size()) {
            uploadedUrls.set(selectedIndex, "");
            problemDescriptions.set(selectedIndex, "");
            bitmaps.set(selectedIndex, image);
        } else {
            uploadedUrls.add("");
            problemDescriptions.add(selectedIndex, "");
            bitmaps.add(image);
        }
        // Redraws the strip, which moves the add cell one place to the right after an append.
        imageAdapter.notifyDataSetChanged();
    }

    public void initImageGrid() {
        imageListView = (HorizontalListView) findViewById(R.id.myHorizontalListView);
        imageAdapter = new ImageAdapter(this);
        imageListView.setAdapter(imageAdapter);
        // A tap on a photo opens the image editor under request 6. A tap on the trailing cell
        // starts the permission-checked photo picker.
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedIndex = i;
                if (selectedIndex < bitmaps.size()) {
                    LMApplication.pendingCount = selectedIndex;
                    // Assigns the same list objects to the static fields, not copies, so the
                    // editor sees and can change this screen's lists directly.
                    LMApplication.bitmapList = bitmaps;
                    LMApplication.stringList = problemDescriptions;
                    startActivityForResult(new Intent(StjcAddDataActivity.this, ImageEditActivity.class), 0x0006);
                } else {
                    requestPhotoPick();
                }
            }
        });
    }

    // 图片adapter
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The extra count is the add cell, which sits at position bitmaps.size().
            return bitmaps.size() + 1;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new ImageHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            // Photo cells show their bitmap with a delete control. The add cell shows a
            // placeholder and hides the delete control.
            if (position < bitmaps.size()) {
                holder.imageView.setImageBitmap(bitmaps.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteView.setVisibility(View.GONE);
            }
            // Cells are reused, so the current position is written to the tag on every bind. The
            // delete listener reads the position from the tag instead of capturing it.
            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemIndex = (int) v.getTag();
                    // Removes the same index from all three lists so that they stay aligned.
                    bitmaps.remove(itemIndex);
                    uploadedUrls.remove(itemIndex);
                    problemDescriptions.remove(itemIndex);
                    imageAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ImageHolder {
            private ImageView imageView;
            private TextView deleteView;

            public ImageHolder(View parent) {
                imageView = (ImageView) parent.findViewById(R.id.iv_judge_item);
                deleteView = (TextView) parent.findViewById(R.id.deleteTextVeiw);
            }
        }
    }

    // 各个单元格的点击事件
    public void cellClick(View view) {
        // Each case opens a picker or dialog for one field. Picker results return through
        // onActivityResult under the request code used here.
        switch (view.getId()) {
            case R.id.piciLinearLayout:
                // Opens the batch picker with type "0". Its id and name return under request 7.
                startActivityForResult(new Intent(this, PiCiActivity.class).putExtra("type", "0"), 0x0007);
                break;
            case R.id.fanghaoLinearLayout:
                // The picker activity depends on areaType, but all three return under request 4.
                // The label's tag records the areaType that was used.
                switch (itemData.optString("areaType")) {
                    case "1":
                        startActivityForResult(new Intent(this, LouActivity.class), 0x0004);
                        houseLabelView.setTag("1");
                        break;
                    case "2":
                        houseLabelView.setTag("2");
                        startActivityForResult(new Intent(this, Lou2Activity.class), 0x0004);
                        break;
                    case "0":
                        startActivityForResult(new Intent(this, Lou1Activity.class), 0x0004);
                        houseLabelView.setTag("0");
                        break;
                }

                break;
            case R.id.jcqkLinearLayout:
                ActionSheet choiceDialog = new ActionSheet(this);
                choiceDialog.setCancelText("取消");
                choiceDialog.addItems("合格", "不合格");
                choiceDialog.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int index) {
                        // Choosing the first option (pass) sets status tag "0" and forces urgency
                        // to tag "3". It also disables the urgency row and hides the term-date and
                        // rectifier rows, so validation then skips the term date. Choosing fail
                        // sets tag "1", clears urgency so it must be picked again, and shows those
                        // rows.
                        if (index == 0) {
                            checkStatusView.setText("合格");
                            checkStatusView.setTag("0");
                            urgencyView.setText("正常");
                            urgencyView.setTag("3");
                            urgencyLayout.setEnabled(false);
                            termDateLayout.setVisibility(View.GONE);
                            rectifierLayout.setVisibility(View.GONE);
                        } else {
                            urgencyView.setText("请选择");
                            urgencyView.setTag(null);
                            checkStatusView.setText("不合格");
                            checkStatusView.setTag("1");
                            urgencyLayout.setEnabled(true);
                            termDateLayout.setVisibility(View.VISIBLE);
                            rectifierLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                choiceDialog.show();
                break;
            case R.id.zgrLinearLayout:
                startActivityForResult(new Intent(this, XzzgrActivity.class), 0x0009);
                break;
            case R.id.zgqxLinearLayout:
                termDatePicker.show();
                break;
            case R.id.jjcdLinearLayout:
                ActionSheet choiceDialog2 = new ActionSheet(this);
                choiceDialog2.setCancelText("取消");
                // Maps the three options to urgency tags "0", "1" and "2". Tag "3" is set only by
                // a passing check status.
                choiceDialog2.addItems("一般", "紧急", "非常紧急");
                choiceDialog2.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int index) {
                        if (index == 0) {
                            urgencyView.setText("一般");
                            urgencyView.setTag("0");
                        } else if (index == 1) {
                            urgencyView.setText("紧急");
                            urgencyView.setTag("1");
                        } else if (index == 2) {
                            urgencyView.setText("非常紧急");
                            urgencyView.setTag("2");
                        }
                    }
                });
                choiceDialog2.show();
                break;
            case R.id.ljtjButton:
                // Ignores submit taps within 1000 ms of the last accepted one. Accepted taps at
                // 5000 and 6100 both pass, but a tap at 5800 is dropped and does not move
                // lastClickTime.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    validateAndUpload();
                }
                break;
            case R.id.hxtButtonClick:
                // This tag is set from the "img" extra when a house or area is picked (request 4),
                // so it stays null until then.
                if (houseTypeButton.getTag() == null) {
                    if(itemData.optString("areaType").equals("1")){
                        MessageDialog.create(this).setMessage("请选择房号").addPositiveButton("确定", null).show();
                    }else{
                        MessageDialog.create(this).setMessage("请选择区域").addPositiveButton("确定", null).show();
                    }
                } else {
                    // Wraps the single image value in a one-element JSON array and sends it as
                    // extra "a", with "b" and "c" left empty.
                    JSONArray model = new JSONArray();
                    model.put((String) houseTypeButton.getTag());
                    Intent intent = new Intent(this, ImageFindssActivity.class);
                    intent.putExtra("a", model.toString());
                    intent.putExtra("b", "");
                    intent.putExtra("c", "");
                    startActivity(intent);
                }
                break;
            case R.id.wtmsLinearLayout:
                // Passes the current problem text to the editor. Request 8 then replaces the text
                // with the returned "wtms" value.
                startActivityForResult(new Intent(this, WtmsActivity.class).putExtra("text", problemView.getText().toString()), 0x0008);
                break;
            case R.id.csrLinearLayout:
                startActivityForResult(new Intent(this, ChaoSongRenActivity.class), 0x0005);
                break;
            // 保存草稿
            case R.id.savaNotes:
                // Asks for confirmation before saving. Cancel closes the dialog and changes
                // nothing.
                com.fenvirex.MyBase.MessageDialog.create(this)
                        .setMessage("保存草稿")
                        .addPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                validateAndSaveDraft();
                                // If validation failed, a prompt dialog was already shown,
                                // saveSucceeded is still false, and the failure toast follows. On
                                // success, the screen returns RESULT_OK and closes.
                                if (saveSucceeded) {
                                    Toast.makeText(StjcAddDataActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }else{
                                    Toast.makeText(StjcAddDataActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .addNegativeButton("取消", (DialogInterface.OnClickListener) null)
                        .show();
                break;
        }
    }

    // 提交数据型
    public void submitData() {
        // Tags are sent as they are, including null for the term date or rectifier when those were
        // never picked. Only "pos" gets an empty-string fallback.
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", LMApplication.reportTitle);
        params.put("projectId", LMApplication.appKey);
        params.put("content", itemData.optString("jianchaneirong_id"));
        params.put("problem", problemView.getText().toString());
        params.put("checkStatus", (String) checkStatusView.getTag());
        params.put("termDate", (String) termDateView.getTag());
        params.put("rectificationId", (String) rectifierView.getTag());
        params.put("cuserId", (String) ccUserView.getTag());
        params.put("emergency", (String) urgencyView.getTag());
        // When reached through the upload chain, every URL here is non-empty, and the URLs keep
        // the same order as the descriptions.
        params.put("problemPhoto", join(uploadedUrls, ","));
        params.put("problemDescription", join(problemDescriptions, "a,z."));
        params.put("data", checkGroups.toString());
        params.put("batchId", (String) batchView.getTag());
        // The house tag stays null when areaType is "0", because that row is hidden and never
        // picked.
        if((String)houseView.getTag() == null){
            params.put("pos", "");
        }else{
            params.put("pos", (String) houseView.getTag());
        }

        // Result code 1 shows the server message, and its OK button closes the screen with
        // RESULT_OK. Any other code shows the message and leaves the form open for another try.
        HttpRequest.request(this, "提交数据型", "app/entityDataSave", params, "正在提交...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int resultCode, String message) {
                switch (resultCode) {
                    case 1:
                        MessageDialog.create(StjcAddDataActivity.this)
                                .setMessage(message)
                                .addPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        // Clears the shared picked-image path so that no later
                                        // onResume picks up this image again.
                                        com.yyx.beautifylib.model.SelectedImageStore.imagePath = null;
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                })
                                .show();
                        break;
                    default:
                        MessageDialog.create(StjcAddDataActivity.this)
                                .setMessage(message)
                                .addPositiveButton("确定", null)
                                .show();
                        break;
                }
            }
        });
    }

    // 初始化下拉列表
    public void initExpandableList() {
        expandableListView = (MyExpandableListView) findViewById(R.id.expandablelistview);
        expandableAdapter = new GroupAdapter();
        expandableListView.setAdapter(expandableAdapter);
        expandableListView.setGroupIndicator(null);
        // Returning true consumes group clicks, so groups never collapse. refreshGroups keeps them
        // all expanded.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Seeds the first group with the name "测区1" and an empty points array, so the counter
        // starts at 1.
        try {
            JSONObject group = new JSONObject();
            group.put("name", "测区" + 1);
            group.put("points", new JSONArray());
            checkGroups.put(group);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        countView.setText(checkGroups.length() + "");

        // 减按钮点击事件
        minusButton.setOnClickListener(new View.OnClickListener() {
            // JSONArray.remove was added in API 19, hence the annotation.
            @RequiresApi(api = 19)
            @Override
            public void onClick(View v) {
                // Removes the last group only while more than one remains. It then lowers the
                // counter by one, keeping the counter text equal to checkGroups.length().
                if (checkGroups.length() >= Integer.parseInt(countView.getText().toString()) && Integer.parseInt(countView.getText().toString()) > 1) {
                    checkGroups.remove(checkGroups.length() - 1);
                    int countIndex = Integer.parseInt(countView.getText().toString()) - 1;
                    countView.setText(countIndex + "");
                    refreshGroups();
                }
            }
        });

        // 加按钮
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends a group numbered one past the counter and seeds it with a single empty
                // point. For example, with the counter at 2, it adds "测区3" at index 2 with points
                // [""] and shows 3.
                if (checkGroups.length() <= Integer.parseInt(countView.getText().toString())) {
                    try {
                        JSONObject group = new JSONObject();
                        int groupIndex = Integer.parseInt(countView.getText().toString()) + 1;
                        group.put("name", "测区" + groupIndex);
                        group.put("points", new JSONArray());
                        checkGroups.put(group);

                        // Index groupIndex - 1 is the group just appended, because the array
                        // length matched the counter before the append.
                        JSONArray newPoints = checkGroups.optJSONObject(groupIndex - 1).optJSONArray("points");
                        for (int i = 0; i < 1; ++i) {
                            newPoints.put("");
                            refreshGroups();
                        }
                        countView.setText(groupIndex + "");
                        refreshGroups();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Gives the first group one empty point, so its grid shows a single input from the start.
        JSONArray firstPoints = checkGroups.optJSONObject(0).optJSONArray("points");
        for (int i = 0; i < 1; ++i) {
            firstPoints.put("");
            refreshGroups();
        }
    }

    // 刷新下拉列表
    public void refreshGroups() {
        // Redraws, then expands every group so that each group's grid row is visible.
        expandableAdapter.notifyDataSetChanged();
        for (int i = 0; i < checkGroups.length(); ++i) {
            expandableListView.expandGroup(i);
        }
    }

    // 下拉列表adapter
    private class GroupAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return checkGroups.length();
        }

        @Override
        public int getChildrenCount(int i) {
            // Every group has exactly one child: the grid row.
            return 1;
        }

        @Override
        public Object getGroup(int i) {
            return checkGroups.optJSONArray(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return checkGroups.optJSONObject(i);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupIndex, boolean b, View view, ViewGroup viewGroup) {

            // Inflates a new header on every call rather than reusing the passed view, so each
            // text watcher is attached to a fresh EditText.
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_grount, null, false);

            EditText editText = (EditText) convertView.findViewById(R.id.nameTextView);
            Button addButton = (Button) convertView.findViewById(R.id.jiaButton);
            Button removeButton = (Button) convertView.findViewById(R.id.jianButton);
            TextView textView = (TextView) convertView.findViewById(R.id.numTextView);

            JSONObject group = checkGroups.optJSONObject(groupIndex);
            JSONArray lastPoints = group.optJSONArray("points");
            // Shows how many points the group currently has.
            textView.setText(lastPoints.length() + "");
            editText.setText(group.optString("name"));
            // The watcher writes each edit back to this group's "name" in checkGroups.
            editText.addTextChangedListener(new NameTextWatcher(groupIndex));
            addButton.setTag(groupIndex);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the group index. This adds one empty point to that group and
                    // redraws.
                    JSONArray newPoints = checkGroups.optJSONObject((int) view.getTag()).optJSONArray("points");
                    newPoints.put("");
                    refreshGroups();
                }
            });

            removeButton.setTag(groupIndex);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = 19)
                @Override
                public void onClick(View view) {
                    JSONArray points = checkGroups.optJSONObject((int) view.getTag()).optJSONArray("points");
                    // Removes the last point, but always keeps at least one.
                    if (points.length() > 1) {
                        points.remove(points.length() - 1);
                        refreshGroups();
                    }
                }
            });

            return convertView;
        }

        @Override
        public View getChildView(int groupIndex, int i1, boolean b, View view, ViewGroup viewGroup) {

            GroupHolder holder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_row, null, false);
                holder = new GroupHolder(view);
                view.setTag(holder);
            } else {
                holder = (GroupHolder) view.getTag();
            }

            // Binds a new PointAdapter for this group on every call, so a reused row shows the
            // right group's points.
            holder.gridView.setAdapter(new PointAdapter(groupIndex));
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

        class GroupHolder {
            private MyGridView gridView;

            public GroupHolder(View view) {
                gridView = (MyGridView) view.findViewById(R.id.textviewGridView);
            }
        }
    }

    // gridview 的adapter
    public class PointAdapter extends BaseAdapter {
        int groupIndex = 0;

        public PointAdapter(int groupIndex) {
            super();
            this.groupIndex = groupIndex;
        }

        @Override
        public int getCount() {
            return checkGroups.optJSONObject(groupIndex).optJSONArray("points").length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pointIndex, View view, ViewGroup viewGroup) {
            // Inflates a new cell per call, so each watcher below belongs to one EditText only.
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_row_textview, null, false);
            EditText editText = (EditText) convertView.findViewById(R.id.nameEditText);
            editText.setText(checkGroups.optJSONObject(groupIndex).optJSONArray("points").optString(pointIndex));
            // Edits are written back to slot (groupIndex, pointIndex) in checkGroups.
            editText.addTextChangedListener(new PointTextWatcher(groupIndex, pointIndex));
            return convertView;
        }
    }

    // 隐患部位名称的输入框，输入字符后记录该字符串的方法
    class NameTextWatcher implements TextWatcher {
        private int groupIndex = -1;

        public NameTextWatcher(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // Replaces the "name" key of the group at the stored index with the full current
                // text.
                checkGroups.optJSONObject(groupIndex).put("name", editable.toString() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 隐患部位点击的 输入框，输入字符后记录该字符串的方法
    class PointTextWatcher implements TextWatcher {
        private int groupIndex = -1, pointIndex = -1;

        public PointTextWatcher(int groupIndex, int pointIndex) {
            this.groupIndex = groupIndex;
            this.pointIndex = pointIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            Log.e("tga--------", itemData.optString("hegebiaozhun"));
            String  x =itemData.optString("hegebiaozhun").toString();
            String regex = "[^0-9]";
            Pattern pt = Pattern.compile(regex);
            pt.matcher(x);

            // 记录该点的输入值
            try {
                // Putting at an index replaces that slot in the points array, so each edit
                // overwrites the point's previous text.
                checkGroups.optJSONObject(groupIndex).optJSONArray("points").put(pointIndex, editable.toString() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A cancelled picker leaves every field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x0001:
                    // Result 1 crops the camera file, and result 2 crops the content URI that was
                    // returned. Both lead to result 3.
                    cropImage(cameraUri);
                    break;
                case 0x0002:
                    cropImage(data.getData());
                    break;
                case 0x0003:
                    try {
                        // Decodes the cropped file and adds it at selectedIndex. Decode errors are
                        // only logged.
                        addImage(MediaStore.Images.Media.getBitmap(this.getContentResolver(), cropUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x0004:
                    // A house or area pick returns id, name and img. The name is shown, the id
                    // becomes the tag that validation and submit use, and img goes to the
                    // house-type button.
                    String id = data.getExtras().get("id").toString();
                    String name = data.getExtras().get("name").toString();
                    String img = data.getExtras().get("img").toString();
                    houseView.setText(name);
                    houseView.setTag(id);
                    houseTypeButton.setTag(img);
                    break;
                case 0x0005:
                    try {
                        // Parses a JSON array of {id, name} objects. Names joined with "," are
                        // displayed, and ids joined with "," become the cuserId tag. For example,
                        // ids "7" and "9" give the tag "7,9".
                        JSONArray models = new JSONArray(data.getExtras().get("chaosongren").toString());
                        List<String> modelIds = new ArrayList<String>();
                        List<String> modelNames = new ArrayList<String>();
                        for (int i = 0; i < models.length(); ++i) {
                            modelIds.add(models.optJSONObject(i).optString("id"));
                            modelNames.add(models.optJSONObject(i).optString("name"));
                        }
                        ccUserView.setText(join(modelNames, ","));
                        ccUserView.setTag(join(modelIds, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x0006:
                    try {
                        // Clears and refills the descriptions in the returned order. This is the
                        // same list object given to the editor through LMApplication.stringList.
                        JSONArray models = new JSONArray(data.getExtras().get("msbjwc").toString());
                        problemDescriptions.clear();
                        for (int i = 0; i < models.length(); ++i) {
                            problemDescriptions.add(models.optString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0x0007:
                    // Stores the chosen batch's name as the text and its id as the tag that
                    // validation checks.
                    String piciId = data.getExtras().getString("id");
                    String piciName = data.getExtras().getString("name");
                    batchView.setText(piciName);
                    batchView.setTag(piciId);
                    break;
                case 0x0008:
                    problemView.setText(data.getExtras().getString("wtms"));
                    break;
                case 0x0009:
                    try {
                        // An empty value is raised as a NullPointerException and caught together
                        // with JSON errors, so the rectifier fields keep their old values.
                        String zgren = String.valueOf(data.getExtras().get("zgren"));
                        if (TextUtils.isEmpty(zgren)) {
                            throw new NullPointerException("整改人为空");
                        }
                        JSONArray models = new JSONArray(zgren);
                        List<String> modelIds = new ArrayList<String>();
                        List<String> modelNames = new ArrayList<String>();
                        for (int i = 0; i < models.length(); ++i) {
                            modelIds.add(models.optJSONObject(i).optString("id"));
                            modelNames.add(models.optJSONObject(i).optString("name"));
                        }
                        // Names joined with "," are shown, and ids joined with "," become the tag
                        // sent as rectificationId.
                        rectifierView.setText(join(modelNames, ","));
                        rectifierView.setTag(join(modelIds, ","));
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stjc_add_data);
        try {
            // If the extra fails to parse, the error is only logged.
            itemData = new JSONObject(getIntent().getStringExtra("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The order matters. Each init method reads itemData, and initExpandableList uses the
        // counter and buttons that initViews finds.
        initTitle();
        initViews();
        initImageGrid();
        initExpandableList();
    }

    /**
     * Holds the image path read on the most recent resume, used for the log line.
     */
    String photoPath;

    @Override
    protected void onResume() {
        super.onResume();
        // Picked images come back through this static path rather than through onActivityResult.
        // The path is cleared once taken, so a later resume does not add it again.
        photoPath = com.yyx.beautifylib.model.SelectedImageStore.imagePath;
        Log.e("tag---------", "" + photoPath);
        if (com.yyx.beautifylib.model.SelectedImageStore.imagePath != null) {
            // The shared path is cleared before decoding, so a failed decode is not retried on the
            // next resume.
            Uri pathUri = Uri.fromFile(new File(com.yyx.beautifylib.model.SelectedImageStore.imagePath));
            com.yyx.beautifylib.model.SelectedImageStore.imagePath = null;
            try {
                // selectedIndex was set when the add cell was tapped, so this normally appends the
                // picked image.
                addImage(MediaStore.Images.Media.getBitmap(this.getContentResolver(), pathUri));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
