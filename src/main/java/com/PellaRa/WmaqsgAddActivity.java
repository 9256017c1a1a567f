/*
 * Builds and submits an inspection form. Each selector cell opens a picker screen with
 * startActivityForResult, and onActivityResult writes the chosen text into a TextView and the
 * chosen id into that view's tag, so a null tag means the field is not yet chosen. Photos live in
 * three index-aligned lists (bitmaps, uploadedUrls, problemDescriptions) that ImageAdapter
 * displays and addImage fills, either from the camera and crop path or from SelectedImageStore in
 * onResume. Submitting checks the tags, uploads each photo that has no URL one at a time, with
 * each success callback starting the next, and only then posts the form in submitForm. Saving a
 * draft runs the same checks, encodes the photos as Base64 and stores a WmaqsgBean locally through
 * WmaqsgBeanHelper.
 */
package com.PellaRa;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.WmaqsgBean;
import com.jalverio.WmaqsgBeanHelper;
import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.BToolBarActivity;
import com.fenvirex.MyBase.HttpRequestHelper;
import com.fenvirex.MyBase.HorizontalListView;
import com.fenvirex.actionsheet.ActionSheet;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.picker.WheelPickerDialog;
import com.yyx.beautifylib.model.SelectedImageStore;
import com.yyx.beautifylib.ui.activity.BLPhotoPickActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能: 文明安全监理新增界面
 */
public class WmaqsgAddActivity extends BToolBarActivity implements EasyPermissions.PermissionCallbacks {

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Resolves a Uri to a filesystem path. A Uri with no scheme or a file scheme gives its path
     * part, and a content Uri gives the MediaStore DATA column of the first matching row. A null
     * Uri, any other scheme, an empty cursor or a missing column gives null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String url = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) url = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                url = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {//content://media/external/images/media/13334
                String[] pojo = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, pojo, null, null, null);
                if (cursor != null) {
                    // Only the first row is read, and the cursor is closed afterwards whether or
                    // not a row was found.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(pojo[0]);
                        if (columnIndex > -1) url = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            }
        }
        return url;
    }

    /**
     * Cell position last tapped in the image strip. A value below bitmaps.size() means an existing
     * photo is being replaced, and a value equal to bitmaps.size() means the trailing add cell, in
     * which case addImage appends.
     */
    public int selectedIndex;

    private TextView projectNameText;     // 项目名称
    /**
     * Selector TextViews hold the visible text, and their tags hold the chosen id as a String;
     * validation tests the tags and submitForm reads them, so a null tag means the field has not
     * been chosen.
     */
    private TextView batchText;           // 批次
    private TextView stageText;           // 检查阶段
    private TextView categoryText;        // 检查分类
    private TextView itemText;            // 检查项
    private TextView contentText;         // 检查内容
    private TextView problemText;         // 问题描述
    private TextView statusText;          // 检查情况
    private TextView urgencyText;         // 紧急程度
    private TextView copyToText;          // 抄送人
    private TextView deadlineText;        // 整改期限
    private TextView rectifierText;       // 整改人

    /**
     * The deadline and rectifier rows are hidden when the status is set to pass, and the deadline
     * check in validation applies only while deadlineLayout is visible.
     */
    private LinearLayout deadlineLayout;  // 整改期限
    private LinearLayout rectifierLayout; // 整改人
    private LinearLayout urgencyLayout;   // 紧急程度

    private WheelPickerDialog deadlinePicker;


    private HorizontalListView imageListView;
    private ImageAdapter imageAdapter;

    /**
     * Base64 copies of all images, collected only when a draft is saved.
     */
    private List<String> base64Photos = new ArrayList<>();
    /**
     * Server URL of each photo, index-aligned with bitmaps. An empty string marks a photo not yet
     * uploaded, which is how validateAndUpload and the upload callback find the next one to send.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Per-photo description, index-aligned with bitmaps. It is shared by reference with the image
     * editor through LMApplication.stringList and replaced wholesale by that editor's result.
     */
    public List<String> problemDescriptions = new ArrayList<>();
    /**
     * Photos in display order; ImageAdapter shows one cell per entry plus a trailing add cell.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Time in ms of the last accepted submit tap. It starts at 0, so the first tap always passes
     * the one-second guard.
     */
    long lastClickTime;

    /**
     * Fixed file camera.jpg in the external storage root. It is the source cropped after a camera
     * result (request 1), and startCrop also sets it as the crop output.
     */
    private Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    /**
     * Target Uri of the last crop, reassigned in startCrop and again when request 13 returns.
     */
    private Uri imageUri = null;

    /**
     * Set true only when saveDraft passes every check. The save dialog reads it right after
     * calling saveDraft to choose between the success and failure toast.
     */
    private boolean draftSaved = false;

    /**
     * Last image path read, either from SelectedImageStore in onResume or from the launch Intent
     * when request 13 returns.
     */
    String imagePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wmaqsg_add;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wmaqsg_add);

        // Order matters here. initViews binds the TextViews that the picker and result handlers
        // write to, and initImageList creates imageAdapter, which addImage uses from onResume
        // right after onCreate.
        initTitleBar();
        initViews();
        initImageList();
    }

    /**
     * When SelectedImageStore.imagePath holds a path, the file at that path is decoded and added through addImage at
     * selectedIndex, once: the path is then cleared. A decode failure is only logged and leaves the lists unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        imagePath = SelectedImageStore.imagePath;
        Log.e("tag---------", "" + imagePath);
        if (!(SelectedImageStore.imagePath == null)) {
            Uri uri1 = Uri.fromFile(new File(SelectedImageStore.imagePath));
            getPathFromUri(this, Uri.parse(SelectedImageStore.imagePath));
            try {
                // getBitmap decodes the whole file through the ContentResolver. Any exception,
                // including a missing file, lands in the catch and also shows a short toast.
                addImage(MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri1));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
            SelectedImageStore.imagePath = null;
        }
    }

    /**
     * Asks a crop activity to cut the given image to a 1:1 frame scaled to 500 by 500 pixels as
     * PNG, writing the result to cameraUri instead of returning it in the Intent. The result comes
     * back as request 13. For camera input the source file and the output file are the same.
     */
    private void startCrop(Uri data) {
        imageUri = cameraUri;

        Intent intent = new Intent("com.android.camera.action.CROP");
        //setDataAndType()这是指向被裁减的图片的uri和图片的格式
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // 裁剪框比例 1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("outputFormat", "PNG");

        intent.putExtra("noFaceDetection", true);

        //设置裁减之后的图片保存路径，output是一个Uri对象
        intent.putExtra("output", imageUri);
        // With return-data false, the cropped bitmap is not put into the result Intent; only the
        // output file is written.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 13);
    }

    private void initTitleBar() {
        // The back button only finishes. No result is set, so the caller receives RESULT_CANCELED.
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        projectNameText = (TextView) findViewById(R.id.xmmcTextView);
        // The project name comes from LMApplication.channelName and is display-only;
        // submitInspection reads it back from this view.
        projectNameText.setText(LMApplication.channelName);

        batchText = (TextView) findViewById(R.id.piciTextView);
        stageText = (TextView) findViewById(R.id.jcjdTextView);
        categoryText = (TextView) findViewById(R.id.jcflTextView);
        itemText = (TextView) findViewById(R.id.jcxTextView);
        contentText = (TextView) findViewById(R.id.jcnrTextView);

        problemText = (TextView) findViewById(R.id.jcmsTextView);
        statusText = (TextView) findViewById(R.id.jcqkTextView);
        urgencyText = (TextView) findViewById(R.id.jjcdTextView);
        copyToText = (TextView) findViewById(R.id.csrTextView);
        deadlineText = (TextView) findViewById(R.id.zgqxTextView);
        rectifierText = (TextView) findViewById(R.id.zgrTextView);

        deadlineLayout = (LinearLayout) findViewById(R.id.zgqxLinearLayout);
        rectifierLayout = (LinearLayout) findViewById(R.id.zgrLinearLayout);

        urgencyLayout = (LinearLayout) findViewById(R.id.jjcdLinearLayout);

        deadlinePicker = new WheelPickerDialog(this, "请选择整改期限");
        // On OK the visible label goes into the text and the bare day count into the tag. For
        // example, choosing 7天 sets the tag to "7", which submitForm sends as termDate.
        deadlinePicker.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deadlineText.setText(deadlinePicker.getSelectedItem());
                deadlineText.setTag(deadlinePicker.getSelectedSecondItem());
            }
        });

        List<String> items = new ArrayList<>();
        List<String> secondItems = new ArrayList<>();

        // Builds 30 parallel entries, each a label of i followed by 天 and a value of i, for i from
        // 1 to 30.
        for (int i = 1; i <= 30; i++) {
            items.add(i + "天");
            secondItems.add(i + "");
        }
        deadlinePicker.setItems(items, secondItems);
    }

    private void initImageList() {
        imageListView = (HorizontalListView) findViewById(R.id.myHorizontalListView);
        imageAdapter = new ImageAdapter(this);
        imageListView.setAdapter(imageAdapter);
        // Tapping a photo cell opens the editor for that index. Tapping the trailing add cell,
        // whose position equals bitmaps.size(), starts photo picking.
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                if (selectedIndex < bitmaps.size()) {
                    // The editor receives the index and the live list objects through
                    // LMApplication static fields rather than Intent extras, so it works on the
                    // same bitmaps and descriptions. Its result arrives as request 6.
                    LMApplication.pendingCount = selectedIndex;
                    LMApplication.bitmapList = bitmaps;
                    LMApplication.stringList = problemDescriptions;
                    Intent intent = new Intent(WmaqsgAddActivity.this, ImageEditActivity.class);
                    startActivityForResult(intent, 6);
                } else {
                    choosePhoto();
                }
            }
        });
    }

    /**
     * Adapter over the outer bitmaps list. It keeps no copy, so every change to that list must be
     * followed by notifyDataSetChanged, as addImage and the delete handler do.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The extra cell is the add placeholder. Two photos give three cells: positions 0 and
            // 1 show photos and position 2 shows the placeholder.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Views are recycled through the ViewHolder stored in the tag, so each binding
                // must reset both the image and the delete button's visibility.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position < bitmaps.size()) {
                holder.imageView.setImageBitmap(bitmaps.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteView.setVisibility(View.GONE);
            }

            // The position is stored in the tag at bind time and read back on click. The click
            // removes that index from all three parallel lists so they stay aligned.
            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    bitmaps.remove(position);
                    uploadedUrls.remove(position);
                    problemDescriptions.remove(position);
                    imageAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            private ImageView imageView;
            private TextView deleteView;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
                deleteView = (TextView) view.findViewById(R.id.deleteTextVeiw);
            }
        }
    }

    /**
     * Places a bitmap at selectedIndex. At an existing index the bitmap is overwritten and its URL
     * and description are reset to empty, so the new photo is uploaded again; otherwise one entry
     * is appended to each list.
     */
    public void addImage(Bitmap bitmap) {

        if (selectedIndex < bitmaps.size()) {
            uploadedUrls.set(selectedIndex, "");
            problemDescriptions.set(selectedIndex, "");
            bitmaps.set(selectedIndex, bitmap);
        } else {
            uploadedUrls.add("");
            // Inserts at selectedIndex. When the lists are aligned and the add cell was tapped,
            // selectedIndex equals the list length, so this acts as an append.
            problemDescriptions.add(selectedIndex, "");
            bitmaps.add(bitmap);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the separator between items only. ["a","b","c"] with "," gives "a,b,c", a single item
     * gives itself, and an empty list gives an empty string.
     */
    public String joinList(List<String> stringList, String separator) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < stringList.size(); i++) {
            if (i == (stringList.size() - 1)) {
                stringBuilder.append(stringList.get(i));
            } else {
                stringBuilder.append(stringList.get(i)).append(separator);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Click handler dispatched by view id. Each picker cell starts a screen with its own request
     * code, which onActivityResult matches: 4 stage, 5 copy-to, 7 batch, 8 problem text, 9
     * rectifier, 10 category, 11 item, 12 content.
     */
    public void cellClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.piciLinearLayout:

                intent = new Intent(this, PiCiActivity.class).putExtra("type", "2");
                startActivityForResult(intent, 7);

                break;
            case R.id.jcqkLinearLayout:
                ActionSheet actionSheetQD = new ActionSheet(this);
                actionSheetQD.setCancelText("取消");
                actionSheetQD.addItems("合格", "不合格");
                actionSheetQD.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int which) {
                        // Pass: urgency is forced to tag "3" and its cell is disabled, and the
                        // deadline and rectifier rows are hidden so validation skips the deadline.
                        if (which == 0) {
                            statusText.setText("合格");
                            statusText.setTag("0");

                            urgencyText.setText("正常");
                            urgencyText.setTag("3");
                            urgencyLayout.setEnabled(false);

                            deadlineLayout.setVisibility(View.GONE);
                            rectifierLayout.setVisibility(View.GONE);

                        } else {
                            // Fail: the urgency tag is cleared so the user must pick one again
                            // before validation passes, and the hidden rows come back.
                            urgencyText.setText("请选择");
                            urgencyText.setTag(null);

                            statusText.setText("不合格");
                            statusText.setTag("1");
                            urgencyLayout.setEnabled(true);

                            deadlineLayout.setVisibility(View.VISIBLE);
                            rectifierLayout.setVisibility(View.VISIBLE);

                        }
                    }
                });
                actionSheetQD.show();

                break;
            case R.id.zgrLinearLayout:
                intent = new Intent(this, XzzgrActivity.class);
                startActivityForResult(intent, 9);
                break;
            case R.id.zgqxLinearLayout:
                deadlinePicker.show();
                break;
            case R.id.jjcdLinearLayout:
                ActionSheet actionSheetJJCD = new ActionSheet(this);
                actionSheetJJCD.setCancelText("取消");
                actionSheetJJCD.addItems("一般", "紧急", "非常紧急");
                actionSheetJJCD.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int which) {
                        // Tags 0, 1 and 2 follow the item order; tag 3 is set only by the pass
                        // branch of the status sheet.
                        if (which == 0) {
                            urgencyText.setText("一般");
                            urgencyText.setTag("0");
                        } else if (which == 1) {
                            urgencyText.setText("紧急");
                            urgencyText.setTag("1");
                        } else if (which == 2) {
                            urgencyText.setText("非常紧急");
                            urgencyText.setTag("2");
                        }
                    }
                });
                actionSheetJJCD.show();
                break;
            case R.id.ljtjButton:
                // Ignores taps within one second of the last accepted one. For example, taps at
                // 5000 ms and 5600 ms start only one submit, so a quick double tap does not start
                // the upload chain twice.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    validateAndUpload();
                }
                break;
            case R.id.csrLinearLayout:
                intent = new Intent(this, ChaoSongRenActivity.class);
                startActivityForResult(intent, 5);
                break;
            case R.id.savaNotes:

                // Confirming calls saveDraft and then reads draftSaved. When a check fails,
                // saveDraft shows its own dialog and the failure toast appears as well.
                com.fenvirex.MyBase.MessageDialog.create(this).setMessage("保存草稿").addPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveDraft();
                        if (draftSaved) {
                            Toast.makeText(WmaqsgAddActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(WmaqsgAddActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();

                break;
            case R.id.jcjdLinearLayout:
                intent = new Intent(this, SelectJcjdActivity.class);
                startActivityForResult(intent, 4);
                break;
            case R.id.jcflLinearLayout:
                // Changing the category clears the item and content at once, before the result
                // returns, since both are chosen under the category. This happens even if the
                // picker is then cancelled.
                intent = new Intent(this, SelectJcflActivity.class);
                intent.putExtra("checkInfoId", "0");
                intent.putExtra("type", "0");
                startActivityForResult(intent, 10);
                itemText.setText("请选择");
                itemText.setTag(null);
                contentText.setText("请选择");
                contentText.setTag(null);
                break;
            case R.id.jcxLinearLayout:
                // The item list is loaded for the chosen category, which is passed as checkInfoId
                // with type "1", so a category tag is required first.
                if (categoryText.getTag() == null) {
                    MessageDialog.create(this).setMessage("请选择检查分类").addPositiveButton("确定", null).show();
                    return;
                }
                intent = new Intent(this, SelectJcflActivity.class);
                intent.putExtra("checkInfoId", (String) categoryText.getTag());
                intent.putExtra("type", "1");
                startActivityForResult(intent, 11);
                contentText.setText("请选择");
                contentText.setTag(null);
                break;
            case R.id.jcnrLinearLayout:
                if (categoryText.getTag() == null) {
                    MessageDialog.create(this).setMessage("请选择检查分类").addPositiveButton("确定", null).show();
                    return;
                }
                if (itemText.getTag() == null) {
                    MessageDialog.create(this).setMessage("请选择检查项").addPositiveButton("确定", null).show();
                    return;
                }
                // Content is loaded for the chosen item id with type "2", and its result returns
                // as a JSON array under request 12.
                intent = new Intent(this, SelectJcnrActivity.class);
                intent.putExtra("checkInfoId", (String) itemText.getTag());
                intent.putExtra("type", "2");
                startActivityForResult(intent, 12);
                break;
            case R.id.jcmsLinearLayout:
                // The current problem text is sent along so the editor can start from it; the
                // edited text returns as request 8.
                startActivityForResult(new Intent(this, WtmsActivity.class).putExtra("text", problemText.getText().toString()), 8);
                break;
        }
    }

    /**
     * Checks the selectors in a fixed order and shows only the first one missing. When all pass,
     * it uploads the first photo lacking a URL and stops there, leaving uploadImage's callback to
     * continue the chain. With no photos, or all already uploaded, the form is submitted directly.
     */
    private void validateAndUpload() {
        if (batchText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择批次").addPositiveButton("确定", null).show();
        } else if (stageText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查阶段").addPositiveButton("确定", null).show();
        } else if (categoryText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查分类").addPositiveButton("确定", null).show();
        } else if (itemText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查项").addPositiveButton("确定", null).show();
        } else if (contentText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查内容").addPositiveButton("确定", null).show();
        } else if (!(problemText.length() >= 1)) {
            MessageDialog.create(this).setMessage("请输入检查描述").addPositiveButton("确定", null).show();
        } else if (statusText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查情况").addPositiveButton("确定", null).show();
        } else if (deadlineLayout.getVisibility() == View.VISIBLE && deadlineText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择整改期限").addPositiveButton("确定", null).show();
        } else if (urgencyText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择紧急程度").addPositiveButton("确定", null).show();
        } else {
            boolean isAllUploaded = true;
            for (int i = 0; i < uploadedUrls.size(); i++) {
                if (uploadedUrls.get(i).equals("") || uploadedUrls.get(i) == null) {
                    uploadImage(i, bitmaps.get(i));
                    isAllUploaded = false;
                    break;
                }
            }
            if (isAllUploaded) {
                submitForm();
            }
        }
    }

    /**
     * Runs the same field checks as validateAndUpload. Instead of uploading, it encodes each photo
     * to Base64 and saves the form through submitInspection.
     */
    private void saveDraft() {

        if (batchText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择批次").addPositiveButton("确定", null).show();
        } else if (stageText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查阶段").addPositiveButton("确定", null).show();
        } else if (categoryText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查分类").addPositiveButton("确定", null).show();
        } else if (itemText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查项").addPositiveButton("确定", null).show();
        } else if (contentText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查内容").addPositiveButton("确定", null).show();
        } else if (!(problemText.length() >= 1)) {
            MessageDialog.create(this).setMessage("请输入检查描述").addPositiveButton("确定", null).show();
        } else if (statusText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查情况").addPositiveButton("确定", null).show();
        } else if (deadlineLayout.getVisibility() == View.VISIBLE && deadlineText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择整改期限").addPositiveButton("确定", null).show();
        } else if (urgencyText.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择紧急程度").addPositiveButton("确定", null).show();
        } else {
            // One Base64 string is appended per bitmap, in list order. PNG is lossless, so the
            // quality argument 0 has no effect on the output.
            for (int i = 0; i < bitmaps.size(); i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmaps.get(i).compress(Bitmap.CompressFormat.PNG, 0, baos);
                byte[] appicon = baos.toByteArray();// 转为byte数组
                // Base64 output uses only letters, digits, +, / and = (plus line breaks under
                // DEFAULT), so the comma that joinList puts between images in submitInspection
                // cannot appear inside one.
                String imageString = Base64.encodeToString(appicon, Base64.DEFAULT);
                base64Photos.add(imageString);
            }
            // The flag is set before the insert runs, so the dialog reports success whenever the
            // checks pass.
            draftSaved = true;
            submitInspection();
        }

    }

    /**
     * Copies the form into a WmaqsgBean, storing each selector's display text and its tag id side
     * by side, and hands it to WmaqsgBeanHelper.insert. The submit date is today formatted as
     * yyyy-MM-dd.
     */
    private void submitInspection() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); // 设置日期格式
        Date date = new Date(System.currentTimeMillis());

        WmaqsgBean bean = new WmaqsgBean();

        bean.setType("2");
        //离线提交的时间
        bean.setTime(df.format(date).toString());
        //离线提交的项目
        bean.setProjectID(LMApplication.appKey);
        //项目名称
        bean.setProjectName(projectNameText.getText().toString());
        //批次
        bean.setPici(batchText.getText().toString());
        bean.setPiciID((String) batchText.getTag());
        //阶段
        bean.setJcjd(stageText.getText().toString());
        bean.setJcjcID((String) stageText.getTag());
        //分类
        bean.setJcfl(categoryText.getText().toString());
        bean.setJcflID((String) categoryText.getTag());
        //检查项
        bean.setJcx(itemText.getText().toString());
        bean.setJcxID((String) itemText.getTag());
        //检查内容
        bean.setJcnr(contentText.getText().toString());
        bean.setJcnrID((String) contentText.getTag());
        //问题描述
        bean.setWtms(problemText.getText().toString());
        //照片选中文件
        bean.setPhoto(joinList(base64Photos, ","));

        //照片描述
        bean.setPhotoDec(joinList(problemDescriptions, "a,z."));
        //检查情况
        bean.setJcqk(statusText.getText().toString());
        bean.setJcqkID((String) statusText.getTag());
        //期限
        bean.setZgqx(deadlineText.getText().toString());
        bean.setZgqxID((String) deadlineText.getTag());
        //责任人
        bean.setZgren(rectifierText.getText().toString());
        bean.setZgrenID((String) rectifierText.getTag());
        //抄送人
        bean.setCsren(copyToText.getText().toString());
        bean.setCsrenID((String) copyToText.getTag());
        //紧急状态
        bean.setJjcd(urgencyText.getText().toString());
        bean.setJjcdID((String) urgencyText.getTag());

        // The draft is stored locally through WmaqsgBeanHelper.insert; no network request is made
        // here.
        WmaqsgBeanHelper.insert(bean);


    }

    /**
     * Uploads one bitmap with a progress label built from the 1-based index and the total; for
     * example, index 1 of 3 photos shows 2/3. On status 1 the returned message is stored as that
     * photo's URL and the next photo without a URL is uploaded, so uploads run one after another
     * and submitForm runs after the last one. Any other status shows the message and stops the
     * chain, keeping the URLs already stored so a later submit resumes at the photo that failed.
     */
    public void uploadImage(final int index, Bitmap bitmap) {
        final String pending = (index + 1) + "";
        HttpRequestHelper.uploadImage(this, "正在上传图片" + pending, "app/uploadAndroid", bitmap, "正在上传 " + pending + "/" + bitmaps.size(), new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int status, String message) {
                switch (status) {
                    case 1:
                        uploadedUrls.set(index, message);
                        boolean isAllUploaded = true;
                        for (int i = 0; i < uploadedUrls.size(); i++) {
                            if (uploadedUrls.get(i).equals("") || uploadedUrls.get(i) == null) {
                                uploadImage(i, bitmaps.get(i));
                                isAllUploaded = false;
                                break;
                            }
                        }
                        if (isAllUploaded) {
                            submitForm();
                        }
                        break;
                    default:
                        MessageDialog.create(WmaqsgAddActivity.this).setMessage(message).addPositiveButton("确定", null).show();
                        break;
                }
            }
        });
    }

    /**
     * Posts the form to wm/saveSafe. Most selectors send their tag id, while stage and problem
     * send the visible text. Copy-to, rectifier and content send comma-joined ids built in
     * onActivityResult.
     */
    public void submitForm() {
        Map<String, String> fields = new HashMap<>();
        fields.put("inspectionId", LMApplication.reportTitle);
        fields.put("villageId", LMApplication.appKey);
        fields.put("batchId", (String) batchText.getTag());
        fields.put("stage", stageText.getText().toString());
        fields.put("content", (String) contentText.getTag());
        fields.put("problem", problemText.getText().toString());
        fields.put("checkStatus", (String) statusText.getTag());
        fields.put("termDate", (String) deadlineText.getTag());
        fields.put("rectificationId", (String) rectifierText.getTag());
        fields.put("cuserId", (String) copyToText.getTag());
        fields.put("emergency", (String) urgencyText.getTag());
        // Photo URLs and descriptions are joined in the same index order, so the nth URL pairs
        // with the nth description.
        fields.put("problemPhoto", joinList(uploadedUrls, ","));
        fields.put("problemDescription", joinList(problemDescriptions, "a,z."));

        HttpRequest.request(this, "文明安全监理保存提交", "wm/saveSafe", fields, "正在提交...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int status, String message) {
                switch (status) {
                    case 1:
                        // The success result is set only when the user acknowledges the server
                        // message; until then the activity stays open.
                        MessageDialog.create(WmaqsgAddActivity.this).setMessage(message).addPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                // SelectedImageStore.imagePath is cleared before finishing so that onResume does not add
                                // the same image again.
                                SelectedImageStore.imagePath = null;
                                finish();
                            }
                        }).show();
                        break;
                    default:
                        MessageDialog.create(WmaqsgAddActivity.this).setMessage(message).addPositiveButton("确定", null).show();
                        break;
                }
            }
        });
    }

    /**
     * Only RESULT_OK is handled, so a cancelled picker leaves the field as it was. Selectors
     * return either id and name extras, or a JSON array of id/name objects; the ids go to the tag
     * and the names to the text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4:
                    Bundle bundle = data.getExtras();
                    String jcjd_id = bundle.getString("id");
                    String jcjd_name = bundle.getString("name");
                    stageText.setText(jcjd_name);
                    stageText.setTag(jcjd_id);
                    break;
                case 5:
                    JSONArray array = null;
                    try {
                        // The extra holds a JSON array of objects with id and name. For example,
                        // two people give names "A,B" in the text and ids "1,2" in the tag.
                        array = new JSONArray(data.getExtras().get("chaosongren").toString());

                        List<String> chaoSongRenIds = new ArrayList<>();
                        List<String> chaoSongRenNames = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            chaoSongRenIds.add(array.optJSONObject(i).optString("id"));
                            chaoSongRenNames.add(array.optJSONObject(i).optString("name"));
                        }

                        copyToText.setText(joinList(chaoSongRenNames, ","));
                        copyToText.setTag(joinList(chaoSongRenIds, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 6:
                    try {
                        JSONArray arrays = new JSONArray(data.getExtras().get("msbjwc").toString());
                        // The image editor returns the full description list. It replaces the
                        // current one, which is cleared first so no old entry remains.
                        problemDescriptions.clear();
                        for (int i = 0; i < arrays.length(); i++) {
                            problemDescriptions.add(arrays.optString(i));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    Bundle bundle1 = data.getExtras();
                    String pc_id = bundle1.getString("id");
                    String pc_name = bundle1.getString("name");
                    batchText.setText(pc_name);
                    batchText.setTag(pc_id);
                    break;
                case 8:
                    Bundle bundle2 = data.getExtras();
                    String wtms = bundle2.getString("wtms");
                    problemText.setText(wtms);
                    break;
                case 9:
                    try {
                        String str = String.valueOf(data.getExtras().get("zgren"));

                        // An empty extra is turned into a JSONException so it shares the catch
                        // below, which leaves the previous rectifier in place.
                        if (TextUtils.isEmpty(str)) {
                            throw new JSONException("整改人为空");
                        }

                        JSONArray arrays1 = new JSONArray(str);

                        List<String> ids = new ArrayList<>();
                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < arrays1.length(); i++) {
                            ids.add(arrays1.optJSONObject(i).optString("id"));
                            names.add(arrays1.optJSONObject(i).optString("name"));
                        }

                        rectifierText.setText(joinList(names, ","));
                        rectifierText.setTag(joinList(ids, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    Bundle jcfl = data.getExtras();
                    String jcfl_name = jcfl.getString("name");
                    String jcfl_id = jcfl.getString("id");
                    categoryText.setText(jcfl_name);
                    categoryText.setTag(jcfl_id);
                    break;
                case 11:
                    Bundle jcx = data.getExtras();
                    String jcx_name = jcx.getString("name");
                    String jcx_id = jcx.getString("id");
                    itemText.setText(jcx_name);
                    itemText.setTag(jcx_id);
                    break;
                case 12:
                    try {
                        String jcnr = String.valueOf(data.getExtras().get("jcnr"));
                        // As with the rectifier, an empty value is routed into the catch, so the
                        // previous content stays selected.
                        if (TextUtils.isEmpty(jcnr)) {
                            throw new JSONException("检查内容为空");
                        }
                        JSONArray arrays3 = new JSONArray(jcnr);
                        List<String> ids3 = new ArrayList<>();
                        List<String> names3 = new ArrayList<>();
                        for (int i = 0; i < arrays3.length(); i++) {
                            ids3.add(arrays3.optJSONObject(i).optString("id"));
                            names3.add(arrays3.optJSONObject(i).optString("name"));
                        }
                        contentText.setText(joinList(names3, ","));
                        contentText.setTag(joinList(ids3, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 1:
                    //相机
                    startCrop(cameraUri);
                    break;
                case 2:
                    //相册
                    startCrop(data.getData());
                    break;
                case 13:
                    // The path is read from this activity's launch Intent under the key mapth, not
                    // from the crop result data; when it is absent, nothing is added.
                    imagePath = this.getIntent().getStringExtra("mapth");
                    if (!(imagePath == null)) {
                        Uri uri = Uri.parse(imagePath);
                        Log.e("tag---------------", imagePath);

                        imageUri = uri;
                        try {
                            // Decode failures are logged only; no image is added and the lists
                            // stay unchanged.
                            addImage(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

            }
        }
    }

    @AfterPermissionGranted(0)
    private void choosePhoto() {
        String[] perams = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perams)) {
            // Request 4099 has no case in onActivityResult; SelectedImageStore.imagePath is read
            // in onResume instead.
            startActivityForResult(new Intent(this, BLPhotoPickActivity.class), 4099);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问读写权限", 0, perams);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only the storage request, code 0, triggers the toast.
        if (requestCode == 0) {
            Toast.makeText(this, "您拒绝了读取图片的权限", Toast.LENGTH_SHORT).show();
        }
    }
}
