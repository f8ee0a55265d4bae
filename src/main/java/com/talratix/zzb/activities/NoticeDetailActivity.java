/*
 * Shows one notice's details and lets the user download its attachment. The notice comes in the
 * intent extra "notice", and the screen fetches the rest from the server using that notice's id.
 * onCreate binds the views and handlers and then calls getNoticeDetail, whose reply fills the
 * views and stores noticeDetail. Tapping the attachment asks AndPermission for storage write
 * permission under request code 101, and the annotated callbacks either show a toast or run
 * downloadFile. The result code tells the caller how the screen closed: 0 for back, 1 when the
 * user confirms a department switch.
 */
package com.talratix.zzb.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.zzb.entity.Notice;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;
import com.talratix.zzb.widgets.MyProgressDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class NoticeDetailActivity extends Activity {

    /**
     * notice comes from the intent and supplies the id and the sending department; noticeDetail
     * stays null until a detail request succeeds, and after that it supplies the title, content,
     * time and file path.
     */
    Notice notice, noticeDetail;
    TextView titleView, contentView, sentDepartView, timeView, fileView, mLoadingView, departView;
    MyProgressDialog progressDialog;
    /**
     * Set in downloadFile and cleared in both download callbacks, so grants or taps that arrive
     * while a download runs do nothing.
     */
    boolean downloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_noticedetail);
        ((TextView) findViewById(R.id.header_title)).setText("消息通知");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 0 means plain back navigation, as opposed to result 1 from the department
                // switch below.
                setResult(0);
                finish();
            }
        });

        // This extra must be present, because getNoticeDetail reads its id on the first load and
        // on every retry.
        notice = (Notice) getIntent().getSerializableExtra("notice");

        mLoadingView = (TextView) findViewById(R.id.noticedetail_loading);
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the label shows the failure text set by the error paths; while
                // it shows the loading text, taps do nothing, so requests are not stacked.
                if (mLoadingView.getText().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getNoticeDetail();
                }
            }
        });

        departView = (TextView) findViewById(R.id.noticedetail_depart);
        // The department name is only displayed here; the switch itself is left to the caller,
        // which receives result code 1.
        departView.setText("当前部门:" + getIntent().getStringExtra("currentDepartName"));
        departView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(NoticeDetailActivity.this);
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
                        // Result 1 asks the calling screen to switch department; this screen does
                        // no switching itself.
                        setResult(1);
                        finish();
                    }
                });
                builder.create().show();
            }
        });

        titleView = (TextView) findViewById(R.id.noticedetail_title);
        contentView = (TextView) findViewById(R.id.noticedetail_content);
        sentDepartView = (TextView) findViewById(R.id.noticedetail_sentdepart);
        timeView = (TextView) findViewById(R.id.noticedetail_time);
        fileView = (TextView) findViewById(R.id.noticedetail_file);
        progressDialog = new MyProgressDialog(NoticeDetailActivity.this, R.style.ProgressDialog);

        fileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 ties this request to the @PermissionYes(101) and
                // @PermissionNo(101) methods below; the rationale listener is used when the
                // library decides an explanation is due before asking again.
                AndPermission.with(NoticeDetailActivity.this)
                        .requestCode(101)
                        .rationale(mRationaleListener)
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .send();
            }
        });

        // First load; later loads come only from the retry tap on the loading label.
        getNoticeDetail();
    }

    /**
     * Posts the user's department id as "did" and the notice id to the detail endpoint. A
     * "success" status hides the loading label and fills the views; any other status, or a
     * transport error, leaves the label visible with the retry text that the click handler in
     * onCreate looks for.
     */
    private void getNoticeDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("did", ZZBApplication.getInstance().getmUser().getDid());
        params.put("id", notice.getId());

        HttpClient.getInstance(this).post(getString(R.string.base_url) + getString(R.string.getnoticedetail),
                params, new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        // Expects the reply to be a JSON object with a string "status" field and,
                        // on success, a "data" object.
                        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                        if (jsonObject.get("status").getAsString().equals("success")) {
                            mLoadingView.setVisibility(View.GONE);
                            // Gson maps the "data" object onto Notice; downloadFile later reads
                            // the file path from this object.
                            noticeDetail = new Gson().fromJson(jsonObject.get("data"), Notice.class);
                            titleView.setText(noticeDetail.getTitle());
                            contentView.setText(noticeDetail.getContent());
                            // The sending department comes from the notice passed in, not from the
                            // fetched detail.
                            sentDepartView.setText("发送部门:" + notice.getSenddepart());
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            if (noticeDetail != null) {
                                // addtime is taken as seconds since the epoch and multiplied by
                                // 1000 to give the milliseconds SimpleDateFormat expects; for
                                // example, "86400" becomes 86400000 ms, one day past the epoch.
                                String timeString = format.format(Long.valueOf(Long.valueOf(noticeDetail.getAddtime()) * 1000));
                                timeView.setText(timeString);
                            }
                            // The attachment row appears only for a non-null, non-empty path, so
                            // the download can only start after a successful load that has a file.
                            if (noticeDetail.getFile() != null && noticeDetail.getFile().length() > 0) {
                                fileView.setVisibility(View.VISIBLE);
                            } else {
                                fileView.setVisibility(View.GONE);
                            }
                        } else {
                            mLoadingView.setText("加载失败\n点击重试");
                            mLoadingView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);
                        mLoadingView.setText("加载失败\n点击重试");
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                });
    }

    //权限检查
    private RationaleListener mRationaleListener = new RationaleListener() {

        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            new AlertDialog.Builder(NoticeDetailActivity.this)
                    .setTitle("提醒")
                    .setMessage("获取存储器读写权限失败，无法下载文件")
                    .setPositiveButton("授予权限", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 这里一定要手动调用该方法，再重新执行请求权限。
                            dialog.cancel();
                            rationale.resume();
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 这里一定要手动调用该方法，取消这次请求权限。
                            dialog.cancel();
                            rationale.cancel();
                        }
                    }).show();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system's permission result to AndPermission, which dispatches it to the
        // method annotated with the matching request code; without this forwarding, neither
        // annotated method below would run.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 申请权限失败。
     */
    @PermissionNo(101)
    private void getPermissionNo() {
        // Runs when request 101 is denied; nothing is downloaded.
        Toast.makeText(this, "获取存储器读写权限失败，无法下载文件", Toast.LENGTH_SHORT).show();
    }

    /**
     * 申请权限成功。
     */
    @PermissionYes(101)
    private void downloadFile() {
        // Skips the request if a download is already in flight.
        if (!downloading) {
            downloading = true;
            // The stored path is appended to the image base URL, so it is treated as relative to
            // that base.
            final String url = getString(R.string.image_base_url) + noticeDetail.getFile();
            // The file name is the text after the last slash; for example, ".../files/report.pdf"
            // gives "report.pdf". A URL ending in a slash gives the segment before it, because
            // split drops trailing empty strings.
            String fileName = url.split("/")[url.split("/").length - 1];
            // The save directory comes from the application object, keyed by the URL; on success
            // the response string is shown to the user as the saved path.
            HttpClient.getInstance(this).downloadFile(url, null, ZZBApplication.getInstance().getNoticeDownloadPath(url), fileName, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    // Cleared before showing the dialog so that a later tap can start another
                    // download.
                    downloading = false;
                    new AlertDialog.Builder(NoticeDetailActivity.this)
                            .setTitle("下载成功")
                            .setMessage("附件下载成功，保存路径为:\n" + response)
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    // Cleared on failure as well, so the user can retry by tapping the attachment
                    // again.
                    downloading = false;
                    new AlertDialog.Builder(NoticeDetailActivity.this)
                            .setTitle("下载失败")
                            .setMessage("附件下载失败，" + error)
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }
    }
}
