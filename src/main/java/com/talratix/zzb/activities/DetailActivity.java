/*
 * Shows one record as read-only form pages. onCreate sets up the header, the department switcher
 * and the page buttons, then calls getDetailByID. getDetailByID posts tbNum and the record id from
 * the listdata extra. From the response it builds one Step per formConfig entry, fills each
 * ValueEntry from the data object, and renders the first page. setUpContentUI clears contentLayout
 * and inflates one row per field according to its type; the previous and next buttons move
 * currentStep and call it again. mSteps stays empty until the response arrives, and confirming a
 * department switch ends the activity with result code 1.
 */
package com.talratix.zzb.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.zzb.entity.ListData;
import com.talratix.zzb.entity.Step;
import com.talratix.zzb.entity.ValueEntry;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;
import com.talratix.zzb.utils.DensityUtil;
import com.talratix.zzb.widgets.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetailActivity extends Activity {
    /**
     * Pages of the form, in the order the formConfig object yields its entries; filled once by
     * getDetailByID and only read afterwards.
     */
    List<Step> mSteps;
    List<Map<String, ValueEntry>> mValues;
    /**
     * Index into mSteps of the page on screen; the page buttons keep it within 0..mSteps.size()-1,
     * and it also feeds the tags given to photo image views.
     */
    int currentStep = 0;
    Button nextButton;
    Button preButton;
    Button saveButton;
    LinearLayout contentLayout;
    ListData mListData;
    MyProgressDialog progressDialog;
    TextView departView;
    /**
     * Holds the last video field rendered on the current page; reset to null at the start of each
     * render.
     */
    ValueEntry currentVideoEntry;
    /**
     * Table identifier from the tbNum extra, sent with the detail request and forwarded to
     * VideoDetailActivity.
     */
    String tbNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_addnew);
        TextView headerTV = (TextView) findViewById(R.id.header_title);
        // Must be read before getDetailByID runs, since both the request and the video screen take
        // its id.
        mListData = (ListData) getIntent().getSerializableExtra("listdata");
        headerTV.setText(getIntent().getStringExtra("title"));
        ImageView backIV = (ImageView) findViewById(R.id.header_left_btn);
        backIV.setImageResource(R.mipmap.btn_back);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("加载数据...");

        departView = (TextView) findViewById(R.id.addnew_departview);
        departView.setText("当前部门:" + getIntent().getStringExtra("departname"));
        departView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                builder.setTitle("切换部门");
                builder.setMessage("是否要切换部门？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Result code 1 goes back to the launching activity only when the switch
                        // is confirmed; cancelling just closes the dialog and stays here.
                        setResult(1);
                        finish();
                    }
                });
                AlertDialog mAlertDialog = builder.create();
                mAlertDialog.show();
            }
        });
        saveButton = (Button) findViewById(R.id.addnew_save);
        // Hidden because every field on this screen is shown read-only.
        saveButton.setVisibility(View.GONE);
        preButton = (Button) findViewById(R.id.addnew_pre);
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the data arrives mSteps is empty and currentStep is 0, so this branch
                // only shows the toast.
                if (currentStep > 0) {
                    currentStep--;
                    setUpContentUI(mSteps.get(currentStep));
                } else {
                    Toast.makeText(DetailActivity.this, "已到第一页", Toast.LENGTH_SHORT).show();
                }
            }
        });
        nextButton = (Button) findViewById(R.id.addnew_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty mSteps the bound is -1, so nothing moves; with 3 pages, next works
                // from steps 0 and 1 and shows the toast on step 2.
                if (currentStep < mSteps.size() - 1) {
                    currentStep++;
                    setUpContentUI(mSteps.get(currentStep));
                } else {
                    Toast.makeText(DetailActivity.this, "已到最后一页", Toast.LENGTH_SHORT).show();
                }
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.addnew_content_layout);
        tbNum = getIntent().getStringExtra("tbNum");
        mSteps = new ArrayList<Step>();
        mValues = new ArrayList<Map<String, ValueEntry>>();
        // Called last so that contentLayout, tbNum and the step lists all exist before the
        // response callback uses them.
        getDetailByID();
    }

    /**
     * Rebuilds contentLayout for one page. Each ValueEntry of type text, textarea, photo, video or
     * time gets an inflated row with its title and stored value; other types add nothing. Text
     * values sit in disabled editors, photo and video rows have their edit controls hidden, and
     * clicks open the picture or video viewer.
     */
    private void setUpContentUI(final Step step) {
        contentLayout.removeAllViews();
        // Cleared so it only ever points to a video on the page being built.
        currentVideoEntry = null;
        for (int i = 0; i < step.getValueEntries().size(); i++) {
            final ValueEntry valueEntry = step.getValueEntries().get(i);
            LinearLayout innerLayout = null;
            if (valueEntry.getType().equals("text")) {
                innerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_textlayout, null);
                TextView keyText = (TextView) innerLayout.findViewById(R.id.type_text_keytv);
                keyText.setText(valueEntry.getTitle() + ":");
                DensityUtil.resetTextSize(this, keyText, valueEntry.getTitle());
                EditText valueText = (EditText) innerLayout.findViewById(R.id.type_text_valuetv);
                // The description field's editor is capped at 20 ems wide.
                if (valueEntry.getName().equals("description")){
                    valueText.setMaxEms(20);
                }
                // Only the first element is shown; a null or empty value leaves the editor blank.
                if (valueEntry.getValue() != null && valueEntry.getValue().length > 0) {
                    valueText.setText(valueEntry.getValue()[0]);
                }
                // Disabled so the value can be read but not edited.
                valueText.setEnabled(false);
                innerLayout.setTag(valueEntry);
            }
            if (valueEntry.getType().equals("textarea")) {
                innerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_textarealayout, null);
                TextView keyText = (TextView) innerLayout.findViewById(R.id.type_textarea_keytv);
                keyText.setText(valueEntry.getTitle() + ":");
                DensityUtil.resetTextSize(this, keyText, valueEntry.getTitle());
                EditText valueText = (EditText) innerLayout.findViewById(R.id.type_textarea_valuetv);
                if (valueEntry.getValue() != null && valueEntry.getValue().length > 0) {
                    valueText.setText(valueEntry.getValue()[0]);
                }
                valueText.setEnabled(false);
                innerLayout.setTag(valueEntry);
            }
            if (valueEntry.getType().equals("photo")) {
                innerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_piclayout_modify, null);
                TextView keyText = (TextView) innerLayout.findViewById(R.id.type_pic_keytv);
                keyText.setText(valueEntry.getTitle() + ":");
                DensityUtil.resetTextSize(this, keyText, valueEntry.getTitle());
                // Photo values hold up to two paths. Each non-empty path is loaded from
                // image_base_url plus the path into its slot, so the value ",b.jpg" splits into an
                // empty and a second path and fills only the second image.
                if (valueEntry.getValue() != null && valueEntry.getValue().length > 0) {
                    if (valueEntry.getValue()[0].length() > 0) {
                        ImageView imageView = (ImageView) innerLayout.findViewById(R.id.type_pic_image1);
                        ImageLoader.getInstance().displayImage(getString(R.string.image_base_url) + valueEntry.getValue()[0], imageView);
                    }
                    if (valueEntry.getValue().length > 1 && valueEntry.getValue()[1].length() > 0) {
                        ImageView imageView = (ImageView) innerLayout.findViewById(R.id.type_pic_image2);
                        ImageLoader.getInstance().displayImage(getString(R.string.image_base_url) + valueEntry.getValue()[1], imageView);
                    }
                }
                // The controls for changing pictures are hidden on this view-only screen.
                LinearLayout modifyLayout = (LinearLayout) innerLayout.findViewById(R.id.type_pic_imagemodifylayout);
                modifyLayout.setVisibility(View.GONE);
            }
            if (valueEntry.getType().equals("video")) {
                innerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_videolayout_modify, null);
                TextView keyText = (TextView) innerLayout.findViewById(R.id.type_video_keytv);
                keyText.setText(valueEntry.getTitle() + ":");
                ImageButton addButton = (ImageButton) innerLayout.findViewById(R.id.type_video_modify);
                // The control for adding a video is hidden for the same reason.
                addButton.setVisibility(View.GONE);
                innerLayout.setTag(valueEntry);
                DensityUtil.resetTextSize(this, keyText, valueEntry.getTitle());
            }
            if (valueEntry.getType().equals("time")) {
                innerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_timelayout, null);
                TextView keyText = (TextView) innerLayout.findViewById(R.id.type_time_keytv);
                keyText.setText(valueEntry.getTitle() + ":");
                if (valueEntry.getValue() != null && valueEntry.getValue().length > 0) {
                    TextView valueText = (TextView) innerLayout.findViewById(R.id.type_time_valuetv);
                    valueText.setText(valueEntry.getValue()[0]);
                }
                innerLayout.setTag(valueEntry);
                DensityUtil.resetTextSize(this, keyText, valueEntry.getTitle());
            }
            // A type outside the five handled ones leaves innerLayout null, so that field adds no
            // row.
            if (innerLayout != null) {
                contentLayout.addView(innerLayout);
                if (valueEntry.getType().equals("photo")) {
                    // The tag comes from page and row position: step 2, child 3 gives requestCode
                    // 2003, and the two image views get the tags "20031" and "20032".
                    int childindex = contentLayout.indexOfChild(innerLayout);
                    int requestCode = Integer.parseInt(String.valueOf(currentStep * 1000 + childindex));
                    ImageView imageView = (ImageView) innerLayout.findViewById(R.id.type_pic_image1);
                    imageView.setTag(String.valueOf(requestCode * 10 + 1));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first slot opens PicDetailActivity with the whole path array as
                            // soon as any path exists.
                            if (valueEntry.getValue() != null && valueEntry.getValue().length > 0) {
                                Intent intent = new Intent(DetailActivity.this, PicDetailActivity.class);
                                intent.putExtra("pic", valueEntry.getValue());
                                startActivity(intent);
                            } else {
                                Toast.makeText(DetailActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    ImageView imageViewtwo = (ImageView) innerLayout.findViewById(R.id.type_pic_image2);
                    imageViewtwo.setTag(String.valueOf(requestCode * 10 + 2));
                    imageViewtwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second slot needs at least two paths before it opens the viewer.
                            if (valueEntry.getValue() != null && valueEntry.getValue().length > 1) {
                                Intent intent = new Intent(DetailActivity.this, PicDetailActivity.class);
                                intent.putExtra("pic", valueEntry.getValue());
                                startActivity(intent);
                            } else {
                                Toast.makeText(DetailActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (valueEntry.getType().equals("video")) {
                    currentVideoEntry = valueEntry;
                    final ImageView imageView = (ImageView) innerLayout.findViewById(R.id.type_video_image);
                    // Created on the UI thread during rendering, so handleMessage runs there and
                    // can set the thumbnail on this row's image view.
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Bundle bundle = msg.getData();
                            Bitmap bitmap = bundle.getParcelable("bitmap");
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    };
                    // Thumbnail work starts only for a non-empty first path.
                    if (valueEntry.getValue() != null && valueEntry.getValue().length > 0 && valueEntry.getValue()[0].length() > 0) {
                        // Build the video thumbnail off the UI thread, then hand it to the handler
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Builds a 480 by 480 thumbnail from the remote video URL; a null
                                // result sends no message and leaves the image view as inflated.
                                Bitmap bitmap = DensityUtil.createVideoThumbnailFFMPEG(getString(R.string.image_base_url) + valueEntry.getValue()[0], 480, 480);
                                if (bitmap != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("bitmap", bitmap);
                                    Message msg = handler.obtainMessage();
                                    msg.setData(bundle);
                                    msg.sendToTarget();
                                }
                            }
                        }).start();
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Forwards the record id, tbNum, field name and path to
                            // VideoDetailActivity; a row with no path ignores the tap.
                            if (valueEntry.getValue() != null && valueEntry.getValue().length > 0 && valueEntry.getValue()[0].length() > 0) {
                                Intent intent = new Intent(DetailActivity.this, VideoDetailActivity.class);
                                intent.putExtra("id", mListData.getId());
                                intent.putExtra("tbNum", tbNum);
                                intent.putExtra("field", valueEntry.getName());
                                intent.putExtra("video", valueEntry.getValue()[0]);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the progress dialog and posts tbNum and id. On success it turns the response into
     * mSteps and renders currentStep. The error callback dismisses the dialog and shows a toast,
     * and so does a success callback whose status is not "success".
     */
    private void getDetailByID() {
        progressDialog.setMessageText("正在加载...");
        progressDialog.show();
        String url;
        // The boolean extra keyed "1257" selects the getmaindetail path instead of getdetail; both
        // are appended to base_url.
        if (getIntent().getBooleanExtra("1257", false)) {
            url = getString(R.string.base_url) + getString(R.string.getmaindetail);
        } else {
            url = getString(R.string.base_url) + getString(R.string.getdetail);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("tbNum", tbNum);
        params.put("id", mListData.getId());
        HttpClient.getInstance(this).post(url, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                progressDialog.dismiss();
                JsonParser parser = new JsonParser();
                // Expects an object with a status string and, on success, data.formConfig and
                // data.data objects; any other shape throws from the Gson accessors.
                JsonObject object = parser.parse(result).getAsJsonObject();
                String status = object.get("status").getAsString();
                if (status.equals("success")) {
                    // formConfig maps each page key to an object of field definitions; data maps
                    // field names to stored values.
                    JsonObject data1 = object.get("data").getAsJsonObject().get("formConfig").getAsJsonObject();
                    JsonObject data2 = object.get("data").getAsJsonObject().get("data").getAsJsonObject();
                    Set<Map.Entry<String, JsonElement>> entries = data1.entrySet();
                    Iterator<Map.Entry<String, JsonElement>> iterator = entries.iterator();
                    // Each formConfig entry becomes one Step, in the order the JsonObject yields
                    // them.
                    while (iterator.hasNext()) {
                        Step entry = new Step();
                        Map.Entry<String, JsonElement> next = iterator.next();
                        String key = next.getKey();
                        JsonObject value = next.getValue().getAsJsonObject();
                        Set<Map.Entry<String, JsonElement>> stepentries = value.entrySet();
                        Iterator<Map.Entry<String, JsonElement>> stepiterator = stepentries.iterator();
                        while (stepiterator.hasNext()) {
                            Map.Entry<String, JsonElement> stepnext = stepiterator.next();
                            String stepkey = stepnext.getKey();
                            // Each field definition is deserialised into a ValueEntry; its name
                            // comes from the JSON key, not the body.
                            ValueEntry stepvalue = new Gson().fromJson(stepnext.getValue(), ValueEntry.class);
                            stepvalue.setName(stepkey);
                            // A field that is absent from data or set to JSON null keeps whatever
                            // value was deserialised from its definition.
                            if (data2.get(stepkey) != null && !(data2.get(stepkey) instanceof JsonNull)) {
                                String dataKey = data2.get(stepkey).getAsString();
                                // Photo values are comma lists, so "a.jpg,b.jpg" becomes two
                                // paths; every other type is wrapped as a one-element array.
                                if (stepvalue.getType().equals("photo")) {
                                    stepvalue.setValue(dataKey.split(","));
                                } else {
                                    stepvalue.setValue(new String[]{
                                            dataKey
                                    });
                                }
                            }
                            entry.getValueEntries().add(stepvalue);
                        }
                        mSteps.add(entry);
                    }
                    // An empty formConfig shows the failure toast instead of an empty page.
                    if (mSteps.size() > 0) {
                        setUpContentUI(mSteps.get(currentStep));
                    } else {
                        Toast.makeText(DetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(String errorMsg) {
                super.onHttpError(errorMsg);
                // Dismissed before the toast so the spinner does not stay up after a network
                // error.
                progressDialog.dismiss();
                Toast.makeText(DetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
