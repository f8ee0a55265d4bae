/*
 * A form screen for submitting a service request: the user fills in title, name, phone, service
 * time and content, and picks a street and then a community from drop-down lists fetched from the
 * server. Tapping the street field calls loadDepartList(1), which downloads the list, points
 * currentDepartDatas at it and opens a popup through generateDepartWindow. The community field
 * does the same with type 2, but only after a street is chosen, and passes that street's id. The
 * popup's DepartAdapter and click handler both read the shared currentDepartDatas. The submit
 * button checks each field and both selections, sends the form, and on a status of 1 resets the
 * form.
 */
package com.talratix.ytzzb.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class FuwuSubmitActivity extends UMActivity {

    /**
     * fuwutimeView is an EditText despite its name; its text is sent as the service time and
     * checked for emptiness like the others.
     */
    EditText titleEdit, nameEdit, telEdit, contentEdit, fuwutimeView;

    MyProgressDialog progressDialog;

    TextView jiedaoView, shequView;

    /**
     * Relative endpoint paths handed to HttpClient: the first returns all streets, the second
     * returns the communities of one street given a jiedaoid parameter.
     */
    final String JIEDAO_BASE_URL = "Shequ/getall", SHEQU_BASE_URL = "Shequ/getsq";
    /**
     * depart1Datas holds streets and depart2Datas holds communities; currentDepartDatas refers to
     * whichever list was loaded last, and the adapter and item clicks read only that reference.
     */
    ArrayList<ShequEntity> depart1Datas, depart2Datas, currentDepartDatas;

    PopupWindow departWindow;

    /**
     * currentDepart1 is the chosen street and currentDepart2 the chosen community; null means not
     * chosen yet, and picking a new street sets currentDepart2 back to null.
     */
    ShequEntity currentDepart1, currentDepart2;

    final String FUWU_BASE_URL = "Fw/postfw";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fuwusubmit);

        // One dialog serves both loading and submitting, so its message text is set again before
        // each show.
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");

        ((TextView) findViewById(R.id.header_title)).setText("我要服务");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        jiedaoView = (TextView) findViewById(R.id.fuwusubmit_jiedao);
        jiedaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDepartList(1, null);
            }
        });

        shequView = (TextView) findViewById(R.id.fuwusubmit_shequ);
        shequView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The community request needs the chosen street's id, so it is blocked with a
                // toast until a street has been selected.
                if (currentDepart1 == null
                        || jiedaoView.getText().equals("选择街道")) {
                    Toast.makeText(FuwuSubmitActivity.this,
                            "请先选择街道", Toast.LENGTH_LONG).show();
                    return;
                }
                loadDepartList(2, currentDepart1.getId());
            }
        });

        titleEdit = (EditText) findViewById(R.id.fuwusubmit_title);
        nameEdit = (EditText) findViewById(R.id.fuwusubmit_name);
        telEdit = (EditText) findViewById(R.id.fuwusubmit_tel);
        contentEdit = (EditText) findViewById(R.id.fuwusubmit_content);

        fuwutimeView = (EditText) findViewById(R.id.fuwusubmit_fuwutime);

        Button submitButton = (Button) findViewById(R.id.fuwusubmit_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in form order and stop at the first failure with a single toast;
                // submit() is reached only when all pass, so currentDepart2 is non-null there.
                if (titleEdit.getText() == null
                        || titleEdit.getText().length() == 0) {
                    Toast.makeText(FuwuSubmitActivity.this,
                            "请输入标题", Toast.LENGTH_LONG).show();
                    return;
                }

                if (nameEdit.getText() == null
                        || nameEdit.getText().length() == 0) {
                    Toast.makeText(FuwuSubmitActivity.this,
                            "请输入姓名", Toast.LENGTH_LONG).show();
                    return;
                }

                if (telEdit.getText() == null
                        || telEdit.getText().length() == 0) {
                    Toast.makeText(FuwuSubmitActivity.this,
                            "请输入电话", Toast.LENGTH_LONG).show();
                    return;
                }

                if (currentDepart1 == null) {
                    Toast.makeText(FuwuSubmitActivity.this,
                            "请选择街道", Toast.LENGTH_LONG).show();
                    return;
                }

                if (currentDepart2 == null) {
                    Toast.makeText(FuwuSubmitActivity.this,
                            "请选择社区", Toast.LENGTH_LONG).show();
                    return;
                }

                if (fuwutimeView.getText() == null
                        || fuwutimeView.getText().length() == 0) {
                    Toast.makeText(FuwuSubmitActivity.this,
                            "请输入服务时间", Toast.LENGTH_LONG).show();
                    return;
                }

                if (contentEdit.getText() == null
                        || contentEdit.getText().length() == 0) {
                    Toast.makeText(FuwuSubmitActivity.this,
                            "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                }

                submit();
            }
        });
    }

    /**
     * type 1 loads streets and ignores parentid; type 2 loads the communities of the street whose
     * id is parentid. The callers in this class pass only 1 or 2.
     */
    private void loadDepartList(final int type, String parentid) {
        progressDialog.setMessageText("正在加载...");
        progressDialog.show();

        if (type == 1) {

            // A new list is created per request so a repeated tap replaces the earlier results
            // instead of appending to them.
            depart1Datas = new ArrayList<>();

            HttpClient.getInstance(this).get(JIEDAO_BASE_URL, null, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);

                    // The response is parsed as a JSON array and each element is mapped to a
                    // ShequEntity; an array of three streets yields three popup rows.
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i ++) {
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
                        depart1Datas.add(shequEntity);
                    }

                    // The shared list must be pointed at the streets before the window is built,
                    // because the adapter reads currentDepartDatas.
                    currentDepartDatas = depart1Datas;

                    progressDialog.dismiss();
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String message) {
                    super.onHttpError(message);
                    progressDialog.dismiss();
                    Toast.makeText(FuwuSubmitActivity.this, "获取街道列表失败",
                            Toast.LENGTH_LONG).show();
                }
            });
        } else if (type == 2) {

            HashMap<String, String> params = new HashMap<>();
            // The selected street's id travels as the jiedaoid query parameter.
            params.put("jiedaoid", parentid);
            depart2Datas = new ArrayList<>();

            HttpClient.getInstance(this).get(SHEQU_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);

                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i ++) {
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
                        depart2Datas.add(shequEntity);
                    }

                    // Same ordering as for streets: set the shared list first, then build the
                    // popup.
                    currentDepartDatas = depart2Datas;

                    progressDialog.dismiss();
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String message) {
                    super.onHttpError(message);
                    progressDialog.dismiss();
                    Toast.makeText(FuwuSubmitActivity.this, "获取社区列表失败",
                            Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Builds a new ListView popup on every call, using the adapter for the given type, and anchors
     * it below the field that was tapped.
     */
    private  void generateDepartWindow(final int type) {
        ListView listView = new ListView(this);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setAdapter(new DepartAdapter(type));
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 1) {
                    // Street rows are labelled with getName while community rows use getUsername,
                    // matching what DepartAdapter.getView displays.
                    jiedaoView.setText(currentDepartDatas.get(position).getName());
                    currentDepart1 = currentDepartDatas.get(position);
                    // A new street makes any earlier community choice invalid, so the selection
                    // and its label are reset to the placeholder.
                    currentDepart2 = null;
                    shequView.setText("选择社区");

                } else if (type == 2) {
                    shequView.setText(currentDepartDatas.get(position).getUsername());
                    currentDepart2 = currentDepartDatas.get(position);
                }

                departWindow.dismiss();
            }
        });

        // The popup is as wide as the field it drops below and 200 dp tall, converted to pixels by
        // DensityUtil.
        departWindow = new PopupWindow(listView,
                type == 1 ? jiedaoView.getMeasuredWidth() : shequView.getMeasuredWidth(),
                DensityUtil.dip2px(200));
        departWindow.setOutsideTouchable(true);
        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // dismiss it.
        departWindow.setBackgroundDrawable(new BitmapDrawable());
        departWindow.setFocusable(false);

        if (type == 1) {
            departWindow.showAsDropDown(jiedaoView);
        } else if (type == 2) {
            departWindow.showAsDropDown(shequView);
        }
    }

    /**
     * Holds the row's title view in the row's tag so a recycled row skips findViewById.
     */
    class ViewHolderDepart {
        TextView titleView;
    }

    /**
     * Adapter over the shared currentDepartDatas; type only selects which name field each row
     * shows, so it must match the type used for the item click.
     */
    class DepartAdapter extends BaseAdapter {

        int type = 0;

        public DepartAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            return currentDepartDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return currentDepartDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; nothing here reads it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderDepart holderDepart;

            // A row is inflated and given a holder only when no recycled view is passed in;
            // otherwise the existing holder is reused from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.depart_item, null);
                holderDepart = new ViewHolderDepart();
                holderDepart.titleView = (TextView) convertView.findViewById(R.id.depart_item_title);

                convertView.setTag(holderDepart);
            }

            holderDepart = (ViewHolderDepart) convertView.getTag();
            if (type == 2) {
                holderDepart.titleView.setText(currentDepartDatas.get(position).getUsername());
            } else {
                holderDepart.titleView.setText(currentDepartDatas.get(position).getName());
            }

            return convertView;
        }
    }

    /**
     * Collects the form into request parameters and sends it, with the progress dialog shown until
     * a callback dismisses it.
     */
    private void submit() {
        progressDialog.setMessageText("正在提交...");
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("title", titleEdit.getText().toString());
        params.put("name", nameEdit.getText().toString());
        params.put("tel", telEdit.getText().toString());
        params.put("content", contentEdit.getText().toString());
        // fanwei joins the two displayed labels with a hyphen, so street "A" and community "B"
        // give "A-B".
        params.put("fanwei", jiedaoView.getText() + "-" + shequView.getText());
        // The community's id is sent as shequid; validation has already ensured currentDepart2 is
        // set.
        params.put("shequid", currentDepart2.getId());
        params.put("fuwutime", fuwutimeView.getText().toString());

        // The form is sent through HttpClient's get method, with the fields in params.
        HttpClient.getInstance(this).get(FUWU_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                progressDialog.dismiss();

                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                // A status of 1 means success; any other status shows the server's info text and
                // leaves the form filled for another try.
                if (jsonObject.get("status").getAsInt() == 1) {

                    // reset
                    titleEdit.setText(null);
                    nameEdit.setText(null);
                    telEdit.setText(null);
                    contentEdit.setText(null);

                    // Labels go back to the placeholder texts, the same ones the community click
                    // handler and item clicks use.
                    jiedaoView.setText("选择街道");
                    shequView.setText("选择社区");

                    currentDepart1 = null;
                    currentDepart2 = null;

                    // This exact text is what showAlert compares against to close the screen, so
                    // the two strings must stay identical.
                    showAlert("提交成功");
                } else {
                    showAlert(jsonObject.get("info").getAsString());
                }
            }

            @Override
            public void onHttpError(String message) {
                super.onHttpError(message);
                progressDialog.dismiss();
                // Network failures show the handler's message in the same alert; it never equals
                // the success text, so the screen stays open.
                showAlert(message);
            }
        });
    }

    /**
     * Shows a modal alert with a single confirm button; dismissing it closes the activity only
     * when the message is the success text.
     */
    private void showAlert(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (message.equals("提交成功")) {
                    finish();
                }
            }
        });

        builder.create().show();
    }
}
