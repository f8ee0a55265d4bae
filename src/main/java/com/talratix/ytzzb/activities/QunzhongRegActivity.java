/*
 * Collects a person's account, password and profile fields, has the user pick a first-level entry
 * (type 1) and then a second-level entry (type 2) from server lists shown in drop-down popups, and
 * posts the form to a register or an update endpoint. The "modi" intent extra switches between the
 * two modes. In update mode the form is prefilled from the "qunzhong" preferences, the account and
 * password fields are locked, and the request sends the stored id instead of credentials.
 * loadDepartList fetches a list, stores it in the shared currentDepartDatas field and only then
 * opens generateDepartWindow, whose adapter and click handler read that same field. On success the
 * returned user is written to "qunzhong", the "user" and "business" preference files are cleared,
 * a "login_success" broadcast is sent and the activity finishes with result 1.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.QunzhongEntity;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QunzhongRegActivity extends UMActivity {
    /**
     * Relative endpoint paths passed to HttpClient. The first two are fetched with GET, and the
     * second is filtered by a jiedaoid parameter. submit chooses one of the last two as its POST
     * target, depending on modi.
     */
    final String JIEDAO_BASE_URL = "Shequ/getall";
    final String SHEQU_BASE_URL = "Shequ/getsq";
    final String REG_BASE_URL = "User/personReg";
    final String MODI_BASE_URL = "User/personUpdate";

    /**
     * Clickable containers and labels for the first-level (left) and second-level (right)
     * selection. The left label shows the chosen entry's getName and the right one its
     * getUsername.
     */
    RelativeLayout topleftLayout, toprightLayout;
    TextView topleftView, toprightView;

    /**
     * Shown while a list load or a submit is in flight, and dismissed in both the success and the
     * error callback of each.
     */
    MyProgressDialog progressDialog;

    @BindView(R.id.qunzhongreg_confirm)
    Button confirmButton;

    @BindView(R.id.qunzhongreg_username_tv)
    EditText accountView;
    @BindView(R.id.qunzhongreg_password_tv)
    EditText passwordView;
    @BindView(R.id.qunzhongreg_password1_tv)
    EditText password1View;
    @BindView(R.id.qunzhongreg_name_tv)
    EditText nameView;
    @BindView(R.id.qunzhongreg_idnumber_tv)
    EditText idcardView;
    @BindView(R.id.qunzhongreg_tel_tv)
    EditText telView;
    @BindView(R.id.qunzhongreg_work_tv)
    EditText danweiView;
    @BindView(R.id.qunzhongreg_address_tv)
    EditText addressView;

    /**
     * A TextView rather than an EditText, so its value comes only from the popup in
     * showSexSelectWindow or from stored preferences.
     */
    @BindView(R.id.qunzhongreg_sex_tv)
    TextView sexView;

    /**
     * Each popup is rebuilt every time it opens. The item click listeners dismiss whichever
     * instance the field holds at that moment.
     */
    PopupWindow departWindow, sexWindow;

    /**
     * depart1Datas and depart2Datas are replaced with fresh lists on each load. currentDepartDatas
     * points at whichever list was loaded last, and DepartAdapter and the popup click handler
     * index into it.
     */
    ArrayList<ShequEntity> depart1Datas, depart2Datas, currentDepartDatas;

    /**
     * Set from the "modi" extra. It selects update mode for prefilling, for validation and for the
     * submit endpoint.
     */
    boolean modi = false;

    /**
     * currentDepart2 must be non-null before submit runs. Choosing a new first-level entry resets
     * it, and selectFirstShequ then fills it automatically.
     */
    ShequEntity currentDepart1, currentDepart2;

    /**
     * Assigned only in update mode, and submit reads it only when modi is true, to fetch the
     * stored id.
     */
    SharedPreferences qunzhongPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qunzhongreg);
        ButterKnife.bind(this);
        // Defaults to false, so an intent without the extra opens the registration form.
        modi = getIntent().getBooleanExtra("modi", false);
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");
        ((TextView) findViewById(R.id.header_title)).setText("注册");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel result lets the caller tell a back press apart from the result code 1
                // that a successful submit sets.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        sexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexSelectWindow();
            }
        });

        topleftView = (TextView) findViewById(R.id.qunzhongreg_jiedaoshequ_left_text);
        toprightView = (TextView) findViewById(R.id.qunzhongreg_jiedaoshequ_right_text);

        topleftLayout = (RelativeLayout) findViewById(R.id.qunzhongreg_jiedaoshequ_left_layout);
        topleftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no parent id, the first-level list is fetched unfiltered.
                loadDepartList(1, null);
            }
        });
        toprightLayout = (RelativeLayout) findViewById(R.id.qunzhongreg_jiedaoshequ_right_layout);
        toprightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second-level list is filtered by the first-level id, so it cannot be
                // requested until a first-level entry is picked.
                if (currentDepart1 == null) {
                    Toast.makeText(QunzhongRegActivity.this, "请先选择街道", Toast.LENGTH_LONG).show();
                } else {
                    loadDepartList(2, currentDepart1.getId());
                }
            }
        });
        // Prefills the form from the values that submit saved after an earlier successful request.
        if (modi) {
            qunzhongPreference = getSharedPreferences("qunzhong", MODE_PRIVATE);
            accountView.setText(qunzhongPreference.getString("username", null));
            accountView.setEnabled(false);
            // These dots are only a placeholder. The real password is not read from preferences,
            // and submit leaves it out in update mode.
            passwordView.setText("······");
            passwordView.setEnabled(false);
            // Hides the confirm-password row, so update mode shows no second password field.
            findViewById(R.id.qunzhongreg_password1).setVisibility(View.GONE);
            nameView.setText(qunzhongPreference.getString("name", null));
            telView.setText(qunzhongPreference.getString("tel", null));
            addressView.setText(qunzhongPreference.getString("address", null));
            sexView.setText(qunzhongPreference.getString("sex", null));
            idcardView.setText(qunzhongPreference.getString("idcard", null));
            danweiView.setText(qunzhongPreference.getString("work", null));
            // Both ids must be stored to rebuild the selection. Otherwise the labels stay empty
            // and submit is blocked until the user picks again.
            if (qunzhongPreference.getString("jiedaoid", null) != null &&
                    qunzhongPreference.getString("shequid", null) != null) {
                // These minimal entities hold only what the labels and submit read: the ids, the
                // first-level name and the second-level username.
                currentDepart1 = new ShequEntity();
                currentDepart1.setId(qunzhongPreference.getString("jiedaoid", null));
                currentDepart1.setName(qunzhongPreference.getString("jiedaoname", null));
                currentDepart2 = new ShequEntity();
                currentDepart2.setId(qunzhongPreference.getString("shequid", null));
                currentDepart2.setJiedaoid(qunzhongPreference.getString("jiedaoid", null));
                currentDepart2.setUsername(qunzhongPreference.getString("shequname", null));
                topleftView.setText(currentDepart1.getName());
                toprightView.setText(currentDepart2.getUsername());
            }
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: account, then (registration only) password,
                // confirmation and whether the two match, then the second-level selection. The
                // first failing check shows a toast and stops. For example, password "abc" with
                // confirmation "abd" stops at the match check and nothing is sent.
                if (accountView.getText() == null || accountView.getText().toString().length() == 0) {
                    Toast.makeText(QunzhongRegActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
                } else {
                    if (!modi) {
                        if (passwordView.getText() == null || passwordView.getText().toString().length() == 0) {
                            Toast.makeText(QunzhongRegActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (password1View.getText() == null || password1View.getText().toString().length() == 0) {
                            Toast.makeText(QunzhongRegActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!password1View.getText().toString().equals(passwordView.getText().toString())) {
                            Toast.makeText(QunzhongRegActivity.this, "两次输入的密码不符", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                    if (currentDepart2 == null) {
                        Toast.makeText(QunzhongRegActivity.this, "请选择所在社区", Toast.LENGTH_SHORT).show();
                    } else {
                        submit();
                    }
                }
            }
        });
    }

    /**
     * Builds a two-item popup list under sexView each time sexView is tapped. The chosen string is
     * written to sexView and the popup closes.
     */
    private void showSexSelectWindow() {
        final ListView listView = new ListView(this);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setAdapter(new SexAdapter());
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sexView.setText((String) listView.getAdapter().getItem(position));
                sexWindow.dismiss();
            }
        });
        // The width matches sexView. The height is a fixed 81dp, converted to pixels by
        // DensityUtil.
        sexWindow = new PopupWindow(listView, sexView.getWidth(), DensityUtil.dip2px(81));
        sexWindow.setOutsideTouchable(true);
        // An empty background drawable, together with the outside-touchable and focusable
        // settings, lets a tap outside the popup or the back key dismiss it.
        sexWindow.setBackgroundDrawable(new BitmapDrawable());
        sexWindow.setFocusable(true);
        sexWindow.showAsDropDown(sexView);
    }

    /**
     * Builds the POST parameters and sends them. The confirm handler calls this only after it
     * checks that currentDepart2 is non-null, because currentDepart2's id is always included.
     */
    private void submit() {
        progressDialog.show();
        String url;
        if (modi) {
            url = MODI_BASE_URL;
        } else {
            url = REG_BASE_URL;
        }
        Map<String, String> params = new HashMap<>();
        // Registration sends the credentials. Update mode sends the stored id instead and leaves
        // out the locked account fields.
        if (!modi) {
            params.put("username", accountView.getText().toString());
            params.put("password", passwordView.getText().toString());
        } else {
            params.put("personid", qunzhongPreference.getString("id", null));
        }
        params.put("shequid", currentDepart2.getId());
        // Optional fields are sent only when non-empty, so a blank field is omitted rather than
        // sent as an empty string. The id card field is sent under the key idnumber.
        if (nameView.getText() != null && nameView.getText().toString().length() > 0) {
            params.put("name", nameView.getText().toString());
        }
        if (telView.getText() != null && telView.getText().toString().length() > 0) {
            params.put("tel", telView.getText().toString());
        }
        if (idcardView.getText() != null && idcardView.getText().toString().length() > 0) {
            params.put("idnumber", idcardView.getText().toString());
        }
        if (danweiView.getText() != null && danweiView.getText().toString().length() > 0) {
            params.put("work", danweiView.getText().toString());
        }
        if (addressView.getText() != null && addressView.getText().toString().length() > 0) {
            params.put("address", addressView.getText().toString());
        }
        if (sexView.getText() != null && sexView.getText().toString().length() > 0) {
            params.put("sex", sexView.getText().toString());
        }
        HttpClient.getInstance(this).post(url, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                progressDialog.dismiss();
                // Reads an integer status from the response object. A status of 1 means success
                // and the response carries a user object. Any other status carries an info
                // message, which is shown as a toast.
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                if (jsonObject.get("status").getAsInt() == 1) {
                    Toast.makeText(QunzhongRegActivity.this, modi ? "修改成功" : "注册成功",
                            Toast.LENGTH_SHORT).show();
                    QunzhongEntity qunzhongEntity = new Gson().fromJson(
                            jsonObject.get("user").getAsJsonObject(), QunzhongEntity.class);
                    // Stores the returned profile under the same keys that onCreate reads in
                    // update mode, so the next edit is prefilled with the server's values. Note
                    // that idnumber is saved under the key idcard.
                    SharedPreferences qunzhongPreference = getSharedPreferences("qunzhong", MODE_PRIVATE);
                    SharedPreferences.Editor editor = qunzhongPreference.edit();
                    editor.putString("id", qunzhongEntity.getId());
                    editor.putString("username", qunzhongEntity.getUsername());
                    editor.putString("name", qunzhongEntity.getName());
                    editor.putString("tel", qunzhongEntity.getTel());
                    editor.putString("address", qunzhongEntity.getAddress());
                    editor.putString("shequid", qunzhongEntity.getShequid());
                    editor.putString("shequname", qunzhongEntity.getShequname());
                    editor.putString("jiedaoid", qunzhongEntity.getJiedaoid());
                    editor.putString("jiedaoname", qunzhongEntity.getJiedaoname());
                    editor.putString("sex", qunzhongEntity.getSex());
                    editor.putString("work", qunzhongEntity.getWork());
                    editor.putString("idcard", qunzhongEntity.getIdnumber());
                    editor.commit();

                    // Both other preference files are emptied before the broadcast is sent. The
                    // broadcast carries role 2 for its receivers.
                    SharedPreferences userPreference = getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor usereditor = userPreference.edit();
                    usereditor.clear().commit();

                    SharedPreferences shanghuPreferences = getSharedPreferences("business", MODE_PRIVATE);
                    SharedPreferences.Editor shanghueditor = shanghuPreferences.edit();
                    shanghueditor.clear().commit();

                    Intent intent = new Intent("login_success");
                    intent.putExtra("role", 2);
                    sendBroadcast(intent);

                    // Result code 1 marks success for the caller, unlike the RESULT_CANCELED set
                    // on back.
                    setResult(1);
                    finish();
                } else {
                    Toast.makeText(QunzhongRegActivity.this, jsonObject.get("info").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                progressDialog.dismiss();
                // A network failure shows a mode-specific failure toast. The form stays filled, so
                // the user can tap confirm again.
                Toast.makeText(QunzhongRegActivity.this, modi ? "修改失败" : "注册失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A fixed adapter with two entries. getItem builds the array on every call and indexes it, so
     * only positions 0 and 1 are valid.
     */
    class SexAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            String[] datas = new String[]{"男", "女"};
            return datas[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row is inflated and given a holder only when convertView is
            // null, and the title is then set on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.depart_item, null);
                ViewHolderDepart holder = new ViewHolderDepart();
                holder.titleView = (TextView) convertView.findViewById(R.id.depart_item_title);
                convertView.setTag(holder);
            }
            ViewHolderDepart holder = (ViewHolderDepart) convertView.getTag();
            holder.titleView.setText((String) getItem(position));
            return convertView;
        }
    }

    /**
     * An adapter over the shared currentDepartDatas. type picks the label field, getUsername for
     * type 2 and getName otherwise, which matches the labels set when an entry is selected.
     */
    class DepartAdapter extends BaseAdapter {
        int type = 0;

        public DepartAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            // Reads the field at call time, so the count always reflects the list loaded most
            // recently.
            return currentDepartDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return currentDepartDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.depart_item, null);
                ViewHolderDepart holder = new ViewHolderDepart();
                holder.titleView = (TextView) convertView.findViewById(R.id.depart_item_title);
                convertView.setTag(holder);
            }
            ViewHolderDepart holder = (ViewHolderDepart) convertView.getTag();
            if (type == 2) {
                holder.titleView.setText(currentDepartDatas.get(position).getUsername());
            } else {
                holder.titleView.setText(currentDepartDatas.get(position).getName());
            }
            return convertView;
        }
    }

    class ViewHolderDepart {
        TextView titleView;
    }

    /**
     * Called only after a list load has set currentDepartDatas. For type 1 the popup drops below
     * the left label and for type 2 below the right one. In both cases the width follows
     * topleftView and the height is a fixed 250dp.
     */
    private void generateDepartWindow(final int type) {
        final ListView listView = new ListView(this);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setAdapter(new DepartAdapter(type));
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a first-level entry invalidates the old second-level choice, so it is
                // cleared and selectFirstShequ is asked to pick a default. Picking a second-level
                // entry only records it.
                if (type == 1) {
                    topleftView.setText(currentDepartDatas.get(position).getName());
                    currentDepart1 = currentDepartDatas.get(position);
                    currentDepart2 = null;
                    toprightView.setText("");
                    selectFirstShequ(currentDepart1.getId());
                } else if (type == 2) {
                    toprightView.setText(currentDepartDatas.get(position).getUsername());
                    currentDepart2 = currentDepartDatas.get(position);
                }
                departWindow.dismiss();
            }
        });
        departWindow = new PopupWindow(listView, topleftView.getWidth(), DensityUtil.dip2px(250));
        departWindow.setOutsideTouchable(true);
        departWindow.setBackgroundDrawable(new BitmapDrawable());
        departWindow.setFocusable(true);
        if (type == 1) {
            departWindow.showAsDropDown(topleftView);
        } else if (type == 2) {
            departWindow.showAsDropDown(toprightView);
        }
    }

    /**
     * Fetches the second-level list for the given first-level id and takes element 0 as the
     * default, without showing the progress dialog. For a response of [A, B], A becomes
     * currentDepart2 and its username fills the right label. An empty array or an error leaves
     * currentDepart2 null and shows a toast, so submit stays blocked until the user picks from the
     * right list.
     */
    private void selectFirstShequ(String parentid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("jiedaoid", parentid);
        HttpClient.getInstance(this).get(SHEQU_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                if (jsonArray.size() > 0) {
                    currentDepart2 = new Gson().fromJson(jsonArray.get(0), ShequEntity.class);
                    toprightView.setText(currentDepart2.getUsername());
                } else {
                    Toast.makeText(QunzhongRegActivity.this, "获取当前社区失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                Toast.makeText(QunzhongRegActivity.this, "获取当前社区失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches list type 1 unfiltered or type 2 filtered by parentid, and parses each array element
     * into a ShequEntity. It then points currentDepartDatas at the new list and opens the popup
     * for that type.
     */
    private void loadDepartList(final int type, String parentid) {
        progressDialog.show();
        if (type == 1) {
            // A fresh list for each load keeps entries from a previous load from being appended a
            // second time.
            depart1Datas = new ArrayList<>();
            HttpClient.getInstance(this).get(JIEDAO_BASE_URL, null, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
                        depart1Datas.add(shequEntity);
                    }
                    // Must be assigned before generateDepartWindow runs, because its adapter and
                    // click handler read this field.
                    currentDepartDatas = depart1Datas;
                    progressDialog.dismiss();
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(QunzhongRegActivity.this, "获取街道列表失败", Toast.LENGTH_LONG).show();
                }
            });
        } else if (type == 2) {
            HashMap<String, String> params = new HashMap<>();
            params.put("jiedaoid", parentid);
            depart2Datas = new ArrayList<>();
            HttpClient.getInstance(this).get(SHEQU_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
                        depart2Datas.add(shequEntity);
                    }
                    // Same order as the type 1 branch: the shared list is swapped in first, then
                    // the popup is built over it.
                    currentDepartDatas = depart2Datas;
                    progressDialog.dismiss();
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(QunzhongRegActivity.this, "获取社区列表失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
