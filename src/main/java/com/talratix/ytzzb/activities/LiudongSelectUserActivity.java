/*
 * Lets the user pick participants from a server-fetched list and a score of 1 to 3, and returns
 * them to the caller as a comma-joined id string plus the score. onCreate reads any earlier score
 * and preselected ids from the Intent, then getUsers fetches the list. A background thread sorts
 * it by pinyin, matches the preselected ids and collects distinct header letters, and a Handler
 * message brings those letters back to the UI thread to build the adapter. The users and
 * selectedUsers fields are shared by that thread, the row checkboxes, the letter navigation and
 * the finish button.
 */
package com.talratix.ytzzb.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.LiudongUser;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.MeasureHeightListView;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.WordsNavigation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiudongSelectUserActivity extends UMActivity implements WordsNavigation.onWordsChangeListener, AbsListView.OnScrollListener {
    @BindView(R.id.header_left_btn)
    ImageView headerLeftBtn;
    @BindView(R.id.header_title)
    TextView headerTitle;
    @BindView(R.id.header_right_text)
    TextView headerRightText;
    @BindView(R.id.liudongselect_list)
    ListView liudongselectList;
    @BindView(R.id.liudongselect_words)
    WordsNavigation liudongselectWords;
    @BindView(R.id.liudongselect_jifen)
    TextView jifenTextView;
    /**
     * Set by ButterKnife.bind in onCreate; onDestroy unbinds it, which nulls the bound view
     * fields.
     */
    Unbinder unbinder;
    MyProgressDialog progressDialog;

    /**
     * users holds the server list, sorted by pinyin once the background thread runs, and
     * selectedUsers holds the checked entries. Both stay null until a successful response, which
     * the finish button's null check covers.
     */
    List<LiudongUser> users, selectedUsers;
    LiudongSelectAdapter adapter;
    PopupWindow jifenPopWindow;
    /**
     * Zero means no score has been chosen; the popup sets it to 1, 2 or 3.
     */
    int currentJifen = 0;
    /**
     * Ids passed in by the caller, split on commas; null when none were passed, which skips
     * preselection.
     */
    String[] selected_ids;
    private final String GETUSERS_URL = "Liudong/allusers";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liudongselect);
        unbinder = ButterKnife.bind(this);
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");
        headerLeftBtn.setImageResource(R.mipmap.btn_back);
        headerTitle.setText("参与人员");
        headerRightText.setText("完成");
        headerRightText.setVisibility(View.VISIBLE);
        // The score is checked before the users, and the result is returned only when both checks
        // pass.
        headerRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentJifen == 0) {
                    Toast.makeText(LiudongSelectUserActivity.this, "请选择积分", Toast.LENGTH_LONG).show();
                } else if (selectedUsers == null || selectedUsers.isEmpty()) {
                    Toast.makeText(LiudongSelectUserActivity.this, "请选择参与党员", Toast.LENGTH_LONG).show();
                } else {
                    // Joins ids in selection order with commas and no trailing comma: ids 3 then 7
                    // give "3,7".
                    String selectusers = "";
                    for (int i = 0;i<selectedUsers.size();i++) {
                        if (i==selectedUsers.size()-1) {
                            selectusers = selectusers + selectedUsers.get(i).getId();
                        } else {
                            selectusers = selectusers + selectedUsers.get(i).getId() + ",";
                        }
                    }
                    // The Intent serves only as the result payload, carrying "users" and "jifen"
                    // back through setResult.
                    Intent intent = new Intent(LiudongSelectUserActivity.this, LiudongCreateActivity.class);
                    intent.putExtra("users", selectusers);
                    intent.putExtra("jifen", currentJifen);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // A score passed by the caller is kept, so reopening the screen shows and returns the
        // earlier choice unless a new one is picked.
        currentJifen = getIntent().getIntExtra("jifen", 0);
        if (currentJifen > 0) {
            jifenTextView.setText("积分：" + currentJifen + "分");
        } else {
            jifenTextView.setText("请选择积分");
        }
        String selected = getIntent().getStringExtra("selectedusers");
        if (!TextUtils.isEmpty(selected)) {
            selected_ids = selected.split(",");
        }
        liudongselectWords.setOnWordsChangeListener(this);
        liudongselectList.setOnScrollListener(this);
        jifenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainTabPopupMenu();
            }
        });
        getUsers();
    }

    /**
     * Builds a new popup on each tap with three score rows, a third of the screen wide and as tall
     * as the measured list, shown below the score text.
     */
    private void showMainTabPopupMenu() {
        String[] menus = {"1分", "2分", "3分"};
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(LiudongSelectUserActivity.this, R.layout.maintab_popitem, menus);
        MeasureHeightListView popListView = new MeasureHeightListView(LiudongSelectUserActivity.this);
        popListView.setBackgroundColor(getResources().getColor(R.color.bg));
        popListView.setAdapter(adapter);
        popListView.setPadding(SizeUtils.dp2px(3), 0, SizeUtils.dp2px(3), 0);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position maps to the score: the third row, position 2, gives 3.
                currentJifen = i + 1;
                jifenTextView.setText("积分：" + currentJifen + "分");
                jifenPopWindow.dismiss();
            }
        });
        jifenPopWindow = new PopupWindow(popListView, ScreenUtils.getScreenWidth() / 3, SizeUtils.getMeasuredHeight(popListView));
        jifenPopWindow.setFocusable(true);
        jifenPopWindow.setOutsideTouchable(true);
        // The background drawable goes with the outside-touchable setting so that touching outside
        // the popup dismisses it.
        jifenPopWindow.setBackgroundDrawable(new BitmapDrawable());
        jifenPopWindow.showAsDropDown(jifenTextView, 0, 0);
    }

    /**
     * The Handler takes the looper of the thread constructing the activity, so the sorted results
     * are applied on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After onDestroy the unbinder has nulled the bound views, so a message that arrives
            // late is dropped.
            if (liudongselectList == null) {
                return;
            }
            progressDialog.dismiss();
            ArrayList<String> letters = msg.getData().getStringArrayList("letters");
            liudongselectWords.setWordsSelected(letters);
            // The adapter is created only after sorting has finished, so wordsChange does nothing
            // until then.
            adapter = new LiudongSelectAdapter(LiudongSelectUserActivity.this, users);
            liudongselectList.setAdapter(adapter);
        }
    };

    private void getUsers() {
        progressDialog.show();
        HttpClient.getInstance(this).get(GETUSERS_URL, null, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                // A status of 1 means success; any other value shows the "info" text instead.
                if (jsonObject.get("status").getAsInt() == 1) {
                    Type objectType = new TypeToken<List<LiudongUser>>(){}.getType();
                    users = new ArrayList<>();
                    selectedUsers = new ArrayList<>();
                    // The parsed array under "user" replaces the empty list created just above.
                    users = new Gson().fromJson(jsonObject.get("user"), objectType);
                    // Sorting, matching and letter collection run off the UI thread, and their
                    // results reach the UI only through the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Collections.sort(users, new Comparator<LiudongUser>() {
                                @Override
                                public int compare(LiudongUser lhs, LiudongUser rhs) {
                                    return lhs.getPinyin().compareTo(rhs.getPinyin());
                                }
                            });
                            // Each preselected id is compared with every user, so selectedUsers
                            // follows the caller's id order, and an id with no matching user adds
                            // nothing.
                            if (selected_ids != null) {
                                for (int j = 0;j<selected_ids.length;j++) {
                                    for (int i = 0; i < users.size(); i++) {
                                        if (users.get(i).getId().equals(selected_ids[j])) {
                                            selectedUsers.add(users.get(i));
                                        }
                                    }
                                }
                            }
                            // Letters are collected once each, in order of first appearance over
                            // the sorted list: header words A, A, B give [A, B].
                            ArrayList<String> letters = new ArrayList<>();
                            for (int i = 0; i < users.size(); i++) {
                                if (!letters.contains(users.get(i).getHeaderWord())) {
                                    letters.add(users.get(i).getHeaderWord());
                                }
                            }
                            Message message = handler.obtainMessage(0);
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("letters", letters);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }).start();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(LiudongSelectUserActivity.this, jsonObject.get("info").getAsString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void wordsChange(String words) {
        // Jumps to the first user whose header word matches the tapped letter. With no match, the
        // list does not move, as it does not before the sorted list is attached.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < users.size(); i++) {
            String headerWord = users.get(i).getHeaderWord();
            if (words.equals(headerWord)) {
                liudongselectList.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the letter navigation's highlight on the header word of the topmost visible row.
        if (users != null && users.size() > 0) {
            liudongselectWords.setTouchIndex(users.get(firstVisibleItem).getHeaderWord());
        }
    }

    class LiudongSelectAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * The list argument is not stored; every method reads the activity's users field.
         */
        public LiudongSelectAdapter(Context context, List<LiudongUser> list) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled row views are reused through the ViewHolder tag, and a row is inflated only
            // when none is offered.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_liudongselect, null);
                holder.tv_word = (TextView) convertView.findViewById(R.id.tv_word);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String word = users.get(position).getHeaderWord();
            holder.tv_word.setText(word);
            holder.tv_name.setText(users.get(position).getName());
            // The new listener replaces the one from the row's previous position before setChecked
            // runs, so the change applies to this position's user. Setting the box from
            // selectedUsers then fires the listener without harm: contains blocks a duplicate add,
            // and removing an absent user does nothing.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        if (!selectedUsers.contains(users.get(position))) {
                            selectedUsers.add(users.get(position));
                        }
                    } else {
                        selectedUsers.remove(users.get(position));
                    }
                }
            });
            if (selectedUsers.contains(users.get(position))) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The letter header shows only on the first row of each letter group: with header
            // words A, A, B, rows 0 and 2 show it and row 1 hides it.
            if (position == 0) {
                holder.tv_word.setVisibility(View.VISIBLE);
            } else {
                String headerWord = users.get(position - 1).getHeaderWord();
                if (word.equals(headerWord)) {
                    holder.tv_word.setVisibility(View.GONE);
                } else {
                    holder.tv_word.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView tv_word;
            private TextView tv_name;
            private CheckBox checkBox;
        }
    }

    @OnClick(R.id.header_left_btn)
    public void onViewClicked() {
        // Back returns RESULT_CANCELED with no data Intent.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
