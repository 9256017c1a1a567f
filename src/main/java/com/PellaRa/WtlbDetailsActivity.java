/*
 * Shows one schedule record's details, fetched from the "schedule/details" endpoint or, when
 * offline, from the last cached response. It fills text views, a horizontal strip of problem
 * images and a list of comments. onCreate binds views, then sets up adapters, then loads.
 * fillDetails replaces the shared arrays problems, problemDescs and comments and then notifies the
 * adapters that read them. When LMApplication.selectedIndex is 1 and LMApplication.reportTitle is
 * among the record's col1 handlers, a comment input and submit button appear; submitting posts to
 * "schedule/addComment" and reloads the record.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.HorizontalListView;
import com.fenvirex.MyBase.MyListView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.cache.DataCache;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WtlbDetailsActivity extends Activity {
	private TextView projectNameView;
	private TextView batchNameView;
	private TextView itemNameView;
	private TextView startDateView;
	private TextView endDateView;
	private TextView overdueDaysView;
	private TextView descriptionView;
	private TextView inspectorNameView;
	private TextView stateView;
	private TextView handlerNameView;
	private TextView checkDateView;
	
	Button submitButton;
	
	private RelativeLayout netLayout;
	private LinearLayout submitLayout;
	private LinearLayout overdueLayout;
	
	private HorizontalListView imageList;
	private ImageAdapter imageAdapter;
	
	/**
	 * Parallel arrays rebuilt together by fillDetails, so index i of problemDescs describes image
	 * i of problems; ImageAdapter counts and draws from problems.
	 */
	private JSONArray problems = new JSONArray();
	private JSONArray problemDescs = new JSONArray();
	
	private CommentAdapter commentAdapter;
	private MyListView commentList;
	private TextView commentHintView;
	private LinearLayout commentLayout;
	private TextView commentInputView;
	/**
	 * Replaced wholesale by fillDetails and never left null there, because a missing "comments"
	 * key becomes an empty array.
	 */
	private JSONArray comments = new JSONArray();
	
	/**
	 * Parses the response JSON and writes it into the views, adapters and shared arrays. A
	 * JSONException is only logged, so any views set before the failure keep their new text.
	 */
	private void fillDetails(String data){
		try {
			JSONObject details = new JSONObject(data);
			JSONObject docProject = details.optJSONObject("projectId");
			projectNameView.setText(docProject.optString("name"));
			// The record id rides on this view's tag because submitComment reads it back as
			// scheduleId.
			projectNameView.setTag(details.optString("id"));
			batchNameView.setText(details.optJSONObject("batchId").optString("name"));
			itemNameView.setText(details.optJSONObject("item").optString("name"));
			startDateView.setText(details.optString("startDate"));
			endDateView.setText(details.optString("endDate"));
			// The overdue row is shown only for a positive overDay; for example overDay 3 makes
			// the row visible with "3" followed by the day suffix.
			if (details.optLong("overDay")>0){
				overdueLayout.setVisibility(View.VISIBLE);
				overdueDaysView.setText(details.optString("overDay")+"天");
			}
			descriptionView.setText(details.optString("description"));
			checkDateView.setText(details.optString("createDate"));
			handlerNameView.setText(details.optString("col2"));
			// The tag keeps the raw comma-separated col1 handler list, while the visible text
			// comes from col2.
			handlerNameView.setTag(details.optString("col1"));
			JSONObject docInspection = details.optJSONObject("inspectionId");
			if (docInspection != null){
				inspectorNameView.setText(docInspection.optString("name"));
				// The phone number is kept on the tag so cellClick can show and dial it for the
				// inspector icon.
				inspectorNameView.setTag(docInspection.optString("tel"));
			}
			// State "0" and "1" each get their own label, and any other value, including a missing
			// one, gets the third label.
			String t = details.optString("state");
			if (t.equals("0")){
				stateView.setText("严重滞后");
			}else if (t.equals("1")){
				stateView.setText("滞后");
			}else{
				stateView.setText("正常");
			}
			comments = details.optJSONArray("comments");
			if (comments == null){
				comments = new JSONArray();
			}
			// The hint only turns visible; nothing here hides it again when a reload returns no
			// comments.
			if (comments.length()>0){
				commentHintView.setVisibility(View.VISIBLE);
			}
			commentAdapter.notifyDataSetChanged();
			
			
			// Only index 1 can enable the comment controls; index 0 and every other index leave
			// them as the layout defines them.
			switch (LMApplication.selectedIndex) {
			case 0:
				break;
			case 1:
					String type = getIntent().getStringExtra("type");
					// only the listed handlers may post a comment
					String[] handlers = details.optString("col1").split(",");
					// For example, col1 "u1,u7" with reportTitle "u7" matches the second entry and
					// reveals the submit button and comment input.
					for (int i = 0;i<handlers.length;i++){
						if (handlers[i].equals(LMApplication.reportTitle)){
							submitButton.setText("发表批注");
							submitLayout.setVisibility(View.VISIBLE);
							commentLayout.setVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					break;
				}
			
			// The empty check is needed because "".split(",") yields one empty element, which
			// would otherwise add an image cell for a blank source.
			String[] problem = details.optString("problem").equals("") ? new String[0] : details.optString("problem").split(",");
			// descriptions are joined with the "a,z." separator
			String[] pds = details.optString("problemDes").split("a,z.");
			problems = new JSONArray();
			problemDescs = new JSONArray();
			// When there are fewer descriptions than images, the out-of-range index is caught and
			// "" is stored, keeping both arrays the same length. For example, problem
			// "a.jpg,b.jpg" with problemDes "x" gives descriptions ["x", ""].
			for (int i = 0;i<problem.length;i++){
				problems.put(problem[i]);
				try {
					problemDescs.put(pds[i]);
				} catch (Exception e) {
					problemDescs.put("");
				}
			}
			imageAdapter.notifyDataSetChanged();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The title bar's left button closes this screen.
	 */
	private void initTitleBar(){
		LMTitleView titleView = (LMTitleView)findViewById(R.id.lMTitleView);
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initViews(){
		projectNameView = (TextView)findViewById(R.id.xmmcTextView);
		batchNameView = (TextView)findViewById(R.id.piciTextView);
		itemNameView = (TextView)findViewById(R.id.gxxTextView);
		startDateView = (TextView)findViewById(R.id.kgsjTextView);
		endDateView = (TextView)findViewById(R.id.wgsjTextView);
		overdueDaysView = (TextView)findViewById(R.id.yqtsTextView);
		descriptionView = (TextView)findViewById(R.id.wtmsTextView);
		inspectorNameView = (TextView)findViewById(R.id.jcrenTextView);
		stateView = (TextView)findViewById(R.id.jyqkTextView);
		handlerNameView = (TextView)findViewById(R.id.csrenTextView);
		checkDateView = (TextView)findViewById(R.id.jcsjTextView);
		submitButton = (Button)findViewById(R.id.sjButton);
		submitLayout = (LinearLayout)findViewById(R.id.tijiaoLinearLayout);
		overdueLayout = (LinearLayout)findViewById(R.id.yqtsLinearLayout);
		netLayout = (RelativeLayout)findViewById(R.id.netRelativeLayout);
		commentHintView = (TextView)findViewById(R.id.pizhuInfoTextView);
		commentInputView = (TextView)findViewById(R.id.pizhuTextView);
		commentLayout = (LinearLayout)findViewById(R.id.pizhuLinearLayout);
	}
	
	/**
	 * This must run before loadDetails, because fillDetails calls notifyDataSetChanged on both
	 * adapters created here.
	 */
	private void initLists(){
		imageList = (HorizontalListView)findViewById(R.id.myHorizontalListView);
		imageAdapter = new ImageAdapter();
		imageList.setAdapter(imageAdapter);
		imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(WtlbDetailsActivity.this, ImageFindActivity.class);
				// Both arrays go over as JSON text, with the tapped position as a string, under
				// the keys "a", "b" and "c".
				intent.putExtra("a", problems.toString());
				intent.putExtra("b", problemDescs.toString());
				intent.putExtra("c", ""+position);
				startActivity(intent);
			}
		});
		commentList = (MyListView)findViewById(R.id.pizhuListView);
		commentAdapter = new CommentAdapter();
		commentList.setAdapter(commentAdapter);
		
	}
	
	/**
	 * Uses the intent's "data" extra as the schedule id. When online, a code-1 response is cached
	 * and displayed; any other code shows the message and closes the screen on confirm. When
	 * offline, the cached copy stored under the same key is shown instead.
	 */
	private void loadDetails(){
		if (NetworkUtil.isNetworkAvailable(this)) {
			Map<String, String> parameter = new HashMap<String, String>();
			parameter.put("scheduleId", getIntent().getStringExtra("data"));
			parameter.put("userId", LMApplication.reportTitle);
			HttpRequest.request(this, "工程进度详情", "schedule/details", parameter, "工程进度详情", new HttpRequest.ResponseCallback() {

				@Override
				public void onResponse(int code, String data) {
					switch (code) {
					case 1:
						// The cache key is the class name followed by the schedule id, matching
						// the key that the offline branch reads.
						DataCache.getInstance(WtlbDetailsActivity.this).put("WtlbDetailsActivity"+getIntent().getStringExtra("data"), data.toString());
						fillDetails(data);
						break;
					default:
						MessageDialog.create(WtlbDetailsActivity.this)
								.setMessage(data)
								.addPositiveButton("确定",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												finish();
											}
										}).show();
						break;
					}
				}
			});
		} else {
			// offline: fall back to the last cached response
			String data = DataCache.getInstance(this).get("WtlbDetailsActivity"+getIntent().getStringExtra("data"));
			// An empty cache result means nothing has been stored for this id, so the no-network
			// layout is shown instead of details.
			if (data.equals("")){
				netLayout.setVisibility(View.VISIBLE);
			}else{
				fillDetails(data);
			}
		}
	}
	
	/**
	 * Needs fillDetails to have run, since scheduleId comes from the tag it placed on
	 * projectNameView; the comment is sent with reportTitle as clientId.
	 */
	public void submitComment(){
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("scheduleId", (String)projectNameView.getTag());
		parameter.put("clientId", LMApplication.reportTitle);
		parameter.put("comment",commentInputView.getText().toString());
		HttpRequest.request(this, "建设方添加批注", "schedule/addComment", parameter, "批注提交中...", new HttpRequest.ResponseCallback() {
			
			@Override
			public void onResponse(int code, String data) {
				switch (code) {
				case 1:
					MessageDialog.create(WtlbDetailsActivity.this).setMessage(data)
							.addPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// On confirm, RESULT_OK tells the launching screen that
									// something changed. The record is then reloaded so the new
									// comment appears, and the input is cleared.
									Intent datas = new Intent();
									setResult(RESULT_OK,datas);
									loadDetails();
									commentInputView.setText("");;
								}
							}).show();
					break;
				default:
					MessageDialog.create(WtlbDetailsActivity.this)
							.setMessage(data).addPositiveButton("确定", null)
							.show();
					break;
				}
			}
		});
	}
	
	/**
	 * Routes clicks by view id: the inspector icon, the comment area and the submit button.
	 */
	public void cellClick(View v){
		switch (v.getId()) {
		case R.id.jcrenImageView:
			// Shows the inspector's number from the tag and dials it with ACTION_CALL only if the
			// user confirms.
			com.fenvirex.MyBase.MessageDialog.create(this).setMessage((String)inspectorNameView.getTag()).addPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+(String)inspectorNameView.getTag())));
				}
			}).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
			break;
		case R.id.pizhuLinearLayout:
			// The comment text is edited in WtmsActivity under request code 1, starting from the
			// current text; onActivityResult copies the edited text back.
			startActivityForResult(new Intent(this, WtmsActivity.class).putExtra("text", commentInputView.getText().toString()), 1);
			break;
		case R.id.sjButton:
			switch (LMApplication.selectedIndex) {
			case 0:
				break;
			case 1:
				// An empty comment is refused with a prompt instead of being sent.
				if (commentInputView.getText().length()<1){
					MessageDialog.create(this).setMessage("请添加批注信息").addPositiveButton("确定",null).show();
				}else{
					submitComment();
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request code 1 updates the input, taking the "wtms" extra as
		// the new text.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				commentInputView.setText(data.getExtras().getString("wtms"));
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wtlb_details);
		initTitleBar();
		initViews();
		initLists();
		loadDetails();
	}
	
	/**
	 * Shows one cell per entry in problems. getItem returns null, so callers use the position to
	 * index the shared arrays directly.
	 */
	public class ImageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return problems.length();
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
			ImageHolder holder = null;
			// Recycles rows: a new row stores its holder in the tag, and a reused row reads the
			// holder back instead of searching for views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image_find,null, false);
				holder = new ImageHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			// Each problems entry is handed to ImageLoader as the image source for that cell.
			ImageLoader.getInstance(WtlbDetailsActivity.this).displayImage(holder.itemImageView, problems.optString(position));
			return convertView;
		}
		
		public class ImageHolder{
			private ImageView itemImageView;
			
			public ImageHolder(View view){
				itemImageView = (ImageView)view.findViewById(R.id.iv_judge_item);
			}
		}
	}
	
	public class CommentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return comments.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the position has no JSON object, because the exception is caught
			// and only logged.
			JSONObject item = null;
			try {
				item = comments.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_pizhulistview,null, false);
				holder = new CommentHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CommentHolder) convertView.getTag();
			}
			
			// Each comment object is read for "content", "crecordDate" and a nested "user" object
			// holding "name" and "tel".
			JSONObject comment = comments.optJSONObject(position);
			holder.codeTextView.setText(comment.optString("content"));
			holder.timeTextView.setText(comment.optString("crecordDate"));
			JSONObject user = comment.optJSONObject("user");
			holder.nameTextView.setText(user.optString("name"));
			// The number is captured per bind and the listener is replaced each time, so a
			// recycled row dials its current comment's author rather than an earlier one.
			final String tel = user.optString("tel");
			holder.stateImageView.setImageResource(R.mipmap.tel);
			holder.stateImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					com.fenvirex.MyBase.MessageDialog.create(WtlbDetailsActivity.this).setMessage(tel).addPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel)));
						}
					}).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
				}
			});
			return convertView;
		}

		public class CommentHolder{
			private ImageView stateImageView;
			private TextView codeTextView;
			private TextView nameTextView;
			private TextView timeTextView;
			
			public CommentHolder(View view){
				stateImageView = (ImageView)view.findViewById(R.id.stateImageView);
				codeTextView = (TextView)view.findViewById(R.id.codeTextView);
				nameTextView = (TextView)view.findViewById(R.id.nameTextView);
				timeTextView = (TextView)view.findViewById(R.id.timeTextView);
			}
		}
	}
}
