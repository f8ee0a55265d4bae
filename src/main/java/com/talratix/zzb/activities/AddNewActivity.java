/*
 * Builds a multi-page entry form from a field configuration fetched for tbNum, lets the user page
 * through it, and collects text, text area, date, photo and video fields. The configuration reply
 * becomes mSteps, one Step per page. setUpContentUI inflates one row per field and tags each row
 * with its ValueEntry, and saveCurrentPageValues reads the rows back into mValues at the index of
 * currentStep. Photo and video results return through onActivityResult, which finds the target
 * view by tag and writes the file paths into the tagged ValueEntry. Saving walks mValues page by
 * page through chained uploads and builds a per-page report in submitResult, which a dialog shows
 * at the end.
 */
package com.talratix.zzb.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.zzb.entity.Step;
import com.talratix.zzb.entity.ValueEntry;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;
import com.talratix.zzb.utils.DensityUtil;
import com.talratix.zzb.utils.RecordResult;
import com.talratix.zzb.widgets.MyProgressDialog;
import com.talratix.zzb.widgets.datetimepicker.DatePicker;
import com.talratix.zzb.widgets.photopicker.PhotoPicker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.joda.time.LocalDate;

public class AddNewActivity extends Activity {
    /**
     * Pages of the form in configuration order. Each Step's entries are the same ValueEntry
     * objects that the rows are tagged with, so values set on them stay there across page
     * switches.
     */
    List<Step> mSteps;
    /**
     * Saved values per page, indexed like mSteps and keyed by field name, holding only fields that
     * have a value. It grows only as pages are saved, so it can be shorter than mSteps.
     */
    List<Map<String, ValueEntry>> mValues;

    TextView departView;
    Button saveButton, preButton, nextButton;
    LinearLayout contentLayout;

    MyProgressDialog progressDialog;

    /**
     * Form identifier from the launching intent. It is sent with the config request and with every
     * page upload.
     */
    String tbNum;

    /**
     * Set while building a page that has a video field and cleared on every rebuild; the recording
     * result is attached to this entry. If a page holds more than one video field, the last one
     * built is used.
     */
    ValueEntry currentVideoEntry;// 当前视频对象

    /**
     * Wires the header, the department switch and the paging buttons, then starts the config
     * request. No page is shown until that request succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_addnew);

        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(getIntent().getStringExtra("title"));
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out returns RESULT_CANCELED without submitting anything.
                AddNewActivity.this.setResult(RESULT_CANCELED);
                AddNewActivity.this.finish();
            }
        });

        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("加载数据...");

        departView = (TextView) findViewById(R.id.addnew_departview);
        departView.setText("当前部门:" + getIntent().getStringExtra("departname"));
        departView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddNewActivity.this);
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
                        // RESULT_FIRST_USER tells the caller that the user chose to switch
                        // department, as distinct from a plain cancel.
                        AddNewActivity.this.setResult(RESULT_FIRST_USER);
                        AddNewActivity.this.finish();
                    }
                });
                builder.create().show();
            }
        });

        saveButton = (Button) findViewById(R.id.addnew_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible page is saved first so its edits are in mValues before the
                // description check and the upload read them.
                saveCurrentPageValues();
                if (checkDescription()) {
                    // submitResult is reset before each save run because submitToServer only
                    // appends to it.
                    submitResult = new String();
                    submitToServer(0, null);
                } else
                    Toast.makeText(AddNewActivity.this, "必须填写内容摘要", Toast.LENGTH_SHORT).show();
            }
        });
        preButton = (Button) findViewById(R.id.addnew_pre);
        preButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits are stored before leaving the page. On the first page nothing is saved and
                // only a toast is shown.
                if (currentStep > 0) {
                    saveCurrentPageValues();
                    currentStep--;
                    setUpContentUI(mSteps.get(currentStep));
                } else
                    Toast.makeText(AddNewActivity.this, "已到第一页", Toast.LENGTH_SHORT).show();
            }
        });
        nextButton = (Button) findViewById(R.id.addnew_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving before incrementing keeps every page before currentStep present in
                // mValues, which the positional insert in saveCurrentPageValues relies on.
                if (currentStep < mSteps.size() - 1) {
                    saveCurrentPageValues();
                    currentStep++;
                    setUpContentUI(mSteps.get(currentStep));
                } else
                    Toast.makeText(AddNewActivity.this, "已到最后一页", Toast.LENGTH_SHORT).show();
            }
        });

        contentLayout = (LinearLayout) findViewById(R.id.addnew_content_layout);

        // Read before the config request, which sends it.
        tbNum = getIntent().getStringExtra("tbNum");
        mSteps = new ArrayList<>();
        mValues = new ArrayList<>();
        getFormConfig();//拉取字段配置
    }

    /**
     * 获取表单配置信息
     */
    private void getFormConfig() {
        // Sent as a POST carrying only tbNum. The progress dialog stays up until one of the two
        // callbacks dismisses it.
        progressDialog.setMessageText("正在加载...");
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("tbNum", tbNum);
        HttpClient.getInstance(this).post(getString(R.string.base_url) + getString(R.string.getformconfig), params,
                new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        progressDialog.dismiss();

                        // The reply must carry a status string and, on success, a data object
                        // whose values are objects. Any other status shows the failure toast and
                        // leaves mSteps empty.
                        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                        if (jsonObject.get("status").getAsString().equals("success")) {
                            JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                            Set<Entry<String, JsonElement>> set = dataObject.entrySet();
                            Iterator<Entry<String, JsonElement>> iterator = set.iterator();
                            while (iterator.hasNext()) {
                                // Each top-level key of data becomes one Step, and each key inside
                                // it becomes one ValueEntry on that Step.
                                Step step = new Step();

                                Entry<String, JsonElement> entry = iterator.next();
                                String key = entry.getKey();

                                JsonObject stepObject = entry.getValue().getAsJsonObject();
                                Set<Entry<String, JsonElement>> subset = stepObject.entrySet();
                                Iterator<Entry<String, JsonElement>> subiterator = subset.iterator();
                                while (subiterator.hasNext()) {
                                    Entry<String, JsonElement> subentry = subiterator.next();
                                    String subkey = subentry.getKey();

                                    // Gson maps the field's value object onto ValueEntry; the name
                                    // is not taken from it but set from the JSON key on the next
                                    // line.
                                    ValueEntry valueEntry = new Gson().fromJson(subentry.getValue(), ValueEntry.class);
                                    // This key is what mValues and the upload parameters are keyed
                                    // by, including the special name description.
                                    valueEntry.setName(subkey);
                                    step.getValueEntries().add(valueEntry);
                                }
                                mSteps.add(step);
                            }
                            // currentStep is still 0 here, so the first page is shown.
                            if (mSteps.size() > 0) {
                                setUpContentUI(mSteps.get(currentStep));
                            } else
                                Toast.makeText(AddNewActivity.this, "获取数据模板失败", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(AddNewActivity.this, "获取数据模板失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);
                        // Network failure leaves the form without pages; only the toast reports
                        // it.
                        progressDialog.dismiss();
                        Toast.makeText(AddNewActivity.this, "获取数据模板失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Index of the page on screen, used for both mSteps and mValues.
     */
    int currentStep = 0;

    /**
     * 动态布局，刷新页面内容
     */
    private void setUpContentUI(Step step) {
        // Rows are rebuilt from scratch. The video entry is cleared so that a recording result is
        // not attached to a field from another page.
        contentLayout.removeAllViews();
        currentVideoEntry = null;
        Map<String, ValueEntry> currentPageValues = null;
        // A page that was never saved has no map yet, so its fields start empty.
        if (mValues.size() > currentStep) {
            currentPageValues = mValues.get(currentStep);
        }
        for (int i = 0; i < step.getValueEntries().size(); i++) {
            final ValueEntry valueEntry = step.getValueEntries().get(i);
            LinearLayout itemLayout = null;
            // Types are matched exactly. A type other than text, textarea, photo, video or time
            // yields no row, so it is never saved or uploaded.
            if (valueEntry.getType().equals("text")) {
                itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_textlayout, null);
                TextView titleText = (TextView) itemLayout.findViewById(R.id.type_text_keytv);
                titleText.setText(valueEntry.getTitle() + ":");
                DensityUtil.resetTextSize(this, titleText, valueEntry.getTitle());
                EditText editText = (EditText) itemLayout.findViewById(R.id.type_text_valuetv);
                // setMaxEms limits the width of the description field in ems, not the number of
                // characters.
                if (valueEntry.getName().equals("description")) {
                    editText.setMaxEms(20);
                }
                // The row's tag is the entry itself. saveCurrentPageValues and onActivityResult
                // read it back to learn which field a row belongs to.
                itemLayout.setTag(valueEntry);
                if (currentPageValues != null && currentPageValues.containsKey(valueEntry.getName())) {
                    // Only the first value element is shown for single-value fields.
                    editText.setText(currentPageValues.get(valueEntry.getName()).getValue()[0]);
                }
            }
            if (valueEntry.getType().equals("textarea")) {
                itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_textarealayout, null);
                TextView titleText = (TextView) itemLayout.findViewById(R.id.type_textarea_keytv);
                titleText.setText(valueEntry.getTitle() + ":");
                DensityUtil.resetTextSize(this, titleText, valueEntry.getTitle());
                itemLayout.setTag(valueEntry);
                EditText editText = (EditText) itemLayout.findViewById(R.id.type_textarea_valuetv);
                if (currentPageValues != null && currentPageValues.containsKey(valueEntry.getName())) {
                    editText.setText(currentPageValues.get(valueEntry.getName()).getValue()[0]);
                }
            }
            if (valueEntry.getType().equals("photo")) {
                itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_piclayout, null);
                TextView titleText = (TextView) itemLayout.findViewById(R.id.type_pic_keytv);
                titleText.setText(valueEntry.getTitle() + ":");
                itemLayout.setTag(valueEntry);
                DensityUtil.resetTextSize(this, titleText, valueEntry.getTitle());
                // A saved photo value holds up to two local paths, one per image slot. Each
                // non-empty slot is shown through a file URI.
                if (currentPageValues != null && currentPageValues.containsKey(valueEntry.getName())
                        && currentPageValues.get(valueEntry.getName()).getValue() != null
                        && currentPageValues.get(valueEntry.getName()).getValue().length > 0) {
                    if (currentPageValues.get(valueEntry.getName()).getValue()[0] != null
                            && currentPageValues.get(valueEntry.getName()).getValue()[0].length() > 0) {
                        ImageView imageView1 = (ImageView) itemLayout.findViewById(R.id.type_pic_image1);
                        ImageLoader.getInstance().displayImage(
                                "file://" + currentPageValues.get(valueEntry.getName()).getValue()[0], imageView1);
                    }
                    if (currentPageValues.get(valueEntry.getName()).getValue().length > 1
                            && currentPageValues.get(valueEntry.getName()).getValue()[1] != null
                            && currentPageValues.get(valueEntry.getName()).getValue()[1].length() > 0) {
                        ImageView imageView2 = (ImageView) itemLayout.findViewById(R.id.type_pic_image2);
                        ImageLoader.getInstance().displayImage(
                                "file://" + currentPageValues.get(valueEntry.getName()).getValue()[1], imageView2);
                    }
                }
            }
            if (valueEntry.getType().equals("video")) {
                itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_videolayout, null);
                TextView titleText = (TextView) itemLayout.findViewById(R.id.type_video_keytv);
                titleText.setText(valueEntry.getTitle() + ":");
                itemLayout.setTag(valueEntry);
                DensityUtil.resetTextSize(this, titleText, valueEntry.getTitle());

                ImageView videoImage = (ImageView) itemLayout.findViewById(R.id.type_video_image);
                // A saved video value holds the video path at index 0 and the thumbnail path at
                // index 1. Only the thumbnail is displayed.
                if (currentPageValues != null && currentPageValues.containsKey(valueEntry.getName())) {
                    ImageLoader.getInstance().displayImage(
                            "file://" + currentPageValues.get(valueEntry.getName()).getValue()[1], videoImage);
                }
            }
            // Time fields restore the saved date text as it was stored.
            if (valueEntry.getType().equals("time")) {
                itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_timelayout, null);
                TextView titleText = (TextView) itemLayout.findViewById(R.id.type_time_keytv);
                titleText.setText(valueEntry.getTitle() + ":");
                itemLayout.setTag(valueEntry);
                DensityUtil.resetTextSize(this, titleText, valueEntry.getTitle());
                final TextView timeView = (TextView) itemLayout.findViewById(R.id.type_time_valuetv);

                if (currentPageValues != null && currentPageValues.containsKey(valueEntry.getName())) {
                    timeView.setText(currentPageValues.get(valueEntry.getName()).getValue()[0]);
                }
            }

            // Handlers are attached only after the row is added, because the photo request code
            // depends on the row's position in contentLayout.
            if (itemLayout != null) {
                contentLayout.addView(itemLayout);

                if (valueEntry.getType().equals("photo")) {
                    final int childindex = contentLayout.indexOfChild(itemLayout);
                    // The code packs page and row: page 2, row 3 gives 2*1000+3 = 2003, and the
                    // two image slots become 20031 and 20032. The same strings become the image
                    // views' tags, so onActivityResult can find the slot from the code the picker
                    // hands back. Codes stay distinct only while a page has fewer than 1000 rows.
                    final int requestCode = Integer.parseInt(String.valueOf(currentStep * 1000 + childindex));
                    ImageView imageView1 = (ImageView) itemLayout.findViewById(R.id.type_pic_image1);
                    imageView1.setTag(String.valueOf(requestCode * 10 + 1));
                    imageView1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkPermission(requestCode * 10 + 1);
                        }
                    });
                    ImageView imageView2 = (ImageView) itemLayout.findViewById(R.id.type_pic_image2);
                    imageView2.setTag(String.valueOf(requestCode * 10 + 2));
                    imageView2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkPermission(requestCode * 10 + 2);
                        }
                    });
                } else if (valueEntry.getType().equals("video")) {
                    currentVideoEntry = valueEntry;
                    ImageView imageView = (ImageView) itemLayout.findViewById(R.id.type_video_image);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recording is set up on every tap of the thumbnail. Without a service
                            // the tap only shows a toast.
                            ZZBApplication.getInstance().initRecord();
                            QupaiService qupaiService = QupaiManager.getQupaiService(v.getContext());
                            if (qupaiService == null) {
                                Toast.makeText(AddNewActivity.this, "视频采集插件没有初始化", Toast.LENGTH_LONG).show();
                            } else {
                                AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
                                // The guide flag defaults to true and is stored as false right
                                // after the recorder opens, so the guide is requested only the
                                // first time for these stored settings.
                                Boolean isGuideShow = sp.getBooleanGlobalItem(PREF_VIDEO_EXIST_USER, true);
                                // 自动播放ui引导。
                                qupaiService.showRecordPage(AddNewActivity.this, RECORDE_SHOW, isGuideShow);
                                sp.saveGlobalConfigItem(PREF_VIDEO_EXIST_USER, false);
                            }
                        }
                    });
                } else if (valueEntry.getType().equals("time")) {
                    final TextView timeView = (TextView) itemLayout.findViewById(R.id.type_time_valuetv);
                    timeView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens on today's date, with years limited to 2000 through
                            // 2050. A picked date goes to the view as year-month-day and straight
                            // into the entry, so it holds even before the page is saved.
                            DatePicker datePicker = new DatePicker(AddNewActivity.this, 0);
                            LocalDate today = LocalDate.now();
                            datePicker.setSelectedItem(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth());
                            datePicker.setRange(2000, 2050);
                            datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                                @Override
                                public void onDatePicked(String year, String month, String day) {
                                    timeView.setText(year + "-" + month + "-" + day);
                                    valueEntry.setValue(new String[]{timeView.getText().toString()});
                                }
                            });
                            datePicker.show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Rebuilds the current page's map from the rows on screen and stores it at currentStep,
     * replacing any earlier map. Text, text area and time fields are read from their views. Photo
     * and video fields are taken as onActivityResult already set them on the entry. Empty fields
     * are left out of the map, but their entries keep any earlier value, because the entries are
     * shared with mSteps.
     */
    private void saveCurrentPageValues() {
        Map<String, ValueEntry> paramMap = new HashMap<>();
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            LinearLayout itemLayout = (LinearLayout) contentLayout.getChildAt(i);
            // Each child of contentLayout is a row built by setUpContentUI, whose tag is its
            // ValueEntry.
            ValueEntry valueEntry = (ValueEntry) itemLayout.getTag();
            if (valueEntry.getType().equals("text")) {
                EditText editText = (EditText) itemLayout.findViewById(R.id.type_text_valuetv);
                if (editText.getText() != null && editText.getText().toString().length() > 0) {
                        valueEntry.setValue(new String[]{editText.getText().toString()});
                        paramMap.put(valueEntry.getName(), valueEntry);
                }
            }
            if (valueEntry.getType().equals("textarea")) {
                EditText editText = (EditText) itemLayout.findViewById(R.id.type_textarea_valuetv);
                if (editText.getText() != null && editText.getText().toString().length() > 0) {
                        valueEntry.setValue(new String[]{editText.getText().toString()});
                        paramMap.put(valueEntry.getName(), valueEntry);
                }
            }
            // A photo entry counts as filled once it has an array, even if only one slot holds a
            // path.
            if (valueEntry.getType().equals("photo")) {
                if (valueEntry.getValue() != null) {
                    paramMap.put(valueEntry.getName(), valueEntry);
                }
            }
            if (valueEntry.getType().equals("video")) {
                if (valueEntry.getValue() != null) {
                    paramMap.put(valueEntry.getName(), valueEntry);
                }
            }
            if (valueEntry.getType().equals("time")) {
                TextView textView = (TextView) itemLayout.findViewById(R.id.type_time_valuetv);
                if (textView.getText() != null && textView.getText().toString().length() > 0) {
                        valueEntry.setValue(new String[]{textView.getText().toString()});
                        paramMap.put(valueEntry.getName(), valueEntry);
                }
            }
        }
        // Removing and then inserting at the same index replaces the page's map. The insert needs
        // currentStep to be at most the list size, which the paging buttons keep.
        if (mValues.size() > currentStep)
            mValues.remove(currentStep);
        mValues.add(currentStep, paramMap);
    }

    /**
     * Returns true when any saved page has a non-empty first value under the field name
     * description. It reads only mValues, so the current page must be saved first.
     */
    private boolean checkDescription() {
        boolean descriptionNotNull = false;
        for (int i = 0; i < mValues.size(); i++) {
            Map<String, ValueEntry> map = mValues.get(i);
            if (map.containsKey("description")
                    && map.get("description").getValue() != null
                    && map.get("description").getValue().length > 0
                    && map.get("description").getValue()[0].length() > 0) {
                descriptionNotNull = true;
            }
        }
        return descriptionNotNull;
    }

    /**
     * Report text built across the chained uploads: one page label followed by that page's
     * outcome, for each page reached.
     */
    String submitResult;

    /**
     * Uploads page pageToSubmit, then calls itself for the next page from the HTTP callback, so
     * pages go one at a time in order. id stays null until the server returns one. The first
     * non-empty page is sent as an add with user and department, and the data value of its reply
     * becomes the id for modify requests on later pages. Example with three pages where page 2 is
     * empty: page 1 is added and returns an id, page 2 gets a no-content line, and page 3 is sent
     * as a modify with that id.
     */
    private void submitToServer(final int pageToSubmit, final String id) {
        if (pageToSubmit < mValues.size()) {
            // Page labels are 1-based for the user.
            submitResult += "第" + (pageToSubmit + 1) + "页:";
            Map<String, ValueEntry> valueMap = mValues.get(pageToSubmit);
            if (valueMap != null && !valueMap.isEmpty()) {

                Map<String, String> params = new HashMap<>();
                String url = "";
                // Step numbers sent to the server are 1-based as well.
                if (id == null) {// 如果id为空，表示首次提交
                    url = getString(R.string.base_url) + getString(R.string.dosqadd);
                    params.put("step", String.valueOf(pageToSubmit + 1));
                    params.put("tbNum", tbNum);
                    params.put("uid", ZZBApplication.getInstance().getmUser().getId());
                    params.put("did", getIntent().getStringExtra("did"));
                } else {
                    url = getString(R.string.base_url) + getString(R.string.dosqmodify);
                    params.put("step", String.valueOf(pageToSubmit + 1));
                    params.put("tbNum", tbNum);
                    params.put("id", id);
                }

                // Video and file fields send only their first path, so a video's thumbnail is not
                // uploaded. Photo fields send their whole slot array. Every other type becomes a
                // plain text parameter built from its first value.
                Map<String, String[]> fileparams = new HashMap<>();
                Set<Entry<String, ValueEntry>> set = valueMap.entrySet();
                Iterator<Entry<String, ValueEntry>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Entry<String, ValueEntry> entry = iterator.next();
                    if (entry.getValue().getValue() != null) {
                        if (entry.getValue().getType().equals("video") || entry.getValue().getType().equals("file")) {
                            fileparams.put(entry.getKey(), new String[]{entry.getValue().getValue()[0]});
                        } else if (entry.getValue().getType().equals("photo")) {
                            fileparams.put(entry.getKey(), entry.getValue().getValue());
                        } else {
                            params.put(entry.getKey(), entry.getValue().getValue()[0]);
                        }
                    }
                }
                progressDialog.setMessageText("正在加载...");
                progressDialog.show();
                HttpClient.getInstance(this).uploadFile(url, params, fileparams, new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);

                        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                        if (jsonObject.get("status").getAsString().equals("success")) {
                            submitResult += "提交成功\n";
                        } else if (jsonObject.get("status").getAsString().equals("uploadError")) {
                            Toast.makeText(AddNewActivity.this, jsonObject.get("info").getAsString(), Toast.LENGTH_SHORT)
                                    .show();
                            submitResult += "提交失败," + jsonObject.get("info").getAsString() + "\n";
                        } else {
                            submitResult += "提交失败\n";
                        }
                        // Once an id is known, the chain moves on even after a failed page. An add
                        // whose reply has no data ends the run and shows the report without
                        // closing the activity.
                        int pageToSubmitNext = pageToSubmit + 1;
                        if (id != null)
                            submitToServer(pageToSubmitNext, id);
                        else if (jsonObject.has("data"))
                            submitToServer(pageToSubmitNext, jsonObject.get("data").getAsString());
                        else {
                            progressDialog.dismiss();
                            showSubmitResult(false);
                        }
                    }

                    // A transport error stops the chain at this page. Later pages are not sent and
                    // the activity stays open.
                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);
                        progressDialog.dismiss();
                        Toast.makeText(AddNewActivity.this, error, Toast.LENGTH_SHORT).show();
                        submitResult += "提交失败," + error + "\n";
                        showSubmitResult(false);
                    }
                });
            } else {
                // An empty page sends nothing and passes the same id on. If the first page is
                // empty, the next non-empty page is the one sent as an add.
                submitResult += "无提交内容\n";
                int pageToSubmitNext = pageToSubmit + 1;
                submitToServer(pageToSubmitNext, id);
            }
        } else {
            // Reached only after the last page. The report dialog then closes the activity when it
            // is dismissed.
            progressDialog.dismiss();
            showSubmitResult(true);
        }
    }

    /**
     * Shows submitResult. When finish is true, dismissing the dialog ends the activity with
     * RESULT_CANCELED.
     */
    private void showSubmitResult(final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提交结果");
        builder.setMessage(submitResult);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Using the dismiss listener instead of the button covers every way of closing the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finish) {
                    AddNewActivity.this.setResult(RESULT_CANCELED);
                    AddNewActivity.this.finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Request code for the recorder screen; onActivityResult matches it to handle video results.
     */
    final int RECORDE_SHOW = 10101;

    /**
     * Preference key that tracks whether the recording guide should still be shown. It is read
     * with a default of true and set to false once the recorder has opened.
     */
    public static final String PREF_VIDEO_EXIST_USER = "Qupai_has_video_exist_in_user_list_pref";

    /**
     * The requestCode here is the photo slot code passed to checkPermission, so a grant opens the
     * picker for that same slot.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The picker opens only when every requested permission is granted: at most storage and
        // camera are requested, so the first and the last result cover them.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
            openPhotoPicker(requestCode);
        } else {
            Toast.makeText(AddNewActivity.this, "无法获取读取相册和相机的权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Answers false for storage and camera. On API 23 and above ActivityCompat consults this
     * method, so checkPermission goes straight to the permission request for those two.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return false;
            case Manifest.permission.CAMERA:
                return false;
            default:
                return true;
        }
    }

    /**
     * Opens the picker for the slot code directly when both storage and camera are already
     * granted. Otherwise it requests only the missing permissions, using the slot code as request
     * code, and onRequestPermissionsResult carries on from there.
     */
    private void checkPermission(int pickrequestcode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readstoragepermissiom = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int camerapermissiom = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            boolean checkReadStoragePerm = readstoragepermissiom != PackageManager.PERMISSION_GRANTED;
            boolean checkCameraPerm = camerapermissiom != PackageManager.PERMISSION_GRANTED;
            if (!checkReadStoragePerm && !checkCameraPerm) {
                openPhotoPicker(pickrequestcode);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                String[] permissions;
                if (checkReadStoragePerm && checkCameraPerm)
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA};
                else
                    permissions = new String[]{checkReadStoragePerm ? Manifest.permission.READ_EXTERNAL_STORAGE
                            : Manifest.permission.CAMERA};
                // Only the missing permissions are requested. The result arrives in
                // onRequestPermissionsResult with the same code.
                ActivityCompat.requestPermissions(this, permissions, pickrequestcode);
            }
        } else {
            // Below API 23 permissions are granted at install time, so the picker opens directly.
            openPhotoPicker(pickrequestcode);
        }
    }

    /**
     * Single-photo picker with camera and no preview. The slot code is handed to the picker, and
     * onActivityResult reads it back from the REQUEST_CODE extra.
     */
    private void openPhotoPicker(int requestCode) {
        PhotoPicker.builder().setRequestCode(requestCode).setPhotoCount(1).setGridColumnCount(3)
                .setPreviewEnabled(false).setShowCamera(true).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results arrive under request code 233 or 666 instead of the slot code. The slot
        // is recovered from the extra.
        if (requestCode == 233 || requestCode == 666) {// 图片拍摄与预览
            if (resultCode == Activity.RESULT_OK) {
                int pickrequestcode = data.getIntExtra("REQUEST_CODE", 0);// 获取requestCode
                if (data != null) {
                    final List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // The slot code is the image view's tag string, so this lookup finds the exact
                    // slot on the current page.
                    final ImageView imageView = (ImageView) contentLayout.findViewWithTag(String.valueOf(pickrequestcode));
                    final LinearLayout imageLayout = (LinearLayout) imageView.getParent();
                    // The image's position in its parent is used as the slot index in the entry's
                    // two-element array.
                    final int index = imageLayout.indexOfChild(imageView);
                    ImageLoader.getInstance().displayImage("file://" + photos.get(0), imageView,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    LinearLayout itemLayout = (LinearLayout) imageLayout.getParent();
                                    ValueEntry valueEntry = (ValueEntry) itemLayout.getTag();
                                    // The first photo for a field creates a two-slot array; a
                                    // later photo fills its own slot and leaves the other
                                    // unchanged. The value is written only after the image has
                                    // loaded.
                                    if (valueEntry.getValue() == null || valueEntry.getValue().length == 0) {
                                        String[] stringArray = new String[2];
                                        stringArray[index] = photos.get(0);
                                        valueEntry.setValue(stringArray);
                                    } else {
                                        valueEntry.getValue()[index] = photos.get(0);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                }
            }
        } else if (requestCode == RECORDE_SHOW) {// 视频拍摄
            if (resultCode == Activity.RESULT_OK) {
                // RecordResult reads the video path, the thumbnail list and the duration from the
                // returned intent.
                RecordResult result = new RecordResult(data);
                String videoFile = result.getPath();// 视频路径
                String[] thum = result.getThumbnail();// 缩略图路径的列表
                @SuppressWarnings("unused")
                long video_duration = result.getDuration();
                Log.w(">>>>>>>>>>>>", "path:" + videoFile + ",thum:" + thum[0]);

                File video = new File(videoFile);
                // 1024*1024*20 is 20,971,520 bytes. A larger file is rejected and the field keeps
                // its previous value.
                if (video.length() > (1024 * 1024 * 20)) {// 不能大于20M
                    Toast.makeText(AddNewActivity.this, "视频文件超过20M，无法上传", Toast.LENGTH_SHORT).show();
                } else {
                    // The video is attached to the current page's video field as its path plus the
                    // first thumbnail. If the shown page has no video field, the result is
                    // dropped.
                    if (currentVideoEntry != null) {
                        LinearLayout itemLayout = (LinearLayout) contentLayout
                                .findViewWithTag(currentVideoEntry);
                        ValueEntry valueEntry = (ValueEntry) itemLayout.getTag();
                        valueEntry.setValue(new String[]{videoFile, thum[0]});
                        ImageView imageView = (ImageView) itemLayout.findViewById(R.id.type_video_image);
                        ImageLoader.getInstance().displayImage("file://" + thum[0], imageView);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(AddNewActivity.this, "视频拍摄已取消", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
