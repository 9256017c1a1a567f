/*
 * Collects a re-inspection form (check result, urgency, rectification deadline and rectifiers)
 * together with a strip of photos, then posts it to the wm/review endpoint. Three parallel lists,
 * bitmaps, photoUrls and photoDescriptions, hold one entry per photo at the same index, and every
 * add, replace and remove touches all three. Photos arrive through a chain of activity results:
 * camera (request 1) or gallery (request 2) feeds cropImage, and its crop result (request 3) goes
 * to addPhoto. Request 6 returns edited descriptions and request 9 returns the chosen rectifiers.
 * Each field keeps its chosen value in its TextView's tag, which submit checks and submitReview
 * sends.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

public class WmFyActivity extends Activity {

    /**
     * Each of these views shows the chosen label while its tag holds the value sent to the server;
     * a null tag means nothing has been chosen yet.
     */
    private TextView judgeResultView;
    private TextView urgencyView;
    private TextView rectifyDeadlineView;
    private TextView rectifierView;

    /**
     * The rectifier and deadline rows are hidden and the urgency row is disabled when the first
     * check result is picked; submit requires a deadline only while its row is visible.
     */
    private LinearLayout rectifierLayout;
    private LinearLayout rectifyDeadlineLayout;
    private LinearLayout urgencyLayout;

    private WheelPickerDialog deadlinePicker;

    /**
     * An empty string marks a photo that has not been uploaded yet; after upload, the entry holds
     * the server response for that image.
     */
    private List<String> photoUrls = new ArrayList<>();
    /**
     * The same list object is handed to ImageEditActivity through LMApplication.stringList, and
     * request 6 clears and refills it.
     */
    public List<String> photoDescriptions = new ArrayList<>();
    public List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Position of the last tapped cell in the photo strip. addPhoto uses it to choose between
     * replacing a photo and appending one, so it must be set before a camera or gallery flow
     * starts.
     */
    public int selectedIndex;
    /**
     * Fixed file at the root of external storage. The camera writes here, and cropImage also
     * points its output here, so only one pending photo exists at a time.
     */
    private Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    /**
     * Stays null until cropImage runs; request 3 reads the cropped image from it.
     */
    private Uri cropUri = null;

    private ImageAdapter imageAdapter;
    private HorizontalListView imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wm_fy);

        // setContentView must run first, because each init step looks up views in the inflated
        // layout.
        initTitle();
        initViews();
        initImageList();
    }

    private void initTitle() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        judgeResultView = (TextView) findViewById(R.id.jcqkTextView);
        urgencyView = (TextView) findViewById(R.id.jjcdTextView);
        rectifyDeadlineView = (TextView) findViewById(R.id.zgqxTextView);
        rectifierView = (TextView) findViewById(R.id.zgrTextView);
        rectifierLayout = (LinearLayout) findViewById(R.id.zgrLinearLayout);
        rectifyDeadlineLayout = (LinearLayout) findViewById(R.id.zgqxLinearLayout);
        urgencyLayout = (LinearLayout) findViewById(R.id.jjcdLinearLayout);

        // The picker is built once per activity; its first column shows day labels and its second
        // holds the bare numbers.
        deadlinePicker = new WheelPickerDialog(this, "请选择整改期限");
        deadlinePicker.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rectifyDeadlineView.setText(deadlinePicker.getSelectedItem());
                // secondItems holds the same numbers as the labels without the unit, so the tag
                // can carry a plain number for termDate while the text shows the label.
                rectifyDeadlineView.setTag(deadlinePicker.getSelectedSecondItem());
            }
        });
        List<String> firstItems = new ArrayList<>();
        List<String> secondItems = new ArrayList<>();
        // Builds 30 rows, 1 to 30 inclusive, with the same index in both lists.
        for(int i = 1;i <= 30;i++) {
            firstItems.add(i + "天");
            secondItems.add(i + "");
        }
        deadlinePicker.setItems(firstItems, secondItems);
    }

    /**
     * Validates in a fixed order and shows only the first missing field. Once the form is valid,
     * it does not post right away. If any photo still has an empty URL, it uploads the first such
     * photo, and the upload callback chains the rest before calling submitReview. With no photos,
     * or with every photo uploaded, submitReview runs at once.
     */
    private void submit() {
        if(judgeResultView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查情况").addPositiveButton("确定", null).show();
        }else if(rectifyDeadlineLayout.getVisibility() == View.VISIBLE && rectifyDeadlineView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择整改期限").addPositiveButton("确定", null).show();
        }else if(urgencyView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择紧急程度").addPositiveButton("确定", null).show();
        }else {
            boolean flag = true;
            // The break starts a single upload, so at most one upload is in flight; the callback
            // continues the scan.
            for(int i = 0;i < photoUrls.size();i++) {
                if(photoUrls.get(i).equals("") || photoUrls.get(i) == null) {
                    uploadPhoto(i, bitmaps.get(i));
                    flag = false;
                    break;
                }
            }
            if(flag) {
                submitReview();
            }
        }
    }

    /**
     * Joins the items with no trailing separator: ["a","b","c"] with "," gives "a,b,c", a single
     * item gives itself, and an empty list gives "".
     */
    public String joinList(List<String> list, String divisionString) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0;i<list.size();i++) {
            if(i == list.size() - 1) {
                builder.append(list.get(i));
            }else {
                builder.append(list.get(i)).append(divisionString);
            }
        }
        return builder.toString();
    }

    public void initImageList() {
        imageList = (HorizontalListView) findViewById(R.id.myHorizontalListView);

        imageAdapter = new ImageAdapter(this);
        imageList.setAdapter(imageAdapter);
        imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Positions below bitmaps.size() are existing photos; the one extra cell added by
                // getCount is the add slot.
                if(selectedIndex < bitmaps.size()) {
                    // The lists reach ImageEditActivity through static fields on LMApplication
                    // rather than through the intent. The same list objects are assigned, not
                    // copies, and the result comes back as request 6.
                    LMApplication.pendingCount = selectedIndex;
                    LMApplication.bitmapList = bitmaps;
                    LMApplication.stringList = photoDescriptions;
                    startActivityForResult(new Intent(WmFyActivity.this, ImageEditActivity.class), 6);
                }else {
                    ActionSheet actionSheet = new ActionSheet(WmFyActivity.this);
                    actionSheet.setCancelText("取消");
                    actionSheet.addItems("拍照", "从相册选取");
                    actionSheet.setOnSelectListener(new ActionSheet.OnSelectListener() {
                        @Override
                        public void onSelect(int index) {
                            // The camera writes straight to cameraUri, so request 1 ignores the
                            // returned intent and crops that file.
                            if(index == 0) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                startActivityForResult(intent, 1);
                            }else if (index == 1) {
                                // The gallery returns the picked image's URI in the result data,
                                // which request 2 passes to cropImage.
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, 2);
                            }else if (index == 2) {
                                // Removes the entry at selectedIndex from all three lists
                                // together, so the indices stay aligned.
                                bitmaps.remove(selectedIndex);
                                photoUrls.remove(selectedIndex);
                                photoDescriptions.remove(selectedIndex);
                                imageAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    actionSheet.show();
                }
            }
        });
    }

    /**
     * Uploads one bitmap to app/uploadAndroid. The progress label counts from 1, so index 0 of 3
     * photos shows 1/3. On success, the response is stored as that photo's URL and the lists are
     * scanned again for the next empty entry. Photos therefore upload one by one in index order
     * until none remain and submitReview runs. Any other status shows the response and ends the
     * chain, while URLs already stored stay set, so a later submit starts from the photo that
     * failed.
     */
    public void uploadPhoto(final int index, Bitmap bitmap) {
        String str = (index + 1) + "";
        HttpRequestHelper.uploadImage(this, "正在上传图片" + str, "app/uploadAndroid", bitmap, "正在上传 " + (index + 1) + "/" + bitmaps.size(),
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int success, String response) {
                        switch (success) {
                            case 1: {
                                // Written by index, so the photo lists must keep their size and
                                // order while the upload chain runs.
                                photoUrls.set(index, response);
                                boolean flag = true;
                                for (int i = 0; i < photoUrls.size(); i++) {
                                    if (photoUrls.get(i).equals("") || photoUrls.get(i) == null) {
                                        flag = false;
                                        uploadPhoto(i, bitmaps.get(i));
                                        break;
                                    }
                                }
                                if (flag) {
                                    submitReview();
                                }
                            }
                            break;
                            // A failure shows the server's message and stops; nothing is retried
                            // automatically.
                            default:MessageDialog.create(WmFyActivity.this).setMessage(response).addPositiveButton("确定", null).show();break;
                        }
                    }
                });
    }

    /**
     * Replacing an existing photo resets its URL and description to empty, so the new image is
     * uploaded again on submit. Appending happens when selectedIndex is the add slot.
     */
    public void addPhoto(Bitmap bitmap) {
        if(selectedIndex < bitmaps.size()) {
            photoUrls.set(selectedIndex, "");
            photoDescriptions.set(selectedIndex, "");
            bitmaps.set(selectedIndex, bitmap);
        }else {
            photoUrls.add("");
            // At the add slot, selectedIndex equals the current length while the lists are
            // aligned, so inserting there appends, just like the two plain add calls.
            photoDescriptions.add(selectedIndex, "");
            bitmaps.add(bitmap);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the form from the views' tags. termDate and rectificationId stay null after the first
     * check-result option, because that choice clears those tags. reviewId comes from
     * LMApplication.reportTitle, and id comes from the "id" extra of the launching intent.
     */
    public void submitReview() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("reviewId", LMApplication.reportTitle);
        parameters.put("id", getIntent().getStringExtra("id"));
        parameters.put("checkStatus", (String)judgeResultView.getTag());
        parameters.put("termDate", (String)rectifyDeadlineView.getTag());
        parameters.put("rectificationId", (String)rectifierView.getTag());
        parameters.put("emergency", (String)urgencyView.getTag());
        parameters.put("photo", joinList(photoUrls, ","));
        // URLs are joined with "," and descriptions with "a,z.". Both are joined in the same index
        // order, so the nth URL pairs with the nth description.
        parameters.put("photoDescribe", joinList(photoDescriptions, "a,z."));
        HttpRequest.request(this, "安全文明施工监理方复验", "wm/review", parameters, "正在提交...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int success, String response) {
                switch (success) {
                    case 1:
                        // The activity finishes only after the success dialog is confirmed,
                        // returning RESULT_OK to its caller.
                        MessageDialog.create(WmFyActivity.this).setMessage(response).addPositiveButton("确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }).show();
                        break;
                    default:MessageDialog.create(WmFyActivity.this).setMessage(response).addPositiveButton("确定", null).show();break;
                }
            }
        });
    }

    /**
     * Dispatches taps by view id: the check-result, rectifier, deadline and urgency rows, plus the
     * submit button.
     */
    public void cellClick(View view) {
        switch (view.getId()) {
            case R.id.jcqkLinearLayout:
                ActionSheet actionSheet = new ActionSheet(this);
                actionSheet.setCancelText("取消");
                actionSheet.addItems("合格", "不合格");
                actionSheet.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int index) {
                        // The first option stores tag "0", fixes urgency to tag "3" and disables
                        // that row. It also clears and hides the rectifier and deadline rows, so
                        // earlier choices are not sent.
                        if (index == 0) {
                            judgeResultView.setText("合格");
                            judgeResultView.setTag("0");

                            urgencyView.setText("正常");
                            urgencyView.setTag("3");
                            urgencyLayout.setEnabled(false);

                            rectifierLayout.setVisibility(View.GONE);
                            rectifyDeadlineLayout.setVisibility(View.GONE);
                            rectifierView.setText("请选择");
                            rectifierView.setTag(null);
                            rectifyDeadlineView.setText("请选择");
                            rectifyDeadlineView.setTag(null);

                        }else {

                            // The second option resets urgency to unselected, so submit forces a
                            // fresh choice, and it re-shows the rectifier and deadline rows.
                            urgencyView.setText("请选择");
                            urgencyView.setTag(null);

                            judgeResultView.setText("不合格");
                            judgeResultView.setTag("1");
                            urgencyLayout.setEnabled(true);

                            rectifierLayout.setVisibility(View.VISIBLE);
                            rectifyDeadlineLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                actionSheet.show();
                break;
            // Submit goes through validation and photo uploads before anything is posted.
            case R.id.ljtjButton:submit();break;
            case R.id.zgrLinearLayout:
                // The rectifier picker answers as request 9 with a JSON array of id and name
                // entries.
                Intent intent1 = new Intent(this, XzzgrActivity.class);
                startActivityForResult(intent1, 9);break;
            case R.id.zgqxLinearLayout:deadlinePicker.show();break;
            case R.id.jjcdLinearLayout:
                ActionSheet as = new ActionSheet(this);
                as.setCancelText("取消");
                as.addItems("一般", "紧急", "非常紧急");
                as.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int index) {
                        // Urgency tags "0", "1" and "2" follow the option index; "3" is set only
                        // by the first check-result option.
                        if(index == 0) {
                            urgencyView.setText("一般");
                            urgencyView.setTag("0");
                        }else if(index == 1) {
                            urgencyView.setText("紧急");
                            urgencyView.setTag("1");
                        }else if(index == 2) {
                            urgencyView.setText("非常紧急");
                            urgencyView.setTag("2");
                        }
                    }
                });
                as.show();
                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled camera, gallery or crop leaves
        // the lists unchanged.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera output file is both the input and the output of the crop.
                case 1:cropImage(cameraUri); break;
                case 2:cropImage(data.getData());break;
                case 3: {
                    try {
                        // Reads the cropped file from cropUri. If reading fails, the trace is
                        // printed and no photo is added.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cropUri);
                        addPhoto(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }break;
                case 6: {
                    try {
                        // The "msbjwc" extra is a JSON array string. It replaces the descriptions
                        // in order, and optString yields "" for an entry that is not a value.
                        JSONArray array = new JSONArray(data.getExtras().get("msbjwc").toString());
                        photoDescriptions.clear();
                        for(int i = 0;i < array.length(); i++) {
                            photoDescriptions.add(array.optString(i)); //设置照片说明
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 9: {
                    try {
                        String result = String.valueOf(data.getExtras().get("zgren"));
                        // An empty result is thrown as a JSONException so it lands in the same
                        // catch, which keeps the previous rectifier choice.
                        if(TextUtils.isEmpty(result)) {
                            throw new JSONException("整改人为空");
                        }
                        // Each element's id and name are collected in parallel. For example, two
                        // entries with ids 4 and 7 give the tag "4,7", and their names are joined
                        // the same way for display.
                        JSONArray array = new JSONArray(result);
                        List<String> idList = new ArrayList<>();
                        List<String> nameList = new ArrayList<>();
                        for(int i = 0;i < array.length(); i++) {
                            idList.add(array.optJSONObject(i).optString("id"));
                            nameList.add(array.optJSONObject(i).optString("name"));
                        }
                        rectifierView.setText(joinList(nameList, ","));
                        rectifierView.setTag(joinList(idList, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:break;
            }
        }
    }

    /**
     * Asks the system crop activity for a 1:1 square scaled to 500 by 500 PNG. The result returns
     * as request 3.
     */
    private void cropImage(Uri uri) {
        // Kept for request 3. The crop writes to the app's camera file because return-data is
        // false, so the result is read from cropUri and not from the intent.
        cropUri = cameraUri;
        Intent intent =new Intent ( "com.android.camera.action.CROP" );
        intent.setDataAndType ( uri, "image/*" );
        intent.putExtra( "crop", "true" );
        intent.putExtra( "scale", true );  //黑边
        intent.putExtra( "scaleUpIfNeeded", true );  //黑边
        intent.putExtra( "aspectX", 1);
        intent.putExtra( "aspectY" , 1);

        intent.putExtra( "outputX" , 500);
        intent.putExtra( "outputY" , 500);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra( "noFaceDetection" , true ); //取消人脸识别

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 3);
    }

    /**
     * Shows one cell per bitmap, plus a trailing add cell that has no delete button.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count includes the add cell, so with no photos the strip still shows one cell.
            return bitmaps.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; click handling and binding read the activity's lists by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled views reuse their cached ViewHolder and skip inflation and view lookups.
            if(null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            if(position < bitmaps.size()) {
                holder.imageView.setImageBitmap(bitmaps.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
            }else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteView.setVisibility(View.GONE);
            }
            // The position is stored on every bind, because a recycled view may now stand for a
            // different index; the listener reads it at click time.
            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the tapped photo from all three lists, keeping them aligned, then
                    // redraws the strip.
                    int index = (int) v.getTag();
                    bitmaps.remove(index);
                    photoUrls.remove(index);
                    photoDescriptions.remove(index);
                    imageAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }


        /**
         * Caches the two child views of a cell, so getView looks them up only when it inflates a
         * new cell.
         */
        public class ViewHolder {
            private ImageView imageView;
            private TextView deleteView;

            public ViewHolder(View view) {
                imageView = (ImageView)view.findViewById(R.id.iv_judge_item);
                deleteView = (TextView)view.findViewById(R.id.deleteTextVeiw);
            }
        }
    }
}
