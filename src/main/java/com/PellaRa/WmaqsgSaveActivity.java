/*
 * Edits an inspection draft stored locally, then either saves it back or uploads its photos and
 * submits it to the server. onCreate builds the title bar, the form rows and the photo strip, then
 * loadDetail fills them from the bean whose id arrives in the long "bean" extra. Each form row
 * keeps its display text in a TextView and its id or code in that view's tag, and most validation
 * checks treat a null tag as an unfilled row. Picker screens report back through onActivityResult
 * by request code. bitmapList, photoUrlList and descriptionList are parallel lists indexed by
 * photo position, shared by the adapter, the photo flow and both save paths.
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
import android.text.TextUtils;
import android.util.Base64;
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
import com.fenvirex.MyBase.HttpRequestHelper;
import com.fenvirex.MyBase.HorizontalListView;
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

public class WmaqsgSaveActivity extends Activity {

	private TextView nameText;
	private TextView batchText;
	private TextView stageText;
	private TextView categoryText;
	private TextView itemText;
	private TextView contentText;
	private TextView descriptionText;
	private TextView statusText;
	private TextView deadlineText;
	private TextView rectifyPersonText;
	private TextView ccPersonText;
	private TextView urgencyText;

	/**
	 * The deadline and rectifier rows are hidden when the status tag is "0" and shown otherwise,
	 * and both validators check the deadline only while its row is visible.
	 */
	private LinearLayout deadlineLayout; // 整改期限
	private LinearLayout rectifyPersonLayout; // 整改人
	private LinearLayout urgencyLayout; // 急缓程度

	/**
	 * Its labels read like "5天" while the OK handler stores the plain number as the tag, so the
	 * text and tag of the deadline row differ.
	 */
	private WheelPickerDialog deadlinePicker; // 选择整改期限

	private HorizontalListView imageListView;
	private ImageAdapter imageAdapter;
	/**
	 * Filled only by validateAndSaveDraft, then joined with "," into the draft's photo field.
	 */
	private List<String> photoBase64List = new ArrayList<String>(); // Base64
	/**
	 * An entry of "" means that photo has not been uploaded yet; uploadPhoto replaces it with the
	 * server's result, and submitSafeReport sends the entries joined with ",".
	 */
	private List<String> photoUrlList = new ArrayList<String>(); // URL
	/**
	 * Per-photo captions at the same index as bitmapList, joined and split with the "a,z."
	 * separator when stored and sent.
	 */
	public List<String> descriptionList = new ArrayList<String>(); // 图片描述
	/**
	 * The adapter shows one cell per bitmap plus a trailing add cell.
	 */
	public List<Bitmap> bitmapList = new ArrayList<Bitmap>(); // Bitmap
	/**
	 * Position of the last tapped cell; it equals bitmapList.size() when the trailing add cell was
	 * tapped, which tells addPhoto to append rather than replace.
	 */
	public int selectedIndex; // 选中的item
	/**
	 * A fixed file on external storage: the camera writes its photo here, and startCrop also
	 * points the crop output here.
	 */
	private Uri cameraUri = Uri.fromFile(new File(Environment
			.getExternalStorageDirectory(), "camera.jpg")); // 照相的URI
	private Uri cropUri = null; // 裁剪的URI

	private WmaqsgBean detailBean;

	/**
	 * Becomes true only when validateAndSaveDraft gets past every check; the save dialog reads it
	 * right after that call.
	 */
	private boolean saved = false; // 草稿是否已保存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// loadDetail runs last because it writes into the views that initViews looks up and into
		// the lists the adapter reads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wmaqsg_add);

		initTitleBar();
		initViews();
		initImageList();
		loadDetail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles results only when resultCode is RESULT_OK, so a cancelled picker leaves every
		// row unchanged. Codes 1 and 2 lead into the crop, which returns as code 3; code 6 comes
		// from ImageEditActivity; the other codes come from the pickers that cellClick starts.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // 拍照
				// The camera wrote its image to cameraUri, so the crop is started on that file
				// instead of on anything in data.
				startCrop(cameraUri);
				break;
			case 2: // 取相册照片
				// The gallery returns the chosen image's Uri in data.
				startCrop(data.getData());
				break;
			case 3: // 图片裁剪完成
				try {
					// The cropped image is read back from cropUri; if reading fails the trace is
					// printed and no photo is added.
					Bitmap bitmap = MediaStore.Images.Media
							.getBitmap(
									WmaqsgSaveActivity.this.getContentResolver(),
									cropUri);
					addPhoto(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4: { // 选择检查阶段完成
				// The stage picker returns an id for the tag and a name for the text.
				String id = data.getExtras().getString("id");
				String name = data.getExtras().getString("name");
				stageText.setText(name);
				stageText.setTag(id);
			}
				break;
			case 5: // 抄送人完成
				try {
					// The extra holds a JSON array of objects with "id" and "name"; for example
					// [{"id":"7","name":"A"},{"id":"9","name":"B"}] gives the text "A,B" and the
					// tag "7,9".
					JSONArray jsonArray = new JSONArray(data.getExtras().get("chaosongren").toString());
					List<String> idList = new ArrayList<String>();
					List<String> nameList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						idList.add(jsonArray.optJSONObject(i).optString("id"));
						nameList.add(jsonArray.optJSONObject(i).optString("name"));
					}
					ccPersonText.setText(joinList(nameList, ","));
					ccPersonText.setTag(joinList(idList, ","));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 6: // 描述表保存完成
				try {
					// The extra is a JSON array of strings, one caption per photo, and it replaces
					// every caption at once.
					JSONArray jsonArray = new JSONArray(data.getExtras().get("msbjwc").toString());
					descriptionList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						descriptionList.add(jsonArray.optString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 7: { // 选择批次完成
				String id = data.getExtras().getString("id");
				String name = data.getExtras().getString("name");
				batchText.setText(name);
				batchText.setTag(id);
			}
				break;
			case 8: // 问题描述完成
				descriptionText.setText(data.getExtras().getString("wtms"));
				break;
			case 9: { // 整改人完成
				try {

					// String.valueOf turns a missing extra into "null", which passes the empty
					// check, but new JSONArray("null") then throws; either way the catch leaves
					// the rectifier row unchanged.
					String json = String.valueOf(data.getExtras().get("zgren"));
					if (TextUtils.isEmpty(json)) {
						throw new JSONException("整改人为空");
					}


					JSONArray jsonArray = new JSONArray(json);

					List<String> idList = new ArrayList<String>();
					List<String> nameList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						idList.add(jsonArray.optJSONObject(i).optString("id"));
						nameList.add(jsonArray.optJSONObject(i).optString("name"));
					}
					rectifyPersonText.setText(joinList(nameList, ","));
					rectifyPersonText.setTag(joinList(idList, ","));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} break;
			case 10: // 分类完成
				// Setting the category id in the tag is what lets cellClick open the item picker
				// afterwards.
				categoryText.setText(data.getExtras().getString("name"));
				categoryText.setTag(data.getExtras().getString("id"));
				break;
				
			case 11: // 检查项完成
				itemText.setText(data.getExtras().getString("name"));
				itemText.setTag(data.getExtras().getString("id"));
				break;
			case 12: // 检查内容完成
				try {

					// The same parsing as for the rectifier: a missing or empty extra ends in the
					// catch, and the content row keeps its previous value.
					String json = String.valueOf(data.getExtras().get("jcnr"));
					if (TextUtils.isEmpty(json)) {
						throw new JSONException("检查内容为空");
					}


					JSONArray jsonArray = new JSONArray(json);

					List<String> idList = new ArrayList<String>();
					List<String> nameList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						idList.add(jsonArray.optJSONObject(i).optString("id"));
						nameList.add(jsonArray.optJSONObject(i).optString("name"));
					}
					contentText.setText(joinList(nameList, ","));
					contentText.setTag(joinList(idList, ","));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void initTitleBar() {
		LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
		// The back button finishes without saving anything.
		lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		nameText = (TextView) findViewById(R.id.xmmcTextView);
		// This name is later overwritten by loadDetail with the project name stored in the draft.
		nameText.setText(LMApplication.channelName);
		batchText = (TextView) findViewById(R.id.piciTextView);
		stageText = (TextView) findViewById(R.id.jcjdTextView);
		categoryText = (TextView) findViewById(R.id.jcflTextView);
		itemText = (TextView) findViewById(R.id.jcxTextView);
		contentText = (TextView) findViewById(R.id.jcnrTextView);
		descriptionText = (TextView) findViewById(R.id.jcmsTextView);
		statusText = (TextView) findViewById(R.id.jcqkTextView);
		urgencyText = (TextView) findViewById(R.id.jjcdTextView);
		ccPersonText = (TextView) findViewById(R.id.csrTextView);
		deadlineText = (TextView) findViewById(R.id.zgqxTextView);
		rectifyPersonText = (TextView) findViewById(R.id.zgrTextView);

		deadlineLayout = (LinearLayout) findViewById(R.id.zgqxLinearLayout);
		rectifyPersonLayout = (LinearLayout) findViewById(R.id.zgrLinearLayout);
		urgencyLayout = (LinearLayout) findViewById(R.id.jjcdLinearLayout);

		// 整改期限
		deadlinePicker = new WheelPickerDialog(this, "请选择整改期限");
		deadlinePicker.setOnOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, choosing "5天" sets the text to "5天" and the tag to "5", and that
				// tag is what submitSafeReport sends.
				deadlineText.setText(deadlinePicker.getSelectedItem());
				deadlineText.setTag(deadlinePicker.getSelectedSecondItem());
			}
		});
		List<String> firstItem = new ArrayList<String>();
		List<String> secondItem = new ArrayList<String>();
		// Builds 30 pairs: labels "1天" to "30天" for display, with the plain values "1" to "30" at
		// the same index.
		for (int i = 1; i <= 30; i++) {
			firstItem.add(i + "天");
			secondItem.add(i + "");
		}
		deadlinePicker.setItems(firstItem, secondItem);
	}

	private void loadDetail() {
		// The draft is looked up by the long "bean" extra, which defaults to 0 if absent; each
		// stored text and id pair is copied back into a row's text and tag, so a reloaded draft
		// passes the same null-tag checks as freshly picked values.
		long id = getIntent().getLongExtra("bean", 0);
		detailBean = WmaqsgBeanHelper.findById(id);

		nameText.setText(detailBean.getProjectName());
		
		batchText.setText(detailBean.getPici());
		batchText.setTag(detailBean.getPiciID());
		stageText.setText(detailBean.getJcjd());
		stageText.setTag(detailBean.getJcjcID());
		categoryText.setText(detailBean.getJcfl());
		categoryText.setTag(detailBean.getJcflID());
		itemText.setText(detailBean.getJcx());
		itemText.setTag(detailBean.getJcxID());
		contentText.setText(detailBean.getJcnr());
		contentText.setTag(detailBean.getJcnrID());
		descriptionText.setText(detailBean.getWtms());
		statusText.setText(detailBean.getJcqk());
		statusText.setTag(detailBean.getJcqkID());
		
		// A status id of "0" hides the deadline and rectifier rows; any other value fills them
		// from the draft and shows them.
		if (detailBean.getJcqkID().equals("0")) {
			deadlineLayout.setVisibility(View.GONE);
			rectifyPersonLayout.setVisibility(View.GONE);
		}else {
			deadlineText.setText(detailBean.getZgqx());
			deadlineText.setTag(detailBean.getZgqxID());
			rectifyPersonText.setText(detailBean.getZgren());
			rectifyPersonText.setTag(detailBean.getZgrenID());
			
			deadlineLayout.setVisibility(View.VISIBLE);
			rectifyPersonLayout.setVisibility(View.VISIBLE);
		}
		
		rectifyPersonText.setText(detailBean.getZgren());
		deadlineText.setText(detailBean.getZgqx());
		ccPersonText.setText(detailBean.getCsren());
		ccPersonText.setTag(detailBean.getCsrenID());
		urgencyText.setText(detailBean.getJjcd());
		urgencyText.setTag(detailBean.getJjcdID());

		String photoBase64 = detailBean.getPhoto();// Base64
		String description = detailBean.getPhotoDec(); // Description
		// Photos are stored as Base64 strings joined by ","; Base64.DEFAULT output contains no
		// comma, so the split recovers each image.
		String[] split = photoBase64.split(",");
		// String.split treats its argument as a regular expression, so the "." here matches any
		// character, including the literal "." that joinList writes.
		String[] split2 = description.split("a,z.");

		// 没有图片的草稿不生成空图片
		if (!TextUtils.isEmpty(photoBase64)) {
			for (int i = 0; i < split.length; i++) {
				// BitmapFactory.decodeByteArray returns null when the bytes are not a decodable
				// image.
				byte[] input = Base64.decode(split[i], Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);// 编码数据,开始,结束
				bitmapList.add(bitmap);
				// "" marks the photo as not uploaded, so submitting a reloaded draft uploads every
				// one of its photos.
				photoUrlList.add("");
				// Each loaded photo gets its saved description ("" when missing), which keeps
				// descriptionList the same length as bitmapList.
				descriptionList.add(i, i < split2.length ? split2[i] : "");
			}
		}
	}

	private void initImageList() {
		// Tapping a photo opens ImageEditActivity, which returns as request code 6. Tapping the
		// trailing cell offers the camera or the gallery.
		imageListView = (HorizontalListView) findViewById(R.id.myHorizontalListView);
		imageAdapter = new ImageAdapter(this);
		imageListView.setAdapter(imageAdapter);
		imageListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position equals bitmapList.size() only for the trailing add cell.
						selectedIndex = position;
						if (selectedIndex < bitmapList.size()) {
							// The editor receives its data through static fields on LMApplication,
							// not through intent extras.
							LMApplication.pendingCount = selectedIndex;
							LMApplication.bitmapList = bitmapList;
							LMApplication.stringList = descriptionList;
							Intent intent = new Intent(
									WmaqsgSaveActivity.this,
									ImageEditActivity.class);
							startActivityForResult(intent, 6);
						} else {
							ActionSheet sheet = new ActionSheet(WmaqsgSaveActivity.this);
							sheet.setCancelText("取消");
							sheet.addItems("拍照", "从相册选取");
							sheet.setOnSelectListener(new ActionSheet.OnSelectListener() {
										public void onSelect(int index) {
											if (index == 0) {
												Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
												intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
												// The camera writes the full image to cameraUri,
												// where the code 1 result handler expects it.
												intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
												startActivityForResult(intent, 1);
											} else if (index == 1) {
												Intent intent = new Intent(Intent.ACTION_PICK);
												intent.setType("image/*");
												startActivityForResult(intent, 2);
											} else if (index == 2) {
												bitmapList.remove(selectedIndex);
												photoUrlList.remove(selectedIndex);
												descriptionList.remove(selectedIndex);
												imageAdapter.notifyDataSetChanged();
											}
										}
									});
							sheet.show();
						}
					}
				});
	}

	/**
	 * Adapts bitmapList to the horizontal strip and adds one extra cell at the end for adding
	 * photos.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// One more than the photo count: with 3 photos, positions 0 to 2 show images and
			// position 3 is the add cell.
			return bitmapList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// No item objects are returned; the click listener works from the position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflated cells are reused through their ViewHolder tag, so each bind must reset both
			// the image and the delete view's visibility.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.cell_image, null, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Photo cells show the bitmap and a delete control; the add cell shows a placeholder
			// icon with its delete control hidden.
			if (position < bitmapList.size()) {
				holder.imageView.setImageBitmap(bitmapList.get(position));
				holder.deleteView.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setImageResource(R.mipmap.empty_content_icon);
				holder.deleteView.setVisibility(View.GONE);
			}
			// The position is stored on the delete view at bind time and read back in the handler,
			// so a reused cell deletes the photo it currently shows.
			holder.deleteView.setTag(position);
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Removing the same index from all three lists keeps them aligned; deleting
					// position 1 of 3 photos leaves 2 photos and 3 cells.
					bitmapList.remove(position);
					photoUrlList.remove(position);
					descriptionList.remove(position);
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
				deleteView = (TextView) view
						.findViewById(R.id.deleteTextVeiw);
			}
		}
	}

	/**************************************************************************/
	/********************************* 重要方法 *********************************/
	/**************************************************************************/

	private void startCrop(Uri uri) {
		// Remembered for request code 3. The crop writes to the app's camera file because
		// return-data is false, so the cropped image is read from there.
		cropUri = cameraUri;
		// The crop is set to a 1:1 frame and a 500 by 500 PNG output, and its result returns as
		// request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 可裁剪
		intent.putExtra("crop", "true");
		// 裁剪框的比例
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片的大小
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		// 取消人脸识别
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 3);
	}

	/**
	 * 显示图片（替换选中的图片或追加新图片）
	 * @param bitmap
	 */
	public void addPhoto(Bitmap bitmap) {
		// When selectedIndex points at an existing photo, that slot is replaced and its URL and
		// caption reset to "", so it is uploaded and described again. When it equals the list
		// size, all three lists grow by one; with 2 photos and the add cell tapped, selectedIndex
		// is 2 and each list reaches size 3.
		if (selectedIndex < bitmapList.size()) {
			photoUrlList.set(selectedIndex, "");
			descriptionList.set(selectedIndex, "");
			bitmapList.set(selectedIndex, bitmap);
		} else {
			photoUrlList.add("");
			descriptionList.add(selectedIndex, "");
			bitmapList.add(bitmap);
		}
		imageAdapter.notifyDataSetChanged();
	}

	public void cellClick(View view) {
		// Routes a row or button tap by view id; each picker's request code matches a case in
		// onActivityResult.
		switch (view.getId()) {
		case R.id.piciLinearLayout: // 批次
		Intent PiCiIntent = new Intent(this, PiCiActivity.class);
		// The chosen batch returns as request code 7.
		startActivityForResult(PiCiIntent.putExtra("type", "2"), 7);
			break;
		case R.id.jcjdLinearLayout: // 检查阶段
			startActivityForResult(new Intent(this, SelectJcjdActivity.class), 4);
			break;
		case R.id.jcflLinearLayout: { // 检查分类
			Intent intent = new Intent(this, SelectJcflActivity.class);
			intent.putExtra("checkInfoId", "0");
			intent.putExtra("type", "0");
			startActivityForResult(intent, 10);
			// The item and content depend on the category, so they are reset at once when the
			// category picker opens, even if it is later cancelled.
			itemText.setText("请选择");
			itemText.setTag(null);
			contentText.setText("请选择");
			contentText.setTag(null);
			break;
		}
		case R.id.jcxLinearLayout: // 检查项
			// A null tag means the category is missing.
			if (categoryText.getTag() == null) {
				MessageDialog.create(this).setMessage("请选择检查分类").addPositiveButton("确定", null)
						.show();
			} else {
				
				Intent intent = new Intent(this, SelectJcflActivity.class);
				// The item picker receives the category id as "checkInfoId" with type "1".
				intent.putExtra("checkInfoId", (String) categoryText.getTag());
				intent.putExtra("type", "1");
				startActivityForResult(intent, 11);
				contentText.setText("请选择");
				contentText.setTag(null);
			}
			break;
		case R.id.jcnrLinearLayout: // 检查内容
			// Content needs both a category and an item; the item id is passed as "checkInfoId"
			// with type "2".
			if (categoryText.getTag() == null) {
				MessageDialog.create(this).setMessage("请选择检查分类").addPositiveButton("确定", null)
						.show();
			} else if (itemText.getTag() == null) {
				MessageDialog.create(this).setMessage("请选择检查项").addPositiveButton("确定", null)
						.show();
			}else{
				Intent intent = new Intent(this, SelectJcnrActivity.class);
				intent.putExtra("checkInfoId", (String) itemText.getTag());
				intent.putExtra("type", "2");
				startActivityForResult(intent, 12);
			}
			break;
		case R.id.jcmsLinearLayout: { // 问题描述
			// The current description text is passed in, and the edited text returns as request
			// code 8 under "wtms".
			Intent intent = new Intent(this, WtmsActivity.class).putExtra("text", descriptionText.getText().toString());
			startActivityForResult(intent, 8);
			break;
		}
		case R.id.jcqkLinearLayout: // 检查情况
			ActionSheet sheet = new ActionSheet(this);
			sheet.setCancelText("取消");
			sheet.addItems("合格", "不合格");
			sheet.setOnSelectListener(new ActionSheet.OnSelectListener() {
				@Override
				public void onSelect(int index) {
					// Choosing "合格" sets status tag "0", forces the urgency to "正常" with tag "3",
					// disables the urgency row and hides the deadline and rectifier rows, so
					// validation skips the deadline.
					if (index == 0) {
						
						statusText.setText("合格");
						statusText.setTag("0");
						
						urgencyText.setText("正常");
						urgencyText.setTag("3");
						urgencyLayout.setEnabled(false);
						deadlineLayout.setVisibility(View.GONE);
						rectifyPersonLayout.setVisibility(View.GONE);
					}else{
						// Choosing "不合格" sets status tag "1" and clears the urgency tag, so the
						// urgency must be picked again before validation passes.
						urgencyText.setText("请选择");
						urgencyText.setTag(null);
						
						
						statusText.setText("不合格");
						statusText.setTag("1");
						
						urgencyLayout.setEnabled(true);
						
						deadlineLayout.setVisibility(View.VISIBLE);
						rectifyPersonLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			sheet.show();
			break;
		case R.id.jjcdLinearLayout: // 紧急程度
			ActionSheet sheet2 = new ActionSheet(this);
			sheet2.setCancelText("取消");
			sheet2.addItems("一般", "紧急", "非常紧急");
			sheet2.setOnSelectListener(new ActionSheet.OnSelectListener() {
				@Override
				public void onSelect(int index) {
					// Urgency tags are "0", "1" and "2" for the three choices, separate from the
					// "3" set by a passing status.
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
			sheet2.show();
			break;
		case R.id.zgrLinearLayout: // 整改人
			startActivityForResult(new Intent(this, XzzgrActivity.class), 9);
			break;
		case R.id.zgqxLinearLayout: // 整改期限
			deadlinePicker.show();
			break;
		case R.id.csrLinearLayout: // 抄送人
			startActivityForResult(
					new Intent(this, ChaoSongRenActivity.class), 5);
			break;
		case R.id.ljtjButton:
			validateAndSubmit(); // 保存并提交
			break;
		case R.id.savaNotes:
			com.fenvirex.MyBase.MessageDialog.create(this).setMessage("保存草稿")
					.addPositiveButton("确认", new View.OnClickListener() {
						public void onClick(View v) {
							validateAndSaveDraft(); // 只保存草稿
							if (saved) {
								Toast.makeText(WmaqsgSaveActivity.this, "保存成功", 0)
										.show();
								Intent intent = new Intent();
								setResult(Activity.RESULT_OK, intent);
								finish();
							} else {
								Toast.makeText(WmaqsgSaveActivity.this, "保存失败", 0)
										.show();
							}
						}
					}).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
			break;
		}
	}

	private void validateAndSubmit() {
		// Rows are checked in a fixed order and only the first missing one is reported. The
		// deadline counts only while its row is visible, and the rectifier and CC rows are not
		// checked.
		if (batchText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择批次")
					.addPositiveButton("确定", null).show();

		} else if (stageText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择检查阶段")
					.addPositiveButton("确定", null).show();

		} else if (categoryText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择检查分类")
					.addPositiveButton("确定", null).show();

		} else if (itemText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择检查项")
					.addPositiveButton("确定", null).show();

		} else if (contentText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择检查内容")
					.addPositiveButton("确定", null).show();

		} else if (descriptionText.length() < 1) {

			MessageDialog.create(this).setMessage("请输入检查描述")
					.addPositiveButton("确定", null).show();

		} else if (statusText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择检查情况")
					.addPositiveButton("确定", null).show();

		} else if (deadlineLayout.getVisibility() == View.VISIBLE
				&& deadlineText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择整改期限")
					.addPositiveButton("确定", null).show();

		} else if (urgencyText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择紧急程度")
					.addPositiveButton("确定", null).show();

		} else {

			// Only the first photo whose URL is "" is uploaded here; its callback continues the
			// chain. submitSafeReport runs here only when no photo needs uploading, including when
			// there are no photos.
			boolean found = true;
			for (int i = 0; i < photoUrlList.size(); i++) {
				if (photoUrlList.get(i).equals("") || photoUrlList.get(i) == null) {
					uploadPhoto(i, bitmapList.get(i)); // 循环上传图片
					found = false;
					break;
				}
			}

			if (found) {
				// 走到这里说明没有图片要上传了
				submitSafeReport(); // 提交文明安全监理
			}

		}
	}

	private void validateAndSaveDraft() {
		// Runs the same checks in the same order as validateAndSubmit before anything is written.
		if (batchText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择批次")
					.addPositiveButton("确定", null).show();

		} else if (stageText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择检查阶段")
					.addPositiveButton("确定", null).show();

		} else if (categoryText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择检查分类")
					.addPositiveButton("确定", null).show();

		} else if (itemText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择检查项")
					.addPositiveButton("确定", null).show();

		} else if (contentText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择检查内容")
					.addPositiveButton("确定", null).show();

		} else if (descriptionText.length() < 1) {

			MessageDialog.create(this).setMessage("请输入检查描述")
					.addPositiveButton("确定", null).show();

		} else if (statusText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择检查情况")
					.addPositiveButton("确定", null).show();

		} else if (deadlineLayout.getVisibility() == View.VISIBLE
				&& deadlineText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择整改期限")
					.addPositiveButton("确定", null).show();

		}else if (urgencyText.getTag() == null) {

			MessageDialog.create(this).setMessage("请选择紧急程度")
					.addPositiveButton("确定", null).show();

		} else {
			
			// Every photo is encoded for the draft, uploaded or not, so it stays aligned with its
			// description. PNG is lossless, so the quality argument 0 has no effect.
			for (int i = 0; i < bitmapList.size(); i++) { // 循环查询出Base64
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            bitmapList.get(i).compress(Bitmap.CompressFormat.PNG, 0, baos);  
	            byte[] bitmapBytes = baos.toByteArray();
	            String base64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT); // Base64
				
				photoBase64List.add(base64);
			}

			// saved is set before the bean is written, and it is the only success signal the save
			// dialog reads.
			saved = true;
			buildSaveRequest();
		}
	}

	private void buildSaveRequest() {
		// The save date comes from the device clock in the yyyy-MM-dd pattern.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		String time = df.format(new Date(System.currentTimeMillis())); // 当前时间
		
		WmaqsgBean wmaqsgBean = new WmaqsgBean();
		wmaqsgBean.setType("2");
		wmaqsgBean.setTime(time);
		wmaqsgBean.setProjectID(LMApplication.appKey);
		wmaqsgBean.setProjectName(nameText.getText().toString());
		wmaqsgBean.setPici(batchText.getText().toString());
		wmaqsgBean.setPiciID((String) batchText.getTag());
		wmaqsgBean.setJcjd(stageText.getText().toString());
		wmaqsgBean.setJcjcID((String) stageText.getTag());
		wmaqsgBean.setJcfl(categoryText.getText().toString());
		wmaqsgBean.setJcflID((String) categoryText.getTag());
		wmaqsgBean.setJcx(itemText.getText().toString());
		wmaqsgBean.setJcxID((String) itemText.getTag());
		wmaqsgBean.setJcnr(contentText.getText().toString());
		wmaqsgBean.setJcnrID((String) contentText.getTag());
		wmaqsgBean.setWtms(descriptionText.getText().toString());
		// Photos and captions are joined with the same separators that loadDetail splits on when
		// the draft is reopened.
		wmaqsgBean.setPhoto(joinList(photoBase64List, ","));
		wmaqsgBean.setPhotoDec(joinList(descriptionList, "a,z."));
		wmaqsgBean.setJcqk(statusText.getText().toString());
		wmaqsgBean.setJcqkID((String) statusText.getTag());
		wmaqsgBean.setZgqx(deadlineText.getText().toString());
		wmaqsgBean.setZgqxID((String) deadlineText.getTag());
		wmaqsgBean.setZgren(rectifyPersonText.getText().toString());
		wmaqsgBean.setZgrenID((String) rectifyPersonText.getTag());
		wmaqsgBean.setCsren(ccPersonText.getText().toString());
		wmaqsgBean.setCsrenID((String) ccPersonText.getTag());
		wmaqsgBean.setJjcd(urgencyText.getText().toString());
		wmaqsgBean.setJjcdID((String) urgencyText.getTag());

		// Uses the same id the draft was loaded with, so update writes over that draft row.
		wmaqsgBean.setId(getIntent().getLongExtra("bean", 0));

		WmaqsgBeanHelper.update(wmaqsgBean);
	}

	public String joinList(List<String> valueList, String splitString) {
		// Places the separator only between items, so ["a","b","c"] with "," gives "a,b,c", an
		// empty list gives "", and a null element is appended as "null".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < valueList.size(); i++) {
			if (i == valueList.size() - 1) {
				builder.append(valueList.get(i));
			} else {
				builder.append(valueList.get(i));
				builder.append(splitString);
			}
		}
		return builder.toString();
	}

	public void submitSafeReport() {
		// Sends tags (ids and codes) for most rows, but the stage as its display text.
		Map<String, String> map = new HashMap<String, String>();

		map.put("inspectionId", LMApplication.reportTitle); // 任务ID
		map.put("villageId", LMApplication.appKey); // 村pianID
		map.put("batchId", (String) batchText.getTag()); // 批次
		map.put("stage", stageText.getText().toString()); // 阶段
		map.put("content", (String) contentText.getTag()); // 检查内容
		map.put("problem", descriptionText.getText().toString()); // 问题描述
		map.put("checkStatus", (String) statusText.getTag()); // 检查情况
		// The deadline tag is the plain day count from the picker, for example "5".
		map.put("termDate", (String) deadlineText.getTag()); // 整改期限
		map.put("rectificationId", (String) rectifyPersonText.getTag()); // 整改人
		map.put("cuserId", (String) ccPersonText.getTag()); // 抄送人
		map.put("emergency", (String) urgencyText.getTag()); // 紧急程度
		// Holds the URLs the upload chain collected, in photo order.
		map.put("problemPhoto", joinList(photoUrlList, ",")); // 图片-URL
		map.put("problemDescription", joinList(descriptionList, "a,z.")); // 图片描述-文字

		HttpRequest.request(this, "文明安全监理保存提交", "wm/saveSafe", map, "正在提交...",
				new HttpRequest.ResponseCallback() {
					public void onResponse(int status, String result) {
						switch (status) {
						// Status 1 is treated as success: once the user confirms, the local draft
						// with the same id is deleted and the screen finishes with RESULT_OK. Any
						// other status only shows the message and keeps the draft.
						case 1: 
							MessageDialog.create(WmaqsgSaveActivity.this)
									.setMessage(result)
									.addPositiveButton("确定", new View.OnClickListener() {
										public void onClick(View v) {
											
											WmaqsgBeanHelper.deleteById(getIntent().getLongExtra("bean", 0));
											
											Intent intent = new Intent();
											setResult(RESULT_OK, intent);
											finish();
										}
									}).show();
							break;
						default:
							MessageDialog.create(WmaqsgSaveActivity.this)
									.setMessage(result)
									.addPositiveButton("确定", null).show();
							break;
						}
					}
				});
	}

	/**
	 * 上传文明安全监理图片
	 * 
	 * @param position
	 *            图片序号
	 * @param bitmap
	 *            要上传的图片
	 */
	public void uploadPhoto(final int position, Bitmap bitmap) {
		// The one-based index feeds the progress text, so the second of three photos shows "正在上传
		// 2/3".
		String index = (position + 1) + "";
		HttpRequestHelper.uploadImage(WmaqsgSaveActivity.this, "正在上传图片" + index, "app/uploadAndroid", bitmap, "正在上传 "+index+"/"+bitmapList.size(), new HttpRequest.ResponseCallback() {
			public void onResponse(int status, String result) {
				switch (status) {
				case 1: 

					// Each success stores the server's result as that photo's URL, then looks for
					// the next "" entry and uploads it. For 3 photos the calls run 0, 1, 2, then
					// submit. A failure shows the message and stops the chain, but the URLs
					// already stored remain, so the next submit resumes at the first missing
					// photo.
					photoUrlList.set(position, result);
					boolean found = true;
					for (int i = 0; i < photoUrlList.size(); i++) {
						if (photoUrlList.get(i).equals("") || photoUrlList.get(i) == null) {
							uploadPhoto(i, bitmapList.get(i)); // 循环上传图片
							found = false;
							break;
						}
					}

					if (found) { // 走到这里说明没有图片要上传了
						submitSafeReport(); // 提交文明安全监理
					}
					break;
				default:
					MessageDialog.create(WmaqsgSaveActivity.this)
							.setMessage(result).addPositiveButton("确定", null)
							.show();
					break;
				}
			}
		});
	}

}
