/*
 * Lists the members of a community group, with community admins first and then shop users. Each
 * onResume calls refreshContacts. It empties both lists, takes the community id from the
 * "business" preferences or else the "user" preferences, and requests Shanghu/getAllGroupUser. On
 * success the "users" and "admin" arrays fill the two lists, which are handed to ZZBApplication,
 * and the adapter redraws. ContactListAdapter reads both lists directly, so rows follow their
 * current content.
 */
package com.talratix.ytzzb.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.ytzzb.entities.ShanghuGroupUser;
import com.talratix.ytzzb.entities.UserEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.CircleImageView;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactsActivity extends UMActivity {
    MyProgressDialog progressDialog;
    ListView listView;
    /**
     * Shop users from the "users" array; only entries with non-null info are added, since getView
     * reads fields of getInfo().
     */
    ArrayList<ShanghuGroupUser> allGroupUsers;
    /**
     * Admins from the "admin" array; they fill the first admins.size() rows of the list.
     */
    ArrayList<UserEntity> admins;
    ContactListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        //actionbar左按钮 标题
        TextView mTitleView = (TextView) findViewById(R.id.header_title);
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        mTitleView.setText("群成员");

        progressDialog = new MyProgressDialog(ContactsActivity.this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");

        listView = (ListView) findViewById(R.id.contacts_listview);
        allGroupUsers = new ArrayList<ShanghuGroupUser>();
        admins = new ArrayList<UserEntity>();
        listAdapter = new ContactListAdapter();
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate reloads the list each time the screen returns to
        // the foreground, including just after creation.
        refreshContacts();
    }

    private void refreshContacts() {
        progressDialog.show();
        // Both lists are cleared here, and repeats within one response are kept out by the
        // contains checks below.
        allGroupUsers.clear();
        admins.clear();
        // Notifying right after clearing makes the visible rows match the emptied lists while the
        // request runs.
        listAdapter.notifyDataSetChanged();

        Map<String, String> params = new HashMap<>();

        SharedPreferences business = getSharedPreferences("business", 0);
        SharedPreferences user = getSharedPreferences("user", 0);
        // The business preference wins; if neither file holds shequid, sqid is sent as null.
        if (business.getString("shequid", null) != null) {
            params.put("sqid", business.getString("shequid", null));
        } else {
            params.put("sqid", user.getString("shequid", null));
        }

        HttpClient.getInstance(getApplicationContext()).get("Shanghu/getAllGroupUser", params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                progressDialog.dismiss();

                JsonElement element_users = new JsonParser().parse(response).getAsJsonObject().get("users");
                // JsonObject.get returns null for a missing key, so a missing or non-array "users"
                // fails this check and adds no users.
                if (element_users instanceof JsonArray) {
                    JsonArray array_users = element_users.getAsJsonArray();
                    for (JsonElement element_user : array_users) {
                        ShanghuGroupUser groupUser = new Gson().fromJson(element_user, ShanghuGroupUser.class);
                        if (groupUser.getInfo() != null) {
                            // A one-character hangyeid is left-padded with 0, so "7" becomes "07".
                            // This matches the two-character suffix form of the icon file name
                            // built in getView, like the "00" used for admins.
                            if (groupUser.getInfo().getHangyeid().length() == 1) {
                                groupUser.getInfo().setHangyeid("0" + groupUser.getInfo().getHangyeid());
                            }
                            if (!allGroupUsers.contains(groupUser)) {
                                allGroupUsers.add(groupUser);
                            }
                        }
                    }
                }

                // The response is parsed a second time for the admin array, and a missing or
                // non-array value again adds nothing.
                JsonElement element_admin = new JsonParser().parse(response).getAsJsonObject().get("admin");
                if (element_admin instanceof JsonArray) {
                    JsonArray array_admin = element_admin.getAsJsonArray();
                    for (JsonElement element_gua : array_admin) {
                        UserEntity userEntity = new Gson().fromJson(element_gua, UserEntity.class);
                        if (!admins.contains(userEntity)) {
                            admins.add(userEntity);
                        }
                    }
                }

                // The filled lists are given to the application object before the adapter redraws.
                ZZBApplication.getInstance().setAllGroupUsers(allGroupUsers, admins);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);

                // On error only the dialog closes, and the list stays empty because both lists
                // were cleared before the request.
                progressDialog.dismiss();

            }
        });

    }

    //adapter_contactlist
    class ContactListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is the sum of both lists, so 2 admins and 5 users give 7 rows.
            return allGroupUsers.size() + admins.size();
        }

        @Override
        public Object getItem(int position) {
            // admins come first, then group users
            if (position >= admins.size()) {
                // With 2 admins, position 3 maps to allGroupUsers.get(1).
                return allGroupUsers.get(position - admins.size());
            }
            return admins.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids change whenever the lists are refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is recycled. Its ViewHolder is stored as the
            // tag, so reused rows skip the findViewById lookups.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.contact_item, null);
                holder.imageView = (CircleImageView) convertView.findViewById(R.id.contact_item_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.contact_item_name);
                holder.summaryView = (TextView) convertView.findViewById(R.id.contact_item_summary);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // This uses the same split as getItem: user rows show name, address and an icon picked
            // by the padded hangyeid.
            if (position >= admins.size()) {
                holder.nameView.setText(allGroupUsers.get(position - admins.size()).getInfo().getName());
                holder.summaryView.setText(allGroupUsers.get(position - admins.size()).getInfo().getAddress());
                ImageLoader.getInstance().displayImage("http://static.example/wx/dj/Public/touxiang/nearby_"
                        + allGroupUsers.get(position - admins.size()).getInfo().getHangyeid() + ".png", holder.imageView);
            } else {
                holder.nameView.setText(admins.get(position).getName());
                // Admin rows always get a fixed label and the "00" icon, whatever the admin's data
                // holds.
                holder.summaryView.setText("社区管理员");
                ImageLoader.getInstance().displayImage("http://static.example/wx/dj/Public/touxiang/nearby_" + "00" + ".png", holder.imageView);
            }

            return convertView;
        }

    }

    /**
     * Holds the three child views of one contact_item row, kept as the row's tag.
     */
    class ViewHolder {
        CircleImageView imageView;
        TextView nameView;
        TextView summaryView;
    }
}
