/*
 * Builds a screen for filing a progress-problem record: the user picks a batch, a process item, a
 * check status and copy recipients, types a problem description and attaches photos with captions.
 * Picker screens return their choices to onActivityResult, which fills the text views and stores
 * ids in their tags. Submitting first uploads each photo that has no server URL yet, one at a
 * time, and only then posts the form. Saving a draft instead stores the same fields locally with
 * the photos as Base64 text. Three photo lists share one index, and each add, replace or delete
 * changes all of them together.
 */
package com.PellaRa;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.fenvirex.MyBase.BToolBarActivity;
import com.fenvirex.MyBase.MessageDialog;
import com.fenvirex.MyBase.HorizontalListView;
import com.fenvirex.actionsheet.ActionSheet;
import com.fenvirex.http.HttpRequest;
import com.yyx.beautifylib.ui.activity.BLPhotoPickActivity;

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

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The photo lists are the shared state: photoBitmaps, photoUrls and photoDescriptions must stay
 * the same length so that index i means the same photo in each.
 */
public class WtlbAddActivity extends  BToolBarActivity implements EasyPermissions.PermissionCallbacks {

    private TextView projectNameView ;                   // 工程名称
    private TextView batchView ;                         // 批次
    private TextView itemView ;                          // 工序项
    private TextView startDateView;
    private TextView endDateView ;                       // 完工日期
    private TextView overdueView ;                       // 逾期天数
    private TextView problemView ;                       // 问题描述
    private TextView checkStatusView ;                   // 检查情况
    private TextView ccPersonView ;                      // 抄送人

    private LinearLayout startDateLayout ;               // 开工日期LinearLayout
    private LinearLayout endDateLayout ;                 // 完工日期LinearLayout
    private LinearLayout overdueLayout ;                 // 逾期天数LinearLayout

    private HorizontalListView photoGrid ;
    private PhotoAdapter photoAdapter ;
    /**
     * Set by a grid click and read later by addPhoto to decide whether the next photo replaces an
     * existing one or is appended.
     */
    public int selectedIndex;
    /**
     * Time of the last accepted submit tap, used to ignore repeat taps within one second.
     */
    long lastClickTime;

    /**
     * Server URL for each photo; an empty string means the photo has not been uploaded yet, which
     * is how submit and uploadImage find work still to do.
     */
    private List<String> photoUrls = new ArrayList<>();
    /**
     * Caption for each photo, edited in ImageEditActivity and joined with "a,z." when sent or
     * saved.
     */
    public List<String> photoDescriptions = new ArrayList<>();
    public List<Bitmap> photoBitmaps = new ArrayList<>();
    /**
     * One fixed file in the external storage root; the crop step writes its result back into this
     * same file each time.
     */
    private Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    /**
     * Set to cameraUri by cropImage so that request 3 knows where the cropped image was written.
     */
    private Uri cropUri = null;

    String  imagePath;

    /**
     * Filled by saveDraft and read by uploadForm; entries are added on every draft save and never
     * removed here.
     */
    private List<String> base64Images = new ArrayList<>() ;
    /**
     * Becomes true only when saveDraft passes every check, and the draft dialog reads it right
     * after the call.
     */
    private boolean saved = false ;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_wtlb_add ;
    }

    /**
     * The crop result is written to the app's camera file (EXTRA_OUTPUT, return-data false).
     * Request 3 therefore loads the bitmap from cropUri rather than from the result intent. The
     * output is a 500×500 square PNG.
     */
    private void cropImage(Uri uri) {
        cropUri = cameraUri ;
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

    private void initTitleBar() {
        LMTitleView titleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void initViews() {
        projectNameView = (TextView) findViewById(R.id.xmmcTextView) ;
        // The project name comes from application-wide state rather than from this screen's input.
        projectNameView.setText(LMApplication.channelName);
        batchView = (TextView) findViewById(R.id.piciTextView) ;
        itemView = (TextView) findViewById(R.id.gxxTextView) ;
        startDateView = (TextView) findViewById(R.id.kgsjTextView) ;
        endDateView = (TextView) findViewById(R.id.wgsjTextView) ;
        overdueView = (TextView) findViewById(R.id.yqtsTextView) ;
        problemView = (TextView) findViewById(R.id.wtmsTextView) ;
        checkStatusView = (TextView) findViewById(R.id.jcqkTextView) ;
        ccPersonView = (TextView) findViewById(R.id.csrTextView) ;

        startDateLayout = (LinearLayout) findViewById(R.id.kgsjLinearLayout) ;
        endDateLayout = (LinearLayout) findViewById(R.id.wgsjLinearLayout) ;
        overdueLayout = (LinearLayout) findViewById(R.id.yqtsLinearLayout) ;
    }

    /**
     * The grid always ends with one extra "add" cell after the photos, so a click index equal to
     * the photo count means add a new photo.
     */
    public void initPhotoGrid() {
        photoGrid = (HorizontalListView) findViewById(R.id.myHorizontalListView);
        photoAdapter = new PhotoAdapter(this);
        photoGrid.setAdapter(photoAdapter);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedIndex = position;

                // Positions below the photo count are existing photos and open the editor; the
                // trailing cell starts photo selection.
                if(selectedIndex < photoBitmaps.size()) {
                    LMApplication.pendingCount = selectedIndex;
                    // These assign the same list objects, not copies, so the editor sees and can
                    // change this screen's photos and captions directly.
                    LMApplication.bitmapList = photoBitmaps;
                    LMApplication.stringList = photoDescriptions;
                    startActivityForResult(new Intent(WtlbAddActivity.this, ImageEditActivity.class),6) ;
                } else {
                    choosePhoto() ;
                }

            }
        });
    }

    /**
     * Draws one cell per photo plus the trailing placeholder, and wires each photo's delete button
     * to remove that index from all three lists.
     */
    public class  PhotoAdapter extends BaseAdapter{
        private Context context = null;// 上下文

        public PhotoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One more than the photo count for the placeholder cell; with no photos the grid
            // shows just that cell.
            return photoBitmaps.size() + 1;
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
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Photo cells show their bitmap and a delete button; the placeholder shows a fixed
            // icon and hides delete so it can't be removed.
            if(position < photoBitmaps.size()) {
                holder.photoView.setImageBitmap(photoBitmaps.get(position));
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.photoView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteButton.setVisibility(View.GONE);
            }

            // The position is kept on the button itself because recycled cells get a new position
            // each time they are bound.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int)view.getTag();
                    // The same index is removed from all three lists to keep them aligned, and the
                    // grid is then redrawn so the remaining positions are rebound.
                    photoBitmaps.remove(position);
                    photoUrls.remove(position) ;
                    photoDescriptions.remove(position) ;
                    photoAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            private ImageView photoView;
            private TextView deleteButton ;

            public ViewHolder(View convertView) {
                photoView = (ImageView) convertView.findViewById(R.id.iv_judge_item);
                deleteButton = (TextView)convertView.findViewById(R.id.deleteTextVeiw) ;
            }
        }
    }

    /**
     * EasyPermissions runs this method again after request code 0 is granted, so the picker opens
     * without a second tap.
     */
    @AfterPermissionGranted(0)
    private void choosePhoto() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // onActivityResult has no case for 4099; onResume turns a path left in
            // SelectedImageStore into a photo instead.
            startActivityForResult(new Intent(this, BLPhotoPickActivity.class), 4099);
        } else {

            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问读写权限",
                    0, perms);
        }
    }

    /***********************************************  CellClick  *********************************************/

    public void cellClick(View view) {
        // Each row opens its own picker with a distinct request code, and onActivityResult uses
        // that code to tell which field to fill.
        switch (view.getId()) {
            case R.id.gxxLinearLayout:
                startActivityForResult(new Intent(this, GxxActivity.class),4);
                break;
            case R.id.piciLinearLayout:
                startActivityForResult(new Intent(this, PiCiActivity.class).putExtra("type", "4"),7);
                break;
            case R.id.wtmsLinearLayout:
                // The current problem text is passed in so the editor opens with it, and request 8
                // writes the edited text back.
                startActivityForResult(new Intent(this, WtmsActivity.class).putExtra("text",problemView.getText().toString()),8);
                break;
            case R.id.jcqkLinearLayout:
                final ActionSheet dialog = new ActionSheet(this) ;
                dialog.setCancelText("取消") ;
                dialog.addItems("严重滞后","滞后","正常") ;
                dialog.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        // The visible label and the tag code go together: severely behind is "0",
                        // behind is "1" and normal is "2"; the tag is what gets sent as state.
                        if (position == 0) {
                            checkStatusView.setText("严重滞后") ;
                            checkStatusView.setTag("0") ;
                        } else if (position == 1 ){
                            checkStatusView.setText("滞后") ;
                            checkStatusView.setTag("1") ;
                        } else {
                            checkStatusView.setText("正常") ;
                            checkStatusView.setTag("2") ;
                        }
                    }
                }) ;
                dialog.show();
                break;
            case R.id.csrLinearLayout:
                startActivityForResult(new Intent(this, ChaoSongRenActivity.class),5) ;
                break;
            case R.id.ljtjButton:
                // Only one submit per second is accepted; for example, a second tap 400 ms after
                // the first is ignored.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    submit();
                }
                break;
            case R.id.savaNotes:     // 保存草稿
                MessageDialog.create(this).setMessage("保存草稿").addPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDraft() ;
                        // saveDraft shows its own dialog when a check fails and leaves saved
                        // false, so that case also ends with the failure toast.
                        if (saved) {
                            Toast.makeText(WtlbAddActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(WtlbAddActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                }).addNegativeButton("取消",(DialogInterface.OnClickListener) null).show() ;
                break ;
            default:
                break;
        }
    }

    /***********************************************     提交      *********************************************/

    private void submit() {
        // The checks run in order: batch, then item, then description, then check status. Only the
        // first missing field is reported.
        if (batchView.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this).setMessage("请选择批次").addPositiveButton("确定",null).show();
        } else if (itemView.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this).setMessage("请选择工序项").addPositiveButton("确定",null).show();
        } else if (problemView.length() < 1 ) {
            com.fenvirex.dialog.MessageDialog.create(this).setMessage("请输入问题描述").addPositiveButton("确定",null).show();
        } else if (checkStatusView.getTag() != null) {
            boolean flag = true ;
            // Only the first photo without a URL is uploaded here; uploadImage's callback carries
            // on with the rest, so the form is posted once, after the last upload.
            for (int i = 0 ; i<photoUrls.size() ; i++) {
                if (photoUrls.get(i).equals("") || photoUrls.get(i) == null) {
                    flag = false ;
                    uploadImage(i, photoBitmaps.get(i));
                    break ;
                }
            }
            if (flag) {
                postSchedule() ;
            }
        } else {
            com.fenvirex.dialog.MessageDialog.create(this).setMessage("请选择检查情况").addPositiveButton("确定",null).show();
        }
    }


    /***********************************************     拼接字符串      *********************************************/

    public String join(List list ,String method) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0 ; i < list.size() ; i++) {
            if (i == list.size()-1) {
                stringBuilder.append(list.get(i));
            } else {
                stringBuilder.append(list.get(i)).append(method);
            }
        }
        return  stringBuilder.toString() ;
    }

    /***********************************************     保存草稿      *********************************************/

    private  void  saveDraft() {
        if (batchView.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this).setMessage("请选择批次").addPositiveButton("确定",null).show();
        } else if (itemView.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this).setMessage("请选择工序项").addPositiveButton("确定",null).show();
        } else if (problemView.length() < 1 ) {
            com.fenvirex.dialog.MessageDialog.create(this).setMessage("请输入问题描述").addPositiveButton("确定",null).show();
        } else if (checkStatusView.getTag() == null) {
            com.fenvirex.dialog.MessageDialog.create(this).setMessage("请选择检查情况").addPositiveButton("确定",null).show();
        } else {
            // Every photo is encoded, uploaded or not, so it stays aligned with its description.
            // Each goes in as a Base64 PNG string, and they are joined with "," when stored.
            for (int i = 0 ; i < photoBitmaps.size() ; i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 0 has no effect on the encoded bytes.
                photoBitmaps.get(i).compress(Bitmap.CompressFormat.PNG, 0, baos);
                String base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                base64Images.add(base64Image);
            }
            saved = true ;
            uploadForm();
        }

    }

    /**
     * Writes a local record built from the current fields, with today's date as yyyy-MM-dd and the
     * Base64 photos in place of server URLs.
     */
    private void uploadForm() {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date time = new Date(System.currentTimeMillis());
        ProgressRecordBean item = new ProgressRecordBean();
        item.setType("3");
        item.setDate(df.format(time));
        item.setClientId(LMApplication.reportTitle);
        item.setProjectId(LMApplication.appKey);
        item.setProjectName(projectNameView.getText().toString());
        item.setBatchName(batchView.getText().toString());
        item.setBatchId((String) batchView.getTag());
        item.setItemName(itemView.getText().toString());
        item.setItemId((String) itemView.getTag());
        item.setStartDate(startDateView.getText().toString());
        item.setEndDate(endDateView.getText().toString());
        item.setOverdue((String) overdueView.getTag());
        item.setProblem(problemView.getText().toString());
        item.setStateName(checkStatusView.getText().toString());
        item.setState((String) checkStatusView.getTag());
        item.setCuserName(ccPersonView.getText().toString());
        item.setCuserId((String) ccPersonView.getTag());
        // Images are joined with "," and captions with "a,z.", the same caption separator
        // postSchedule uses.
        item.setProblemPhoto(join(base64Images,","));
        item.setPhotoDes(join(photoDescriptions,"a,z."));
        WtlbBeanHelper.insert(item);

    }

    /***********************************************     图片上传      *********************************************/

    public void uploadImage(final int index, final Bitmap image) {
        // The progress text counts from 1; for example, index 0 of 3 photos shows "1/3".
        String pending =  "" + (index + 1);
        com.fenvirex.MyBase.HttpRequestHelper.uploadImage(this, "正在上传图片" + pending, "app/uploadAndroid", image, "正在上传 " + pending + "/" + photoBitmaps.size(), new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int state, String msg) {
                switch (state) {
                    case 1:     // 上传成功
                        // The returned message is stored as this photo's URL, so a later submit
                        // skips it.
                        photoUrls.set(index, msg);
                        boolean flag = true ;
                        // Finding no empty URL means every photo is uploaded and the form can be
                        // posted.
                        for (int i = 0 ; i<photoUrls.size() ; i++) {
                            if (photoUrls.get(i).equals("") || photoUrls.get(i) == null) {
                                flag = false ;
                                uploadImage(i, photoBitmaps.get(i));
                                break ;
                            }
                        }
                        if (flag) {
                            postSchedule() ;
                        }

                        break;
                    default:
                        // A failed upload shows the message and ends the chain; photos already
                        // uploaded keep their URLs, so the next submit resumes from the first
                        // empty one.
                        com.fenvirex.dialog.MessageDialog.create(WtlbAddActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                        break;
                }

            }
        }) ;
    }

    /***********************************************     提交工程      *********************************************/

    public void postSchedule() {

        Map<String,String> maps = new HashMap<>() ;

        maps.put("clientId",LMApplication.reportTitle) ;
        maps.put("projectId",LMApplication.appKey) ;
        maps.put("batchId",(String)batchView.getTag()) ;
        maps.put("itemId",(String)itemView.getTag()) ;
        maps.put("overdue",(String)overdueView.getTag()) ;
        maps.put("problem",problemView.getText().toString()) ;
        maps.put("state",(String)checkStatusView.getTag()) ;
        maps.put("cuserId",(String)ccPersonView.getTag()) ;
        maps.put("problemPhoto",join(photoUrls,","));
        maps.put("photoDes",join(photoDescriptions,"a,z."));
        HttpRequest.request(this,"工程进度新增","schedule/add", maps, "正在提交...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int state, String msg) {
                switch (state) {
                    case 1:     // 提交成功
                        com.fenvirex.dialog.MessageDialog.create(WtlbAddActivity.this).setMessage(msg).addPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                // The shared picker path is cleared before closing so a later
                                // screen doesn't re-add the same image on resume.
                                com.yyx.beautifylib.model.SelectedImageStore.imagePath = null ;
                                finish();
                            }
                        }).show();
                        break;
                    default:
                        com.fenvirex.dialog.MessageDialog.create(WtlbAddActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                        break;
                }
            }
        });
    }


    /***********************************************     选择图片      *********************************************/

    @Override
    public void onPermissionsGranted(int i, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // Only request code 0, the photo-storage request from choosePhoto, shows a message.
        if (i == 0) {
            Toast.makeText(this, "您拒绝了读取图片的权限", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Replaces the photo at selectedIndex if it exists, otherwise appends one, then redraws the
     * grid.
     */
    public void addPhoto(Bitmap bitmap) {
        if(selectedIndex < photoBitmaps.size()) {
            // A replaced photo loses its URL and caption, so submit uploads the new image again.
            photoUrls.set(selectedIndex, "");
            photoDescriptions.set(selectedIndex,"") ;
            photoBitmaps.set(selectedIndex, bitmap);
        } else {
            photoUrls.add("") ;
            // The caption is inserted at selectedIndex while the other two lists append, so the
            // lists line up only when selectedIndex equals the current photo count.
            photoDescriptions.add(selectedIndex,"") ;
            photoBitmaps.add(bitmap);
        }
        photoAdapter.notifyDataSetChanged();
    }

    /***********************************************     数据返回      *********************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, which also keeps the code below from reading
        // a missing result intent.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 4:
                // The item picker returns its id, name and start and end dates; the id in the tag
                // is what marks the item as chosen.
                String id1 = data.getExtras().getString("id");
                String name1 = data.getExtras().getString("name");
                itemView.setText(name1);
                itemView.setTag(id1);

                startDateView.setText(data.getExtras().getString("startDate"));
                endDateView.setText(data.getExtras().getString("endDate"));

                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

                try {
                    Date now1 = df.parse(now);
                    Date end = df.parse(data.getExtras().getString("endDate"));
                    // Whole days from the end date to now, plus one, with Java division truncating
                    // toward zero. For example, 36 hours past gives 1 + 1 = 2 days; 10 hours
                    // before gives 0 + 1 = 1; 30 hours before gives -1 + 1 = 0.
                    long l = (now1.getTime() - end.getTime()) / (24 * 60 * 60 * 1000) + 1;
                    overdueView.setText(l + "天");
                    overdueView.setTag(String.valueOf(l));

                    // The overdue row is hidden when the count is zero or below, and shown
                    // otherwise.
                    if (itemView.getTag() != null) {
                        if (l <= 0) {
                            overdueLayout.setVisibility(View.GONE);
                        } else {
                            overdueLayout.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {

                }
                break;
            case 1:
                // Request 1 crops the camera file in place; request 2 crops whatever content URI
                // the gallery returned.
                cropImage(cameraUri);
                break;
            case 2:
                Uri localUri = data.getData();
                cropImage(localUri);
                break;
            case 3:
                try {
                    // The cropped image is read from the file cropImage wrote, not from the result
                    // intent.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cropUri);
                    addPhoto(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break ;
            case 6: {
                try {
                    // The editor returns all captions as a JSON array, which replaces the whole
                    // list; the bitmaps and URLs are left as they are.
                    JSONArray jsonArray = new JSONArray(data.getExtras().get("msbjwc").toString());
                    photoDescriptions.clear() ;
                    for (int i =0 ; i<jsonArray.length() ; i++) {
                        photoDescriptions.add(jsonArray.optString(i));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
                break;
            case 7 :
                String id7 = data.getExtras().getString("id");
                String name7 = data.getExtras().getString("name");
                batchView.setText(name7);
                batchView.setTag(id7);
                break ;
            case 5 :
                try {
                    // Each selected recipient gives an id and a name; names are joined for display
                    // and ids are joined into the tag that postSchedule sends as cuserId.
                    JSONArray jsonArray = new JSONArray(data.getExtras().get("chaosongren").toString());
                    List<String> ids = new ArrayList<>() ;
                    List<String> names = new ArrayList<>() ;

                    for (int i = 0 ; i<jsonArray.length() ; i++) {
                        ids.add(jsonArray.optJSONObject(i).optString("id")) ;
                        names.add(jsonArray.optJSONObject(i).optString("name"));
                    }
                    ccPersonView.setText(join(names,",")) ;
                    ccPersonView.setTag(join(ids,",")) ;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break ;
            case 8 :
                // The edited description replaces the text; submit checks only that it is not
                // empty.
                problemView.setText(data.getExtras().getString("wtms")) ;
                break ;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be looked up in initViews before onResume runs, since onResume reads
        // itemView and the date layouts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wtlb_add);

        initTitleBar() ;
        initViews();
        initPhotoGrid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start and end date rows appear only after an item has been chosen, because request 4
        // is what fills them.
        if (itemView.getTag() != null) {
            startDateLayout.setVisibility(View.VISIBLE);
            endDateLayout.setVisibility(View.VISIBLE);
        }

        imagePath = com.yyx.beautifylib.model.SelectedImageStore.imagePath ;
        Log.e("tag---------",imagePath+"");
        // A path left in SelectedImageStore is loaded from disk and added through addPhoto, using
        // the current selectedIndex.
        if (com.yyx.beautifylib.model.SelectedImageStore.imagePath != null) {
            Uri uri = Uri.fromFile(new File(com.yyx.beautifylib.model.SelectedImageStore.imagePath));
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                addPhoto(bitmap) ;
                // The path is cleared only after a successful load, so each picked image is added
                // once; after a failed read it stays set and is tried again on the next resume.
                com.yyx.beautifylib.model.SelectedImageStore.imagePath = null ;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }


    }
}
