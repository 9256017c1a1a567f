/*
 * Edits a saved draft of a progress problem report and either stores it back as a draft or submits
 * it to the server. onCreate builds the views, then loadDraft fills them from the record whose id
 * arrives in the "bean" extra. Pickers started from cellClick return through onActivityResult,
 * which writes each choice as visible text plus an id kept in the view's tag. Photos live in three
 * index-aligned lists (bitmaps, photoUrls, photoDescriptions) shared by the adapter, the edit
 * screen and both save paths. Submitting uploads each photo that lacks a URL, one at a time, and
 * then posts the report and deletes the draft.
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

import com.bean.ProgressRecordBean;
import com.jalverio.WtlbBeanHelper;
import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.HttpRequestHelper;
import com.fenvirex.MyBase.HorizontalListView;
import com.fenvirex.actionsheet.ActionSheet;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WtlbSaveActivity extends Activity {
    /**
     * Server URL for each photo, aligned by index with bitmaps; an empty string marks a photo that
     * still has to be uploaded.
     */
    private List<String> photoUrls = new ArrayList<>();
    /**
     * Description for each photo, with the same indexing; it is also handed by reference to
     * ImageEditActivity through LMApplication.
     */
    public List<String> photoDescriptions = new ArrayList<>();

    public List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Index of the last tapped cell in the photo strip; it equals bitmaps.size() when the add cell
     * was tapped, which makes updateImage append.
     */
    public int currentPosition;
    private TextView projectNameTextView, batchTextView, processItemTextView, startDateTextView, endDateTextView, overdueTextView, problemTextView, stateTextView, ccTextView;
    private LinearLayout startDateLayout, endDateLayout, overdueLayout;
    private PhotoAdapter photoAdapter;
    private HorizontalListView horizontalListView;


    /**
     * One fixed file on external storage that the camera writes into and the crop then overwrites,
     * so only one pending photo exists at a time.
     */
    private Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    private Uri cropUri = null;

    /**
     * Base64 PNG of each photo, filled by saveDraft and joined into the draft record.
     */
    private List<String> photoBase64List = new ArrayList<String>();

    /**
     * Set only once saveDraft passes validation; the save dialog checks it right after the call to
     * decide whether to close the screen.
     */
    private boolean saved = false;
    /**
     * Record loaded in loadDraft; storeDraft builds a new bean with the same id instead of
     * changing this one.
     */
    private ProgressRecordBean draft;

    private void initTitleView() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks up the form fields; the project name starts from LMApplication.channelName, and
     * loadDraft later replaces it with the draft's value.
     */
    private void initViews() {
        projectNameTextView = (TextView) findViewById(R.id.xmmcTextView);
        projectNameTextView.setText(LMApplication.channelName);
        batchTextView = (TextView) findViewById(R.id.piciTextView);
        processItemTextView = (TextView) findViewById(R.id.gxxTextView);
        startDateTextView = (TextView) findViewById(R.id.kgsjTextView);
        endDateTextView = (TextView) findViewById(R.id.wgsjTextView);
        overdueTextView = (TextView) findViewById(R.id.yqtsTextView);
        problemTextView = (TextView) findViewById(R.id.wtmsTextView);
        stateTextView = (TextView) findViewById(R.id.jcqkTextView);
        ccTextView = (TextView) findViewById(R.id.csrTextView);

        startDateLayout = (LinearLayout) findViewById(R.id.kgsjLinearLayout);
        endDateLayout = (LinearLayout) findViewById(R.id.wgsjLinearLayout);
        overdueLayout = (LinearLayout) findViewById(R.id.yqtsLinearLayout);
    }

    /**
     * Starts a square 500x500 PNG crop and writes the output to the camera file (return-data
     * false), so request 3 reads the bitmap from cropUri rather than from the returned intent.
     */
    private void cropImage(Uri uri) {
        // For a camera photo the crop source and output are the same file, and request 3 reads the
        // result from cropUri.
        cropUri = cameraUri;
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
        startActivityForResult(intent, 3);
    }


    /**
     * Fills every field from the stored draft and keeps ids in tags the same way the pickers do,
     * so validation and submit treat a loaded draft like fresh input.
     */
    private void loadDraft() {

        draft = WtlbBeanHelper.findById(getIntent().getLongExtra("bean", 0));
        projectNameTextView.setText(draft.getProjectName());
        batchTextView.setText(draft.getBatchName());
        batchTextView.setTag(draft.getBatchId());
        processItemTextView.setText(draft.getItemName());
        processItemTextView.setTag(draft.getItemId());
        startDateTextView.setText(draft.getStartDate());
        endDateTextView.setText(draft.getEndDate());
        overdueTextView.setText(draft.getOverdue() + "天");
        overdueTextView.setTag(draft.getOverdue());
        // Overdue is stored as a day-count string, and the row is shown only for a positive count:
        // "3" shows it, while "0" or "-2" hides it.
        if (Integer.parseInt((String) overdueTextView.getTag()) > 0) {
            overdueLayout.setVisibility(View.VISIBLE);
        } else {
            overdueLayout.setVisibility(View.GONE);
        }
        problemTextView.setText(draft.getProblem());
        stateTextView.setText(draft.getStateName());
        stateTextView.setTag(draft.getState());
        ccTextView.setText(draft.getCuserName());
        ccTextView.setTag(	draft.getCuserId());

        // Photos are stored as Base64 strings joined with ","
        String photo = draft.getProblemPhoto();
        String opinion = draft.getPhotoDes();
        // An empty photo string yields no photos instead of one empty entry; Base64 text contains
        // no commas, so "," cleanly separates the images.
        String[] photos = photo.length() > 0 ? photo.split(",") : new String[0];
        // Descriptions are split on the same separator that storeDraft and submitReport pass to
        // join.
        String[] opinions = opinion.split("a,z.");

        for (int i = 0; i < photos.length; i++) {
            byte[] bytes = Base64.decode(photos[i], Base64.DEFAULT);
            Bitmap bitmap1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            bitmaps.add(bitmap1);
            // Restored photos get an empty URL, so each one is uploaded again on submit. Their
            // saved descriptions come back with them.
            photoUrls.add("");
            // If the draft has fewer descriptions than photos, the rest get empty text so the
            // three lists keep equal length.
            photoDescriptions.add(i, i < opinions.length ? opinions[i] : "");
        }
    }

    /**
     * Checks batch, process item, problem text and state in that order and shows the first missing
     * one in a dialog. When all are present it starts uploading the first photo without a URL, and
     * uploadImage continues the chain. submitReport runs directly only when every photo already
     * has a URL or there are no photos.
     */
    private void submit() {
        if (batchTextView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择批次").addNegativeButton("确定", null).show();
        } else if (processItemTextView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择工序项").addNegativeButton("确定", null).show();
        } else if (problemTextView.length() < 1) {
            MessageDialog.create(this).setMessage("请输入问题描述").addNegativeButton("确定", null).show();
        } else if (stateTextView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查情况").addNegativeButton("确定", null).show();
        } else {
            boolean isUpload = true;
            for (int i = 0; i < photoUrls.size(); i++) {
                if (photoUrls.get(i).equals("") || photoUrls.get(i) == null) {
                    uploadImage(i, bitmaps.get(i));
                    isUpload = false;
                    break;
                }
            }
            if (isUpload) {
                submitReport();
            }
        }
    }


    /**
     * Runs the same four checks as submit, then encodes each photo as PNG Base64 and writes the
     * local record; no network call is made.
     */
    private void saveDraft() {
        if (batchTextView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择批次").addNegativeButton("确定", null).show();
        } else if (processItemTextView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择工序项").addNegativeButton("确定", null).show();
        } else if (problemTextView.length() < 1) {
            MessageDialog.create(this).setMessage("请输入问题描述").addNegativeButton("确定", null).show();
        } else if (stateTextView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择检查情况").addNegativeButton("确定", null).show();
        } else {
            saved = true;
            // Every image is kept in the draft as Base64, since a reloaded draft uploads all again
            for (int i = 0; i < photoUrls.size(); i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 does not change the output.
                bitmaps.get(i).compress(Bitmap.CompressFormat.PNG, 0, baos);
                byte[] bitmapByte = baos.toByteArray();
                String pic = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
                photoBase64List.add(pic);
            }
            storeDraft();
        }
    }

    /**
     * Builds a new bean from the current field texts and tags, then updates the row whose id came
     * in the "bean" extra, which replaces the stored draft. Photos are joined as Base64 with ",",
     * and descriptions with the separator that loadDraft splits on.
     */
    private void storeDraft() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());

        ProgressRecordBean wtlb = new ProgressRecordBean();
        wtlb.setType("3");
        wtlb.setDate(df.format(date));
        wtlb.setClientId(LMApplication.reportTitle);
        wtlb.setProjectId(LMApplication.appKey);
        wtlb.setProjectName(projectNameTextView.getText().toString());
        wtlb.setBatchName(batchTextView.getText().toString());
        wtlb.setBatchId((String) batchTextView.getTag());
        wtlb.setItemName(processItemTextView.getText().toString());
        wtlb.setItemId((String) processItemTextView.getTag());
        wtlb.setStartDate(startDateTextView.getText().toString());
        wtlb.setEndDate(endDateTextView.getText().toString());
        wtlb.setOverdue((String) overdueTextView.getTag());
        wtlb.setProblem(problemTextView.getText().toString());
        wtlb.setStateName(stateTextView.getText().toString());
        wtlb.setState((String) stateTextView.getTag());
        wtlb.setCuserName(ccTextView.getText().toString());
        wtlb.setCuserId((String) ccTextView.getTag());
        wtlb.setProblemPhoto(join(photoBase64List, ","));
        wtlb.setPhotoDes(join(photoDescriptions, "a,z."));
        wtlb.setId(getIntent().getLongExtra("bean", 0));
        WtlbBeanHelper.update(wtlb);
    }

    /**
     * Puts the separator between items and none after the last: ["a","b","c"] with "," gives
     * "a,b,c". An empty list gives "", and a single item gives that item alone.
     */
    public String join(List<String> list, String targe) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                sb.append(list.get(i));
            } else {
                sb.append(list.get(i));
                sb.append(targe);
            }
        }
        return sb.toString();
    }

    /**
     * Feeds the horizontal photo strip with one cell per bitmap plus a trailing add cell.
     */
    public class PhotoAdapter extends BaseAdapter {
        private Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The extra position is the add cell: with 2 photos, positions 0 and 1 show images and
            // position 2 shows the placeholder.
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
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the image and the delete visibility because a recycled view may
            // switch between the photo role and the add role.
            if (position < bitmaps.size()) {
                viewHolder.photoView.setImageBitmap(bitmaps.get(position));
                viewHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.photoView.setImageResource(R.mipmap.empty_content_icon);
                viewHolder.deleteView.setVisibility(View.GONE);
            }
            // The position goes into the tag because the listener sits on a recycled view and must
            // read the index of the cell it currently shows.
            viewHolder.deleteView.setTag(position);
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    // All three parallel lists drop the same index so they stay aligned.
                    bitmaps.remove(index);
                    photoUrls.remove(index);
                    photoDescriptions.remove(index);
                    photoAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            private ImageView photoView;
            private TextView deleteView;

            public ViewHolder(View view) {
                photoView = (ImageView) view.findViewById(R.id.iv_judge_item);
                deleteView = (TextView) view.findViewById(R.id.deleteTextVeiw);
            }
        }
    }

    /**
     * Tapping a photo opens ImageEditActivity with request 6. Tapping the add cell offers the
     * camera (request 1) or the gallery (request 2); both lead to a crop and then to updateImage.
     */
    public void initImageList() {
        horizontalListView = (HorizontalListView) findViewById(R.id.myHorizontalListView);
        photoAdapter = new PhotoAdapter(this);
        horizontalListView.setAdapter(photoAdapter);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                currentPosition = position;
                if (currentPosition < bitmaps.size()) {
                    // The edit screen gets the shared lists themselves through LMApplication
                    // statics, along with the tapped index.
                    LMApplication.pendingCount = currentPosition;
                    LMApplication.bitmapList = bitmaps;
                    LMApplication.stringList = photoDescriptions;
                    startActivityForResult(new Intent(WtlbSaveActivity.this, ImageEditActivity.class), 6);
                } else {
                    final ActionSheet actionSheetDialog = new ActionSheet(WtlbSaveActivity.this);
                    actionSheetDialog.setCancelText("取消");
                    actionSheetDialog.addItems("拍照", "从相册选取");
                    actionSheetDialog.setOnSelectListener(new ActionSheet.OnSelectListener() {
                        @Override
                        public void onSelect(int id) {
                            if (id == 0) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                // The camera writes its full-size image to cameraUri, which
                                // request 1 then passes to cropImage.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                startActivityForResult(intent, 1);
                            } else if (id == 1) {
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setType("image/*");
                                startActivityForResult(intent, 2);
                            } else if (id == 2) {
                                bitmaps.remove(currentPosition);
                                photoUrls.remove(currentPosition);
                                photoDescriptions.remove(currentPosition);
                                photoAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    actionSheetDialog.show();
                }
            }
        });
    }

    // Uploads the images one after another and submits the report once every image has a URL
    public void uploadImage(final int position,final Bitmap bitmap) {
        // The progress text shows a 1-based index over the total, so the second of three photos
        // gives "2/3".
        final String posit = (position+1)+"";
        HttpRequestHelper.uploadImage(this, "正在上传图片"+posit, "app/uploadAndroid", bitmap, "正在上传 " + posit + "/" + bitmaps.size(), new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int code, String url) {
                // Code 1 means success and carries the image URL; any other code carries an error
                // message in the same string.
                switch (code) {
                    case 1:
                        photoUrls.set(position, url);
                        // After each success the scan restarts from index 0 and uploads the next
                        // empty entry. With three new photos the order is 0, then 1, then 2, then
                        // submitReport. A failure shows the message and stops the chain, but
                        // stored URLs stay set, so the next submit uploads only the rest.
                        boolean isAll=true;
                        for(int i=0;i<photoUrls.size();i++){
                            if(photoUrls.get(i).equals("")||photoUrls.get(i)==null){
                                uploadImage(i, bitmaps.get(i));
                                isAll=false;
                                break;
                            }
                        }
                        if(isAll){
                            submitReport();
                        }
                        break;
                    default:
                        MessageDialog.create(WtlbSaveActivity.this).setMessage(url).addNegativeButton("确定", null).show();
                        break;
                }
            }
        });
    }

    /**
     * Stores a cropped bitmap at currentPosition. Replacing an existing photo clears its URL, so
     * it is uploaded again, and also clears its description. At the add cell (currentPosition ==
     * size) all three lists grow by one.
     */
    public void updateImage(Bitmap bitmap) {
        if (currentPosition < bitmaps.size()) {
            photoUrls.set(currentPosition, "");
            photoDescriptions.set(currentPosition, "");
            bitmaps.set(currentPosition, bitmap);
        } else {
            photoUrls.add("");
            photoDescriptions.add(currentPosition, "");
            bitmaps.add(bitmap);
        }
        photoAdapter.notifyDataSetChanged();
    }


    /**
     * Posts the form with photo URLs joined by "," and descriptions joined by the description
     * separator, both in index order. On success the user confirms the server message, then the
     * local draft is deleted and RESULT_OK is returned. On failure the draft stays.
     */
    public void submitReport() {
        Map<String, String> parmMap = new HashMap<String, String>();
        parmMap.put("clientId", LMApplication.reportTitle);
        parmMap.put("projectId", LMApplication.appKey);
        parmMap.put("batchId", (String) batchTextView.getTag());
        parmMap.put("itemId", (String) processItemTextView.getTag());
        parmMap.put("overdue", (String) overdueTextView.getTag());
        parmMap.put("problem", problemTextView.getText().toString());
        parmMap.put("state", (String) stateTextView.getTag());
        parmMap.put("cuserId", (String) ccTextView.getTag());
        parmMap.put("problemPhoto", join(photoUrls, ","));
        parmMap.put("photoDes", join(photoDescriptions, "a,z."));
        HttpRequest.request(this, "工程进度新增", "schedule/add", parmMap, "正在提交...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int code, String s) {
                switch (code) {
                    case 1:
                        MessageDialog.create(WtlbSaveActivity.this).setMessage(s).addNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WtlbBeanHelper.deleteById(getIntent().getLongExtra("bean", 0));
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).show();
                        break;
                    default:
                        MessageDialog.create(WtlbSaveActivity.this).setMessage(s).addNegativeButton("确定", null).show();
                        break;
                }
            }
        });
    }


    /**
     * Click handler for the form rows and buttons. Pickers answer through onActivityResult under
     * the codes given here: 7 for batch, 4 for process item, 8 for problem text and 5 for copy
     * recipients. The state sheet sets text and tag directly, with tags "0", "1" and "2" in item
     * order.
     */
    public void cellClick(View v) {
        switch (v.getId()) {
            case R.id.piciLinearLayout:
                Intent intent = new Intent(this, PiCiActivity.class).putExtra("type", "4");
                startActivityForResult(intent, 7);
                break;
            case R.id.gxxLinearLayout:
                startActivityForResult(new Intent(this, GxxActivity.class), 4);
                break;
            case R.id.wtmsLinearLayout:
                startActivityForResult(
                        new Intent(this, WtmsActivity.class)
                                .putExtra("text",problemTextView.getText().toString()), 8);
                break;
            case R.id.jcqkLinearLayout:
                final ActionSheet actionSheetDialog = new ActionSheet(WtlbSaveActivity.this);
                actionSheetDialog.setCancelText("取消");
                actionSheetDialog.addItems("严重滞后", "滞后", "正常");
                actionSheetDialog.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        if (position == 0) {
                            stateTextView.setText("严重滞后");
                            stateTextView.setTag("0");
                        } else if (position == 1) {
                            stateTextView.setText("滞后");
                            stateTextView.setTag("1");
                        } else {
                            stateTextView.setText("正常");
                            stateTextView.setTag("2");
                        }

                    }
                });
                actionSheetDialog.show();
                break;
            case R.id.csrLinearLayout:
                startActivityForResult(new Intent(WtlbSaveActivity.this, ChaoSongRenActivity.class), 5);
                break;
            case R.id.ljtjButton:
                submit();
                break;

            case R.id.savaNotes:
                // After confirmation, saved tells whether validation passed; if a check failed,
                // its dialog has already opened and the screen stays.
                com.fenvirex.MyBase.MessageDialog.create(WtlbSaveActivity.this).setMessage("保存草稿").addPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDraft();
                        if (saved) {
                            Toast.makeText(WtlbSaveActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(WtlbSaveActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Camera and gallery results both go through the crop, and the cropped file
                    // comes back as request 3.
                    cropImage(cameraUri);
                    break;
                case 2:
                    cropImage(data.getData());
                    break;
                case 3:
                    try {
                        // A read failure is only logged and leaves the photo lists untouched.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cropUri);
                        updateImage(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    String gxx_id = data.getExtras().getString("id");
                    String gxx_name = data.getExtras().getString("name");
                    processItemTextView.setText(gxx_name);
                    processItemTextView.setTag(gxx_id);
                    startDateTextView.setText(data.getExtras().getString("startDate"));
                    endDateTextView.setText(data.getExtras().getString("endDate"));

                    // Formatting the current time and parsing it back drops the milliseconds. The
                    // end date must match "yyyy-MM-dd HH:mm:ss", otherwise parsing throws and the
                    // overdue field keeps its old value.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentTime = df.format(new Date(System.currentTimeMillis()));
                    DateFormat df3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date d1 = df3.parse(currentTime);
                        Date d2 = df3.parse(data.getExtras().getString("endDate"));
                        long diff = d1.getTime() - d2.getTime();
                        // Integer division truncates toward zero: an end date 3.5 days past gives
                        // 3, and one 1.5 days ahead gives -1, which hides the overdue row.
                        long days = (diff / (1000 * 60 * 60 * 24));
                        overdueTextView.setText(days + "天");
                        overdueTextView.setTag(String.valueOf(days));

                        if (processItemTextView.getTag() != null) {
                            if (days <= 0) {
                                Log.e("dsfdsfsdfdsf", "DF");
                                overdueLayout.setVisibility(View.GONE);
                            } else {
                                overdueLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                     break;
                case 5:
                    try {
                        // Recipients arrive as a JSON array of objects with id and name. Names
                        // become the visible text and ids the tag, each joined with ","; a
                        // malformed array is only logged.
                        JSONArray arry = new JSONArray(data.getExtras().get("chaosongren").toString());
                        List<String> id = new ArrayList<String>();
                        List<String> name = new ArrayList<String>();
                        for (int i = 0; i < arry.length(); i++) {
                            id.add(arry.optJSONObject(i).optString("id"));
                            name.add(arry.optJSONObject(i).optString("name"));
                        }
                        ccTextView.setText(join(name, ","));
                        ccTextView.setTag(join(id, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        JSONArray array = new JSONArray(data.getExtras().get("msbjwc").toString());
                        // The edit screen returns the full description list, so it replaces the
                        // current one instead of merging. Clearing in place keeps the same list
                        // object that LMApplication.stringList refers to.
                        photoDescriptions.clear();
                        for (int i = 0; i < array.length(); i++) {
                            photoDescriptions.add(array.optString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    String p_id = data.getExtras().getString("id");
                    String p_name = data.getExtras().getString("name");
                    batchTextView.setText(p_name);
                    batchTextView.setTag(p_id);
                    break;
                case 8:
                    problemTextView.setText(data.getExtras().getString("wtms"));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * loadDraft must come after initViews because it writes into the views found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wtlb_add);

        initTitleView();
        initViews();
        initImageList();
        loadDraft();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (processItemTextView.getTag() != null) {
            startDateLayout.setVisibility(View.VISIBLE);
            endDateLayout.setVisibility(View.VISIBLE);
        }
    }
}
