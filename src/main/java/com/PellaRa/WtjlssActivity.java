/*
 * Shows a paged, pull-to-refresh list of records fetched from the "app/seeMore" endpoint for the
 * entity id passed in the launching intent's "id" extra. Pulling either end of the list runs a
 * RefreshTask, which waits half a second on a worker thread and then calls loadRecords on the UI
 * thread. loadRecords picks page 0 or pageIndex + 1 from the list's current pull mode, and its
 * response either replaces or extends the shared records array. RecordAdapter reads that same
 * array to draw each row: inspection, rectification and review contacts, problem and acceptance
 * thumbnails, and an urgency icon. Failed top-of-list loads appear in the reminder view, and
 * tapping it starts a fresh load from the top.
 */
package com.PellaRa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MessageDialog;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*问题记录列表
 *
 */
public class WtjlssActivity extends AppCompatActivity {
    private PullToRefreshListView listView;
    private RecordAdapter adapter;
    FriendlyReminderView reminderView;

    /**
     * All loaded rows in page order. A top refresh replaces the array and a bottom load appends to
     * it. The adapter reads it directly, so every change must be followed by notifyDataSetChanged
     * on the UI thread.
     */
    private JSONArray records = new JSONArray();
    /**
     * Zero-based number of the last page merged into records. It only advances after a successful
     * bottom load, so a failed bottom load asks for the same next page again.
     */
    private int pageIndex = 0;
    /**
     * Assigned at the end of onCreate; createPersonView inflates with it, so rows that call that
     * method must not be built before onCreate finishes.
     */
    private Context context;
    /**
     * Builds one contact row from a person object: name, photo with the shigong placeholder, and
     * phone number. Missing keys give empty text through optString. Inflating with a null parent
     * drops the layout root's own size attributes, so full-width, wrap-height params are set
     * explicitly before the row is added to a LinearLayout.
     */
    private View createPersonView(final JSONObject person) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View newView = LayoutInflater.from(context)
                .inflate(R.layout.cell_wtjl_addview, null);
        newView.setLayoutParams(params);
        TextView textView = (TextView) newView.findViewById(R.id.zprenTextViews);//旁边 人名
        textView.setText(person.optString("name"));
        CircleImageView circleImageView = (CircleImageView) newView.findViewById(R.id.zprCImageViewss);//图片

        ImageLoader.getInstance(this).displayImage(circleImageView, person.optString("photo"),
                R.mipmap.shigong);
        TextView textView2 = (TextView) newView.findViewById(R.id.zprentelTextViews);//手机号
        textView2.setText(person.optString("tel"));
        ImageView imageView = (ImageView) newView.findViewById(R.id.zprtellImageView);//电话
        // Tapping the phone icon first shows the number in a confirm dialog; only the positive
        // button dials. The number is read again from the captured person at click time.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.create(WtjlssActivity.this)
                        .setMessage(person.optString("tel")).addPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(Intent.ACTION_CALL, Uri
                                        .parse("tel:" + person.optString("tel"))));
                            }
                        }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
            }
        });
        return newView;
    }

    /**
     * The left button of the title bar closes this screen and returns to the previous one.
     */
    private void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

    }

    /**
     * Wires the adapter to the pull list. Any pull, from either end, schedules a new RefreshTask,
     * and loadRecords runs when that task finishes.
     */
    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        // BOTH lets a pull from the top reload page 0 and a pull from the bottom fetch the next
        // page; which end was pulled decides the page in loadRecords.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });

    }

    /**
     * Requests one page and merges it into records. A top pull sends pageNo 0. Otherwise it sends
     * pageIndex + 1, so with pageIndex 2 a bottom pull sends pageNo 3.
     */
    private void loadRecords() {
        int page;
        // getCurrentMode tells which end triggered the load. The callback reads it again, so the
        // mode must stay unchanged until setMode(BOTH) at the end of that callback.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
            page = 0;
        else
            page = pageIndex + 1;
        Map<String, String> map = new HashMap<>();
        map.put("entityId", getIntent().getStringExtra("id"));
        map.put("pageNo", page + "");

        // The callback's type selects the outcome: 1 carries the page body in msg, while 2 and 3
        // carry a message routed to the reminder's failure and overtime states.
        HttpRequest.request(this, "整改记录列表", "app/seeMore", map, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int type, String msg) {
                // Ends the refresh indicator before any branch, so it stops whatever the response
                // type is.
                listView.onRefreshComplete();
                switch (type) {
                    case 1:
                        reminderView.hide();
                        try {
                            // The body must be a JSON array of record objects. A parse error is
                            // only printed, leaving records and pageIndex unchanged.
                            JSONArray jsonArray = new JSONArray(msg);
                            // A top refresh resets to page 0 and swaps in the new array. A bottom
                            // load appends: 10 records plus a 10-item page gives 20 and moves
                            // pageIndex from 0 to 1. An empty page appends nothing but still
                            // advances pageIndex.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                pageIndex = 0;
                                records = jsonArray;
                            } else {
                                pageIndex++;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    records.put(jsonArray.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // A failed top load shows its message in the reminder view. A failed bottom
                    // load only toasts, so rows already shown stay in place.
                    case 2:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateFailure(msg);
                        else
                            LMApplication.showToast(WtjlssActivity.this, msg);
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateOvertime(msg);
                        else
                            LMApplication.showToast(WtjlssActivity.this, msg);
                        break;
                }
                // Restores two-way pulling after every response, undoing the top-only mode that
                // resetListToTop sets.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Looks up the reminder view and reacts to its taps. Only states 2 and 3, which loadRecords'
     * failure branches put it in, start a reload from the top; other values are ignored.
     */
    public void initReminder() {
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int i) {
                // 读取失败，则回到列表最上边
                switch (i) {
                    case 2:
                    case 3:
                        resetListToTop();
                        break;
                }
            }
        });
    }
    /**
     * Scrolls to the first row and forces PULL_FROM_START, so the next loadRecords sends pageNo 0
     * and replaces records. The list then switches to its refreshing state, and the mode goes back
     * to BOTH when that load's response arrives.
     */
    public void resetListToTop() {
        listView.getRefreshableView()
                .setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * Views are set up before context is assigned. That order is fine because context is only used
     * when rows are bound, which happens later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wtjl);
        initTitleBar();
        initListView();
        initReminder();
        context = this;
    }

    /**
     * Turns each object in records into one row. The count and item lookups read the live array,
     * so they track its latest contents after notifyDataSetChanged.
     */
    public class RecordAdapter extends BaseAdapter {
        /**
         * Caches the child-view lookups of one row layout. It is stored in the row's tag so
         * recycled rows skip findViewById.
         */
        class ViewHolder {
            private ImageView stateImage;
            private TextView codeText;
            private TextView stateText;
            private TextView zgrName;
            private TextView jcrName;
            private TextView fyrName;
            private TextView jcrTime;
            private TextView zgrTime;
            private TextView fyrTime;
            private TextView jcrTel;
            private TextView zgrTel;
            private TextView fyrTel;
            private ImageView zgrPhoto;
            private ImageView jcrPhoto;
            private ImageView fyrPhoto;
            private ImageView jcrCallImage;
            private ImageView zgrCallImage;
            private ImageView fyrCallImage;
            private ImageView inspectPhoto1;
            private ImageView inspectPhoto2;
            private ImageView acceptPhoto1;
            private ImageView acceptPhoto2;
            private RelativeLayout problemMoreLayout;
            private RelativeLayout acceptMoreLayout;
            private LinearLayout zgrLayout;
            private LinearLayout fyrLayout;
            private LinearLayout addViewContainer;
            private LinearLayout cellAddView;

            public ViewHolder(View convertView) {
                stateImage = (ImageView) convertView.findViewById(R.id.stateImageView);
                codeText = (TextView) convertView.findViewById(R.id.codeTextView);
                stateText = (TextView) convertView.findViewById(R.id.stateTextView);
                zgrName = (TextView) convertView.findViewById(R.id.zgrenTextView);
                jcrTime = (TextView) convertView.findViewById(R.id.tvtime_jcren);//时间
                zgrTime = (TextView) convertView.findViewById(R.id.tvtime_zgren);//时间
                fyrTime = (TextView) convertView.findViewById(R.id.tvtime_fyren);//时间
                jcrName = (TextView) convertView.findViewById(R.id.jcrenTextView);
                jcrTel = (TextView) convertView.findViewById(R.id.jcrentelTextView);
                zgrTel = (TextView) convertView.findViewById(R.id.zgrentelTextView);
                fyrTel = (TextView) convertView.findViewById(R.id.fyrentelTextView);
                fyrName = (TextView) convertView.findViewById(R.id.fyrenTextView);

                zgrPhoto = (ImageView) convertView.findViewById(R.id.zgrCImageView);
                zgrCallImage = (ImageView) convertView.findViewById(R.id.telzgrenImageView);

                jcrPhoto = (ImageView) convertView.findViewById(R.id.jcrCImageView);
                jcrCallImage = (ImageView) convertView.findViewById(R.id.teljcrenImageView);

                fyrPhoto = (ImageView) convertView.findViewById(R.id.fyrCImageView);
                fyrCallImage = (ImageView) convertView.findViewById(R.id.telfyrenImageView);

                inspectPhoto1 = (ImageView) convertView.findViewById(R.id.jcPhoto);
                inspectPhoto2 = (ImageView) convertView.findViewById(R.id.jcPhotos);
                acceptPhoto1 = (ImageView) convertView.findViewById(R.id.fyPhoto);
                acceptPhoto2 = (ImageView) convertView.findViewById(R.id.fyPhotos);
                problemMoreLayout = (RelativeLayout) convertView.findViewById(R.id.imageMoreRelatveLayout);
                acceptMoreLayout = (RelativeLayout) convertView.findViewById(R.id.imageMoreRelatveLayout3);
                zgrLayout = (LinearLayout) convertView.findViewById(R.id.zgrLinearLayout);//联系人1
                fyrLayout = (LinearLayout) convertView.findViewById(R.id.fyrLinearLayout);//联系人2
                addViewContainer = (LinearLayout) convertView.findViewById(R.id.addviewLinearLayout);//联系人3
            }
        }


        @Override
        public int getCount() {
            // One row per element of records; zero when nothing has loaded yet.
            return records.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns the record at the index, or null when that index holds no JSON object; the
            // exception is only printed.
            JSONObject object = null;
            try {
                object = records.getJSONObject(i);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, so every visibility, text, image and listener set below must be
            // assigned on each call. Otherwise a row would keep values from the record it showed
            // before. The row is inflated against the parent for its layout params but not
            // attached to it.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.cell_wtjlss, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The three nested person objects come back null when the key is missing or not an
            // object; rectification and review are checked for that further down.
            final JSONObject jsonObject = records.optJSONObject(position);
            final JSONObject rectification = jsonObject.optJSONObject("ectificationId");
            final JSONObject inspection = jsonObject.optJSONObject("inspectionId");
            final JSONObject review = jsonObject.optJSONObject("reviewId");
            String state = jsonObject.optString("state");
            holder.codeText.setText(jsonObject.optString("code"));
            holder.stateText.setText(jsonObject.optString("col2"));
            // state 2 shows the rectifier block, plus the reviewer block when a review exists.
            // state 4 shows both blocks. state 0 hides both and lists the people in zprList
            // instead. The later null checks on rectification and review can still change these
            // choices: a state-0 record with a rectification object shows the rectifier block
            // again.
            switch (Integer.parseInt(state)) {
                case 2:
                    // Clears person rows that a recycled view may still hold from an earlier
                    // state-0 record.
                    holder.addViewContainer.removeAllViews();
                    holder.zgrLayout.setVisibility(View.VISIBLE);
                    if (review != null)
                        holder.fyrLayout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.addViewContainer.removeAllViews();
                    holder.zgrLayout.setVisibility(View.VISIBLE);
                    holder.fyrLayout.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    holder.zgrLayout.setVisibility(View.GONE);
                    holder.fyrLayout.setVisibility(View.GONE);
                    holder.cellAddView = (LinearLayout) View.inflate(WtjlssActivity.this, R.layout.cell_wtjl_addview, null);
                    JSONArray addviewArray = jsonObject.optJSONArray("zprList");
                    // Cleared before adding, so rebinding the same view does not pile up duplicate
                    // person rows.
                    holder.addViewContainer.removeAllViews();
                    for (int index = 0; index < addviewArray.length(); index++) {
                        JSONObject jsonObject1 = addviewArray.optJSONObject(index);
                        holder.addViewContainer.addView(createPersonView(jsonObject1));
                    }
                    break;

            }

            // The inspector's date comes from the record's createDate, not from the inspection
            // object.
            holder.jcrName.setText(inspection.optString("name"));//质检人姓名
            holder.jcrTime.setText(jsonObject.optString("createDate"));//时间
            holder.jcrTel.setText(inspection.optString("tel"));//质检人电话

            // The inspector's type selects the placeholder image: 1 uses jianshe and 2 uses
            // jianli. Any other type starts no image load.
            switch (Integer.parseInt(inspection.optString("type"))) {
                case 1:
                    ImageLoader.getInstance(WtjlssActivity.this).displayImage(holder.jcrPhoto, inspection.optString("photo"), R.mipmap.jianshe);//质检人头像
                    break;
                case 2:
                    ImageLoader.getInstance(WtjlssActivity.this).displayImage(holder.jcrPhoto, inspection.optString("photo"), R.mipmap.jianli);//质检人头像
                    break;
            }

            // The listener is replaced on each bind, so it captures the inspection object of the
            // record now shown.
            holder.jcrCallImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog.create(WtjlssActivity.this)
                            .setMessage(inspection.optString("tel")).addPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Intent.ACTION_CALL, Uri
                                            .parse("tel:" + inspection.optString("tel"))));
                                }
                            }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                }
            });
            // The rectifier's date comes from the record's rectificationDate. Its placeholder is
            // always shigong, whatever the person's type.
            if (rectification != null) {
                holder.zgrLayout.setVisibility(View.VISIBLE);
                holder.zgrName.setText(rectification.optString("name"));//整改人姓名
                holder.zgrTime.setText(jsonObject.optString("rectificationDate"));//时间
                holder.zgrTel.setText(rectification.optString("tel"));//整改人电话
                ImageLoader.getInstance(WtjlssActivity.this).displayImage(holder.zgrPhoto, rectification.optString("photo"), R.mipmap.shigong);//整改人头像

                holder.zgrCallImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog.create(WtjlssActivity.this)
                                .setMessage(rectification.optString("tel")).addPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_CALL, Uri
                                                .parse("tel:" + rectification.optString("tel"))));
                                    }
                                }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                    }
                });
            } else {
                holder.zgrLayout.setVisibility(View.GONE);
            }

            // The reviewer uses the record's checkDate and the same type-to-placeholder choice as
            // the inspector.
            if (review != null) {
                holder.fyrTime.setText(jsonObject.optString("checkDate"));//时间
                holder.fyrTel.setText(review.optString("tel"));//复验人电话
                holder.fyrName.setText(review.optString("name"));//复验人姓名
                switch (Integer.parseInt(review.optString("type"))) {
                    case 1:
                        ImageLoader.getInstance(WtjlssActivity.this).displayImage(holder.fyrPhoto, review.optString("photo"), R.mipmap.jianshe);//复验人头像
                        break;
                    case 2:
                        ImageLoader.getInstance(WtjlssActivity.this).displayImage(holder.fyrPhoto, review.optString("photo"), R.mipmap.jianli);//复验人头像
                        break;
                }

                holder.fyrCallImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog.create(WtjlssActivity.this)
                                .setMessage(review.optString("tel")).addPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_CALL, Uri
                                                .parse("tel:" + review.optString("tel"))));
                                    }
                                }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                    }
                });
            } else {
                holder.fyrLayout.setVisibility(View.GONE);
            }

            // The mapping from emergency value to icon is not in numeric order: 0 to jjqk1, 1 to
            // jjqk3, 2 to jjqk2, 3 to jjqk0. Other values clear the icon.
            switch (jsonObject.optString("emergency")) {
                case "0":
                    holder.stateImage.setImageResource(R.mipmap.jjqk1);
                    break;
                case "1":
                    holder.stateImage.setImageResource(R.mipmap.jjqk3);
                    break;
                case "2":
                    holder.stateImage.setImageResource(R.mipmap.jjqk2);
                    break;
                case "3":
                    holder.stateImage.setImageResource(R.mipmap.jjqk0);
                    break;
                default:
                    holder.stateImage.setImageDrawable(null);
                    break;
            }

            // Both thumbnails start hidden on every bind; the switch below reveals only as many as
            // there are photos.
            holder.inspectPhoto1.setVisibility(View.INVISIBLE);//不显示
            holder.inspectPhoto2.setVisibility(View.INVISIBLE);

            // problemPhoto is a comma list, and at most two entries are shown. With "a,b,c", num
            // is 2: "b" goes to inspectPhoto1 and "a" to inspectPhoto2. An empty string gives no
            // entry, so no thumbnail is made visible.
            String[] inspectPhotos = jsonObject.optString("problemPhoto").equals("") ? new String[0] : jsonObject.optString("problemPhoto").split(",");
            int num = inspectPhotos.length > 2 ? 2 : inspectPhotos.length;
            // case 2 has no break, so it falls into case 1 and both thumbnails get filled; case 1
            // alone fills only inspectPhoto2.
            switch (num) {
                case 2:
                    holder.inspectPhoto1.setVisibility(View.VISIBLE);//显示
                    ImageLoader.getInstance(WtjlssActivity.this).displayImage(holder.inspectPhoto1, inspectPhotos[1]
                            .toString());
                case 1:
                    holder.inspectPhoto2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(WtjlssActivity.this).displayImage(holder.inspectPhoto2, inspectPhotos[0]
                            .toString());
                    break;
            }
            // The row position goes into the tag, and the listener reads it back at click time. A
            // recycled view therefore always opens the record it currently shows.
            holder.problemMoreLayout.setTag(position);
            holder.problemMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    int index = (int) v.getTag();
                    JSONObject jsonObject = records.optJSONObject(index);
                    // Every photo is passed on, not just the two shown. Each photo is paired with
                    // the description at the same index after splitting on the separator string. A
                    // photo without a matching description gets "" through the caught index error:
                    // 3 photos and 2 descriptions give a third entry of "".
                    String[] inspectPhotos = jsonObject.optString("problemPhoto").split(",");
                    String[] descriptions = jsonObject.optString("problemDescription").split(
                            "a,z.");
                    if (inspectPhotos.length > 0) {
                        JSONArray photos = new JSONArray();
                        JSONArray descs = new JSONArray();
                        for (int i = 0; i < inspectPhotos.length; i++) {
                            photos.put(inspectPhotos[i]);
                            try {
                                descs.put(descriptions[i]);
                            } catch (Exception e) {
                                descs.put("");
                            }
                        }
                        // Opens the viewer with two JSON array texts of equal length: photo paths
                        // in "a" and descriptions in "b"; "c" is always "0" here.
                        Intent intent = new Intent(WtjlssActivity.this, ImageFindActivity.class);
                        intent.putExtra("a", photos.toString());
                        intent.putExtra("b", descs.toString());
                        intent.putExtra("c", "0");
                        startActivity(intent);
                    }
                }
            });

            //整改照片
            holder.acceptPhoto1.setVisibility(View.INVISIBLE);//不显示
            holder.acceptPhoto2.setVisibility(View.INVISIBLE);
            // An empty acceptancePhoto gives no entries, so both acceptance thumbnails stay
            // hidden.
            String[] acceptPhotos = jsonObject.optString("acceptancePhoto").equals("") ? new String[0] : jsonObject.optString("acceptancePhoto").split(",");
            int acceptPhotoLength;
            // A JSON null value reads back through optString as the text "null". That case keeps
            // both thumbnails hidden rather than treating the text as one photo path.
            if (jsonObject.optString("acceptancePhoto").equals("null")) {
                holder.acceptPhoto1.setVisibility(View.INVISIBLE);//不显示
                holder.acceptPhoto2.setVisibility(View.INVISIBLE);
            } else {
                acceptPhotoLength = acceptPhotos.length > 2 ? 2 : acceptPhotos.length;
                // Same placement as the problem photos, with separate branches instead of
                // fall-through: entry 0 goes to acceptPhoto2 and entry 1 to acceptPhoto1.
                switch (acceptPhotoLength) {
                    case 1:
                        holder.acceptPhoto2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(WtjlssActivity.this).displayImage(holder.acceptPhoto2, acceptPhotos[0]
                                .toString());
                        break;
                    case 2:
                        holder.acceptPhoto1.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(WtjlssActivity.this).displayImage(holder.acceptPhoto1, acceptPhotos[1]
                                .toString());
                        holder.acceptPhoto2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(WtjlssActivity.this).displayImage(holder.acceptPhoto2, acceptPhotos[0]
                                .toString());
                        break;
                }
            }

            // Same tag-then-read pattern as the problem layout, so the click handler works on the
            // record now bound to this row.
            holder.acceptMoreLayout.setTag(position);

            holder.acceptMoreLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            JSONObject object = records.optJSONObject(index);
                            // Builds the acceptance photo and description arrays the same way as
                            // the problem ones, using the acceptance keys of the record.
                            String[] acceptPhotos = object.optString("acceptancePhoto").split(",");
                            String[] fydescriptions = object.optString("acceptanceDescription")
                                    .split("a,z.");
                            if (acceptPhotos.length > 0) {
                                JSONArray fyphotos = new JSONArray();
                                JSONArray fydescs = new JSONArray();
                                for (int i = 0; i < acceptPhotos.length; i++) {
                                    fyphotos.put(acceptPhotos[i]);
                                    try {
                                        fydescs.put(fydescriptions[i]);
                                    } catch (Exception e) {
                                        fydescs.put("");
                                    }
                                }
                                Intent intent = new Intent(WtjlssActivity.this, ImageFindActivity.class);
                                intent.putExtra("a", fyphotos.toString());
                                intent.putExtra("b", fydescs.toString());
                                intent.putExtra("c", "0");
                                startActivity(intent);
                            }
                        }
                    });
            return convertView;
        }
    }

    /**
     * Runs one load after a pull. doInBackground waits on a worker thread, and onPostExecute then
     * runs on the UI thread, where loadRecords may touch the views. The String[] result carries
     * nothing and is ignored.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPostExecute(String[] result) {
            onRefreshResult(result);
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return fetchDelayed(params);
        }

        protected String[] fetchDelayed(Void... params) {
            try {
                // Waits 500 ms before the load starts. An interrupt only cuts the wait short and
                // the task still finishes normally.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * Starts the page request. The request itself runs through HttpRequest's callback, not
         * inside this task.
         */
        protected void onRefreshResult(String[] result) {
            loadRecords();
        }
    }
}
