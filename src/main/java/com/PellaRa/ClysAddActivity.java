/*
 * Collects a material acceptance record (text fields, a batch, remarks, receivers and a row of
 * photos), uploads the photos one by one and then posts the record. Photos arrive through onResume
 * from SelectedImageStore or through the crop result, and onImageSelected keeps three
 * index-aligned lists: bitmaps, photoIds and photoDescriptions. ImageAdapter draws those bitmaps
 * plus one trailing add cell. On submit, cellClick debounces, submitForm validates, and each
 * successful upload callback starts the next pending upload until submitMaterial runs. Sub-screens
 * report back through onActivityResult, keyed by request code.
 */
package com.PellaRa;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.BToolBarActivity;
import com.fenvirex.MyBase.HorizontalListView;
import com.fenvirex.MyBase.HttpRequestHelper;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.dialog.MessageDialog;
import com.yyx.beautifylib.model.SelectedImageStore;
import com.yyx.beautifylib.ui.activity.BLPhotoPickActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ClysAddActivity extends BToolBarActivity implements EasyPermissions.PermissionCallbacks{

    /**
     * Position of the last tapped image cell, set by the item click listener; onImageSelected uses
     * it to decide between replacing that slot and appending.
     */
    public int selectedIndex;
    // 顶部图片列表
    private HorizontalListView imageListView;
    private ImageAdapter imageAdapter;

    // UI控件
    private EditText nameEditText;
    private EditText specEditText;
    private EditText amountEditText;
    private EditText positionEditText;
    private EditText supplierEditText;
    private EditText brandEditText;
    private EditText receiveCompanyEditText;
    private TextView batchTextView;
    private TextView remarksTextView;
    private TextView receiverTextView;
    private TextView projectNameTextView;

    // 拍照相关变量
    private Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    private Uri cropOutputUri = null;           // 裁剪输出路径
    /**
     * Server id per photo, kept at the same index as bitmaps and photoDescriptions; an empty
     * string marks a photo that still has to be uploaded.
     */
    private List<String> photoIds = new ArrayList<>();
    public List<String> photoDescriptions = new ArrayList<>();      // 保存的是标记照片的描述
    public List<Bitmap> bitmaps = new ArrayList<>();    // 保存的是展示给服务器的bitmap

    @Override
    protected int getLayoutId() {
        // onCreate also calls setContentView with this same layout.
        return R.layout.activity_clys_add;
    }

    @Override
    protected void initData() {

    }

    private void setupTitleBar() {
        // Back only finishes, so the caller receives the default RESULT_CANCELED rather than
        // RESULT_OK.
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ClysAddActivity.this.finish();
            }
        });
    }

    private void initViews(){

        // Batch and receiver views keep the selected ids in their tags while their text shows
        // names; submitForm and submitMaterial read the tags.
        nameEditText = (EditText) findViewById(R.id.clmcEditText);
        batchTextView = (TextView) findViewById(R.id.piciTextView);
        specEditText = (EditText) findViewById(R.id.guigeEditText);
        amountEditText = (EditText) findViewById(R.id.sldwEditText);
        positionEditText = (EditText) findViewById(R.id.sybwEditText);
        supplierEditText = (EditText) findViewById(R.id.gysEditText);
        brandEditText = (EditText) findViewById(R.id.ppEditText);
        receiveCompanyEditText = (EditText) findViewById(R.id.jsdwEditText);
        projectNameTextView = (TextView) findViewById(R.id.xmmcTextView);
        // The project name is copied from the application-wide channelName once, when the views
        // are set up.
        projectNameTextView.setText(LMApplication.channelName);
        remarksTextView = (TextView) findViewById(R.id.beizhuTextView);
        receiverTextView = (TextView) findViewById(R.id.ysrTextView);
    }

    /**
     * Request code 0 matches the one passed to requestPermissions below and the one checked in
     * onPermissionsDenied(), so pickPhoto runs again once the permission is granted.
     */
    @AfterPermissionGranted(0)
    private void pickPhoto() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Have permission, do the thing!
            Intent intent = new Intent(this, BLPhotoPickActivity.class);
            // onActivityResult has no case for 0x1003; the picked file path is taken up in
            // onResume through SelectedImageStore.imagePath.
            startActivityForResult(intent, 0x1003);
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问读写权限",
                    0, perms);

        }
    }

    private void startCrop(Uri uri) {
        // The crop writes its result to the app's camera file (see EXTRA_OUTPUT below) and
        // return-data is false, so request 3 reads the bitmap from cropOutputUri.
        cropOutputUri = cameraUri;

        // Implicit crop action handled by whichever app on the device answers it; the options ask
        // for a square 500x500 PNG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // Crop frame的宽高比（下面的参数代表1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Crop frame的宽高的像素值（下面的参数代表输出到文件的像素值为500*500）
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        // 及时Scale,防止有的照片需要放大才能达到设置的大际那个
        intent.putExtra("scale",true);
        intent.putExtra("scaleUpIfNeeded",true);

        intent.putExtra("outputFormat","PNG");

        // 是否返回图片的数据，我们需要用这个图片来使用，但是我们只是需要Uri
        intent.putExtra("return-data", false);

        // 关闭掉人脸识别
        intent.putExtra("noFaceDetection", true);
        // 让裁切后的图片保存到指定的URI地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);

        // The cropped result comes back as request 3 in onActivityResult.
        startActivityForResult(intent, 3);
    }

    private void submitForm() {

        boolean allUploaded = true;

        // Checks run in field order and stop at the first missing value, so each tap shows at most
        // one dialog; the batch counts as chosen only once request 7 has set its tag.
        if(nameEditText.length() < 1) {
            MessageDialog.create(this).setMessage("请输入材料名称").addPositiveButton("确定", null).show();
        } else if(batchTextView.getTag() == null) {
            MessageDialog.create(this).setMessage("请选择批次").addPositiveButton("确定", null).show();
        } else if(specEditText.length() < 1) {
            MessageDialog.create(this).setMessage("请输入规格").addPositiveButton("确定", null).show();
        } else if(amountEditText.length() < 1) {
            MessageDialog.create(this).setMessage("请输入数量").addPositiveButton("确定", null).show();
        } else if(positionEditText.length() < 1) {
            MessageDialog.create(this).setMessage("请输入使用部位").addPositiveButton("确定", null).show();
        } else if(supplierEditText.length() < 1) {
            MessageDialog.create(this).setMessage("请输入供应商").addPositiveButton("确定", null).show();
        } else if(brandEditText.length() < 1) {
            MessageDialog.create(this).setMessage("请输入品牌").addPositiveButton("确定", null).show();
        } else if(receiveCompanyEditText.length() < 1) {
            MessageDialog.create(this).setMessage("请填写接受单位").addPositiveButton("确定", null).show();
        } else {

            // Only the first photo without an id is uploaded here, and the upload callback
            // continues the chain. Example: ids ["a","",""] uploads index 1, then index 2, then
            // submits. With no photos the loop does nothing and submitMaterial runs at once.
            for (int i = 0; i < photoIds.size(); i++) {
                if(photoIds.get(i).equals("") || photoIds.get(i) == null) {
                    uploadPhoto(i, bitmaps.get(i));
                    allUploaded = false;
                    break;
                }
            }

            if(allUploaded) {
                submitMaterial();
            }

        }

    }

    /**
     * 上传照片
     */
    public void uploadPhoto(final int index, Bitmap bitmap) {

        // The index is 0-based and the label 1-based: index 2 of 5 photos gives "3" and the
        // progress text "正在上传 3/5".
        final String noString = "" + (index + 1);

        HttpRequestHelper.uploadImage(this, "正在上传图片" + noString, "app/uploadAndroid", bitmap, "正在上传 " + noString + "/" + bitmaps.size(), new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int code, String response) {
                // Code 1 means success, with the response being the new photo id. Any other code
                // shows the response and stops the chain, leaving later ids empty, so the next
                // submit resumes at that photo.
                switch (code) {
                    case 1:
                        photoIds.set(index, response);      // 先更新到列表中

                        // 图片上传完了以后,继续上传下一个,如果所有图片都上传完了,就提交"添加材料验收"
                        boolean allUploaded = true;

                        // Same scan as in submitForm; each success triggers the next upload from
                        // inside this callback until no empty id remains.
                        for (int i = 0; i < photoIds.size(); i++) {
                            if(photoIds.get(i).equals("") || photoIds.get(i) == null) {
                                uploadPhoto(i, bitmaps.get(i));
                                allUploaded = false;
                                break;
                            }
                        }

                        // 如果所有的图片都上传完毕了,就开始提交材料
                        if(allUploaded) {
                            submitMaterial();
                        }

                        break;

                    default:
                        MessageDialog.create(ClysAddActivity.this).setMessage(response).addPositiveButton("确定", null).show();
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
        if (requestCode == 0) {
            Toast.makeText(this, "您拒绝了读取图片的权限", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Replaces the slot at selectedIndex when it holds a photo, otherwise appends. A replaced
     * photo gets an empty id and description, so it is uploaded again on submit.
     */
    public void onImageSelected(Bitmap bitmap) {

        if(selectedIndex < bitmaps.size()) {
            photoIds.set(selectedIndex, "");
            photoDescriptions.set(selectedIndex, "");
            bitmaps.set(selectedIndex, bitmap);
        } else {
            photoIds.add("");
            photoDescriptions.add(selectedIndex, "");
            bitmaps.add(bitmap);
        }

        // Redraws the list, because getCount depends on bitmaps.size().
        imageAdapter.notifyDataSetChanged();
    }

    // 初始化图片列表
    public void initImageList() {

        // --------------图片列表------------------
        imageListView = (HorizontalListView) findViewById(R.id.myHorizontalListView);
        imageAdapter = new ImageAdapter(this);
        imageListView.setAdapter(imageAdapter);
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedIndex = position;

                // 如果是打开其他的图片操作
                if(selectedIndex < bitmaps.size()) {
                    LMApplication.pendingCount = selectedIndex;
                    LMApplication.bitmapList = bitmaps;
                    LMApplication.stringList = photoDescriptions;
                    Intent intent = new Intent(ClysAddActivity.this, ImageEditActivity.class);
                    startActivityForResult(intent, 6);

                } else {
                    // The trailing add cell (position == bitmaps.size()) starts the picker.
                    pickPhoto();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clys_add);

        setupTitleBar();
        initViews();
        // The title bar, views and list all call findViewById, so they must run after
        // setContentView.
        initImageList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // lastPhotoPath is kept only for the log line below.
        lastPhotoPath = SelectedImageStore.imagePath;
        Log.e("tag---------", "" + lastPhotoPath);
        // A non-null SelectedImageStore.imagePath (just picked) is loaded and passed to
        // onImageSelected once, then cleared.
        if(SelectedImageStore.imagePath != null) {
            Uri uri = Uri.fromFile(new File(SelectedImageStore.imagePath));
            // Cleared before decoding, so a failed read or a later resume does not add the same
            // image a second time.
            SelectedImageStore.imagePath = null;

            try {
                onImageSelected(MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri));     // 回调
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Click handler for the form rows and the submit button, dispatched by view id; each row opens
     * a sub-screen whose result comes back under the request code used here.
     */
    public void cellClick(View v) {

        switch (v.getId()) {
            case R.id.piciLinearLayout:
            {
                // The batch picker gets type "1" and returns "id" and "name" as request 7.
                Intent intent = new Intent(this, PiCiActivity.class).putExtra("type", "1");
                startActivityForResult(intent, 7);
            }
            break;

            case R.id.beizhuLinearLayout:
            {
                // The current remarks go out as "text"; the edited value returns under "wtms" as
                // request 4.
                Intent intent = new Intent(this, WtmsActivity.class).putExtra("text", remarksTextView.getText().toString());
                startActivityForResult(intent, 4);
            }
            break;

            case R.id.ysrLinearLayout:
            {
                // The receiver picker returns a JSON array under "zgren" as request 5.
                Intent intent = new Intent(this, XzysrActivity.class);
                startActivityForResult(intent, 5);
            }
            break;

            case R.id.tjwtButton: {
                // Taps within 1000 ms of the last accepted one are ignored: after a tap at t=0, a
                // tap at 600 ms does nothing and one at 1200 ms submits. lastClickTime starts at
                // 0, so the first tap always passes.
                if(System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    submitForm();
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Time of the last accepted submit tap, in milliseconds.
     */
    long lastClickTime;
    String lastPhotoPath;

    /**
     * Shows one cell per bitmap plus a final placeholder cell used to add a photo, so getCount is
     * bitmaps.size() + 1.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return bitmaps.size() + 1;
        }

        @Override
        public Object getItem(int position) {

            // No item objects are used; the click listener and delete handler work by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Inflated cells keep their ViewHolder in the tag, so recycled views skip the
            // findViewById lookups.
            if(convertView == null) {

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            if(position < bitmaps.size()) {
                holder.imageView.setImageBitmap(bitmaps.get(position));
                holder.deleteTextView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteTextView.setVisibility(View.GONE);
            }

            // The position is stored on the delete view and read at click time. The same index is
            // removed from all three lists to keep them aligned, and the placeholder cell hides
            // this view.
            holder.deleteTextView.setTag(position);
            // 点击列表里的删除
            holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    bitmaps.remove(index);
                    photoIds.remove(index);
                    photoDescriptions.remove(index);
                    //样式和位置都变了，一定要刷新列表才有效
                    imageAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {

            private ImageView imageView;
            private TextView deleteTextView;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
                deleteTextView = (TextView) view.findViewById(R.id.deleteTextVeiw);
            }

        }
    }

    /**
     * Appends each item's string form with symbol between items and none after the last;
     * ["a","b","c"] with "," gives "a,b,c", and an empty list gives "".
     */
    public String join(List list, String symbol) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < list.size(); i++) {
            if(i == list.size() - 1) {
                builder.append(list.get(i));
            } else {
                builder.append(list.get(i)).append(symbol);
            }
        }
        return builder.toString();
    }

    public void submitMaterial() {

        // Request fields come from the application-wide LMApplication values, the form views, and
        // the tags set by the batch and receiver pickers.
        Map<String, String> params = new HashMap<>();
        params.put("clientId", LMApplication.reportTitle);
        params.put("projectId", LMApplication.appKey);
        params.put("name", nameEditText.getText().toString());
        params.put("batch", (String)batchTextView.getTag());
        params.put("spec", specEditText.getText().toString());
        params.put("amount", amountEditText.getText().toString());
        params.put("position", positionEditText.getText().toString());
        params.put("supplier", supplierEditText.getText().toString());
        params.put("brand", brandEditText.getText().toString());
        params.put("receiveCompanyId", receiveCompanyEditText.getText().toString());
        // 图片ID用逗号拼接成的串
        params.put("photo", join(photoIds, ","));
        // Descriptions use "a,z." as the separator in the same order as the photo ids; ["x","y"]
        // becomes "xa,z.y".
        params.put("photoDescription", join(photoDescriptions, "a,z."));
        params.put("remarks", remarksTextView.getText().toString());

        // "ysr" is sent only when a receiver has been chosen; the tag holds the comma-joined ids
        // from request 5.
        if(receiverTextView.getText().length() > 0) {
            params.put("ysr", (String) receiverTextView.getTag());
        }

        HttpRequest.request(this, "添加材料验收", "material/addMaterial", params, "正在提交...", new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int i, String s) {
                switch (i){
                    // On success, confirming the dialog clears the picked path, returns RESULT_OK
                    // and closes. On failure the screen stays open, and the photo ids already
                    // uploaded are kept, so a retry does not upload them again.
                    case 1:
                        MessageDialog.create(ClysAddActivity.this).setMessage(s).addPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 添加成功,执行刷新
                                Intent intent = new Intent();
                                SelectedImageStore.imagePath = null;
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).show();
                        break;
                    default:
                        MessageDialog.create(ClysAddActivity.this).setMessage(s).addPositiveButton("确定", null).show();
                        break;
                }
            }
        });

    }


    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled sub-screens, such as the user pressing back, leave all state unchanged.
        if(resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1:
                {
                    // Request 1 crops the camera file at cameraUri, and request 2 crops the URI
                    // returned in data.
                    startCrop(cameraUri);
                }
                break;

                case 2:
                {
                    startCrop(data.getData());
                }
                break;

                case 3: {       // 裁剪压缩图片之后的回调

                    try {
                        // Decodes the file the crop wrote to cropOutputUri; on failure the error
                        // is only logged and no photo is added.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), cropOutputUri);

                        onImageSelected(bitmap);        // 回调

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

                case 4: {

                    String beizhu = data.getExtras().getString("wtms");
                    remarksTextView.setText(beizhu);

                }
                break;

                case 5: {
                    try {
                        // The extra is a JSON array of objects with "id" and "name".
                        // [{"id":"7","name":"A"},{"id":"9","name":"B"}] shows "A,B" and tags
                        // "7,9". An empty or unparsable value throws JSONException, which is
                        // caught, so the previous receiver stays.
                        Object object = data.getExtras().get("zgren");
                        String zgren = String.valueOf(object);

                        if(TextUtils.isEmpty(zgren)) {
                            throw new JSONException("验收人为空");
                        }

                        JSONArray array = new JSONArray(zgren);
                        List ids = new ArrayList();
                        List names = new ArrayList();

                        for(int i = 0; i < array.length(); i++) {
                            ids.add(array.optJSONObject(i).optString("id"));
                            names.add(array.optJSONObject(i).optString("name"));
                        }

                        receiverTextView.setText(join(names, ","));
                        receiverTextView.setTag(join(ids, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                case 6:     //编辑后的图片描述
                {
                    try {
                        // The old descriptions are cleared only after the array parses, so bad
                        // data keeps them; the list is then rebuilt in the array's order.
                        JSONArray array = new JSONArray(data.getExtras().get("msbjwc").toString());
                        photoDescriptions.clear();
                        for (int i = 0; i < array.length(); i ++) {
                            photoDescriptions.add(array.optString(i));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                case 7: {
                    // The name is displayed and the id is kept in the tag, which submitForm
                    // requires and submitMaterial sends as "batch".
                    String id = data.getExtras().getString("id");
                    String name = data.getExtras().getString("name");

                    batchTextView.setText(name);
                    batchTextView.setTag(id);
                }
                break;

                default:
                    break;
            }

        }
    }
}
