/*
 * Collects photos with descriptions plus a few form fields and posts them to one of three server
 * endpoints, chosen by the "state" Intent extra. Each photo comes from the camera (request 1) or
 * the gallery (request 2) and then goes through a square crop (request 3). The result is stored in
 * three index-aligned lists: bitmaps, server paths and descriptions. Submitting uploads the photos
 * whose path is still empty, one at a time, and each upload callback looks for the next empty one.
 * submitForm runs only once no empty path remains. ImageAdapter shows the bitmaps plus a trailing
 * add cell, and its delete button removes an entry from all three lists together.
 */
package com.QuavoDex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PellaRa.ChaoSongRenActivity;
import com.PellaRa.ImageEditActivity;
import com.PellaRa.WtmsActivity;
import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.HorizontalListView;
import com.fenvirex.MyBase.HttpRequestHelper;
import com.fenvirex.actionsheet.ActionSheet;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.cache.DataCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WysActivity extends Activity {

    /**
     * Horizontal strip of photo cells, backed by imageAdapter.
     */
    private HorizontalListView imageListView;

    private ImageAdapter imageAdapter;
    /**
     * Server path per photo, kept index-aligned with bitmaps and descriptions; an empty string
     * marks a photo that still has to be uploaded before submitForm may run.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * One description per photo; request 6 replaces the whole list with what the edit screen
     * returns.
     */
    public List<String> descriptions = new ArrayList<>();
    /**
     * Photos in display order; getCount and getView read this list directly, so every change must
     * be followed by notifyDataSetChanged.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Position last tapped in the strip; addBitmap uses it to decide between replacing an existing
     * photo and appending a new one.
     */
    public int selectedIndex;

    /**
     * Fixed file on external storage that the camera writes the full-size capture to; the crop
     * step writes its output to the same file, so the cropped image overwrites the capture.
     */
    private Uri cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
    /**
     * Null until cropImage runs; request 3 loads the cropped bitmap from this Uri.
     */
    private Uri cropUri = null;

    /**
     * For the choice rows, the text shows the label while the tag holds the code or id list that
     * submitForm sends.
     */
    private TextView sendCheckText, situationText, nameText, copyPeopleText, sketchText;
    private LinearLayout sendCheckLayout, situationLayout, nameLayout, copyPeopleLayout, sketchLayout;

    /**
     * initViews must run before initImageList, because initImageList writes the cached name into
     * nameText, which initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wys);

        initTitleBar();
        initViews();
        initImageList();

    }

    /**
     * The back button finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    private void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Sends the image to the system crop action for a 1:1 crop scaled to 500x500 PNG; the result
     * arrives in onActivityResult as request 3.
     */
    private void cropImage(Uri uri) {
        // Request 3 reads cropUri, so it is pointed at the same file the crop writes to before the
        // crop starts.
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
        // The crop output is written to the app's camera file, never to the source image. With return-data
        // false, the result must be loaded from that file and not from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 3);
    }

    private void initViews() {
        sendCheckText = (TextView) findViewById(R.id.sfsjTextView);
        situationText = (TextView) findViewById(R.id.jyqkTextView);
        nameText = (TextView) findViewById(R.id.jsrenTextView);
        copyPeopleText = (TextView) findViewById(R.id.csrenTextView);
        sketchText = (TextView) findViewById(R.id.ybjsTextView);
        situationLayout = (LinearLayout) findViewById(R.id.jyqkLinearLayout);
        sketchLayout = (LinearLayout) findViewById(R.id.ybjsLinearLayout);
        sendCheckLayout = (LinearLayout) findViewById(R.id.sfsjLinearLayout);
        copyPeopleLayout = (LinearLayout) findViewById(R.id.csrenLinearLayout);

        sendCheckLayout=(LinearLayout)findViewById(R.id.sfsjLinearLayout);
        nameLayout=(LinearLayout)findViewById(R.id.jsrenLinearLayout);


        // The "state" extra selects the layout. "0" shows the send-check, copy-people and name
        // rows; "2" shows only the name row; any other value hides all four. The sketch row always
        // starts hidden, and only choosing the first send-check option shows it.
        String stateStr = getIntent().getStringExtra("state");
        Log.e("tag--------",stateStr);
        if (stateStr.equals("0")) {
            sendCheckLayout.setVisibility(View.VISIBLE);
            copyPeopleLayout.setVisibility(View.VISIBLE);
            sketchLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
        } else {
            if (stateStr.equals("2")){
                sendCheckLayout.setVisibility(View.GONE);
                copyPeopleLayout.setVisibility(View.GONE);
                sketchLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.VISIBLE);
            }else {
                sendCheckLayout.setVisibility(View.GONE);
                copyPeopleLayout.setVisibility(View.GONE);
                sketchLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
            }



        }
    }

    /**
     * Fills the name row from the "name" entry in DataCache, binds the adapter and routes each
     * cell tap either to the photo editor or to the add-photo sheet.
     */
    private void initImageList() {
        String name = DataCache.getInstance(this).get("name");
        nameText.setText(name);

        imageListView = (HorizontalListView) findViewById(R.id.myHorizontalListView);
        imageAdapter = new ImageAdapter(this);
        imageListView.setAdapter(imageAdapter);
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions below bitmaps.size() are existing photos; the position equal to the
                // size is the trailing add cell. For example, with 2 photos the count is 3, so
                // tapping position 2 opens the sheet.
                selectedIndex = position;
                if (selectedIndex < bitmaps.size()) {
                    // Hands the tapped index and the live lists to ImageEditActivity through
                    // static LMApplication fields. These are the same list objects, not copies.
                    // The editor's result comes back as request 6.
                    LMApplication.pendingCount = selectedIndex;
                    LMApplication.bitmapList=bitmaps;
                    LMApplication.stringList=descriptions;

                    WysActivity.this.startActivityForResult(new Intent(WysActivity.this, ImageEditActivity.class), 6);
                } else {
                    // Sheet item 0 starts the camera (request 1) and item 1 starts the gallery
                    // picker (request 2); both results are cropped before addBitmap stores them.
                    ActionSheet actionSheet = new ActionSheet(WysActivity.this);
                    actionSheet.setCancelText("取消");
                    actionSheet.addItems("拍照", "从相册选取");
                    actionSheet.setOnSelectListener(new ActionSheet.OnSelectListener() {
                        @Override
                        public void onSelect(int index) {
                            if (index == 0) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                // The camera writes its image to cameraUri, so request 1 crops
                                // that file rather than reading anything from the returned Intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                startActivityForResult(intent, 1);
                            } else if (index == 1) {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, 2);
                            } else if (index == 2) {
                                bitmaps.remove(selectedIndex);
                                photoPaths.remove(selectedIndex);
                                descriptions.remove(selectedIndex);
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
     * In state "0" a send-check choice is required before anything is uploaded; other states go
     * straight to the upload check.
     */
    private void submit() {


        if (!getIntent().getStringExtra("state").equals("0")) {
            boolean isOK = true;

            for (int i = 0; i < photoPaths.size(); i++) {
                if (photoPaths.get(i).equals("") || photoPaths.get(i) == null) {
                    isOK = false;
                    // Uploads only the first photo whose path is empty and stops; uploadImage's
                    // callback continues the chain. With paths ["a","",""], index 1 is uploaded,
                    // then index 2, then submitForm runs. With no photos the loop finds nothing
                    // and submitForm runs at once.
                    uploadImage(i, bitmaps.get(i));
                    break;
                }
            }
            if (isOK)
                submitForm();
        } else {
            if (sendCheckText.getTag() == null) {
                MessageDialog.create(WysActivity.this).setMessage("请选择是否送检").addPositiveButton("确定", null).show();
                return;
            }

            boolean isOK = true;

            for (int i = 0; i < photoPaths.size(); i++) {
                if (photoPaths.get(i).equals("") || photoPaths.get(i) == null) {
                    isOK = false;
                    uploadImage(i, bitmaps.get(i));
                    break;
                }
            }
            if (isOK)
                submitForm();
        }


    }

    /**
     * Builds the parameters for the current state and posts them. Paths are joined with "," and
     * descriptions with "a,z.", so ["x","y"] becomes "xa,z.y".
     */
    private void submitForm() {
        final String stateStr = getIntent().getStringExtra("state");
        if (stateStr.equals("0")) {
            Map<String, String> params = new HashMap<>();
            params.put("sendCheck", (String) sendCheckText.getTag());
            params.put("situation", (String) situationText.getTag());
            // clientId comes from the static LMApplication.reportTitle.
            params.put("clientId", LMApplication.reportTitle);
            params.put("acceptMaterialId", getIntent().getStringExtra("acceptMaterialId"));
            params.put("copyPeople", (String) copyPeopleText.getTag());
            params.put("sketch", sketchText.getText().toString());
            params.put("problemPhoto", join(photoPaths, ","));
            params.put("problemDescription", join(descriptions, "a,z."));



            // On status 1 the server message is shown, and confirming it sets RESULT_OK and
            // finishes. Any other status only shows the message, so the user stays on the form and
            // can submit again.
            HttpRequest.request(WysActivity.this, "监理验收材料", "material/acceptanceMaterial", params, "正在提交...", new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int status, String msg) {
                    switch (status) {
                        case 1:
                            MessageDialog.create(WysActivity.this).setMessage(msg).addPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    WysActivity.this.setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }).show();
                            break;
                        default:
                            MessageDialog.create(WysActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                            break;
                    }
                }
            });


        } else if (stateStr.equals("2")) {
            Map<String, String> params = new HashMap<>();
            params.put("checkStatus", (String) situationText.getTag());
            params.put("clientId", LMApplication.reportTitle);
            params.put("materialId", getIntent().getStringExtra("acceptMaterialId"));
            params.put("photo", join(photoPaths, ","));
            params.put("photoDescription", join(descriptions, "a,z."));

            HttpRequest.request(WysActivity.this, "监理复验材料", "material/saveReview", params, "正在提交...", new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int status, String msg) {
                    switch (status) {
                        case 1:
                            MessageDialog.create(WysActivity.this).setMessage(msg).addPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    WysActivity.this.setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }).show();
                            break;
                        default:
                            MessageDialog.create(WysActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                            break;
                    }
                }
            });


        } else {

            // Every other state posts to equipment/isSure and sends the acceptMaterialId extra as
            // problemId.
            Map<String, String> params = new HashMap<>();

            params.put("situation", (String) situationText.getTag());
            params.put("clientId", LMApplication.reportTitle);

            params.put("problemId", getIntent().getStringExtra("acceptMaterialId"));
            params.put("photo", join(photoPaths, ","));
            params.put("photoDes", join(descriptions, "a,z."));


            HttpRequest.request(WysActivity.this, "设备验收监理验收", "equipment/isSure", params, "正在提交...", new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int status, String msg) {
                    switch (status) {
                        case 1:
                            MessageDialog.create(WysActivity.this).setMessage(msg).addPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    WysActivity.this.setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }).show();
                            break;
                        default:
                            MessageDialog.create(WysActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                            break;
                    }
                }
            });

        }

    }


    /**
     * Puts the separator between elements only, never after the last one: ["1","2","3"] with ","
     * gives "1,2,3", and an empty list gives "". Elements are appended through
     * StringBuilder.append(Object).
     */
    public String join(List s, String pattern) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.size(); i++) {
            if (i != s.size() - 1) {
                builder.append(s.get(i));
                builder.append(pattern);
            } else {
                builder.append(s.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * The progress label shows a 1-based number over the total photo count; index 0 of 3 photos
     * shows "1/3".
     */
    public void uploadImage(final int index, Bitmap bitmap) {
        String number = "" + (index + 1);
        HttpRequestHelper.uploadImage(this, "正在上传图片" + number, "app/uploadAndroid", bitmap, "正在上传 " + (number) + "/" + bitmaps.size(), new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int status, String msg) {
                switch (status) {
                    case 1:
                        // The server's reply text becomes this photo's path; this is the value
                        // later joined into the photo parameter.
                        photoPaths.set(index, msg);
                        // Rescans from the start for the next empty path, so only one upload is in
                        // flight at a time and submitForm runs only after the last one succeeds.
                        boolean isOK = true;
                        for (int i = 0; i < photoPaths.size(); i++) {
                            if (photoPaths.get(i).equals("") || photoPaths.get(i) == null) {
                                isOK = false;
                                uploadImage(i, bitmaps.get(i));
                                break;
                            }
                        }
                        if (isOK)
                            submitForm();
                        break;
                    // A failed upload ends the chain, but paths already stored are kept, so the
                    // next submit resumes at the photo that failed.
                    default:
                        MessageDialog.create(WysActivity.this).setMessage(msg).addPositiveButton("确定", null).show();
                        break;
                }
            }
        });
    }

    /**
     * When selectedIndex points at an existing photo, that photo is replaced and its path and
     * description are reset to "", so it is uploaded again and loses its old text. Otherwise a new
     * photo is appended.
     */
    public void addBitmap(Bitmap bitmap) {
        if (selectedIndex < bitmaps.size()) {
            photoPaths.set(selectedIndex, "");
            descriptions.set(selectedIndex, "");
            bitmaps.set(selectedIndex, bitmap);
        } else {
            photoPaths.add("");
            descriptions.add(selectedIndex, "");
            bitmaps.add(bitmap);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches row and button clicks by view id.
     */
    public void cellClick(View view) {
        switch (view.getId()) {
            case R.id.jyqkLinearLayout:
                // In state "0" the situation can only be chosen after send-check. Both branches
                // set the same codes: the first option tags "0" and the second tags "1".
                if (this.getIntent().getStringExtra("state").equals("0")) {
                    if (sendCheckText.getTag() == null) {
                        MessageDialog.create(WysActivity.this).setMessage("请选择是否送检").addPositiveButton("确定", null).show();
                    } else {
                        ActionSheet actionSheet = new ActionSheet(this);
                        actionSheet.setCancelText("取消");
                        actionSheet.addItems("合格", "不合格");
                        actionSheet.setOnSelectListener(new ActionSheet.OnSelectListener() {
                            @Override
                            public void onSelect(int index) {
                                if (index == 0) {
                                    situationText.setText("合格");
                                    situationText.setTag("0");
                                } else {
                                    situationText.setText("不合格");
                                    situationText.setTag("1");
                                }
                            }
                        });
                        actionSheet.show();
                    }

                } else {
                    ActionSheet actionSheet = new ActionSheet(this);
                    actionSheet.setCancelText("取消");
                    actionSheet.addItems("合格", "不合格");
                    actionSheet.setOnSelectListener(new ActionSheet.OnSelectListener() {
                        @Override
                        public void onSelect(int index) {
                            if (index == 0) {
                                situationText.setText("合格");
                                situationText.setTag("0");
                            } else {
                                situationText.setText("不合格");
                                situationText.setTag("1");
                            }
                        }
                    });
                    actionSheet.show();
                }


                break;
            case R.id.ybjsLinearLayout:
                // Opens the text editor with the current sketch text; the edited text returns as
                // request 5.
                startActivityForResult(new Intent(this, WtmsActivity.class).putExtra("text", sketchText.getText().toString()), 5);
                break;
            case R.id.csrenLinearLayout:
                // The copy-people picker returns its selection as request 4.
                startActivityForResult(new Intent(WysActivity.this, ChaoSongRenActivity.class), 4);
                break;
            case R.id.jieshourenImageView:
                // Shows the "tel" value from DataCache and, when confirmed, starts a CALL intent
                // for that same number.
                com.fenvirex.MyBase.MessageDialog.create(this).setMessage(DataCache.getInstance(this).get("tel")).addPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + DataCache.getInstance(WysActivity.this).get("tel"))));
                    }
                }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                break;
            // The send-check choice tags "0" or "1" and decides which row is shown next: the first
            // option hides the situation row and shows the sketch row, and the second does the
            // reverse.
            case R.id.sfsjLinearLayout:
                ActionSheet actionSheet = new ActionSheet(this);
                actionSheet.setCancelText("取消");
                actionSheet.addItems("是", "否");
                actionSheet.setOnSelectListener(new ActionSheet.OnSelectListener() {
                    @Override
                    public void onSelect(int index) {
                        if (index == 0) {
                            sendCheckText.setText("是");
                            sendCheckText.setTag("0");
                            situationLayout.setVisibility(View.GONE);
                            sketchLayout.setVisibility(View.VISIBLE);
                        } else {
                            sendCheckText.setText("否");
                            sendCheckText.setTag("1");
                            situationLayout.setVisibility(View.VISIBLE);
                            sketchLayout.setVisibility(View.GONE);
                        }
                    }
                });
                actionSheet.show();
                break;
            // The submit button starts the upload-then-submit chain.
            case R.id.ljtjButton:
                submit();
                break;

        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, picker or crop leaves the lists
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    cropImage(cameraUri);
                    break;
                case 2:
                    // A gallery pick returns its content Uri in data, and that Uri is cropped into
                    // cameraUri.
                    cropImage(data.getData());
                    break;
                case 3:
                    try {
                        // A failure to load the cropped file is only printed, and no photo is
                        // added.
                        addBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), cropUri));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        // Expects a JSON array of objects with "id" and "name". For
                        // [{"id":"7","name":"A"},{"id":"9","name":"B"}] the row shows "A,B" and
                        // the tag holds "7,9", which submitForm sends as copyPeople.
                        JSONArray resultArray = new JSONArray(data.getExtras().get("chaosongren").toString());
                        List<String> ids = new ArrayList<>();
                        List<String> copyPeople = new ArrayList<>();
                        for (int i = 0; i < resultArray.length(); i++) {
                            ids.add(resultArray.optJSONObject(i).optString("id"));
                            copyPeople.add(resultArray.optJSONObject(i).optString("name"));
                        }
                        copyPeopleText.setText(join(copyPeople, ","));
                        copyPeopleText.setTag(join(ids, ","));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 5:
                    // The edited sketch text arrives in the "wtms" extra.
                    sketchText.setText(data.getExtras().getString("wtms"));

                    break;

                case 6:
                    try {
                        // The "msbjwc" extra is a JSON array of strings that replaces every
                        // description; bitmaps and paths are left unchanged.
                        JSONArray resultArray = new JSONArray(data.getExtras().get("msbjwc").toString());
                        descriptions.clear();
                        for (int i = 0; i < resultArray.length(); i++) {
                            descriptions.add(resultArray.optString(i));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    break;

            }
        }
    }

    /**
     * Only calls super; no extra work is done on start.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Adapter over the outer activity's bitmaps list: it holds no data of its own and shows one
     * cell per photo plus the add cell.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        /**
         * Caches the cell's image and delete views so recycled cells skip findViewById.
         */
        public class ViewHolder {
            private TextView deleteView;
            private ImageView imageView;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
                deleteView = (TextView) view.findViewById(R.id.deleteTextVeiw);
            }
        }

        public ImageAdapter(Context context) {
            this.context = context;
        }

        // one extra cell for the "add image" placeholder
        @Override
        public int getCount() {
            return bitmaps.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; the click listener works from the position and
            // never asks the adapter for items.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, null, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Photo cells show their bitmap and the delete button; the add cell shows the
            // placeholder icon without one.
            if (position < bitmaps.size()) {
                holder.imageView.setImageBitmap(bitmaps.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageResource(R.mipmap.empty_content_icon);
                holder.deleteView.setVisibility(View.GONE);
            }

            // Because cells are recycled, the position is stored on the delete view and read back
            // at click time instead of being captured when the view was built.
            holder.deleteView.setTag(position);

            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the same index from all three lists so they stay aligned, then
                    // refreshes the strip.
                    int someInteger = (Integer) view.getTag();
                    bitmaps.remove(someInteger);
                    photoPaths.remove(someInteger);
                    descriptions.remove(someInteger);
                    imageAdapter.notifyDataSetChanged();
                }
            });

            return view;
        }
    }
}
