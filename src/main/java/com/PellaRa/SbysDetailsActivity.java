/*
 * Shows one equipment acceptance record, found by the id in the launching intent's "data" extra,
 * and lets the user either post a comment on it or start acceptance. onCreate binds the views and
 * list adapters first, then calls loadDetails. loadDetails requests the record over the network
 * and caches the reply, or reads the cached copy when offline, and hands the JSON text to
 * showDetails. showDetails fills the text views, keeps ids, state and phone numbers in view tags,
 * and replaces the shared JSONArray fields that the six adapters read on every call.
 * LMApplication.selectedIndex decides which sections and which submit action appear, and cellClick
 * and onActivityResult route button presses and returned results.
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

import com.QuavoDex.WysActivity;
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

/**
 * All record data lives in fields of this activity, and the inner adapters read those fields
 * directly instead of holding copies, so reassigning a field and notifying its adapter is how
 * every list gets refreshed.
 */
public class SbysDetailsActivity extends Activity
{
    /**
     * Five horizontal photo strips, each paired with its own adapter; initListViews creates them
     * and showDetails notifies them after swapping in new arrays.
     */
    private HorizontalListView designListView;
    private DesignImageAdapter designAdapter;
    private HorizontalListView contractListView;
    private ContractImageAdapter contractAdapter;
    private HorizontalListView specListView;
    private SpecImageAdapter specAdapter;
    private HorizontalListView attachListView;
    private AttachImageAdapter attachAdapter;
    private HorizontalListView receiveListView;
    private ReceiveImageAdapter receiveAdapter;

    /**
     * Text views filled by showDetails. Several also carry a tag: projectNameView holds the record
     * id, equipmentNameView the state string, and inspectorView and receiverView phone numbers;
     * cellClick and submitComment read these tags back.
     */
    private TextView projectNameView;
    private TextView equipmentNameView;
    private TextView amountView;
    private TextView receiveCompanyView;
    private TextView descriptionView;
    private TextView inspectorView;
    private TextView createDateView;
    private TextView producerView;
    private TextView receiverView;
    private TextView situationView;
    /**
     * Its label is set in showDetails according to the role, and its press is handled under the
     * sjButton case of cellClick.
     */
    Button submitButton;
    private TextView receiveDateView;
    /**
     * Section containers whose visibility showDetails switches by role and state.
     */
    private LinearLayout submitLayout;
    private LinearLayout situationLayout;
    private LinearLayout receiverLayout;
    private LinearLayout photoLayout;
    /**
     * Shown only on the offline path when the cache gives back an empty string.
     */
    private RelativeLayout netLayout;

    /**
     * showDetails makes this visible when there is at least one comment and does not hide it
     * otherwise.
     */
    private TextView pizhuInfoView;

    /**
     * Parallel pairs: each photos entry is the string handed to ImageLoader, and the texts entry
     * at the same index is its description. showDetails rebuilds each pair together, so both
     * arrays of a pair always have the same length.
     */
    private JSONArray designPhotos = new JSONArray();
    private JSONArray designTexts = new JSONArray();
    private JSONArray contractPhotos = new JSONArray();
    private JSONArray contractTexts = new JSONArray();
    private JSONArray specPhotos = new JSONArray();
    private JSONArray specTexts = new JSONArray();
    private JSONArray attachPhotos = new JSONArray();
    private JSONArray attachTexts = new JSONArray();
    private JSONArray receivePhotos = new JSONArray();
    private JSONArray receiveTexts = new JSONArray();
    /**
     * Read by CommentAdapter; showDetails replaces it with an empty array when the reply has none,
     * so it is not null after a load.
     */
    private JSONArray comments = new JSONArray();

    /**
     * Parses a details JSON string, from the server or the cache, and pushes it into the views and
     * adapters. opt lookups give empty strings for missing text keys, so absent fields show as
     * blank text rather than failing.
     */
    private void showDetails(String result)
    {
        try
        {
            JSONObject json = new JSONObject(result);
            JSONObject villageJson = json.optJSONObject("villageId");
            projectNameView.setText(villageJson.optString("name"));
            // The record id is kept here so submitComment and the acceptance launch in cellClick
            // can send it back.
            projectNameView.setTag(json.optString("id"));
            equipmentNameView.setText(json.optString("name"));
            // The raw state string is kept here; cellClick parses it with Integer.parseInt to
            // choose the acceptance action.
            equipmentNameView.setTag(json.optString("state"));
            amountView.setText(json.optString("amount"));
            receiveCompanyView.setText(json.optString("receiveCompanyId"));
            descriptionView.setText(json.optString("decript"));
            JSONObject inspectionJson = json.optJSONObject("inspectionId");
            inspectorView.setText(inspectionJson.optString("name"));
            // The inspector's phone number is stored for the call dialog opened from
            // byrenImageView.
            inspectorView.setTag(inspectionJson.optString("tel"));
            createDateView.setText(json.optString("createDate"));
            producerView.setText(json.optString("col2"));
            String v1 = json.optString("situation");
            // Only the exact string "0" shows the first label; any other value, including an empty
            // or missing situation, shows the second.
            if (v1.equals("0"))
            {
                situationView.setText("合格");
            }
            else
            {
                situationView.setText("不合格");
            }
            JSONObject receiverJson = json.optJSONObject("receiveId");
            // Receiver name, phone and date are filled only when the record carries a receiveId
            // object; otherwise those views keep their earlier text.
            if (receiverJson != null)
            {
                receiverView.setText(receiverJson.optString("name"));
                receiverView.setTag(receiverJson.optString("tel"));
                receiveDateView.setText(json.optString("receiveDate"));
            }
            // optJSONArray gives null when the key is missing or not an array, and the fallback
            // below keeps getCount from reading a null array.
            comments = json.optJSONArray("comments");
            if (comments == null)
            {
                comments = new JSONArray();
            }
            if (comments.length() > 0)
            {
                pizhuInfoView.setVisibility(View.VISIBLE);
            }
            // CommentAdapter reads the comments field directly, so replacing the reference and
            // then notifying is enough to redraw the list.
            commentAdapter.notifyDataSetChanged();
            // Role 0 reveals the result sections only for state "4", role 1 may allow commenting,
            // and role 2 may allow acceptance. Any other index leaves every layout unchanged.
            switch (LMApplication.selectedIndex)
            {
                case 0:
                    if (json.optString("state").equals("4"))
                    {
                        situationLayout.setVisibility(View.VISIBLE);
                        receiverLayout.setVisibility(View.VISIBLE);
                        photoLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case 1:
                    String col1 = json.optString("col1");
                    // col1 is a comma list compared entry by entry with LMApplication.reportTitle,
                    // the same value sent as clientId when a comment is posted. Example: with col1
                    // "a,b", reportTitle "b" and state "0", entry "a" hides the sections, then
                    // entry "b" shows the comment button and input and stops the loop.
                    String[] col1ArrayString = col1.split(",");
                    int currentIndex = LMApplication.selectedIndex;
                    for (int i = 0; i < col1ArrayString.length; i++)
                    {
                        if (currentIndex == 1 && json.optString("state").equals("0") && col1ArrayString[i].equals(LMApplication.reportTitle))
                        {
                            // Breaking here keeps later entries from hiding the submit layout
                            // again.
                            submitButton.setText("发表批注");
                            submitLayout.setVisibility(View.VISIBLE);
                            commentLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                        else if (json.optString("state").equals("0"))
                        {
                            // With state "0" and no matching entry, all sections stay hidden, so
                            // this role has nothing to submit.
                            submitLayout.setVisibility(View.GONE);
                            situationLayout.setVisibility(View.GONE);
                            receiverLayout.setVisibility(View.GONE);
                            photoLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            // Any state other than "0" shows the result sections with no submit
                            // button.
                            submitLayout.setVisibility(View.GONE);
                            situationLayout.setVisibility(View.VISIBLE);
                            receiverLayout.setVisibility(View.VISIBLE);
                            photoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case 2:
                    // Only state "0" offers the acceptance button; cellClick then opens
                    // WysActivity for it.
                    if (json.optString("state").equals("0"))
                    {
                        submitButton.setText("验收");
                        submitLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        submitLayout.setVisibility(View.GONE);
                        situationLayout.setVisibility(View.VISIBLE);
                        receiverLayout.setVisibility(View.VISIBLE);
                        photoLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }


            // photos are comma separated, their descriptions are separated by "a,z."
            String designPhotoString = json.optString("designRequirePhoto");
            // Photos are split on commas, and trailing empty entries are dropped, so "p1,p2,"
            // gives two photos. An empty field gives no photo.
            String designPhotoStringArray[] = designPhotoString.equals("") ? new String[0] : designPhotoString.split(",");
            String designTextString = json.optString("designRequire");
            // Descriptions are matched to photos by index after this split.
            String designTextStringArray[] = designTextString.split("a,z.");
            // New arrays replace the old ones rather than being appended to, so a reload never
            // adds to the previous photos.
            designPhotos = new JSONArray();
            designTexts = new JSONArray();
            // The photo count drives the loop: extra descriptions are dropped, and a missing one
            // becomes an empty string. Example: photos "p1,p2,p3" with text "t1a,z.t2" give texts
            // ["t1","t2",""]. An empty text field splits into one empty string, so the first photo
            // also gets "".
            for (int i = 0; i < designPhotoStringArray.length; i++)
            {
                designPhotos.put(designPhotoStringArray[i]);
                // Indexing past the end of the description array throws, and the catch below turns
                // that into an empty description, keeping both arrays the same length.
                try
                {
                    designTexts.put(designTextStringArray[i]);
                }
                catch (Exception e)
                {
                    designTexts.put("");
                }
            }
            // Must come after the arrays are swapped so the strip redraws with the new count.
            designAdapter.notifyDataSetChanged();

            // The contract, specification, attachment and receive blocks repeat the design parsing
            // with their own JSON keys, and the same length rule holds for each pair.
            String contractPhotoString = json.optString("contractPhoto");
            String contractPhotoStringArray[] = contractPhotoString.equals("") ? new String[0] : contractPhotoString.split(",");
            String contractTextString = json.optString("contract");
            String contractTextStringArray[] = contractTextString.split("a,z.");
            contractPhotos = new JSONArray();
            contractTexts = new JSONArray();
            for (int i = 0; i < contractPhotoStringArray.length; i++)
            {
                contractPhotos.put(contractPhotoStringArray[i]);
                try
                {
                    contractTexts.put(contractTextStringArray[i]);
                }
                catch (Exception e)
                {
                    contractTexts.put("");
                }
            }
            contractAdapter.notifyDataSetChanged();

            // Specification photos and their descriptions, parsed the same way.
            String specPhotoString = json.optString("specificationPhoto");
            String specPhotoStringArray[] = specPhotoString.equals("") ? new String[0] : specPhotoString.split(",");
            String specTextString = json.optString("specification");
            String specTextStringArray[] = specTextString.split("a,z.");
            specPhotos = new JSONArray();
            specTexts = new JSONArray();
            for (int i = 0; i < specPhotoStringArray.length; i++)
            {
                specPhotos.put(specPhotoStringArray[i]);
                try
                {
                    specTexts.put(specTextStringArray[i]);
                }
                catch (Exception e)
                {
                    specTexts.put("");
                }
            }
            specAdapter.notifyDataSetChanged();

            // Attachment photos and their descriptions, parsed the same way.
            String attachPhotoString = json.optString("attachMaterialPhoto");
            String attachPhotoStringArray[] = attachPhotoString.equals("") ? new String[0] : attachPhotoString.split(",");
            String attachTextString = json.optString("attachMaterial");
            String attachTextStringArray[] = attachTextString.split("a,z.");
            attachPhotos = new JSONArray();
            attachTexts = new JSONArray();
            for (int i = 0; i < attachPhotoStringArray.length; i++)
            {
                attachPhotos.put(attachPhotoStringArray[i]);
                try
                {
                    attachTexts.put(attachTextStringArray[i]);
                }
                catch (Exception e)
                {
                    attachTexts.put("");
                }
            }
            attachAdapter.notifyDataSetChanged();

            // Receive photos take their descriptions from the receiveDecript key.
            String receivePhotoString = json.optString("receivePhoto");
            String receivePhotoStringArray[] = receivePhotoString.equals("") ? new String[0] : receivePhotoString.split(",");
            String receiveTextString = json.optString("receiveDecript");
            String receiveTextStringArray[] = receiveTextString.split("a,z.");
            receivePhotos = new JSONArray();
            receiveTexts = new JSONArray();
            for (int i = 0; i < receivePhotoStringArray.length; i++)
            {
                receivePhotos.put(receivePhotoStringArray[i]);
                try
                {
                    receiveTexts.put(receiveTextStringArray[i]);
                }
                catch (Exception e)
                {
                    receiveTexts.put("");
                }
            }
            receiveAdapter.notifyDataSetChanged();
        }
        catch (JSONException e)
        {
            // The parse is the first step, so a malformed string lands here before any view has
            // been touched.
            e.printStackTrace();
        }
    }

    /**
     * Sets the back icon; tapping the left area closes the activity.
     */
    private void initTitleBar()
    {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Binds fields to the layout. It must run before loadDetails, because showDetails writes to
     * these views, including commentInput and commentLayout, which are declared further down the
     * class.
     */
    private void initViews()
    {
        projectNameView = (TextView) findViewById(R.id.xmmcTextView);
        equipmentNameView = (TextView) findViewById(R.id.sbmcTextView);
        amountView = (TextView) findViewById(R.id.shulTextView);
        receiveCompanyView = (TextView) findViewById(R.id.jsdwTextView);
        descriptionView = (TextView) findViewById(R.id.sbjsTextView);
        inspectorView = (TextView) findViewById(R.id.byrenTextView);
        createDateView = (TextView) findViewById(R.id.bysjTextView);
        producerView = (TextView) findViewById(R.id.csrenTextView);
        receiverView = (TextView) findViewById(R.id.jcrenTextView);
        situationView = (TextView) findViewById(R.id.jyqkTextView);
        submitButton = (Button) findViewById(R.id.sjButton);
        receiveDateView = (TextView) findViewById(R.id.timeTextView);
        submitLayout = (LinearLayout) findViewById(R.id.tijiaoLinearLayout);
        situationLayout = (LinearLayout) findViewById(R.id.jyqkLinearLayout);
        photoLayout = (LinearLayout) findViewById(R.id.jczpLinearLayout);
        receiverLayout = (LinearLayout) findViewById(R.id.jcrenLinearLayout);
        netLayout = (RelativeLayout) findViewById(R.id.netRelativeLayout);

        pizhuInfoView = (TextView) findViewById(R.id.pizhuInfoTextView);
        commentInput = (TextView) findViewById(R.id.pizhuTextView);
        commentLayout = (LinearLayout) findViewById(R.id.pizhuLinearLayout);
    }

    /**
     * Loads the record named by the intent's "data" extra. It runs from onCreate, after a comment
     * is posted, and after WysActivity returns OK, and each call redraws the whole screen through
     * showDetails.
     */
    private void loadDetails()
    {
        if (NetworkUtil.isNetworkAvailable(this))
        {
            Map<String, String> params = new HashMap<String, String>();
            Intent intent = getIntent();
            // The same extra forms the cache key suffix, so the online and offline paths refer to
            // the same record.
            params.put("problemId", intent.getStringExtra("data"));

            HttpRequest.request(SbysDetailsActivity.this, "设备验收详情", "equipment/details", params, "正在获取设备详情", new HttpRequest.ResponseCallback()
            {
                @Override
                public void onResponse(int code, String result)
                {
                    // Code 1 is treated as success; any other code shows result as the message
                    // text.
                    switch (code)
                    {
                        case 1:
                            // Caching before display means a later offline open replays exactly
                            // this reply.
                            DataCache
                                    .getInstance(SbysDetailsActivity.this)
                                    .put("sbysdetail" + getIntent().getStringExtra("data"),
                                            result.toString()
                                    );

                            showDetails(result);
                            break;

                        default:
                            // On failure the dialog's button closes the screen, because no details
                            // were loaded to show.
                            MessageDialog.create(SbysDetailsActivity.this)
                                    .setMessage(result)
                                    .addPositiveButton("确定", new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            finish();
                                        }
                                    })
                                    .show();
                            break;
                    }
                }
            });
        }
        else
        {
            // offline: fall back to the cached details
            String str = DataCache
                    .getInstance(SbysDetailsActivity.this)
                    .get("sbysdetail" + getIntent().getStringExtra("data"));
            // An empty cached string counts as no copy, and only the no-network layout is shown.
            if (str.equals(""))
            {
                netLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                showDetails(str);
            }
        }
    }

    /**
     * Creates each adapter and its click handler. The handlers read the photo and text fields when
     * clicked, so they pass the arrays from the latest showDetails call.
     */
    public void initListViews()
    {
        designListView = (HorizontalListView) findViewById(R.id.myHorizontalListViewsj);
        designAdapter = new DesignImageAdapter();
        designListView.setAdapter(designAdapter);
        designListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(SbysDetailsActivity.this, ImageFindActivity.class);
                // Both arrays go to ImageFindActivity as JSON text under "a" and "b", and the
                // tapped index as a decimal string under "c", so tapping the third photo sends
                // "2".
                intent.putExtra("a", designPhotos.toString());
                intent.putExtra("b", designTexts.toString());
                intent.putExtra("c", "" + position);
                startActivity(intent);
            }
        });
        contractListView = (HorizontalListView) findViewById(R.id.myHorizontalListViewht);
        contractAdapter = new ContractImageAdapter();
        contractListView.setAdapter(contractAdapter);
        contractListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(SbysDetailsActivity.this, ImageFindActivity.class);
                // Same hand-off for the contract strip.
                intent.putExtra("a", contractPhotos.toString());
                intent.putExtra("b", contractTexts.toString());
                intent.putExtra("c", "" + position);
                startActivity(intent);
            }
        });
        specListView = (HorizontalListView) findViewById(R.id.myHorizontalListViewgg);
        specAdapter = new SpecImageAdapter();
        specListView.setAdapter(specAdapter);
        specListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(SbysDetailsActivity.this, ImageFindActivity.class);
                // Same hand-off for the specification strip.
                intent.putExtra("a", specPhotos.toString());
                intent.putExtra("b", specTexts.toString());
                intent.putExtra("c", "" + position);
                startActivity(intent);
            }
        });
        attachListView = (HorizontalListView) findViewById(R.id.myHorizontalListViewfd);
        attachAdapter = new AttachImageAdapter();
        attachListView.setAdapter(attachAdapter);
        attachListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(SbysDetailsActivity.this, ImageFindActivity.class);
                // Same hand-off for the attachment strip.
                intent.putExtra("a", attachPhotos.toString());
                intent.putExtra("b", attachTexts.toString());
                intent.putExtra("c", "" + position);
                startActivity(intent);
            }
        });
        receiveListView = (HorizontalListView) findViewById(R.id.myHorizontalListViewjc);
        receiveAdapter = new ReceiveImageAdapter();
        receiveListView.setAdapter(receiveAdapter);
        receiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(SbysDetailsActivity.this, ImageFindActivity.class);
                // Same hand-off for the receive strip.
                intent.putExtra("a", receivePhotos.toString());
                intent.putExtra("b", receiveTexts.toString());
                intent.putExtra("c", "" + position);
                startActivity(intent);
            }
        });

        // The comment adapter is created here, before loadDetails, because showDetails calls
        // notifyDataSetChanged on it.
        commentListView = (MyListView) findViewById(R.id.pizhuListView);
        commentAdapter = new CommentAdapter();
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * Posts commentInput's text for the record whose id is in projectNameView's tag, with
     * reportTitle as clientId. cellClick calls this only after checking that the input is not
     * empty.
     */
    public void submitComment()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("problemId", (String) projectNameView.getTag());
        params.put("clientId", LMApplication.reportTitle);
        params.put("comment", commentInput.getText().toString());

        HttpRequest.request(SbysDetailsActivity.this, "设备验收添加批注", "equipment/addComment", params, "批注提交中...", new HttpRequest.ResponseCallback()
        {
            @Override
            public void onResponse(int code, String result)
            {
                switch (code)
                {
                    case 1:
                        MessageDialog.create(SbysDetailsActivity.this)
                                .setMessage(result)
                                .addPositiveButton("确定", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        Intent intent = new Intent();
                                        // The result is set so the caller receives RESULT_OK when
                                        // this activity finishes. The details are reloaded so the
                                        // new comment appears, and then the input is cleared.
                                        setResult(RESULT_OK, intent);
                                        loadDetails();

                                        commentInput.setText("");
                                    }
                                })
                                .show();
                        break;

                    default:
                        // On failure the input keeps its text, so the user can send it again.
                        MessageDialog.create(SbysDetailsActivity.this)
                                .setMessage(result)
                                .addPositiveButton("确定", null)
                                .show();
                        break;
                }
            }
        });
    }

    /**
     * Comment input, its container and its list; they are bound in initViews and initListViews.
     */
    private TextView commentInput;
    private LinearLayout commentLayout;
    private MyListView commentListView;
    private CommentAdapter commentAdapter;

    /**
     * Renders the comments array. Each entry is expected to have content, crecordDate and a user
     * object holding name and tel.
     */
    public class CommentAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Reads the field on every call, so the count follows the latest array set by
            // showDetails.
            return comments.length();
        }

        @Override
        public Object getItem(int position)
        {
            // If the position is outside the array or does not hold an object, the exception is
            // printed and null is returned.
            JSONObject itemJson = null;
            try
            {
                itemJson = comments.getJSONObject(position);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return itemJson;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A row is inflated only when no recycled view is offered, and its holder is stored in
            // the tag so recycled rows skip findViewById.
            CommentHolder holder = null;
            if (convertView == null)
            {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                convertView = layoutInflater.inflate(R.layout.cell_pizhulistview, null, false);
                holder = new CommentHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (CommentHolder) convertView.getTag();
            }

            JSONObject json = comments.optJSONObject(position);
            holder.codeView.setText(json.optString("content"));
            holder.timeView.setText(json.optString("crecordDate"));
            JSONObject userJson = json.optJSONObject("user");
            holder.nameView.setText(userJson.optString("name"));
            // Declared final so the click listener can capture this row's number.
            final String tel = userJson.optString("tel");
            holder.stateImage.setImageResource(R.mipmap.tel);
            // The listener is set again on every bind, so a recycled row calls the number of the
            // comment it now shows.
            holder.stateImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    com.fenvirex.MyBase.MessageDialog.create(SbysDetailsActivity.this).setMessage(tel).addPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // ACTION_CALL places the call directly instead of opening the dialer,
                            // which Android allows only with the CALL_PHONE permission.
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
                        }
                    }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                }
            });

            return convertView;
        }

        /**
         * Holds the four views of one cell_pizhulistview row.
         */
        public class CommentHolder
        {
            private ImageView stateImage;
            private TextView codeView;
            private TextView nameView;
            private TextView timeView;

            public CommentHolder(View view)
            {
                stateImage = (ImageView) view.findViewById(R.id.stateImageView);
                // codeView shows the comment's content text, not a code.
                codeView = (TextView) view.findViewById(R.id.codeTextView);
                nameView = (TextView) view.findViewById(R.id.nameTextView);
                timeView = (TextView) view.findViewById(R.id.timeTextView);
            }
        }
    }

    /**
     * Shows one receivePhotos entry per cell. getItem returns null because the click handler reads
     * the outer arrays instead of asking the adapter.
     */
    public class ReceiveImageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return receivePhotos.length();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ReceiveImageHolder holder;
            // Same recycling pattern as the comment list: inflate once, then reuse the holder from
            // the tag.
            if (convertView == null)
            {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                convertView = layoutInflater.inflate(R.layout.cell_image_find, null, false);
                holder = new ReceiveImageHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ReceiveImageHolder) convertView.getTag();
            }
            // The image is set on every bind, so a recycled cell shows the photo for its new
            // position.
            ImageLoader.getInstance(SbysDetailsActivity.this)
                    .displayImage(holder.imageView, receivePhotos.optString(position));
            return convertView;
        }

        public class ReceiveImageHolder
        {
            private ImageView imageView;

            public ReceiveImageHolder(View view)
            {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
            }
        }
    }

    /**
     * Same as ReceiveImageAdapter, but reads attachPhotos.
     */
    public class AttachImageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return attachPhotos.length();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            AttachImageHolder holder;
            if (convertView == null)
            {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                convertView = layoutInflater.inflate(R.layout.cell_image_find, null, false);
                holder = new AttachImageHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (AttachImageHolder) convertView.getTag();
            }
            // Loads the attachment photo for this position into the reused cell.
            ImageLoader.getInstance(SbysDetailsActivity.this)
                    .displayImage(holder.imageView, attachPhotos.optString(position));
            return convertView;
        }

        public class AttachImageHolder
        {
            private ImageView imageView;

            public AttachImageHolder(View view)
            {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
            }
        }
    }

    /**
     * Same as ReceiveImageAdapter, but reads specPhotos.
     */
    public class SpecImageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return specPhotos.length();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            SpecImageHolder holder;
            if (convertView == null)
            {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                convertView = layoutInflater.inflate(R.layout.cell_image_find, null, false);
                holder = new SpecImageHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (SpecImageHolder) convertView.getTag();
            }
            // Loads the specification photo for this position into the reused cell.
            ImageLoader.getInstance(SbysDetailsActivity.this)
                    .displayImage(holder.imageView, specPhotos.optString(position));
            return convertView;
        }

        public class SpecImageHolder
        {
            private ImageView imageView;

            public SpecImageHolder(View view)
            {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
            }
        }
    }

    /**
     * Same as ReceiveImageAdapter, but reads contractPhotos.
     */
    public class ContractImageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return contractPhotos.length();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ContractImageHolder holder;
            if (convertView == null)
            {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                convertView = layoutInflater.inflate(R.layout.cell_image_find, null, false);
                holder = new ContractImageHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ContractImageHolder) convertView.getTag();
            }
            // Loads the contract photo for this position into the reused cell.
            ImageLoader.getInstance(SbysDetailsActivity.this)
                    .displayImage(holder.imageView, contractPhotos.optString(position));
            return convertView;
        }

        public class ContractImageHolder
        {
            private ImageView imageView;

            public ContractImageHolder(View view)
            {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
            }
        }
    }

    /**
     * Same as ReceiveImageAdapter, but reads designPhotos.
     */
    public class DesignImageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return designPhotos.length();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            DesignImageHolder holder;
            if (convertView == null)
            {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                convertView = layoutInflater.inflate(R.layout.cell_image_find, null, false);
                holder = new DesignImageHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (DesignImageHolder) convertView.getTag();
            }
            // Loads the design photo for this position into the reused cell.
            ImageLoader.getInstance(SbysDetailsActivity.this)
                    .displayImage(holder.imageView, designPhotos.optString(position));
            return convertView;
        }

        public class DesignImageHolder
        {
            private ImageView imageView;

            public DesignImageHolder(View view)
            {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
            }
        }
    }

    /**
     * Shared click handler that dispatches on the view id. Being public, taking one View and
     * returning void, it has the form Android needs for an android:onClick attribute in a layout.
     */
    public void cellClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sjButton://提交

                // Role 1 posts a comment; every other role goes on to acceptance, chosen by the
                // record's state.
                if (LMApplication.selectedIndex == 1)
                {
                    // Empty input shows a prompt instead of posting.
                    if (commentInput.getText().length() < 1)
                    {
                        MessageDialog.create(SbysDetailsActivity.this).setMessage("请添加批注信息").addPositiveButton("确定", null).show();
                    }
                    else
                    {
                        submitComment();
                    }
                }
                else
                {

                    // The tag holds the state string set by showDetails. State 0 opens WysActivity
                    // with state "3" and request code 2, and an OK result from it reloads the
                    // details. State 1 and any other number do nothing.
                    switch (Integer.parseInt((String) equipmentNameView.getTag()))
                    {
                        case 0:
                            Intent myIntent = new Intent(SbysDetailsActivity.this, WysActivity.class);
                            myIntent.putExtra("acceptMaterialId", (String) projectNameView.getTag());
                            myIntent.putExtra("state", "3");
                            startActivityForResult(myIntent, 2);
                            break;

                        case 1:
                            break;
                    }
                }

                break;

            case R.id.byrenImageView:
                // Shows the inspector's number from the tag; confirming places the call.
                com.fenvirex.MyBase.MessageDialog.create(SbysDetailsActivity.this).setMessage((String) inspectorView.getTag()).addPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (String) inspectorView.getTag())));
                    }
                }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                break;

            case R.id.jcrenImageView:
                // Same as above for the receiver's number.
                com.fenvirex.MyBase.MessageDialog.create(SbysDetailsActivity.this).setMessage((String) receiverView.getTag()).addPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (String) receiverView.getTag())));
                    }
                }).addNegativeButton("取消", (DialogInterface.OnClickListener) null).show();
                break;

            case R.id.pizhuLinearLayout:
                // Opens WtmsActivity to edit the comment, seeded with the current text; the edited
                // text comes back in onActivityResult under request code 1.
                Intent intent = new Intent(SbysDetailsActivity.this, WtmsActivity.class);
                intent.putExtra("text", commentInput.getText().toString());
                startActivityForResult(intent, 1);
                break;
        }
    }
    /**
     * Only RESULT_OK is handled. Code 1 copies the "wtms" extra into commentInput and code 2
     * reloads the record, while a cancelled result changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 1:
                    commentInput.setText(data.getExtras().getString("wtms"));
                    break;

                case 2:
                    loadDetails();
                    break;
            }
        }
    }

    /**
     * The order matters: views and adapters must exist before loadDetails, because the offline
     * path calls showDetails at once and showDetails writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbys_details);
        initTitleBar();
        initViews();
        initListViews();
        loadDetails();
    }
}
