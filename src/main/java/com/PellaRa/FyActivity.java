/*
 * Runs a reinspection form where the user sets a check result, a rectifier, a deadline, an urgency
 * and a strip of cropped photos, then submits them. Each choice is kept as display text plus a
 * code in the TextView's tag, and submitReinspect reads only the tags. Photos live in three
 * parallel lists (bitmaps, uploaded URLs, descriptions) that are kept at the same length and
 * index, and an empty URL marks a photo that is not uploaded yet. Submitting uploads pending
 * photos one at a time, and each upload's callback looks for the next. Only when none remain is
 * the form posted. Request codes 1 and 2 chain camera or gallery into crop (3), while 6 and 9
 * bring back descriptions and rectifiers.
 */
package com.PellaRa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.HorizontalListView;
import com.fenvirex.MyBase.HttpRequestHelper;
import com.fenvirex.actionsheet.ActionSheet;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.picker.WheelPickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FyActivity extends AppCompatActivity {

    /**
     * The tag is "0" for pass and "1" for fail, and a null tag means nothing has been chosen yet,
     * which submit rejects.
     */
    private TextView checkStatusView; // 检查情况
    private LinearLayout zgrLayout; // 整改人
    /**
     * The tag holds the comma-joined ids returned by the rectifier picker, and the text holds the
     * matching names.
     */
    private TextView entityId3View; // 整改人
    private LinearLayout zgqxLayout; // 整改期限
    /**
     * The tag holds the raw day count "1" to "30" from the picker's second list, and the text
     * holds the label such as "5天".
     */
    private TextView termDateView; // 整改期限
    private LinearLayout jjcdLayout; // 紧急程度
    /**
     * The tag is "0", "1" or "2" when picked from the sheet, or "3" when it is set automatically
     * by a passing check.
     */
    private TextView emergencyView; // 紧急程度

    private WheelPickerDialog termDatePicker;

    private HorizontalListView photoListView; // 照片水平列表
    private PhotoAdapter photoAdapter; // 照片适配器
    /**
     * Parallel to photoBitmaps. An entry is "" until its upload succeeds, and then it holds the
     * content the server returned.
     */
    private List<String> photoUrls = new ArrayList<String>(); // 照片网址
    public List<String> photoDescriptions = new ArrayList<String>(); // 照片描述
    public List<Bitmap> photoBitmaps = new ArrayList<Bitmap>(); // 照片Bitmap
    /**
     * The index of the last tapped strip cell. addPhoto reads it after the crop returns to decide
     * between replacing a photo and appending one.
     */
    public int position; // 点击的Cell索引
    /**
     * A single scratch file: the camera writes into it, and the crop output is written back into
     * it too.
     */
    private Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")); // 相机图片
    private Uri cropUri = null; // 裁剪后的照片网址

    /**
     * 裁剪照片
     *
     */
    private void startCrop(Uri uri){
        // The crop output is always written to cameraUri, the app's own scratch file. Result code 3
        // therefore reads cropUri, since the returned Intent carries no image data ("return-data" is false).
        cropUri = cameraUri;
        // Asks the system cropper for a 1:1 selection scaled to 500x500 PNG, and onActivityResult
        // handles it under request code 3.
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
        intent.putExtra("noFaceDetection", true); // 设置不启动人脸检测
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 3);
    }

    /**
     * 初始化标题视图
     *
     */
    private void initTitleView() {
        final LMTitleView lmTitleView = (LMTitleView)findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化视图
     *
     */
    private void initViews() {
        checkStatusView = (TextView)findViewById(R.id.jcqkTextView);
        emergencyView = (TextView)findViewById(R.id.jjcdTextView);
        termDateView = (TextView)findViewById(R.id.zgqxTextView);
        entityId3View = (TextView)findViewById(R.id.zgrTextView);
        zgrLayout = (LinearLayout)findViewById(R.id.zgrLinearLayout);
        zgqxLayout = (LinearLayout)findViewById(R.id.zgqxLinearLayout);
        jjcdLayout = (LinearLayout)findViewById(R.id.jjcdLinearLayout);

        // The picker shows the labels "1天" to "30天", with the raw numbers as a parallel second
        // list. OK copies the label to the text and the number to the tag.
        termDatePicker = new WheelPickerDialog(this, "请选择整改期限");
        termDatePicker.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termDateView.setText(termDatePicker.getSelectedItem());
                // Picking the fifth row, for example, sets the text to "5天" and the tag to "5",
                // and that tag is sent as termDate.
                termDateView.setTag(termDatePicker.getSelectedSecondItem());
            }
        });

        List<String> firstDataList = new ArrayList<String>();
        List<String> secondDataList = new ArrayList<String>();
        for (int i = 1; i <= 30; i++) {
            firstDataList.add(i + "天");
            secondDataList.add(i + "");
        }
        termDatePicker.setItems(firstDataList, secondDataList);
    }

    /**
     * 提交
     *
     */
    private void submit() {
        // Checks run in a fixed order and only the first missing field is reported. The deadline
        // is required only while its row is visible, which happens after "不合格" is chosen, and the
        // rectifier is not checked here.
        if (checkStatusView.getTag() == null) {
            MessageDialog.create(FyActivity.this).setMessage("请选择检查情况").addPositiveButton("确定", null).show();
        }else if (zgqxLayout.getVisibility() == View.VISIBLE && termDateView.getTag() == null) {
            MessageDialog.create(FyActivity.this).setMessage("请选择整改期限").addPositiveButton("确定", null).show();
        }else if (emergencyView.getTag() == null) {
            MessageDialog.create(FyActivity.this).setMessage("请选择紧急程度").addPositiveButton("确定", null).show();
        }else {
            // 判断是否有图片未上传
            boolean isSubmit = true;
            // Starts an upload for the first photo without a URL and stops there. uploadPhoto's
            // success callback repeats this scan, so with three unuploaded photos the form is
            // posted only after three uploads in sequence.
            for (int i = 0; i < photoUrls.size(); i++) {
                if (photoUrls.get(i).equals("") || photoUrls.get(i) == null) {
                    uploadPhoto(i, photoBitmaps.get(i));
                    isSubmit = false;
                    break;
                }
            }
            if (isSubmit) {
                submitReinspect();
            }
        }
    }

    /**
     * Puts the separator between elements but not after the last one, so ["a","b"] with "," gives
     * "a,b" and an empty list gives "".
     */
    public String join(List list,String jg){
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1){
                s.append(list.get(i));
            }else {
                s.append(list.get(i)).append(jg);
            }
        }
        return s.toString();
    }

    /**
     * 初始化列表视图
     *
     */
    public void initListView() {
        photoListView = (HorizontalListView)findViewById(R.id.myHorizontalListView);
        // The adapter shows one extra cell after the photos, and that cell acts as the add button.
        photoAdapter = new PhotoAdapter(this);
        photoListView.setAdapter(photoAdapter);
        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FyActivity.this.position = position;
                // A tap on an existing photo opens the editor. The cell whose index equals the
                // photo count is the add cell, and tapping it opens the source sheet.
                if (FyActivity.this.position < photoBitmaps.size()) {
                    LMApplication.pendingCount = FyActivity.this.position;
                    // The list references themselves are handed over through static fields, and
                    // the edited descriptions come back under request code 6.
                    LMApplication.bitmapList = photoBitmaps;
                    LMApplication.stringList = photoDescriptions;
                    Intent intent = new Intent(FyActivity.this, ImageEditActivity.class);
                    startActivityForResult(intent, 6);
                }else {
                    ActionSheet pickerView = new ActionSheet(FyActivity.this);
                    pickerView.setCancelText("取消");
                    // Index 0 opens the camera and index 1 opens the gallery.
                    pickerView.addItems("拍照", "从相册选取");
                    pickerView.setOnSelectListener(new ActionSheet.OnSelectListener() {
                        @Override
                        public void onSelect(int position) {
                            if (position == 0) {
                                Intent intent_1 = new Intent("android.media.action.IMAGE_CAPTURE");// 照相
                                intent_1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                // The full-size capture goes into cameraUri, and result 1 then
                                // crops that same file.
                                intent_1.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                startActivityForResult(intent_1, 1);
                            }else if (position == 1) {
                                Intent intent_1 = new Intent("android.intent.action.PICK");
                                intent_1.setType("image/*");// 相片类型
                                startActivityForResult(intent_1, 2);
                            }else if (position == 2) {
                                photoBitmaps.remove(FyActivity.this.position);
                                photoUrls.remove(FyActivity.this.position);
                                photoDescriptions.remove(FyActivity.this.position);
                                photoAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    pickerView.show();
                }
            }
        });
    }

    /**
     * 上传照片
     *
     * @param index 索引
     * @param bitmap 图片
     */
    public void uploadPhoto(final int index, Bitmap bitmap) {
        // Sends the bitmap to app/uploadAndroid, with progress text such as "正在上传 2/3" that uses a
        // 1-based index and the current photo count.
        HttpRequestHelper.uploadImage(this, "正在上传图片" + (index + 1), "app/uploadAndroid", bitmap, "正在上传 " + (index + 1) + "/" + photoBitmaps.size(), new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String content) {
                switch (responseCode) {
                    case 1: {
                        // On success the returned content is stored as this photo's URL. The scan
                        // below then uploads the next empty entry or, once none remain, posts the
                        // form.
                        photoUrls.set(index, content);

                        boolean isSubmit = true;
                        for (int i = 0; i < photoUrls.size(); i++) {
                            if (photoUrls.get(i).equals("") || photoUrls.get(i) == null) {
                                uploadPhoto(i, photoBitmaps.get(i));
                                isSubmit = false;
                                break;
                            }
                        }
                        if (isSubmit) {
                            submitReinspect();
                        }
                    } break;
                    // On any other code the chain stops and the content is shown. URLs stored so
                    // far are kept, so the next submit resumes from the first empty entry.
                    default: MessageDialog.create(FyActivity.this).setMessage(content).addPositiveButton("确定", null).show(); break;
                }
            }
        });
    }

    /**
     * 添加照片
     *
     * @param bitmap 图片
     */
    public void addPhoto(Bitmap bitmap) {
        // For an index within range the photo is replaced, and its URL and description are cleared
        // so the new bitmap is uploaded again.
        if (position < photoBitmaps.size()) {
            photoUrls.set(position, "");
            photoDescriptions.set(position, "");
            photoBitmaps.set(position, bitmap);
        }else {
            // When appending, position equals the current size, so inserting the description at
            // position adds it at the end, in line with the other two lists.
            photoUrls.add("");
            photoDescriptions.add(position, "");
            photoBitmaps.add(bitmap);
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * 提交复验
     *
     */
    public void submitReinspect() {
        // When the check passed, the termDate and entityId3 tags were cleared, so those two
        // entries are null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("clientId", LMApplication.reportTitle);
        map.put("entityId", getIntent().getStringExtra("id"));
        map.put("checkStatus", (String)checkStatusView.getTag());
        map.put("termDate", (String)termDateView.getTag());
        map.put("entityId3", (String)entityId3View.getTag());
        map.put("emergency", (String)emergencyView.getTag());
        // URLs and descriptions are joined in the same index order. Descriptions use the separator
        // "a,z." so that the n-th parts of both strings belong to the same photo.
        map.put("photo", join(photoUrls, ","));
        map.put("photoDescription", join(photoDescriptions, "a,z."));
        // On success the server's message is shown, and confirming it returns RESULT_OK to the
        // caller and closes the screen.
        HttpRequest.request(this, "复验提交", "app/saveReinspect", map, "正在提交...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String content) {
                switch (responseCode) {
                    case 1: {
                        MessageDialog.create(FyActivity.this).setMessage(content).addPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).show();
                    } break;
                    default: MessageDialog.create(FyActivity.this).setMessage(content).addPositiveButton("确定", null).show(); break;
                }
            }
        });
    }

    /**
     * 选择单元格
     *
     * @param v 视图
     */
    public void cellClick(View v) {
        // Dispatches on the clicked view's id, and any other id is ignored.
        switch (v.getId()) {
            case R.id.jcqkLinearLayout: {
                ActionSheet pickerView = new ActionSheet(this);
                pickerView.setCancelText("取消");
                pickerView.addItems("合格", "不合格");
                pickerView.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        // A pass fixes urgency to code "3", shown as "正常", and disables the
                        // urgency row. It also hides the rectifier and deadline rows and clears
                        // their tags, so neither blocks submit nor carries an old value.
                        if (position == 0) {
                            checkStatusView.setText("合格");
                            checkStatusView.setTag("0");
                            emergencyView.setText("正常");
                            emergencyView.setTag("3");
                            jjcdLayout.setEnabled(false);
                            zgrLayout.setVisibility(View.GONE);
                            zgqxLayout.setVisibility(View.GONE);
                            entityId3View.setText("请选择");
                            entityId3View.setTag(null);
                            termDateView.setText("请选择");
                            termDateView.setTag(null);
                        }else {
                            // A fail clears the urgency so it has to be chosen, re-enables its
                            // row, and shows the rectifier and deadline rows again.
                            emergencyView.setText("请选择");
                            emergencyView.setTag(null);
                            checkStatusView.setText("不合格");
                            checkStatusView.setTag("1");
                            jjcdLayout.setEnabled(true);
                            zgrLayout.setVisibility(View.VISIBLE);
                            zgqxLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                pickerView.show();
            } break;

            case R.id.zgrLinearLayout: {
                Intent intent = new Intent(FyActivity.this, XzzgrActivity.class);
                // The chosen rectifiers come back under request code 9.
                startActivityForResult(intent, 9);
            } break;

            case R.id.zgqxLinearLayout: {
                termDatePicker.show();
            } break;

            case R.id.jjcdLinearLayout: {
                ActionSheet pickerView = new ActionSheet(this);
                pickerView.setCancelText("取消");
                pickerView.addItems("一般", "紧急", "非常紧急");
                pickerView.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        if (position == 0) {
                            emergencyView.setText("一般");
                            emergencyView.setTag("0");
                        }else if (position == 1) {
                            emergencyView.setText("紧急");
                            emergencyView.setTag("1");
                        }else if (position == 2) {
                            emergencyView.setText("非常紧急");
                            emergencyView.setTag("2");
                        }
                    }
                });
                pickerView.show();
            } break;

            case R.id.ljtjButton: {
                submit();
            } break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored, so cancelling the camera, the gallery or the crop
        // adds nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    startCrop(cameraUri);
                    break;
                case 2:
                    // The gallery returns the picked image's Uri in the intent data, and that Uri
                    // is handed to the cropper.
                    startCrop(data.getData());
                    break;
                case 3: {
                    try {
                        // Reads the cropped file back. Any failure is only logged and no photo is
                        // added.
                        Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), cropUri);// 从Uri获取图片的Bitmap
                        addPhoto(photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } break;
                case 6: {
                    try {
                        // The editor returns a JSON array of descriptions under "msbjwc", which
                        // replaces the whole list. optString yields "" for an entry that is not a
                        // string.
                        JSONArray msbjwc = new JSONArray(data.getExtras().get("msbjwc").toString());
                        photoDescriptions.clear();
                        for (int i = 0; i < msbjwc.length(); i++) {
                            photoDescriptions.add(msbjwc.optString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } break;
                case 9: {
                    try {
                        // Expects a JSON array of objects with id and name. For example,
                        // [{"id":"7","name":"A"},{"id":"9","name":"B"}] gives the text "A,B" and
                        // the tag "7,9". An empty value throws into the same catch, which leaves
                        // the previous selection in place.
                        String zgren = String.valueOf(data.getExtras().get("zgren"));
                        if (TextUtils.isEmpty(zgren)) {
                            throw new JSONException("整改人为空");
                        }
                        JSONArray msbjwc = new JSONArray(zgren);
                        List<String> ids = new ArrayList<String>();
                        List<String> names = new ArrayList<String>();
                        for (int i = 0; i < msbjwc.length(); i++) {
                            ids.add(msbjwc.optJSONObject(i).optString("id"));
                            names.add(msbjwc.optJSONObject(i).optString("name"));
                        }
                        entityId3View.setText(join(names, ","));
                        entityId3View.setTag(join(ids, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the init methods look up views by id.
        setContentView(R.layout.activity_fy);
        initTitleView();
        initViews();
        initListView();
    }

    /**
     * 照片适配器
     *
     */
    public class PhotoAdapter extends BaseAdapter {
        private Context context; // 上下文

        public PhotoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Adds one more cell than there are photos, for the add button.
            return photoBitmaps.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // getView reads the activity's lists directly, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new PhotoViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (PhotoViewHolder)convertView.getTag();
            }

            // Photo cells show their bitmap and a delete label, and the trailing add cell shows a
            // placeholder with the delete label hidden.
            if (position < photoBitmaps.size()) {
                holder.imageView.setImageBitmap(photoBitmaps.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
            }else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteView.setVisibility(View.GONE);
            }
            // The index is stored on the view at bind time, so the shared listener deletes the
            // index of the row this recycled view currently shows.
            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer)v.getTag();
                    // Removes the same index from all three lists so they stay aligned.
                    photoBitmaps.remove(index);
                    photoUrls.remove(index);
                    photoDescriptions.remove(index);
                    photoAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * 图片视图
         *
         */
        public class PhotoViewHolder {
            private ImageView imageView; // 图片视图
            private TextView deleteView; // 删除

            public PhotoViewHolder(View convertView) {
                imageView = (ImageView)convertView.findViewById(R.id.iv_judge_item);
                deleteView = (TextView)convertView.findViewById(R.id.deleteTextVeiw);
            }
        }
    }
}
