/*
 * Collects an equipment acceptance form and posts it. The form holds a name, an amount, a
 * description, a receiving unit, cc recipients, and four categories of photos, each photo with a
 * caption. Each category keeps three parallel lists (server paths, captions, bitmaps) aligned by
 * index. A horizontal strip adapter shows each category with a trailing add cell. Clicking a photo
 * opens a caption editor; clicking the add cell starts a permission-guarded picker, whose image
 * onResume routes by pickSlot. Submit checks the text fields, then starts one upload chain per
 * category that fills each empty path in turn. The callback that finds every path filled calls
 * submitEquipment, and results from the other screens return through onActivityResult by request
 * code.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.progress.ProgressTask;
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

/**
 * Implements the EasyPermissions callbacks so the storage permission request made for the picker
 * reports back here. The base toolbar activity calls getLayoutId and initData.
 */
public class SbysAddTActivity extends BToolBarActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Time in milliseconds of the last accepted submit tap. It starts at 0, so the first tap
     * always passes the 1000 ms check in cellClick.
     */
    long lastClickTime;
    /**
     * Copy of the picker path taken in onResume; it is only written to the log.
     */
    String imagePath;
    /**
     * Position last clicked in each category's strip. The add methods use it to choose between
     * replacing a photo and appending one, so the click handler must set it before the image
     * arrives.
     */
    public int designIndex;
    public int contractIndex;
    public int specIndex;
    public int attachIndex;

    private TextView projectNameTextView;

    private EditText nameEditText;
    private EditText amountEditText;
    private EditText receiverEditText;
    private TextView descriptionTextView;
    private TextView chaoSongRenTextView;
    private Button submitButton;

    private HorizontalListView designListView;
    private DesignImageAdapter designAdapter;
    private HorizontalListView contractListView;
    private ContractAdapter contractAdapter;
    private HorizontalListView specListView;
    private SpecificationAdapter specAdapter;
    private HorizontalListView attachListView;
    private AttachMaterialAdapter attachAdapter;

    /**
     * The four counters each rise by one when an upload chain of their category finds no empty
     * path left; they are only written to the log.
     */
    boolean attachUploaded = false;
    int designDoneCount = 0;
    int contractDoneCount = 0;
    int specDoneCount = 0;
    int attachDoneCount = 0;
    ProgressTask uploadTask = null;


    /**
     * Server paths of the design photos, where "" marks a photo not yet uploaded. Index i matches
     * index i of designDescriptions and designBitmaps, and every add, replace and delete touches
     * all three lists, so they keep the same length.
     */
    private List<String> designPaths = new ArrayList<String>();
    public List<String> designDescriptions = new ArrayList<String>();
    public List<Bitmap> designBitmaps = new ArrayList<Bitmap>();
    /**
     * Names camera.jpg in the external storage root. The camera URIs of all four categories name
     * this same file, and each crop writes its output back to it.
     */
    private Uri designCameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    /**
     * Set by cropDesignPhoto to the file the crop writes, and read by request case 3 to load the
     * result. It is null until a design crop has started.
     */
    private Uri designCropUri = null;


    /**
     * Contract photo lists, aligned by index in the same way as the design lists.
     */
    private List<String> contractPaths = new ArrayList<String>();
    public List<String> contractDescriptions = new ArrayList<String>();
    public List<Bitmap> contractBitmaps = new ArrayList<Bitmap>();
    private Uri contractCameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    private Uri contractCropUri = null;

    /**
     * Specification photo lists, under the same index alignment rule.
     */
    private List<String> specPaths = new ArrayList<String>();
    public List<String> specDescriptions = new ArrayList<String>();
    public List<Bitmap> specBitmaps = new ArrayList<Bitmap>();
    private Uri specCameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    private Uri specCropUri = null;

    /**
     * Attached-material photo lists, under the same index alignment rule.
     */
    private List<String> attachPaths = new ArrayList<String>();
    public List<String> attachDescriptions = new ArrayList<String>();
    public List<Bitmap> attachBitmaps = new ArrayList<Bitmap>();
    private Uri attachCameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    private Uri attachCropUri = null;


    // 图片选择槽(用来区分是添加哪种图片)
    // 1：设计要求 2：合同 3：设备规格 4：附带材料
    private int pickSlot = 0;

    /**
     * Layout reported to the base class; onCreate also sets this same layout itself.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_sbys_addt;
    }

    /**
     * Nothing is loaded up front. The form is filled by the user and by the result handlers.
     */
    @Override
    protected void initData() {

    }

    /****************************************************** M E T H O D S ****************************************************/
    /**
     * 一：设计要求裁剪图片
     *
     * @param uri
     */
    private void cropDesignPhoto(Uri uri) {
        // Records where the crop writes, so request case 3 knows which URI to read. For the camera
        // path, the source and the output are the same camera.jpg file.
        designCropUri = designCameraUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // A 1:1 aspect with a 400 by 400 output makes every cropped design photo a 400-pixel
        // square before it becomes a bitmap.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        // The output is JPEG, which suits the MediaStore bitmap read that follows in
        // onActivityResult.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // The crop result is written to the camera file, and return-data is false so no
        // bitmap comes back in the Intent. The result handler reads the image from the URI saved
        // in designCropUri.
        intent.putExtra("output", designCropUri);
        intent.putExtra("return-data", false);
        // Request code 3 sends the finished crop to the case that calls addDesignBitmap.
        startActivityForResult(intent, 3);
    }

    /**
     * 二：合同裁剪图片
     *
     * @param uri
     */
    private void cropContractPhoto(Uri uri) {
        // Same crop settings as the design version. Only the stored URI field differs, and request
        // code 8 routes the result to addContractBitmap.
        contractCropUri = contractCameraUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("output", contractCropUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 8);
    }

    /**
     * 三：设备规格 裁剪图片
     *
     * @param uri
     */
    private void cropSpecPhoto(Uri uri) {
        // Same crop settings again. Request code 12 routes the result to addSpecBitmap.
        specCropUri = specCameraUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("output", specCropUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 12);
    }

    /**
     * 四：附带材料 裁剪图片
     *
     * @param uri
     */
    private void cropAttachPhoto(Uri uri) {
        // Same crop settings again. Request code 16 routes the result to addAttachBitmap.
        this.attachCropUri = attachCameraUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("output", attachCropUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 16);
    }

    /**
     * The back image in the title bar closes the activity without setting a result.
     */
    private void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        // Looks up the form widgets. The project name is filled once from
        // LMApplication.channelName and is not edited in this screen.
        nameEditText = (EditText) findViewById(R.id.sbmcEditText);
        amountEditText = (EditText) findViewById(R.id.shulEditText);
        receiverEditText = (EditText) findViewById(R.id.jsdwEditText);
        receiverEditText = (EditText) findViewById(R.id.jsdwEditText);
        projectNameTextView = (TextView) findViewById(R.id.xmmcTextView);
        projectNameTextView.setText(LMApplication.channelName);
        descriptionTextView = (TextView) findViewById(R.id.sbjsTextView);
        // After the cc result arrives, this view holds the recipient names as text and their
        // comma-joined ids as its tag. submitEquipment sends the tag as cuserId.
        chaoSongRenTextView = (TextView) findViewById(R.id.csrenTextView);
        submitButton = (Button) findViewById(R.id.tjwtButton);
    }

    /**
     * EasyPermissions calls this method again once the request with code 0 is granted. That is why
     * onPermissionsGranted can stay empty.
     */
    @AfterPermissionGranted(0)
    private void pickImageWithPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(SbysAddTActivity.this, perms)) { // 已经拥有读写权限
            Intent intent = new Intent(this, BLPhotoPickActivity.class);
            // Request code 4 * 1024 + 3 = 4099 matches no case in onActivityResult. The chosen
            // image is read in onResume from SelectedImageStore instead.
            startActivityForResult(intent, 4 * 1024 + 3);
        } else { // 缺少读写权限
            // Code 0 ties this request to the annotation above and to the toast in
            // onPermissionsDenied.
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问读写权限", 0, perms);
        }
    }

    private void validateAndSubmit() {
        // Checks the four text fields in a fixed order and shows one dialog for the first empty
        // one, uploading nothing. For example, a filled name with an empty amount shows only the
        // amount prompt. length() counts raw characters, so a single space passes.
        if (nameEditText.length() < 1) {
            MessageDialog.create(SbysAddTActivity.this).setMessage("请输入设备名称")
                    .addPositiveButton("确定", null).show();
        } else if (amountEditText.length() < 1) {
            MessageDialog.create(SbysAddTActivity.this).setMessage("请输入数量")
                    .addPositiveButton("确定", null).show();
        } else if (descriptionTextView.length() < 1) {
            MessageDialog.create(SbysAddTActivity.this).setMessage("请输入设备简述")
                    .addPositiveButton("确定", null).show();
        } else if (receiverEditText.length() < 1) {
            MessageDialog.create(SbysAddTActivity.this).setMessage("请填写接受单位")
                    .addPositiveButton("确定", null).show();
        } else {
            // For each category, starts an upload for the first photo still without a path. The
            // callback then continues with the next one, so each category uploads one photo at a
            // time while the four categories run side by side. For example, design paths ["/a",
            // "", ""] start at index 1, and its callback uploads index 2.
            for (int i = 0; i < designPaths.size(); i++) {
                if (designPaths.get(i).equals("") || designPaths.get(i) == null) {
                    uploadDesignImage(i, designBitmaps.get(i));
                    break;
                }
            }
            for (int i = 0; i < contractPaths.size(); i++) {
                if (contractPaths.get(i).equals("") || contractPaths.get(i) == null) {
                    uploadContractImage(i, contractBitmaps.get(i));
                    break;
                }
            }
            for (int i = 0; i < specPaths.size(); i++) {
                if (specPaths.get(i).equals("") || specPaths.get(i) == null) {
                    uploadSpecImage(i, specBitmaps.get(i));
                    break;
                }
            }
            for (int i = 0; i < attachPaths.size(); i++) {
                if (attachPaths.get(i).equals("") || attachPaths.get(i) == null) {
                    uploadAttachImage(i, attachBitmaps.get(i));
                    break;
                }
            }

            // Submit from here only when no upload was started above: every photo of every
            // category already has its path (a repeat tap after the uploads finished).
            if (photosUploaded()) {
                this.submitEquipment();
            }

            // With no photos at all, photosUploaded returns false, so this branch posts a form
            // without pictures. Since photosUploaded needs at least one photo, the two conditions
            // never both hold.
            if (designPaths.size() == 0 && contractPaths.size() == 0 && attachPaths.size() == 0 && specPaths.size() == 0) {
                this.submitEquipment();
            }
        }
    }

    /** Every photo of the four categories has its server path, and there is at least one photo. */
    private boolean photosUploaded() {
        // Merges all four path lists into one temporary list so they can be tested together.
        List<String> all = new ArrayList<>(designPaths);
        all.addAll(contractPaths);
        all.addAll(specPaths);
        all.addAll(attachPaths);
        // For example, design ["/a"] and contract [""] give ["/a", ""], which contains "" and
        // returns false. Four empty lists also return false.
        return !all.isEmpty() && !all.contains("");
    }

    /**
     * Appends each item's string form with glue after every item but the last. For example, ["3",
     * "7", "9"] with "," gives "3,7,9", a single item gives just that item, and an empty list
     * gives "".
     */
    public String joinWithSeparator(List list, String glue) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.size(); ++i) {
            if (i == list.size() - 1)
                result.append(list.get(i));
            else
                result.append(list.get(i)).append(glue);
        }
        return result.toString();
    }

    /**
     * 1：上传设计要求图片
     */
    public void uploadDesignImage(final int index, final Bitmap bitmap) {
        // Uploads one design bitmap. On success it chains to the next empty design path, so a call
        // for the first empty index uploads the whole category in order.
        final String imgName = (index + 1) + "";
        HttpRequestHelper.uploadImage(SbysAddTActivity.this, "正在上传图片", "app/uploadAndroid",
                bitmap, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String msg) {
                        switch (code) {
                            case 1:
                                // Code 1 is success, and msg carries the server path stored for
                                // this photo, so its slot is no longer "".
                                designPaths.set(index, msg);
                                boolean done = true;
                                // Looks for the next design photo still without a path and uploads
                                // it. The recursion ends when the scan finds none.
                                for (int i = 0; i < designPaths.size(); i++) {
                                    if (designPaths.get(i).equals("") || designPaths.get(i) == null) {
                                        done = false;
                                        uploadDesignImage(i, designBitmaps.get(i));
                                        break;
                                    }

                                }
                                if (done == true) {
                                    // Counted once per fully uploaded pass of this category.
                                    designDoneCount = designDoneCount + 1;
                                    Log.e("dexsj", designDoneCount + "");
                                }
                                // Whichever upload finishes last sees every photo with its path
                                // and posts the form. The other callbacks fall through without
                                // submitting.
                                if (photosUploaded()) {
                                    submitEquipment();
                                }
                                break;
                            // Any other code shows the server message and ends this category's
                            // chain. Its remaining paths stay "", so photosUploaded stays false
                            // until the user taps submit again, which restarts from the first
                            // empty path.
                            default:
                                MessageDialog.create(SbysAddTActivity.this).setMessage(msg)
                                        .addPositiveButton("确定", null).show();
                                break;
                        }
                    }
                });
    }

    /**
     * Puts a picture into the design lists at designIndex. It replaces the photo there when the
     * index points at an existing one, and appends when the index points at the add cell. Either
     * way the path becomes "", so the picture is uploaded on the next submit, and its caption is
     * cleared.
     */
    public void addDesignBitmap(Bitmap bitmap) {
        if (designIndex < designBitmaps.size()) {
            designPaths.set(designIndex, "");
            designDescriptions.set(designIndex, "");
            designBitmaps.set(designIndex, bitmap);
        } else {
            designPaths.add("");
            // Here designIndex equals the list size, because the add cell is the last position, so
            // inserting at it appends in step with the other two lists.
            designDescriptions.add(designIndex, "");
            designBitmaps.add(bitmap);
        }
        // Redraws the strip so the picture and a fresh trailing add cell appear.
        designAdapter.notifyDataSetChanged();


    }

    /**
     * 2：上传合同图片
     */
    public void uploadContractImage(final int index, final Bitmap bitmap) {
        // Contract version of uploadDesignImage. It stores the path on code 1, chains to the next
        // empty contract path, and submits once every category is filled.
        final String imgName = (index + 1) + "";
        HttpRequestHelper.uploadImage(SbysAddTActivity.this, "正在上传图片", "app/uploadAndroid",
                bitmap, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String msg) {
                        switch (code) {
                            case 1:
                                contractPaths.set(index, msg);
                                boolean done = true;
                                for (int i = 0; i < contractPaths.size(); i++) {
                                    if (contractPaths.get(i).equals("") || contractPaths.get(i) == null) {
                                        done = false;
                                        uploadContractImage(i, contractBitmaps.get(i));
                                        break;
                                    }

                                }
                                if (done == true) {
                                    contractDoneCount = contractDoneCount + 1;
                                    Log.e("dexht", contractDoneCount + "");
                                }
                                if (photosUploaded()) {
                                    submitEquipment();
                                }
                                break;
                            default:
                                MessageDialog.create(SbysAddTActivity.this).setMessage(msg)
                                        .addPositiveButton("确定", null).show();
                                break;
                        }
                    }

                });

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only request 0, the picker's storage permission, shows a message when denied.
        switch (requestCode) {
            case 0:
                Toast.makeText(this, "您拒绝了读取图片的权限", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * Left empty because the library re-runs the annotated picker method on grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Contract version of addDesignBitmap: it replaces at contractIndex or appends, and resets the
     * path and caption either way.
     */
    public void addContractBitmap(Bitmap bitmap) {
        if (contractIndex < contractBitmaps.size()) {
            contractPaths.set(contractIndex, "");
            contractDescriptions.set(contractIndex, "");
            contractBitmaps.set(contractIndex, bitmap);
        } else {
            contractPaths.add("");
            contractDescriptions.add(contractIndex, "");
            contractBitmaps.add(bitmap);
        }
        contractAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the four strips. A click on an existing photo opens the caption editor; a click on the
     * trailing add cell records the category in pickSlot and starts the picker.
     */
    public void initListViews() {
        designListView = (HorizontalListView) findViewById(R.id.myHorizontalListViewsj);
        designAdapter = new DesignImageAdapter(this);
        designListView.setAdapter(designAdapter);
        designListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                designIndex = position;
                if (designIndex < designBitmaps.size()) {
                    // The editor gets the position and this category's bitmap and caption lists
                    // through static LMApplication fields, so these must be set before it starts.
                    // It returns the captions as JSON under "msbjwc", which request case 4
                    // handles.
                    LMApplication.pendingCount = designIndex;
                    LMApplication.bitmapList = designBitmaps;
                    LMApplication.stringList = designDescriptions;
                    startActivityForResult(new Intent(SbysAddTActivity.this, ImageEditActivity.class), 4);
                } else {
                    // Slot 1 tells onResume to add the picked image to the design lists.
                    pickSlot = 1;
                    pickImageWithPermission();
                }
            }
        });

        contractListView = (HorizontalListView) findViewById(R.id.myHorizontalListViewht);
        contractAdapter = new ContractAdapter(this);
        contractListView.setAdapter(contractAdapter);
        contractListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                contractIndex = position;
                // Existing contract photo: same static hand-off to the editor, with the result
                // handled as request 5.
                if (contractIndex < contractBitmaps.size()) {
                    LMApplication.pendingCount = contractIndex;
                    LMApplication.bitmapList = contractBitmaps;
                    LMApplication.stringList = contractDescriptions;
                    startActivityForResult(new Intent(SbysAddTActivity.this, ImageEditActivity.class), 5);
                } else {
                    pickSlot = 2;
                    pickImageWithPermission();
                }
            }
        });
        specListView = (HorizontalListView) findViewById(R.id.myHorizontalListViewgg);
        specAdapter = new SpecificationAdapter(this);
        specListView.setAdapter(specAdapter);
        specListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                specIndex = position;
                // Existing specification photo goes to the editor as request 9; otherwise slot 3
                // routes the picked image to addSpecBitmap.
                if (specIndex < specBitmaps.size()) {
                    LMApplication.pendingCount = specIndex;
                    LMApplication.bitmapList = specBitmaps;
                    LMApplication.stringList = specDescriptions;
                    startActivityForResult(new Intent(SbysAddTActivity.this, ImageEditActivity.class), 9);
                } else {
                    pickSlot = 3;
                    pickImageWithPermission();
                }
            }
        });
        attachListView = (HorizontalListView) findViewById(R.id.myHorizontalListViewfd);
        attachAdapter = new AttachMaterialAdapter(this);
        attachListView.setAdapter(attachAdapter);
        attachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                attachIndex = position;
                // Existing attachment photo goes to the editor as request 13; otherwise slot 4
                // routes the picked image to addAttachBitmap.
                if (attachIndex < attachBitmaps.size()) {
                    LMApplication.pendingCount = attachIndex;
                    LMApplication.bitmapList = attachBitmaps;
                    LMApplication.stringList = attachDescriptions;
                    startActivityForResult(new Intent(SbysAddTActivity.this, ImageEditActivity.class), 13);
                } else {
                    pickSlot = 4;
                    pickImageWithPermission();
                }

            }
        });
    }

    /**
     * Specification version of the upload chain. It works on specPaths and specBitmaps and shares
     * the same submit check.
     */
    public void uploadSpecImage(final int index, final Bitmap bitmap) {
        final String imgName = (index + 1) + "";
        HttpRequestHelper.uploadImage(SbysAddTActivity.this, "正在上传图片", "app/uploadAndroid",
                bitmap, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String msg) {
                        switch (code) {
                            case 1:
                                specPaths.set(index, msg);
                                boolean done = true;
                                for (int i = 0; i < specPaths.size(); i++) {
                                    if (specPaths.get(i).equals("") || specPaths.get(i) == null) {
                                        done = false;
                                        uploadSpecImage(i, specBitmaps.get(i));
                                        break;
                                    }
                                }
                                if (done == true) {
                                    specDoneCount = specDoneCount + 1;
                                    Log.e("dexgg", specDoneCount + "");
                                }
                                if (photosUploaded()) {
                                    submitEquipment();
                                }
                                break;
                            default:
                                MessageDialog.create(SbysAddTActivity.this).setMessage(msg)
                                        .addPositiveButton("确定", null).show();
                                break;
                        }
                    }

                });
    }

    /**
     * Specification version of addDesignBitmap, keyed by specIndex.
     */
    public void addSpecBitmap(Bitmap bitmap) {
        if (specIndex < specBitmaps.size()) {
            specPaths.set(specIndex, "");
            specDescriptions.set(specIndex, "");
            specBitmaps.set(specIndex, bitmap);
        } else {
            specPaths.add("");
            specDescriptions.add(specIndex, "");
            specBitmaps.add(bitmap);
        }
        specAdapter.notifyDataSetChanged();

    }

    public void cellClick(View view) {
        // Dispatches by the clicked view's id: the description cell, the cc cell or the submit
        // button.
        switch (view.getId()) {
            case R.id.sbjsLinearLayout:
                // Opens the description editor prefilled with the current text. Request 17 writes
                // the returned "wtms" text back.
                startActivityForResult(new Intent(SbysAddTActivity.this, WtmsActivity.class).putExtra("text", descriptionTextView.getText().toString()), 17);
                break;
            case R.id.csrenLinearLayout:
                // Opens the recipient chooser. Request 18 parses its JSON result into names and
                // ids.
                startActivityForResult(new Intent(SbysAddTActivity.this, ChaoSongRenActivity.class), 18);
                break;
            case R.id.tjwtButton:
                long currentTime = System.currentTimeMillis();
                // Drops taps within 1000 ms of the last accepted one. For example, taps at T,
                // T+600 and T+1200 run validation at T and T+1200 only.
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    this.validateAndSubmit();
                }
                break;
        }
    }

    /**
     * 提交设备验收
     */
    public void submitEquipment() {

        // Each category sends its paths joined by "," and its captions joined by the literal
        // "a,z.". Both keep list order, so the n-th caption belongs to the n-th photo.
        Map<String, String> params = new HashMap<>();
        // clientId and villageId are taken from application-wide fields on LMApplication.
        params.put("clientId", LMApplication.reportTitle);
        params.put("villageId", LMApplication.appKey);
        params.put("name", nameEditText.getText().toString());
        params.put("designRequirePhoto", this.joinWithSeparator(designPaths, ","));
        params.put("designRequire", this.joinWithSeparator(designDescriptions, "a,z."));
        params.put("contractPhoto", this.joinWithSeparator(contractPaths, ","));
        params.put("contract", this.joinWithSeparator(contractDescriptions, "a,z."));
        params.put("specificationPhoto", this.joinWithSeparator(specPaths, ","));
        params.put("specification", this.joinWithSeparator(specDescriptions, "a,z."));
        params.put("attachMaterialPhoto", this.joinWithSeparator(attachPaths, ","));
        params.put("attachMaterial", this.joinWithSeparator(attachDescriptions, "a,z."));
        params.put("decript", descriptionTextView.getText().toString());
        params.put("amount", amountEditText.getText().toString());
        params.put("receiveCompanyId", receiverEditText.getText().toString());
        // Comma-joined ids set by request case 18. The value stays null if no recipients were
        // chosen.
        params.put("cuserId", (String) chaoSongRenTextView.getTag());

        // On code 1 the server message is shown; once confirmed, the activity finishes with
        // RESULT_OK. Any other code only shows the message and leaves the form as it is, so it can
        // be sent again.
        HttpRequest.request(SbysAddTActivity.this, "新增设备验收", "equipment/add", params, "正在提交...",
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String msg) {
                        switch (code) {
                            case 1:
                                MessageDialog.create(SbysAddTActivity.this).setMessage(msg)
                                        .addPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent();
                                                // 清空已选图片路径，避免onResume中再次添加该图片
                                                SelectedImageStore.imagePath = null;
                                                // Resets the slot too, so no leftover slot can route
                                                // a later image into a list.
                                                pickSlot = 0;
                                                setResult(SbysAddTActivity.this.RESULT_OK, intent);
                                                finish();
                                            }
                                        }).show();
                                break;
                            default:
                                MessageDialog.create(SbysAddTActivity.this).setMessage(msg)
                                        .addPositiveButton("确定", null).show();
                        }
                    }

                });
    }

    /**
     * Attachment version of the upload chain. It also sets attachUploaded on each success.
     */
    public void uploadAttachImage(final int index, final Bitmap bitmap) {
        final String imgName = (index + 1) + "";
        HttpRequestHelper.uploadImage(SbysAddTActivity.this, "正在上传图片", "app/uploadAndroid",
                bitmap, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String msg) {
                        switch (code) {
                            case 1:
                                attachUploaded = true;
                                attachPaths.set(index, msg);
                                boolean done = true;
                                for (int i = 0; i < attachPaths.size(); i++) {
                                    if (attachPaths.get(i).equals("") || attachPaths.get(i) == null) {
                                        done = false;
                                        uploadAttachImage(i, attachBitmaps.get(i));
                                        break;
                                    }
                                }
                                if (done == true) {
                                    attachDoneCount = attachDoneCount + 1;
                                    Log.e("dexfd", attachDoneCount + "");
                                }
                                if (photosUploaded()) {
                                    submitEquipment();
                                }
                                break;
                            default:
                                MessageDialog.create(SbysAddTActivity.this).setMessage(msg)
                                        .addPositiveButton("确定", null).show();
                                break;
                        }
                    }

                });
    }

    /**
     * Attachment version of addDesignBitmap, keyed by attachIndex.
     */
    public void addAttachBitmap(Bitmap bitmap) {
        if (attachIndex < attachBitmaps.size()) {
            attachPaths.set(attachIndex, "");
            attachDescriptions.set(attachIndex, "");
            attachBitmaps.set(attachIndex, bitmap);
        } else {
            attachPaths.add("");
            attachDescriptions.add(attachIndex, "");
            attachBitmaps.add(bitmap);
        }
        attachAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so a cancelled crop or edit leaves every
        // list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 设计要求拍照回调
                    // The camera shot sits in the shared camera.jpg file, which is cropped in
                    // place. The gallery cases crop the URI that the gallery returns.
                    cropDesignPhoto(designCameraUri);
                    break;
                case 2:// 设计要求相册回调
                    cropDesignPhoto(data.getData());
                    break;
                case 3: // 设计要求裁剪图片的回调
                    try {
                        // Loads the crop output from designCropUri and adds it. A read failure is
                        // only logged, so the photo is not added.
                        addDesignBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), designCropUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4: // 点击设计要求照片的文字说明进行编辑之后的回调  添加已有的照片之后的点击回调
                    try {
                        // The editor returns every caption as one JSON array string. The list is
                        // cleared and rebuilt from it in array order, so its length follows the
                        // array.
                        JSONArray array = new JSONArray(data.getExtras().get("msbjwc").toString());
                        designDescriptions.clear();
                        for (int i = 0; i < array.length(); i++) {
                            designDescriptions.add(array.optString(i));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5: // 点击合同照片的文字说明进行编辑之后的回调 添加已有的照片之后的点击回调
                    try {
                        JSONArray array = new JSONArray(data.getExtras().get("msbjwc").toString());
                        contractDescriptions.clear();
                        for (int i = 0; i < array.length(); i++) {
                            contractDescriptions.add(array.optString(i));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Contract camera result: crop the shared camera file, with request 8 coming next.
                case 6:
                    this.cropContractPhoto(contractCameraUri);
                    break;
                // Contract gallery result: crop the URI the gallery returned.
                case 7:
                    cropContractPhoto(data.getData());
                    break;
                case 8: // 合同裁剪图片的回调
                    try {
                        addContractBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), contractCropUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9: // 点击设备规格照片的文字说明进行编辑之后的回调 添加已有的照片之后的点击回调
                    try {
                        JSONArray array = new JSONArray(data.getExtras().get("msbjwc").toString());
                        specDescriptions.clear();
                        for (int i = 0; i < array.length(); i++) {
                            specDescriptions.add(array.optString(i));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Specification camera and gallery results both crop, and request 12 follows.
                case 10: // 设备规格拍照之后的回调
                    cropSpecPhoto(specCameraUri);
                    break;
                case 11: // 设备规格相册之后的回调
                    cropSpecPhoto(data.getData());
                    break;
                case 12: // 设备规格裁剪图片的回调
                    try {
                        addSpecBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), specCropUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 13: // 点击附带材料照片的文字说明进行编辑之后的回调 添加已有的照片之后的点击回调
                    try {
                        JSONArray array = new JSONArray(data.getExtras().get("msbjwc").toString());
                        attachDescriptions.clear();
                        for (int i = 0; i < array.length(); i++) {
                            attachDescriptions.add(array.optString(i));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Attachment camera and gallery results both crop, and request 16 follows.
                case 14: // 附带材料拍照之后的回调
                    cropAttachPhoto(attachCameraUri);
                    break;
                case 15: // 附带材料相册之后的回调
                    cropAttachPhoto(data.getData());
                    break;
                case 16:
                    try {
                        addAttachBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), attachCropUri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 17: // 问题描述结果回调
                    // The returned text replaces the description, which validateAndSubmit requires
                    // to be non-empty.
                    descriptionTextView.setText(data.getExtras().getString("wtms"));
                    break;
                case 18:
                    try {
                        // The array holds objects with "id" and "name". For example,
                        // [{"id":"5","name":"A"},{"id":"9","name":"B"}] shows "A,B" and sets the
                        // tag to "5,9".
                        JSONArray array = new JSONArray(data.getExtras().get("chaosongren").toString());
                        List<String> idList = new ArrayList<>();
                        List<String> nameList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            idList.add(array.optJSONObject(i).optString("id"));
                            nameList.add(array.optJSONObject(i).optString("name"));
                        }
                        this.chaoSongRenTextView.setText(joinWithSeparator(nameList, ","));
                        this.chaoSongRenTextView.setTag(joinWithSeparator(idList, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the layout first, because initTitleBar, bindViews and initListViews all look up
        // views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbys_addt);
        this.initTitleBar();
        this.bindViews();
        this.initListViews();
    }

    // 将图片选择器选中的图片加入当前选择槽对应的列表
    @Override
    protected void onResume() {
        super.onResume();
        // The photo picker reports its choice through the static SelectedImageStore.imagePath
        // rather than through onActivityResult, so the chosen image is read on resume, once: the
        // path is cleared here.
        imagePath = SelectedImageStore.imagePath;
        Log.e("tag---------", imagePath + "");
        Uri uri = null;
        if (SelectedImageStore.imagePath != null) {
            uri = Uri.fromFile(new File(SelectedImageStore.imagePath));
            // Cleared right after reading, so a later resume does not add the same picture a
            // second time.
            SelectedImageStore.imagePath = null;
            try {
                // A failed read falls to the catch below and shows a toast. The lists stay
                // unchanged.
                Bitmap bit = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                // pickSlot says which list the picked image joins. Slot 0 matches no case and
                // nothing is added.
                switch (pickSlot) {
                    case 1:
                        addDesignBitmap(bit);
                        break;
                    case 2:
                        addContractBitmap(bit);
                        break;
                    case 3:
                        addSpecBitmap(bit);
                        break;
                    case 4:
                        addAttachBitmap(bit);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 1：设计要求
     */
    public class DesignImageAdapter extends BaseAdapter {

        /**
         * The adapter shows the design bitmaps followed by one add cell. Each cell's delete view
         * removes that photo from all three design lists.
         */
        private Context context;

        public DesignImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One more than the photo count, for the trailing add cell. With two photos, positions
            // 0 and 1 show pictures and position 2 shows the placeholder icon.
            return designBitmaps.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns null; getView reads the activity's lists by position directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            DesignImageHolder holder;
            // Reuses a recycled cell and its holder from the view tag, and inflates only when
            // there is nothing to recycle.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new DesignImageHolder(view);
                view.setTag(holder);
            } else {
                holder = (DesignImageHolder) view.getTag();
            }
            // The add cell hides its delete view, so only real photos can be removed.
            if (position < designBitmaps.size()) {
                holder.imageView.setImageBitmap(designBitmaps.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteView.setVisibility(View.GONE);
            }

            // The current position is stored on the delete view and read back on click, because a
            // recycled cell is rebound to a new position each time.
            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int positionTag = Integer.parseInt(v.getTag() + "");
                    // Removes the same index from the bitmap, path and caption lists so they stay
                    // aligned, then redraws the strip.
                    designBitmaps.remove(positionTag);
                    designPaths.remove(positionTag);
                    designDescriptions.remove(positionTag);
                    designAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }

        public class DesignImageHolder {

            /**
             * The holder caches the cell's image and delete views, so getView does not look them
             * up again for recycled cells.
             */
            private ImageView imageView;
            private TextView deleteView;

            public DesignImageHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
                deleteView = (TextView) view.findViewById(R.id.deleteTextVeiw);
            }
        }

    }

    /**
     * 2：合同
     */
    public class ContractAdapter extends BaseAdapter {

        /**
         * Contract strip: the same add-cell layout and delete behaviour as the design adapter, on
         * the contract lists.
         */
        private Context context;

        public ContractAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Contract photos plus one add cell.
            return contractBitmaps.size() + 1;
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
        public View getView(final int position, View view, ViewGroup parent) {
            ContractImageHolder holder;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new ContractImageHolder(view);
                view.setTag(holder);
            } else {
                holder = (ContractImageHolder) view.getTag();
            }
            if (position < contractBitmaps.size()) {
                holder.imageView.setImageBitmap(contractBitmaps.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteView.setVisibility(View.GONE);
            }

            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int positionTag = Integer.parseInt(v.getTag() + "");
                    // Removes the contract photo at the tagged position from all three contract
                    // lists.
                    contractBitmaps.remove(positionTag);
                    contractPaths.remove(positionTag);
                    contractDescriptions.remove(positionTag);
                    contractAdapter.notifyDataSetChanged();
                }
            });

            return view;
        }

        public class ContractImageHolder {

            private ImageView imageView;
            private TextView deleteView;

            public ContractImageHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
                deleteView = (TextView) view.findViewById(R.id.deleteTextVeiw);
            }
        }

    }

    /**
     * 3：设备规格适配器
     */
    public class SpecificationAdapter extends BaseAdapter {

        /**
         * Specification strip, built the same way as the design adapter.
         */
        private Context context;

        public SpecificationAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Specification photos plus one add cell.
            return specBitmaps.size() + 1;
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
        public View getView(final int position, View view, ViewGroup parent) {
            SpecImageHolder holder;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new SpecImageHolder(view);
                view.setTag(holder);
            } else {
                holder = (SpecImageHolder) view.getTag();
            }
            if (position < specBitmaps.size()) {
                holder.imageView.setImageBitmap(specBitmaps.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteView.setVisibility(View.GONE);
            }
            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int positionTag = Integer.parseInt(v.getTag() + "");
                    // Removes the specification photo at the tagged position from all three lists,
                    // keeping them aligned.
                    specBitmaps.remove(positionTag);
                    specPaths.remove(positionTag);
                    specDescriptions.remove(positionTag);
                    specAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }

        public class SpecImageHolder {

            private ImageView imageView;
            private TextView deleteView;

            public SpecImageHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
                deleteView = (TextView) view.findViewById(R.id.deleteTextVeiw);
            }
        }

    }

    /**
     * 4：附带材料适配器
     */
    public class AttachMaterialAdapter extends BaseAdapter {

        /**
         * Attached-material strip, built the same way as the design adapter.
         */
        private Context context;

        public AttachMaterialAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Attachment photos plus one add cell.
            return attachBitmaps.size() + 1;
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
        public View getView(final int position, View view, ViewGroup parent) {
            AttachImageHolder holder;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new AttachImageHolder(view);
                view.setTag(holder);
            } else {
                holder = (AttachImageHolder) view.getTag();
            }
            if (position < attachBitmaps.size()) {
                holder.imageView.setImageBitmap(attachBitmaps.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteView.setVisibility(View.GONE);
            }
            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int positionTag = Integer.parseInt(v.getTag() + "");
                    // Removes the attachment at the tagged position from all three lists, keeping
                    // them aligned.
                    attachBitmaps.remove(positionTag);
                    attachPaths.remove(positionTag);
                    attachDescriptions.remove(positionTag);
                    attachAdapter.notifyDataSetChanged();
                }
            });

            return view;
        }

        public class AttachImageHolder {

            private ImageView imageView;
            private TextView deleteView;

            public AttachImageHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
                deleteView = (TextView) view.findViewById(R.id.deleteTextVeiw);
            }
        }
    }
}
