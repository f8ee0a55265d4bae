package com.talratix.zzb.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.zzb.entity.ListData;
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
import java.util.Set;

import org.joda.time.LocalDate;

// 编辑界面，加载已有内容并按页提交修改
public class EditActivity extends Activity {


    /**
     * Holds one row per field of the current page; each row's tag is its ValueEntry, and the row
     * order feeds into the photo request codes.
     */
    LinearLayout contentLayout;
    Button saveButton;
    Button preButton;
    Button nextButton;

    /**
     * Record being edited, passed in as the listdata extra; its id goes into every request, and
     * its check_status decides whether the review remark is shown.
     */
    ListData mListData;
    TextView departView;
    TextView reasonView;

    MyProgressDialog progressDialog;

    /**
     * One Step per page, in the order the formConfig keys arrive; filled once by getDetailByID.
     */
    List<Step> mSteps;
    /**
     * Edited values per page, indexed like mSteps but only as far as the user has navigated; each
     * map shares its ValueEntry objects with mSteps, so edits show again when a page is revisited.
     */
    List<Map<String, ValueEntry>> mValues;

    /**
     * Table number from the intent, sent with the detail load, with every page submit and to the
     * video detail screen.
     */
    String tbNum;
    /**
     * Running report built during a submit, one line per page, shown in the result dialog at the
     * end or on a network error.
     */
    String submitResult;

    /**
     * Index into mSteps of the page on screen, and the index in mValues that saveCurrentPageValues
     * writes.
     */
    int currentStep = 0;

    /**
     * Request code for the recorder page; onActivityResult uses it to tell video results from
     * photo results.
     */
    final int RECORDE_SHOW = 10101;

    /**
     * Preference key for whether the recorder guide is shown; it reads as true until the recorder
     * has been opened once, after which it is saved as false.
     */
    public static final String PREF_VIDEO_EXIST_USER="Qupai_has_video_exist_in_user_list_pref";

    /**
     * Video entry of the page on screen, cleared on each page build; the recorder result is
     * written into it. When a page has more than one video field, it ends up as the last one
     * drawn.
     */
    ValueEntry currentVideoEntry;

    /**
     * Wires the header, department switch, save and page buttons from the intent extras, then
     * starts the detail load; the content area stays empty until that load returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zzb_activity_addnew);

        TextView titleView = (TextView) findViewById(R.id.header_title);
        mListData = (ListData) getIntent().getSerializableExtra("listdata");


        titleView.setText(getIntent().getStringExtra("title"));

        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves with RESULT_CANCELED, and all edits held only in memory go with the
                // activity.
                setResult(RESULT_CANCELED);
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
                AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this);
                builder.setTitle("切换部门");
                builder.setMessage("是否要切换部门？");

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // RESULT_FIRST_USER sets this exit apart from the back button's
                        // RESULT_CANCELED.
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }
                });
                builder.create().show();
            }
        });

        reasonView = (TextView) findViewById(R.id.addnew_reasonview);
        // Status 3 shows the remark row; its text is filled later from check_remark once the
        // detail load succeeds.
        if (mListData.getCheck_status() == 3) {
            reasonView.setVisibility(View.VISIBLE);
        } else {
            reasonView.setVisibility(View.GONE);
        }

        saveButton = (Button) findViewById(R.id.addnew_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //先保存当前页面内容，以免丢失
                saveCurrentPageValues();

                //检查是否有文字摘要填写
                if (checkDescription()) {

                    //将修改的所有页面内容提交至服务器
                    submitResult = new String();
                    // submitResult is reset just above, so each save starts a fresh report; pages
                    // are then sent one at a time starting at index 0.
                    submitToServer(0);
                } else {
                    Toast.makeText(EditActivity.this, "必须填写内容摘要", Toast.LENGTH_SHORT).show();
                }
            }
        });


        preButton = (Button) findViewById(R.id.addnew_pre);
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back saves the page first as well; that index already exists in mValues,
                // so the save replaces it.
                if (currentStep > 0) {
                    //先保存当前页面内容，以免丢失
                    saveCurrentPageValues();
                    currentStep--;
                    setUpContentUI(mSteps.get(currentStep));
                } else {
                    Toast.makeText(EditActivity.this, "已到第一页", Toast.LENGTH_SHORT).show();
                }
            }
        });

        nextButton = (Button) findViewById(R.id.addnew_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving before currentStep moves keeps mValues filled in order: pages are reached
                // only one step at a time, so the insert index is never past the end of the list.
                if (currentStep < mSteps.size() - 1) {
                    //先保存当前页面内容，以免丢失
                    saveCurrentPageValues();
                    currentStep++;
                    setUpContentUI(mSteps.get(currentStep));
                } else {
                    Toast.makeText(EditActivity.this, "已到最后一页", Toast.LENGTH_SHORT).show();
                }
            }
        });

        contentLayout = (LinearLayout) findViewById(R.id.addnew_content_layout);

        tbNum = getIntent().getStringExtra("tbNum");
        mSteps = new ArrayList<>();
        mValues = new ArrayList<>();

        // mSteps and mValues are created just above so the load callback can fill them; the first
        // page is drawn only when the response arrives.
        getDetailByID();
    }

    /**
     * Rebuilds the content area for one page, with one inflated row per ValueEntry, filled from
     * the entry's current value and tagged with the entry. Types other than text, textarea, photo,
     * video and time leave itemLayout null and get no row.
     */
    private void setUpContentUI(Step step) {
        //清空
        contentLayout.removeAllViews();
        // Cleared so a recorder result cannot be written into a video entry of the page shown
        // before.
        currentVideoEntry = null;

        for (int i = 0; i < step.getValueEntries().size(); i++) {

            final ValueEntry valueEntry = (ValueEntry) step.getValueEntries().get(i);

            LinearLayout itemLayout = null;

            if (valueEntry.getType().equals("text")) {

                itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_textlayout, null);
                TextView titleText = (TextView) itemLayout.findViewById(R.id.type_text_keytv);
                titleText.setText(valueEntry.getTitle() + ":");
                DensityUtil.resetTextSize(this, titleText, valueEntry.getTitle());
                EditText editText = (EditText) itemLayout.findViewById(R.id.type_text_valuetv);
                // Only the field named description gets setMaxEms(20), which caps the field's
                // width in ems, not the length of its text.
                if (valueEntry.getName().equals("description")) {
                    editText.setMaxEms(20);
                }
                // Only the first value is shown; a null or empty array leaves the field blank.
                if (valueEntry.getValue() != null && valueEntry.getValue().length > 0) {
                    editText.setText(valueEntry.getValue()[0]);
                }
                itemLayout.setTag(valueEntry);
            }

            if (valueEntry.getType().equals("textarea")) {
                itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_textarealayout, null);
                TextView titleText = (TextView) itemLayout.findViewById(R.id.type_textarea_keytv);
                titleText.setText(valueEntry.getTitle() + ":");
                DensityUtil.resetTextSize(this, titleText, valueEntry.getTitle());
                if (valueEntry.getValue() != null && valueEntry.getValue().length > 0) {
                    EditText editText = (EditText) itemLayout.findViewById(R.id.type_textarea_valuetv);
                    editText.setText(valueEntry.getValue()[0]);
                }
                itemLayout.setTag(valueEntry);
            }

            if (valueEntry.getType().equals("photo")) {
                itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_piclayout_modify, null);
                TextView titleText = (TextView) itemLayout.findViewById(R.id.type_pic_keytv);
                titleText.setText(valueEntry.getTitle() + ":");
                DensityUtil.resetTextSize(this, titleText, valueEntry.getTitle());

                if (valueEntry.getValue() != null && valueEntry.getValue().length > 0) {
                    if (valueEntry.getValue()[0] != null && valueEntry.getValue()[0].length() > 0) {
                        ImageView imageView1 = (ImageView) itemLayout.findViewById(R.id.type_pic_image1);
                        if (valueEntry.getValue()[0].startsWith("file://")) {
                            ImageLoader.getInstance().displayImage(valueEntry.getValue()[0], imageView1);
                        } else {
                            ImageLoader.getInstance().displayImage(getString(R.string.image_base_url) + valueEntry.getValue()[0], imageView1);
                        }
                    }
                    // The length check covers entries holding one photo, such as a server value
                    // split from a string with no comma.
                    if (valueEntry.getValue().length > 1 && valueEntry.getValue()[1] != null && valueEntry.getValue()[1].length() > 0) {
                        ImageView imageView2 = (ImageView) itemLayout.findViewById(R.id.type_pic_image2);
                        if (valueEntry.getValue()[1].startsWith("file://")) {
                            ImageLoader.getInstance().displayImage(valueEntry.getValue()[1], imageView2);
                        } else {
                            ImageLoader.getInstance().displayImage(getString(R.string.image_base_url) + valueEntry.getValue()[1], imageView2);
                        }
                    }
                }
                itemLayout.setTag(valueEntry);
            }


            if (valueEntry.getType().equals("video")) {
                itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_videolayout_modify, null);
                TextView titleText = (TextView) itemLayout.findViewById(R.id.type_video_keytv);
                titleText.setText(valueEntry.getTitle() + ":");
                itemLayout.setTag(valueEntry);
                DensityUtil.resetTextSize(this, titleText, valueEntry.getTitle());
            }

            if (valueEntry.getType().equals("time")) {
                itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.zzb_type_timelayout, null);
                TextView titleText = (TextView) itemLayout.findViewById(R.id.type_time_keytv);
                titleText.setText(valueEntry.getTitle() + ":");
                if (valueEntry.getValue() != null && valueEntry.getValue().length > 0) {
                    TextView timeView = (TextView) itemLayout.findViewById(R.id.type_time_valuetv);
                    timeView.setText(valueEntry.getValue()[0]);
                }

                DensityUtil.resetTextSize(this, titleText, valueEntry.getTitle());
                itemLayout.setTag(valueEntry);
            }

            // Listeners are attached only after addView, because the photo request code depends on
            // the row's index inside contentLayout.
            if (itemLayout!=null) {
                contentLayout.addView(itemLayout);

                if (valueEntry.getType().equals("photo")) {

                    int childindex = contentLayout.indexOfChild(itemLayout);
                    // The base code is page * 1000 + row index, so row 3 on page 1 gives 1003.
                    // Each button appends a slot digit, giving 10031 or 10032, and the same number
                    // is set as the matching image's tag so onActivityResult can find that image.
                    // parseInt of valueOf returns the same int.
                    final int requestCode = Integer.parseInt(String.valueOf(currentStep * 1000 + childindex));

                    ImageButton imageButton1 = (ImageButton) itemLayout.findViewById(R.id.type_pic_imagemodify1);
                    imageButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkPermission(requestCode * 10 + 1);
                        }
                    });

                    ImageButton imageButton2 = (ImageButton) itemLayout.findViewById(R.id.type_pic_imagemodify2);
                    imageButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkPermission(requestCode * 10 + 2);
                        }
                    });

                    final ImageView imageView1 = (ImageView) itemLayout.findViewById(R.id.type_pic_image1);
                    // The tag is the string form of the slot's code; onActivityResult looks the
                    // image up with findViewWithTag on that same string.
                    imageView1.setTag(String.valueOf(requestCode * 10 + 1));
                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The full picture opens only when this slot holds a value; the whole
                            // value array goes to PicDetailActivity, not just this slot.
                            if (valueEntry.getValue() == null || valueEntry.getValue().length <= 0 || valueEntry.getValue()[0] == null || valueEntry.getValue()[0].length() <= 0) {
                                Toast.makeText(EditActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(EditActivity.this, PicDetailActivity.class);
                                intent.putExtra("pic", valueEntry.getValue());
                                startActivity(intent);
                            }
                        }
                    });


                    final ImageView imageView2 = (ImageView) itemLayout.findViewById(R.id.type_pic_image2);
                    imageView2.setTag(String.valueOf(requestCode * 10 + 2));
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same check for the second slot; an array of length one counts as
                            // empty here.
                            if (valueEntry.getValue() == null || valueEntry.getValue().length <= 1 || valueEntry.getValue()[1] == null || valueEntry.getValue()[1].length() <= 0) {
                                Toast.makeText(EditActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(EditActivity.this, PicDetailActivity.class);
                                intent.putExtra("pic", valueEntry.getValue());
                                startActivity(intent);
                            }
                        }
                    });


                } else if (valueEntry.getType().equals("video")) {
                    // Remembered because the recorder result carries no field name, so
                    // onActivityResult needs this entry to know where the recording goes.
                    currentVideoEntry = valueEntry;

                    ImageButton imageButton = (ImageButton) itemLayout.findViewById(R.id.type_video_modify);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 56789 is the video code; checkPermission and
                            // onRequestPermissionsResult route it to the recorder instead of the
                            // photo picker.
                            checkPermission(56789);
                        }
                    });


                    final ImageView imageView = (ImageView) itemLayout.findViewById(R.id.type_video_image);

                    // Receives the thumbnail made on the background thread below and sets it on
                    // the image; the handler is created on the main thread here, so its messages
                    // are handled there.
                    @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Bitmap bitmap = msg.getData().getParcelable("bitmap");
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    };

                    if (valueEntry.getValue() != null && valueEntry.getValue().length > 0 && valueEntry.getValue()[0] != null && valueEntry.getValue()[0].length() > 0) {
                        // A local file's thumbnail is made right here on the current thread; a
                        // server video is read through image_base_url on a new thread, and the
                        // bitmap comes back through the handler. A null bitmap leaves the image as
                        // it was.
                        if (valueEntry.getValue()[0].startsWith("file://")) {
                            Bitmap bitmap = DensityUtil.createVideoThumbnailFFMPEG(valueEntry.getValue()[0], 480, 480);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = DensityUtil.createVideoThumbnailFFMPEG(getString(R.string.image_base_url) + valueEntry.getValue()[0], 480, 480);
                                    if (bitmap != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("bitmap", bitmap);
                                        Message message = handler.obtainMessage();
                                        message.setData(bundle);
                                        message.sendToTarget();
                                    }
                                }
                            }).start();
                        }
                    }

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Playback opens only when there is a value; the record id, tbNum and
                            // field name go along with the video path.
                            if (valueEntry.getValue() != null && valueEntry.getValue().length > 0 && valueEntry.getValue()[0] != null && valueEntry.getValue()[0].length() > 0) {
                                Intent intent = new Intent(EditActivity.this, VideoDetailActivity.class);
                                intent.putExtra("id", mListData.getId());
                                intent.putExtra("tbNum", tbNum);
                                intent.putExtra("field", valueEntry.getName());
                                intent.putExtra("video", valueEntry.getValue()[0]);
                                startActivity(intent);
                            }
                        }
                    });
                } else if (valueEntry.getType().equals("time")) {

                    final TextView timeView = (TextView) itemLayout.findViewById(R.id.type_time_valuetv);
                    timeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker starts on today's date, not on the value already shown,
                            // and covers the years 2000 to 2050.
                            DatePicker datePicker = new DatePicker(EditActivity.this, 0);
                            LocalDate today = LocalDate.now();
                            datePicker.setSelectedItem(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth());
                            datePicker.setRange(2000, 2050);
                            datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                                @Override
                                public void onDatePicked(String year, String month, String day) {
                                    // The picked date goes to both the view and the entry, joined
                                    // as year-month-day from the strings the picker returns.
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
     * Posts tbNum and the record id to the detail endpoint and turns the reply into pages. The
     * reply needs status, data.formConfig and data.data: formConfig maps each page key to an
     * object of field configs, and data.data holds the saved values keyed by field name.
     */
    private void getDetailByID() {
        progressDialog.setMessageText("正在加载...");
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("tbNum", tbNum);
        params.put("id", mListData.getId());

        HttpClient.getInstance(this).post(getString(R.string.base_url) + getString(R.string.getdetail), params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                progressDialog.dismiss();

                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();

                // Any status other than success shows the load-failed toast and leaves mSteps
                // empty, so the page buttons only show their first or last page toasts.
                if (jsonObject.get("status").getAsString().equals("success")) {

                    JsonObject formConfigObject = jsonObject.get("data").getAsJsonObject().get("formConfig").getAsJsonObject();

                    JsonObject dataObject = jsonObject.get("data").getAsJsonObject().get("data").getAsJsonObject();


                    // check_remark may be absent; a missing key or a JSON null keeps the remark
                    // view's layout text.
                    if (dataObject.get("check_remark") != null && !(dataObject.get("check_remark") instanceof JsonNull)) {
                        reasonView.setText(dataObject.get("check_remark").getAsString());
                    }


                    // Pages follow the iteration order of formConfig, which for a Gson JsonObject
                    // is the order of the keys in the reply.
                    Set<Map.Entry<String, JsonElement>> set = formConfigObject.entrySet();
                    Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();

                    while (iterator.hasNext()) {
                        Step step = new Step();

                        Map.Entry<String, JsonElement> entry = iterator.next();
                        String key = entry.getKey();
                        JsonObject stepObject = entry.getValue().getAsJsonObject();

                        Set<Map.Entry<String, JsonElement>> subset = stepObject.entrySet();
                        Iterator<Map.Entry<String, JsonElement>> subiterator = subset.iterator();

                        while (subiterator.hasNext()) {

                            Map.Entry<String, JsonElement> subentry = subiterator.next();
                            String subkey = subentry.getKey();
                            // Each field config is mapped onto a ValueEntry by Gson, and its key
                            // becomes the entry's name, which is also the form parameter name on
                            // submit.
                            ValueEntry valueEntry = new Gson().fromJson(subentry.getValue(), ValueEntry.class);
                            valueEntry.setName(subkey);

                            // A missing or null saved value leaves the entry's value null. Photo
                            // values are split on commas, so "a.jpg,b.jpg" becomes two slots;
                            // every other type keeps the whole string as one element.
                            if (dataObject.get(subkey) != null && !(dataObject.get(subkey) instanceof JsonNull)) {
                                String dataValue = dataObject.get(subkey).getAsString();
                                if (valueEntry.getType().equals("photo")) { //图片可能是一到二张，用逗号分隔
                                    valueEntry.setValue(dataValue.split(","));
                                } else {
                                    valueEntry.setValue(new String[] {dataValue});
                                }
                            }

                            step.getValueEntries().add(valueEntry);
                        }

                        mSteps.add(step);
                    }

                    // The first page is drawn with currentStep still 0; an empty formConfig is
                    // reported as a failed load.
                    if (mSteps.size() > 0) {
                        setUpContentUI(mSteps.get(currentStep));
                    } else {
                        Toast.makeText(EditActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(EditActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // On a network error the dialog is closed and no pages are built.
                progressDialog.dismiss();
                Toast.makeText(EditActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //分别保存当前页面的数据
    private void saveCurrentPageValues() {
        // Copies the visible page into a map keyed by field name and stores it at currentStep in
        // mValues. Text, textarea and time rows are read from their views, with an empty view
        // saved as a one-element array holding an empty string; photo and video rows already hold
        // their value in the tagged entry and are added only when that value is not null.
        Map<String, ValueEntry> paramMap = new HashMap<>();
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            LinearLayout itemLayout = (LinearLayout) contentLayout.getChildAt(i);
            ValueEntry valueEntry = (ValueEntry) itemLayout.getTag();
            if (valueEntry.getType().equals("text")) {
                EditText editText = (EditText) itemLayout.findViewById(R.id.type_text_valuetv);
                if (editText.getText() != null && editText.getText().toString().length() > 0) {
                    valueEntry.setValue(new String[] {editText.getText().toString()});
                } else {
                    valueEntry.setValue(new String[] {""});
                }
                paramMap.put(valueEntry.getName(), valueEntry);
            }

            if (valueEntry.getType().equals("textarea")) {
                EditText editText = (EditText) itemLayout.findViewById(R.id.type_textarea_valuetv);
                if (editText.getText() != null && editText.getText().toString().length() > 0) {
                    valueEntry.setValue(new String[] {editText.getText().toString()});
                } else {
                    valueEntry.setValue(new String[] {""});
                }
                paramMap.put(valueEntry.getName(), valueEntry);
            }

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
                    valueEntry.setValue(new String[] {textView.getText().toString()});
                } else {
                    valueEntry.setValue(new String[] {""});
                }
                paramMap.put(valueEntry.getName(), valueEntry);
            }
        }

        // Removing and then adding at the same index replaces a page already saved; for a new page
        // the list size equals currentStep, so add appends. Example: pages 0 and 1 saved, user
        // back on 0: size 2 > 0, index 0 is replaced and page 1 stays.
        if (mValues.size() > currentStep) {
            mValues.remove(currentStep);
        }

        mValues.add(currentStep, paramMap);

    }

    //检查是否有摘要内容填写
    private boolean checkDescription() {
        // Passes when any saved page has a description entry whose first value is non-empty; pages
        // never visited are not in mValues and are not checked. An empty text field is saved as
        // "", so a blank description fails.
        boolean descriptionNotNull = false;
        for (int i =0; i<mValues.size(); i++) {
            Map<String, ValueEntry> map = mValues.get(i);
            if (map.containsKey("description")) {
                if (map.get("description").getValue() != null && map.get("description").getValue().length>0 && map.get("description").getValue()[0].length() > 0) {
                    descriptionNotNull = true;
                }
            }
        }
        return descriptionNotNull;
    }

    //上传所有页面内容
    private void submitToServer(final int pageToSubmit) {

        // Sends page pageToSubmit, then calls itself with the next index from the success
        // callback, so requests go out one at a time in page order. Past the last saved page it
        // closes the progress dialog and shows the report with finish set; a network error stops
        // the chain and shows the report without finishing.
        if (pageToSubmit < mValues.size()) {

            //提交结果记录
            submitResult = submitResult + "第" + (pageToSubmit + 1) + "页:";

            Map<String, ValueEntry> valueMap = mValues.get(pageToSubmit);

            // A null or empty map, such as a visited page with no rows, sends nothing and moves
            // straight on to the next page.
            if (valueMap != null && !valueMap.isEmpty()) {

                String url = getString(R.string.base_url) + getString(R.string.dosqmodify);

                Map<String, String> params = new HashMap<>();

                // step is 1-based: index 0 is sent as step 1.
                params.put("step", String.valueOf((pageToSubmit + 1)));
                params.put("tbNum", tbNum);
                params.put("id", mListData.getId());

                Map<String, String[]> fileparams = new HashMap<>();

                Set<Map.Entry<String, ValueEntry>> set = valueMap.entrySet();
                Iterator<Map.Entry<String, ValueEntry>> iterator = set.iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, ValueEntry> entry = iterator.next();

                    // Entries with a null value are left out of both maps.
                    if (entry.getValue().getValue() != null) {

                        if (entry.getValue().getType().equals("video") || entry.getValue().getType().equals("file")) {
                            if (entry.getValue().getValue()[0].startsWith("file://")) {
                                fileparams.put(entry.getKey(), new String[] { entry.getValue().getValue()[0].substring(7) });
                            }
                        } else if (entry.getValue().getType().equals("photo")) {
                            String[] valueArray = entry.getValue().getValue();
                            if (valueArray.length > 1) {

                                if (valueArray[0] != null && valueArray[1] != null && valueArray[0].startsWith("file://") && valueArray[1].startsWith("file://")) {
                                    // 上传两张图片的情况
                                    fileparams.put(entry.getKey(), new String[]{valueArray[0].substring(7), valueArray[1].substring(7)});
                                } else {
                                    if (valueArray[0] != null && valueArray[0].startsWith("file://")) {
                                        // 只需要上传第一张
                                        params.put(entry.getKey() + "_photoKey", "0");
                                        fileparams.put(entry.getKey(), new String[]{valueArray[0].substring(7)});

                                    } else if (valueArray[1] != null && valueArray[1].startsWith("file://")) {
                                        // 只需要上传第二张
                                        params.put(entry.getKey() + "_photoKey", "1");
                                        fileparams.put(entry.getKey(), new String[]{valueArray[1].substring(7)});
                                    }
                                }
                            } else {
                                // A one-element array can only hold slot 0.
                                if (valueArray[0] != null && valueArray[0].startsWith("file://")) {
                                    // 只需要上传第一张
                                    params.put(entry.getKey() + "_photoKey", "0");
                                    fileparams.put(entry.getKey(), new String[]{valueArray[0].substring(7)});
                                }
                            }
                        } else {
                            // Text, textarea, time and any other type send their first value as a
                            // plain form parameter.
                            params.put(entry.getKey(), entry.getValue().getValue()[0]);
                        }
                    }


                }

                // The dialog is shown again for each page and is closed only at the end of the
                // chain or on a network error.
                progressDialog.setMessageText("正在加载...");
                progressDialog.show();


                HttpClient.getInstance(this).uploadFile(url, params, fileparams, new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);

                        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();

                        // Both uploadError and any other status are toasted and written to the
                        // report with the info text, then the chain goes on; only onHttpError
                        // stops it.
                        if (jsonObject.get("status").getAsString().equals("success")) {
                            submitResult = submitResult + "提交成功\n";
                        } else if (jsonObject.get("status").getAsString().equals("uploadError")) {
                            Toast.makeText(EditActivity.this, jsonObject.get("info").getAsString(), Toast.LENGTH_SHORT).show();
                            submitResult = submitResult + "提交失败," + jsonObject.get("info").getAsString() +"\n";
                        } else {
                            Toast.makeText(EditActivity.this, jsonObject.get("info").getAsString(), Toast.LENGTH_SHORT).show();
                            submitResult = submitResult + "提交失败," + jsonObject.get("info").getAsString() +"\n";
                        }

                        int pageToSubmitNext = pageToSubmit + 1;
                        submitToServer(pageToSubmitNext);
                    }

                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);
                        // Pages after this one are not sent; the report is shown with finish
                        // false, so the screen stays open for another try.
                        progressDialog.dismiss();
                        Toast.makeText(EditActivity.this, error, Toast.LENGTH_SHORT).show();
                        submitResult = submitResult + "提交失败," + error + "\n";

                        showSubmitResult(false);

                    }
                });

            } else {
                submitResult = submitResult + "无提交内容\n";
                int pageToSubmitNext = pageToSubmit + 1;
                submitToServer(pageToSubmitNext);
            }

        } else {
            // Reached once every saved page has been handled; finish true ends the activity when
            // the report dialog is dismissed.
            progressDialog.dismiss();

            //最终提交结果
            showSubmitResult(true);

        }

    }

    /**
     * Shows submitResult in a dialog. The finish check runs in the dismiss listener, so closing by
     * the button or by cancelling the dialog ends the same way; with finish true the activity ends
     * with RESULT_CANCELED.
     */
    private void showSubmitResult(final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提交结果");
        builder.setMessage(submitResult);

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finish) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        dialog.show();
    }

    /**
     * Receives the code checkPermission passed to requestPermissions, so a field code or 56789
     * comes back here and picks the same target.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every requested permission must be granted before the picker or the recorder opens.
        boolean allGranted = grantResults.length > 0;
        // allGranted starts false when grantResults is empty, as for an interrupted request, so
        // that case also shows the toast.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            if (requestCode != 56789) {
                openPhotoPicker(requestCode);
            } else { //打开趣拍界面
                openQupaiSDK();
            }
        } else {
            Toast.makeText(this, "无法获取读取相册和相机的权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Answers false for storage and camera and true for any other permission. On API 23 and above
     * ActivityCompat.shouldShowRequestPermissionRationale calls this method, so checkPermission
     * does not take its rationale branch for these two and goes on to request them.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        boolean showRationale = false;
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.CAMERA:
                break;
            default:
                showRationale = true;
                break;
        }
        return showRationale;
    }


    /**
     * Opens the photo picker for a field code or the recorder for 56789, asking first for storage
     * and camera on API 23 and above; below API 23 it opens the target at once.
     */
    private void checkPermission(final int requestCode) {

        boolean readStorageOK = false;
        boolean cameraOK = false;
        // 检查读取相册和相机权限
        if (Build.VERSION.SDK_INT >= 23) {

            int readStoragePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            int cameraStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

            // readStorageOK and cameraOK are true when the permission is not yet granted.
            readStorageOK = readStoragePermission != PackageManager.PERMISSION_GRANTED;

            cameraOK = cameraStatePermission != PackageManager.PERMISSION_GRANTED;



            if (readStorageOK || cameraOK) {

                if (ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                Manifest.permission.CAMERA)) {

                } else {

                    String[] permissions;

                    // Only what is missing is requested: both, or the one still denied. Example:
                    // storage granted and camera missing gives just CAMERA. The field code is the
                    // request code, and the answer arrives in onRequestPermissionsResult.
                    if (readStorageOK && cameraOK) {
                        permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    } else {
                        permissions = new String[]{readStorageOK?Manifest.permission.READ_EXTERNAL_STORAGE:Manifest.permission.CAMERA};
                    }
                    ActivityCompat.requestPermissions(this,
                            permissions,
                            requestCode);
                }

            } else {
                // Both already granted: the target opens right away.
                if (requestCode != 56789) {
                    openPhotoPicker(requestCode);
                } else {
                    openQupaiSDK();
                }
            }

        } else {
            if (requestCode != 56789) {
                openPhotoPicker(requestCode);
            } else {
                openQupaiSDK();
            }
        }
    }

    /**
     * One photo per pick, with the camera tile shown and preview off; onActivityResult reads the
     * field code back from the REQUEST_CODE extra to find the slot.
     */
    private void openPhotoPicker(int requestTag) {
        PhotoPicker.builder()
                .setRequestCode(requestTag)
                .setPhotoCount(1)
                .setGridColumnCount(3)
                .setPreviewEnabled(false)
                .setShowCamera(true)
                .start(this);
    }


    /**
     * Opens the recorder with RECORDE_SHOW, or shows a toast when QupaiManager returns no service.
     * The guide flag is read before the page opens and then saved as false, so only the first
     * opening passes true; initRecord runs before every opening.
     */
    private void openQupaiSDK() {
        QupaiService qupaiService = QupaiManager.getQupaiService(this);
        if (qupaiService == null) {
            Toast.makeText(this, "视频采集插件没有初始化", Toast.LENGTH_LONG).show();
        } else {

            AppGlobalSetting sp=new AppGlobalSetting(getApplicationContext());

            Boolean isGuideShow=sp.getBooleanGlobalItem(PREF_VIDEO_EXIST_USER,true);

            ZZBApplication.getInstance().initRecord();
            qupaiService.showRecordPage(this, RECORDE_SHOW, isGuideShow);

            sp.saveGlobalConfigItem(PREF_VIDEO_EXIST_USER,false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 233 || requestCode == 666) {

            if (resultCode == RESULT_OK) {

                final int pickrequestcode = data.getIntExtra("REQUEST_CODE", 0);

                if (data != null) {
                    final List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // The picked image is found by the tag set in setUpContentUI, using the
                    // REQUEST_CODE extra; only the first selected photo is used, since the picker
                    // allows one.
                    final ImageView imageView = (ImageView) contentLayout.findViewWithTag(String.valueOf(pickrequestcode));
                    final LinearLayout imageLayout = (LinearLayout) imageView.getParent();

                    // The image's position in its parent layout is used as the slot index, 0 or 1,
                    // in the value array.
                    final int index = imageLayout.indexOfChild(imageView);
                    ImageLoader.getInstance().displayImage("file://" + photos.get(0), imageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Two levels up from the image's layout is the field row that carries
                            // the ValueEntry tag.
                            LinearLayout itemLayout = (LinearLayout) imageLayout.getParent().getParent();
                            ValueEntry valueEntry = (ValueEntry) itemLayout.getTag();

                            // The value changes only once the image has loaded. Examples: null
                            // value and slot 1 gives [null, file]; a server value ["a.jpg"] and
                            // slot 1 grows to ["a.jpg", file]; otherwise the slot is overwritten
                            // in place.
                            if (valueEntry.getValue() == null || valueEntry.getValue().length == 0) {
                                String[] stringArray = new String[2];
                                stringArray[index] = "file://" + photos.get(0);
                                valueEntry.setValue(stringArray);
                            } else {
                                if (index >= valueEntry.getValue().length) {
                                    valueEntry.setValue(new String[]{
                                            valueEntry.getValue()[0],
                                            "file://" + photos.get(0)
                                    });
                                } else {
                                    valueEntry.getValue()[index] = "file://" + photos.get(0);
                                }
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }

        } else if (requestCode == RECORDE_SHOW) {
            if (resultCode == RESULT_OK) {
                RecordResult result = new RecordResult(data);
                String videoFile = result.getPath();
                String[] thum = result.getThumbnail();
                result.getDuration();

                Log.w(">>>>>>>>>>>>", "path:" + videoFile + ",thum:" + thum[0]);

                //视频文件最大20M
                File video = new File(videoFile);

                // The limit is 20 * 1024 * 1024 = 20971520 bytes; a larger recording only shows
                // the toast, and the entry keeps its old value.
                if (video.length() > 20 * 1024 * 1024) {
                    Toast.makeText(this, "视频文件超过20M，无法上传", Toast.LENGTH_SHORT).show();
                } else {
                    // The row is found by its tag, currentVideoEntry, so the recording goes to the
                    // last video field drawn on the page; with no video field on the page the
                    // result is dropped.
                    if (currentVideoEntry!=null) {
                        LinearLayout itemLayout = (LinearLayout) contentLayout.findViewWithTag(currentVideoEntry);
                        ValueEntry valueEntry = (ValueEntry) itemLayout.getTag();
                        valueEntry.setValue(new String[]{"file://" + videoFile});
                        ImageView imageView = (ImageView) itemLayout.findViewById(R.id.type_video_image);
                        ImageLoader.getInstance().displayImage("file://" + thum[0], imageView);
                    }
                }

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "视频拍摄已取消", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
