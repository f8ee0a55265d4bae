/*
 * Registers a user by a first-level department, a second-level department under it and a name,
 * then checks them with the server. Each department level is fetched from "User/getdept", with the
 * chosen parent id for level two. The result goes into the shared field currentDepartDatas and is
 * shown in a drop-down PopupWindow whose adapter reads that field. Picking a new first level
 * clears the second. On a successful check the returned user goes to EditUserInfoActivity, and a
 * result of 1 from there is passed back to this screen's caller before it closes.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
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
import com.talratix.ytzzb.entities.DepartEntity;
import com.talratix.ytzzb.entities.UserEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterActivity extends UMActivity {

    /**
     * Shown at the start of each request and dismissed in that request's success or error
     * callback.
     */
    MyProgressDialog progressDialog;

    /**
     * Rebuilt on every list load; the item listener dismisses whichever window was built last.
     */
    PopupWindow departWindow;
    LinearLayout depart1Layout;
    LinearLayout depart2Layout;

    TextView depart1View;
    TextView depart2View;

    /**
     * Each level's list is replaced with a fresh ArrayList before its request, so reopening a
     * picker does not append to the old entries.
     */
    ArrayList<DepartEntity> depart1Datas;
    ArrayList<DepartEntity> depart2Datas;

    /**
     * Points at whichever level was loaded last. Both DepartAdapter and the popup's item listener
     * index into it, so it must be set before generateDepartWindow runs.
     */
    ArrayList<DepartEntity> currentDepartDatas;

    /**
     * Null until a first-level pick. The second-level picker and the confirm button both check it.
     */
    DepartEntity currentDepart1;
    /**
     * Its id is sent as zhibuid. It is reset to null whenever the first level changes.
     */
    DepartEntity currentDepart2;

    EditText usernameView;

    Button confirmButton;

    /**
     * Both department levels use this one path and are told apart only by the optional id
     * parameter.
     */
    final String DEPART_BASE_URL = "User/getdept";
    final String CHECK_REGISTER_URL = "User/getinfo";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");

        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText("注册");

        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED tells the caller that no registration took place.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        depart1Layout = (LinearLayout) findViewById(R.id.register_depart1);
        depart2Layout = (LinearLayout) findViewById(R.id.register_depart2);


        depart1View = (TextView) findViewById(R.id.register_depart1_tv);
        depart2View = (TextView) findViewById(R.id.register_depart2_tv);

        depart1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level one has no parent, so the request carries no parameters.
                loadDepartList(1, null);
            }
        });

        depart2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second-level list is keyed by the first-level id, so it cannot be requested
                // before a first pick.
                if (currentDepart1 == null) {
                    Toast.makeText(RegisterActivity.this, "请先选择党(工)委", Toast.LENGTH_LONG).show();
                    return;
                }
                loadDepartList(2, currentDepart1.getId());
            }
        });

        usernameView = (EditText) findViewById(R.id.register_username_tv);
        confirmButton = (Button) findViewById(R.id.register_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (first level, second level, then name), and only the first
                // failing one is reported. A name of only spaces has a length above zero and
                // passes.
                if (currentDepart1 == null) {
                    Toast.makeText(RegisterActivity.this, "请选择党(工)委", Toast.LENGTH_LONG).show();
                } else if (currentDepart2 == null) {
                    Toast.makeText(RegisterActivity.this, "请选择支部", Toast.LENGTH_LONG).show();
                } else if (usernameView.getText() == null || usernameView.getText().toString().length() == 0) {
                    Toast.makeText(RegisterActivity.this, "请输入您的姓名", Toast.LENGTH_LONG).show();
                } else {
                    // Only the second-level id is sent; the first level serves to narrow the
                    // choices.
                    checkRegister(currentDepart2.getId(), usernameView.getText().toString());
                }
            }
        });
    }

    /**
     * Sends name and zhibuid to CHECK_REGISTER_URL and branches on the integer "status" field of
     * the JSON reply. Status 1 means a "user" object came back; any other value shows the server's
     * "info" text as a toast.
     */
    private void checkRegister(String departID, String username) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", username);
        params.put("zhibuid", departID);

        HttpClient.getInstance(this).get(CHECK_REGISTER_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                progressDialog.dismiss();
                // The whole response body is parsed as one JSON object.
                JsonObject result = new JsonParser().parse(response).getAsJsonObject();
                if (result.get("status").getAsInt() == 1) {
                    UserEntity user = new Gson().fromJson(result.get("user").getAsJsonObject(), UserEntity.class);

                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, EditUserInfoActivity.class);
                    intent.putExtra("user", user);
                    // Request code 0 is what onActivityResult matches to forward a finished
                    // registration.
                    startActivityForResult(intent, 0);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(RegisterActivity.this, result.get("info").getAsString(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                progressDialog.dismiss();
                Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a new list popup over currentDepartDatas and shows it below the picker row for type 1
     * or type 2.
     */
    private void generateDepartWindow(final int type) {
        ListView listView = new ListView(this);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setAdapter(new DepartAdapter());
        listView.setBackgroundColor(Color.WHITE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same currentDepartDatas the adapter displayed, so the
                // picked entry matches the tapped row.
                if (type == 1) {
                    depart1View.setText(currentDepartDatas.get(position).getName());
                    currentDepart1 = currentDepartDatas.get(position);

                    // The old second level belonged to the previous parent, so it is cleared
                    // before the user can confirm with a mismatched pair.
                    currentDepart2 = null;
                    depart2View.setText(null);

                } else if (type == 2) {
                    depart2View.setText(currentDepartDatas.get(position).getName());
                    currentDepart2 = currentDepartDatas.get(position);
                }

                departWindow.dismiss();
            }
        });

        // The width comes from the first picker row for both types. The height is 250 dp converted
        // to pixels by DensityUtil.
        departWindow = new PopupWindow(listView, depart1Layout.getWidth(), DensityUtil.dip2px(250.0F));
        // Outside touch, a background drawable and focus together let a tap outside the window or
        // the back key close it without a pick.
        departWindow.setOutsideTouchable(true);
        departWindow.setBackgroundDrawable(new BitmapDrawable());
        departWindow.setFocusable(true);
        if (type == 1) {
            departWindow.showAsDropDown(depart1Layout);
        } else if (type == 2) {
            departWindow.showAsDropDown(depart2Layout);
        }
    }

    /**
     * Shows the dialog and fetches the department array: no parameters for type 1, the parent id
     * as "id" for type 2. It fills a fresh list, points currentDepartDatas at it and opens the
     * popup. On error it only hides the dialog and shows a toast.
     */
    private void loadDepartList(final int type, String parentid) {
        progressDialog.show();
        if (type == 1) {
            depart1Datas = new ArrayList<DepartEntity>();
            HttpClient.getInstance(this).get(DEPART_BASE_URL, null, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    // Each array element becomes one DepartEntity in server order; an empty array
                    // gives an empty popup.
                    JsonArray arr = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < arr.size(); i++) {
                        DepartEntity entity = new Gson().fromJson(arr.get(i), DepartEntity.class);
                        depart1Datas.add(entity);
                    }

                    // Set before generateDepartWindow, because the adapter it creates reads this
                    // field.
                    currentDepartDatas = depart1Datas;

                    progressDialog.dismiss();
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(RegisterActivity.this, "获取部门列表失败", Toast.LENGTH_LONG).show();
                }
            });
        } else if (type == 2) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", parentid);
            depart2Datas = new ArrayList<DepartEntity>();
            HttpClient.getInstance(this).get(DEPART_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    JsonArray arr = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < arr.size(); i++) {
                        DepartEntity entity = new Gson().fromJson(arr.get(i), DepartEntity.class);
                        depart2Datas.add(entity);
                    }
                    currentDepartDatas = depart2Datas;
                    progressDialog.dismiss();
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    progressDialog.dismiss();
                    Toast.makeText(RegisterActivity.this, "获取部门列表失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from EditUserInfoActivity is passed on as this screen's own result, closing the
        // flow; any other result keeps the user here to try again.
        if (requestCode == 0 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    /**
     * Holds no list of its own and reads currentDepartDatas on every call, so it shows whichever
     * level was loaded last. Each row id is simply its position.
     */
    class DepartAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated only when none is passed in, and its ViewHolder
            // is stored in the tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.depart_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.depart_item_title);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.titleView.setText(currentDepartDatas.get(position).getName());

            return convertView;
        }
    }

    class ViewHolder {
        TextView titleView;
    }
}
