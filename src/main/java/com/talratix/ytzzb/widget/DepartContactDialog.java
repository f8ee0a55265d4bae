/*
 * Lets the user pick a street, then a community inside it, from lists fetched over HTTP, and shows
 * that community's phone number, which can be dialled by tapping it. onCreate restores the last
 * street and community from the "depart" preferences and fetches the contact for that community.
 * Each menu tap loads its list, stores it in currentDepartDatas and opens a popup built on that
 * list. Choosing a street clears the community, and choosing a community fetches its contact.
 * currentDepart1, currentDepart2, currentDepartDatas and telNum are shared between the click
 * handlers, the HTTP callbacks and the adapter.
 */
package com.talratix.ytzzb.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.talratix.ytzzb.entities.ShequDetail;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DepartContactDialog extends Dialog {
    /**
     * Relative request paths handed to HttpClient.get.
     */
    final String JIEDAO_BASE_URL = "Shequ/getall"; //街道列表
    final String SHEQU_BASE_URL = "Shequ/getsq"; //街道下社区列表

    final String CONTACT_BASE_URL = "Shequ/detail"; //社区详情

    /**
     * Used for toasts, preferences, the HTTP client and starting the call activity.
     */
    Context mContext;
    ImageButton close;
    TextView jiedaoView;
    TextView contactmoreView;

    TextView shequView;

    TextView contactView;
    ArrayList<ShequEntity> depart1Datas; //街道数据
    ArrayList<ShequEntity> depart2Datas; //街道下社区数据
    /**
     * Points at whichever list was loaded last; DepartAdapter and the item click read it by
     * position, so it must be assigned before generateDepartWindow runs.
     */
    ArrayList<ShequEntity> currentDepartDatas; //当前的街道或者社区数据

    /**
     * Must be non-null before the community menu can load, since its id is the parent id of the
     * request.
     */
    ShequEntity currentDepart1; //当前选中的街道
    ShequEntity currentDepart2; //当前选中社区

    /**
     * Built only in onCreate from the saved values, to fetch the contact when the dialog first
     * opens.
     */
    ShequEntity shequEntity;

    /**
     * Replaced on every list load; the item click dismisses the most recently created popup.
     */
    PopupWindow departWindow;

    /**
     * A null or empty value means there is no number to call; getContact sets it and
     * loadDepartList clears it.
     */
    String telNum;

    public DepartContactDialog(Context context) {
        super(context);
        mContext = context;
    }

    public DepartContactDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Wires the views and handlers first, then restores the saved selection, so getContact has its
     * views ready when its response arrives.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.departcontact_dialog);
        contactmoreView = (TextView) findViewById(R.id.departcontact_contact_more);


        jiedaoView = (TextView) findViewById(R.id.departcontact_jiedao);
        shequView = (TextView) findViewById(R.id.departcontact_shequ);
        contactView = (TextView) findViewById(R.id.departcontact_contact);
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //若号码存在则能够拨打电话
                if (telNum != null && telNum.length() > 0) {
                    // ACTION_CALL dials directly and needs the CALL_PHONE permission; without the
                    // grant the tap does nothing and no permission is requested.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        close = (ImageButton) findViewById(R.id.departcontact_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DepartContactDialog.this.dismiss();
            }
        });
        //点击街道筛选菜单
        jiedaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Streets are the top level, so no parent id is sent.
                loadDepartList(1, null);
            }
        });

        //点击社区筛选菜单
        shequView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentDepart1 == null) {
                    Toast.makeText(mContext, "请先选择街道", Toast.LENGTH_LONG).show();
                } else {
                    // The community list is requested by the chosen street's id.
                    loadDepartList(2, currentDepart1.getId());
                }
            }
        });

        // Falls back to fixed default names and ids ("4" and "27") when nothing has been saved.
        SharedPreferences departPreferences = mContext.getSharedPreferences("depart",Context.MODE_PRIVATE);
        String jiedao = departPreferences.getString("jiedao","世回尧");
        String jiedaoid = departPreferences.getString("jiedaoid","4");
        String shequ = departPreferences.getString("shequ","世秀社区");
        String shequid = departPreferences.getString("shequid","27");

        jiedaoView.setText(jiedao);
        shequView.setText(shequ);
        // Seeding currentDepart1 lets the community menu work at once without choosing a street
        // again. A street keeps its label in name, while a community keeps it in username,
        // matching what DepartAdapter reads for each type.
        currentDepart1 = new ShequEntity();
        currentDepart1.setId(jiedaoid);
        currentDepart1.setName(jiedao);
        currentDepart2 = new ShequEntity();
        currentDepart2.setId(shequid);
        currentDepart2.setJiedaoid(jiedaoid);
        currentDepart2.setUsername(shequ);
        shequEntity = new ShequEntity();
        shequEntity.setId(shequid);
        shequEntity.setJiedaoid(jiedaoid);
        shequEntity.setUsername(shequ);
        // Fetches the contact line for the restored community as soon as the dialog opens.
        getContact(shequEntity);
    }


    //创建筛选街道或者社区的窗口
    private void generateDepartWindow(final int type) {
        // Builds the dropdown over currentDepartDatas. Both menus use the street label's measured
        // width, so the dialog must already be laid out or the width is zero.
        ListView listView = new ListView(mContext);
        listView.setFocusable(true);

        listView.setLayoutParams(new LinearLayout.LayoutParams(jiedaoView.getMeasuredWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setAdapter(new DepartAdapter(type));
        listView.setBackgroundColor(Color.WHITE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // A new street makes the old community invalid, so it is cleared and no contact is
                // fetched until a community is chosen. Choosing a community fetches its contact
                // straight away.
                if (type == 1) {
                    jiedaoView.setText(currentDepartDatas.get(i).getName());
                    currentDepart1 = currentDepartDatas.get(i);
                    currentDepart2 = null;
                    shequView.setText("");
                } else if (type == 2) {
                    shequView.setText(currentDepartDatas.get(i).getUsername());
                    currentDepart2 = currentDepartDatas.get(i);
                    getContact(currentDepart2);
                }
                departWindow.dismiss();
            }
        });

        // The popup is 250 dp tall. A background drawable is set alongside outside-touchable so
        // that taps outside close the popup.
        departWindow = new PopupWindow(listView, jiedaoView.getMeasuredWidth(), DensityUtil.dip2px(250));
        departWindow.setOutsideTouchable(true);
        departWindow.setBackgroundDrawable(new BitmapDrawable());
        departWindow.setFocusable(false);
        // The popup is anchored under the label whose tap opened it.
        if (type == 1) {
            departWindow.showAsDropDown(jiedaoView);
        } else if (type == 2) {
            departWindow.showAsDropDown(shequView);
        }


    }

    private void loadDepartList(final int type, String parentid) {

        // The contact line, the more-contacts view and telNum are cleared before any list loads,
        // so a number from an earlier selection cannot be dialled while a new one is being made.
        contactView.setText("联系电话:  ");
        contactmoreView.setVisibility(View.INVISIBLE); //更多联系人数据隐藏
        telNum = null;
        //加载街道列表或街道下的社区列表
        if (type == 1) {
            // A fresh list on each load stops repeated opens from piling up duplicate entries.
            depart1Datas = new ArrayList<>();
            HttpClient.getInstance(mContext).get(JIEDAO_BASE_URL, null, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    // The response must be a top-level JSON array; Gson maps each element to a
                    // ShequEntity.
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
                        depart1Datas.add(shequEntity);
                    }
                    // Assigned before the popup is built because the adapter reads this field.
                    currentDepartDatas = depart1Datas;
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    // On failure no popup opens, and the earlier lists and the selection stay as
                    // they were.
                    Toast.makeText(mContext, "获取街道列表失败", Toast.LENGTH_LONG).show();
                }
            });
        } else if (type == 2) {
            Map<String, String> params = new HashMap<>();
            params.put("jiedaoid", parentid);
            depart2Datas = new ArrayList<>();
            HttpClient.getInstance(mContext).get(SHEQU_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);
                    JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ShequEntity shequEntity = new Gson().fromJson(jsonArray.get(i), ShequEntity.class);
                        depart2Datas.add(shequEntity);
                    }
                    currentDepartDatas = depart2Datas;
                    generateDepartWindow(type);
                }

                @Override
                public void onHttpError(String error) {
                    super.onHttpError(error);
                    Toast.makeText(mContext, "获取社区列表失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    //获取指定社区下的更多联系人信息
    private void getContact(ShequEntity shequEntity) {
        // Requests the detail for one community by its id and, when the response has a "project"
        // object, shows the more-contacts view and the phone number.
        Map<String, String> params = new HashMap<>();
        params.put("id", shequEntity.getId());
        HttpClient.getInstance(mContext).get(CONTACT_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                // The "project" object holds the ShequDetail fields; without it the contact line
                // keeps its cleared text.
                JsonObject root = new JsonParser().parse(response).getAsJsonObject();
                JsonObject jsonObject = root.has("project") && root.get("project").isJsonObject() ? root.getAsJsonObject("project") : null;
                if (jsonObject != null) {
                    //存在联系人数据，则获取展示更多联系人
                    ShequDetail newsList = new Gson().fromJson(jsonObject, ShequDetail.class);
                    // Shown whenever a project object exists, even if it carries no phone number.
                    contactmoreView.setVisibility(View.VISIBLE);
                    //存在电话号码，则能够履行拨打电话功能
                    if (newsList.getTel() != null && newsList.getTel().length() > 0) {
                        contactView.setText("联系电话:  " + newsList.getTel());
                        telNum = newsList.getTel();
                    } else {
                        contactView.setText("联系电话:  未知");
                        // Set to an empty string rather than null; the click handler treats both
                        // as "no number".
                        telNum = "";
                    }
                }
            }

            @Override
            public void onHttpError(String error) {
                // Errors change nothing here: the contact line and telNum keep their current
                // values.
                super.onHttpError(error);
            }
        });
    }

    /**
     * Caches the title view of one dropdown row in the row's tag.
     */
    class ViewHolderDepart {
        TextView titleView;
    }

    /**
     * type selects the label field: 2 shows username for communities, and any other value shows
     * name for streets. Rows are read from currentDepartDatas on each call.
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
        public Object getItem(int i) {
            return currentDepartDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Each row is inflated once and its holder stored in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.depart_item, null);
                ViewHolderDepart holder = new ViewHolderDepart();
                holder.titleView = (TextView) convertView.findViewById(R.id.depart_item_title);
                convertView.setTag(holder);
            }
            ViewHolderDepart holder = (ViewHolderDepart) convertView.getTag();
            if (type == 2) {
                holder.titleView.setText(currentDepartDatas.get(i).getUsername());
            } else {
                holder.titleView.setText(currentDepartDatas.get(i).getName());
            }
            return convertView;
        }
    }

}
