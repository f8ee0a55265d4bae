/*
 * Composes a notice and posts it to one or more departments. Department picking is handed to
 * DepartSelectActivity under request code 1. On return, onActivityResult rebuilds selectedDeparts
 * from the returned tree, shows their names comma-joined in departView and resizes that view to
 * fit. The send button checks the title, the content and that at least one department is chosen,
 * then sendNotice posts them with the current user id and the comma-joined department ids. A
 * successful send closes the screen once its confirmation dialog is dismissed.
 */
package com.talratix.zzb.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.zzb.entity.DepartSelect;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;
import com.talratix.zzb.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SendMessageActivity extends Activity {

    EditText titleEdit, contentEdit;
    TextView departView;
    Button sendButton;
    /**
     * Root of the tree last returned by the picker; selectedDeparts holds the selected nodes from
     * its top three levels.
     */
    DepartSelect mDeparts;
    /**
     * Starts empty; it is sent to the picker as the current selection and read by both the send
     * check and sendNotice.
     */
    ArrayList<DepartSelect> selectedDeparts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_sendmessage);
        ((TextView) findViewById(R.id.header_title)).setText("发送通知");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectedDeparts = new ArrayList<>();
        titleEdit = (EditText) findViewById(R.id.sendmessage_title);
        contentEdit = (EditText) findViewById(R.id.sendmessage_content);
        departView = (TextView) findViewById(R.id.sendmessage_depart);
        departView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendMessageActivity.this, DepartSelectActivity.class);
                intent.putExtra("selected", selectedDeparts);
                // Request code 1 is the only code that onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        });

        sendButton = (Button) findViewById(R.id.sendmessage_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and only the first missing field is reported.
                if (titleEdit.getText() == null || titleEdit.getText().toString().length() == 0) {
                    Toast.makeText(SendMessageActivity.this, "请输入通知标题", Toast.LENGTH_SHORT).show();
                } else if (contentEdit.getText() == null || contentEdit.getText().toString().length() == 0) {
                    Toast.makeText(SendMessageActivity.this, "请输入通知内容", Toast.LENGTH_SHORT).show();
                } else if (selectedDeparts.size() == 0) {
                    Toast.makeText(SendMessageActivity.this, "请选择目标部门", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only with a non-empty title and content and at least one department.
                    sendNotice();
                }
            }
        });
    }

    private void sendNotice() {
        Map<String, String> params = new HashMap<>();
        params.put("title", titleEdit.getText().toString());
        params.put("content", contentEdit.getText().toString());
        params.put("senduid", ZZBApplication.getInstance().getmUser().getId());
        // Joins the department ids with commas and no trailing comma; for example, ids 3, 7 and 12
        // give "3,7,12".
        String receivedid = "";
        for (int i = 0; i < selectedDeparts.size(); i++) {
            receivedid += selectedDeparts.get(i).getId();
            if (i < (selectedDeparts.size() - 1)) {
                receivedid += ",";
            }
        }
        params.put("receivedid", receivedid);

        HttpClient.getInstance(this).postNotice(getString(R.string.base_url) + getString(R.string.sendnotice), params,
                new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                        // Only a "success" status counts as sent; any other status, or a transport
                        // error, shows a dialog and keeps the form filled so the user can send
                        // again.
                        if (jsonObject.get("status").getAsString().equals("success")) {
                            AlertDialog alert = new AlertDialog.Builder(SendMessageActivity.this)
                                    .setTitle("提醒")
                                    .setMessage("消息发送成功")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            // finish is tied to dismissal rather than to the button, so the screen
                            // closes however the dialog goes away, including cancel by the back
                            // key.
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            alert.show();
                        } else {
                            new AlertDialog.Builder(SendMessageActivity.this)
                                    .setTitle("提醒")
                                    .setMessage("消息发送失败，请稍后重试")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }

                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);
                        new AlertDialog.Builder(SendMessageActivity.this)
                                .setTitle("提醒")
                                .setMessage("消息发送失败，请检查网络连接")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Result 1 means the picker returned a selection, and data is then expected to carry
            // "depart". With any other code the previous selection is kept, but the label and its
            // height below are still recomputed.
            if (resultCode == 1) {
                selectedDeparts.clear();
                mDeparts = (DepartSelect) data.getSerializableExtra("depart");
                // Walks the root, its children and their children; selected nodes deeper than that
                // are not collected.
                if (mDeparts.isSelected()) {
                    selectedDeparts.add(mDeparts);
                }
                for (int i = 0; i < mDeparts.getChildren().size(); i++) {
                    if (mDeparts.getChildren().get(i).isSelected()) {
                        selectedDeparts.add(mDeparts.getChildren().get(i));
                    }
                    for (int j = 0; j < mDeparts.getChildren().get(i).getChildren().size(); j++) {
                        if (mDeparts.getChildren().get(i).getChildren().get(j).isSelected()) {
                            selectedDeparts.add(mDeparts.getChildren().get(i).getChildren().get(j));
                        }
                    }
                }
            }

            // Holds the comma-joined department names for display only; the ids are joined
            // separately in sendNotice.
            String departid = "";
            for (int i = 0; i < selectedDeparts.size(); i++) {
                departid += selectedDeparts.get(i).getDepartname();
                if (i < (selectedDeparts.size() - 1)) {
                    departid += ",";
                }
            }

            // Estimates the label height. The text width at size 16, divided by the view's current
            // width, gives a line count; each line takes 25 units, plus 20 for padding, with a
            // floor of 40. For example, a width of 500 in a view 300 wide gives (int)(1.67 + 1) =
            // 2 lines, so the height is dip2px(50) plus dip2px(20).
            float width = DensityUtil.getTextWidth(this, departid, 16);
            int lines = (int) (width / (departView.getWidth()) + 1);
            int height = DensityUtil.dip2px(lines * 25);
            height += DensityUtil.dip2px(20);
            if (height < DensityUtil.dip2px(40)) {
                height = DensityUtil.dip2px(40);
            }

            // The new height is written back through the layout params so the view is laid out
            // again at that size.
            ViewGroup.LayoutParams layoutParams = departView.getLayoutParams();
            layoutParams.height = height;
            departView.setLayoutParams(layoutParams);
            departView.setText(departid);
        }
    }
}
