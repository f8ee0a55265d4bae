/*
 * Home screen shown after login. It loads a two-level channel menu for the current department type
 * and shows a badge with the count of unclaimed notices for the current department. The department
 * starts as the logged-in user's and changes through DepartSelectDialog; a choice updates
 * currentDepartID, currentDepartName and selectedDepart and reloads the menu for the chosen
 * department's type. Tapping a leaf group or a child opens DataListActivity with that channel and
 * the current department, and the notice icon opens NoticeActivity; a non-zero result from either
 * reopens the department picker. The badge refreshes on every resume, and Back must be pressed
 * twice within two seconds to leave.
 */
package com.talratix.zzb.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.zzb.entity.Channel;
import com.talratix.zzb.entity.Depart;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;
import com.talratix.zzb.widgets.DepartSelectDialog;
import com.talratix.zzb.widgets.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户登录成功之后进入的首页
 */
public class MainActivity extends Activity {

    ExpandableListView mListView;
    ExListAdapter mAdapter;
    /**
     * Top-level channels shown by the list; the same list object is handed to the adapter once and
     * then cleared and refilled in place, so notifyDataSetChanged is enough to refresh the view.
     */
    List<Channel> mChannels;
    LayoutInflater mInflater;
    TextView usernameText;
    LinearLayout departLayout;
    TextView departText;
    DepartSelectDialog departSelectDialog;
    RelativeLayout noticeLayout;
    /**
     * Department id and name sent with list, notice and data requests; they start from the
     * logged-in user and are replaced whenever the picker returns a department.
     */
    String currentDepartID;
    String currentDepartName;
    TextView noticeCount;
    /**
     * Null until the picker first returns a department; afterwards its parent seeds the picker so
     * it reopens at the level of the last choice.
     */
    Depart selectedDepart;
    MyProgressDialog progressDialog;
    /**
     * Set on the first Back press and cleared by MyTask two seconds later; a second press while it
     * is true finishes the screen.
     */
    boolean first = false;//第一次点击返回按钮
    /**
     * Runs the reset task on its own background thread and is cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * Built once in onCreate and given both to the list view and to the adapter.
     */
    ExpandableListView.OnChildClickListener childClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_main);
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getString(com.wang.avi.R.string.app_name));
        mInflater = LayoutInflater.from(this);
        progressDialog = new MyProgressDialog(MainActivity.this, R.style.ProgressDialog);
        mChannels = new ArrayList<>();

        departLayout = (LinearLayout) findViewById(R.id.main_depart_layout);
        departLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDepartDialog();
            }
        });
        departText = (TextView) findViewById(R.id.main_currentdepart);
        // Department text, id and name all come from the user stored by the login screen, so that
        // user must be set before this activity starts.
        departText.setText(ZZBApplication.getInstance().getmUser().getDepartname());
        currentDepartID = ZZBApplication.getInstance().getmUser().getDid();
        currentDepartName = ZZBApplication.getInstance().getmUser().getDepartname();

        usernameText = (TextView) findViewById(R.id.main_user_text);
        usernameText.setText(ZZBApplication.getInstance().getmUser().getNickname());
        usernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UserActivity.class);
                // Request code 200 with result 1 finishes this screen in onActivityResult.
                startActivityForResult(intent, 200);
            }
        });

        noticeLayout = (RelativeLayout) findViewById(R.id.main_message_layout);
        noticeCount = (TextView) findViewById(R.id.main_message_count);
        // The badge stays hidden until getMessageCount reports a positive number.
        noticeCount.setVisibility(View.GONE);
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NoticeActivity.class);
                intent.putExtra("currentDepartID", currentDepartID);
                intent.putExtra("currentDepartName", currentDepartName);
                // selectedDepart may still be null here if no department has been picked yet.
                intent.putExtra("selectedDepart", selectedDepart);
                startActivityForResult(intent, 100);
            }
        });

        mListView = (ExpandableListView) findViewById(R.id.main_list);
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group whose child list is null or empty acts as a leaf: it opens its content
                // and returns true so the list does not try to expand it, while groups with
                // children return false and expand normally.
                if (mChannels.get(groupPosition).getChildren() == null || mChannels.get(groupPosition).getChildren().size() == 0) {
                    // 如果获取的元素没有子类，就直接打开内容
                    Channel channel = mChannels.get(groupPosition);
                    Log.w(">>>>>>>>>>>>>", "channelid:" + channel.getId() + ",channelName:" + channel.getTitle());
                    Intent intent = new Intent(MainActivity.this, DataListActivity.class);
                    intent.putExtra("channel", channel);
                    intent.putExtra("did", currentDepartID);
                    intent.putExtra("departname", currentDepartName);
                    startActivityForResult(intent, 100);
                    return true;
                }
                return false;
            }
        });

        // 保证在展开状态时只展开一个
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group so at most one stays open; e.g. with three groups,
                // expanding group 1 collapses groups 0 and 2.
                for (int i = 0; i < mChannels.size(); i++) {
                    if (i != groupPosition) {
                        mListView.collapseGroup(i);
                    }
                }
            }
        });

        childClickListener = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // The channel is read from the tapped row's tag; a null tag leaves the click
                // without effect, and returning false leaves the event unconsumed.
                Channel channel = (Channel) v.getTag();
                if (channel != null) {
                    Log.w(">>>>>>>>>>>>>", "channelid:" + channel.getId() + ",channelName:" + channel.getTitle());
                    Intent intent = new Intent(MainActivity.this, DataListActivity.class);
                    intent.putExtra("did", currentDepartID);
                    intent.putExtra("departname", currentDepartName);
                    intent.putExtra("channel", channel);
                    startActivityForResult(intent, 100);
                }
                return false;
            }
        };

        mListView.setOnChildClickListener(childClickListener);

        // The first load uses the user's own department type; later reloads use the picked
        // department's type.
        getChannelsFromNet(ZZBApplication.getInstance().getmUser().getDeparttype());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from NoticeActivity or DataListActivity, so
        // the badge is refreshed each time the screen comes back into view.
        getMessageCount();
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops any pending reset task and stops the timer thread; the timer cannot
        // schedule again afterwards.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 获取当前类表的新内容以更新列表
     *
     * @param menutype 菜单类型
     */
    private void getChannelsFromNet(String menutype) {
        // The old menu is cleared and the adapter notified before the request, so the list shows
        // empty while loading and stays empty if the request fails.
        mChannels.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<>();
        params.put("menutype", menutype);
        HttpClient.getInstance(this).post(getString(R.string.base_url) + getString(R.string.getmenu),
                params, new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String content) {
                        super.onHttpSuccess(content);
                        JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
                        if (jsonObject.get("status").getAsString().equals("success")) {
                            // 获取成功
                            JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    // Each element is turned into a Channel by Gson and appended
                                    // in the server's order.
                                    Channel channel = new Gson().fromJson(jsonArray.get(i), Channel.class);
                                    mChannels.add(channel);
                                }
                            } else {
                                Toast.makeText(MainActivity.this, "菜单为空", Toast.LENGTH_SHORT).show();
                            }

                            // The adapter is created only on the first successful load; later
                            // loads reuse it because it holds the same mChannels list.
                            if (mAdapter == null) {
                                mAdapter = new ExListAdapter(MainActivity.this, mChannels,
                                        0, childClickListener);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "获取菜单错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);
                        Toast.makeText(MainActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 获取当前登录用户所在部门的未领取消息的数量
     */
    private void getMessageCount() {
        Map<String, String> params = new HashMap<>();
        // Counts are requested for currentDepartID, so after a department change the badge follows
        // the picked department on the next resume.
        params.put("did", currentDepartID);
        HttpClient.getInstance(this).post(getString(R.string.base_url) + getString(R.string.getnoticecount),
                params, new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String content) {
                        super.onHttpSuccess(content);
                        JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
                        if (jsonObject.get("status").getAsString().equals("success")) {
                            // success
                            int num = jsonObject.get("data").getAsInt();
                            // A count of 3 shows "3", while zero or less hides the badge; a failed
                            // status or a network error leaves the badge as it was.
                            if (num > 0) {
                                noticeCount.setText(String.valueOf(num));
                                noticeCount.setVisibility(View.VISIBLE);
                            } else {
                                // 没有未领取信息
                                noticeCount.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onHttpError(String error) {
                        super.onHttpError(error);
                    }
                });
    }

    private void showSelectDepartDialog() {
        // A new dialog is built on each opening, so the only starting state it gets is what
        // setCurrentDepart passes in.
        departSelectDialog = new DepartSelectDialog(MainActivity.this);

        if (selectedDepart == null) {
            // 还没有选取过部门，当前部门为默认部门
            Depart departs = new Depart();
            departs.setId("");
            departs.setChildExist(1);
            departs.setDepartname("请选择部门");
            ArrayList<Depart> departs1 = new ArrayList<>();
            Depart departs2 = new Depart();
            departs2.setId(ZZBApplication.getInstance().getmUser().getDid());
            departs2.setChildExist(1);
            departs2.setDeparttype(ZZBApplication.getInstance().getmUser().getDeparttype());
            departs2.setDepartname(ZZBApplication.getInstance().getmUser().getDepartname());
            departs2.setParent(departs);
            departs1.add(departs2);
            departs.setChildren(departs1);
            departSelectDialog.setCurrentDepart(departs);
        } else {
            // Reopening at the parent of the last choice shows the chosen department among its
            // siblings.
            departSelectDialog.setCurrentDepart(selectedDepart.getParent());
        }

        departSelectDialog.show();
        departSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Depart chosen = departSelectDialog.getSelectedDepart();
                // A null selection keeps the current department and menu unchanged.
                if (chosen != null) {
                    selectedDepart = chosen;
                    departText.setText(selectedDepart.getDepartname());
                    currentDepartID = selectedDepart.getId();
                    currentDepartName = selectedDepart.getDepartname();
                    getChannelsFromNet(selectedDepart.getDeparttype());
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes from both DataListActivity and NoticeActivity; any non-zero result
        // from either reopens the department picker.
        if (requestCode == 100) {
            if (resultCode != 0) {
                // resultcode 不为0，表示需要跳转至部门选择页面
                showSelectDepartDialog();
            }
        } else if (requestCode == 200 && resultCode == 1) {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Back key-down is handled here and it is not passed to super; other keys and
        // actions follow the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (first) {
                finish();
            } else {
                first = true;
                Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show();
                // MyTask runs 2000 ms later; e.g. a second press at 1.5 s finishes the screen,
                // while one at 2.5 s shows the toast again and starts a new wait.
                timer.schedule(new MyTask(), 2000);
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears the first-press flag when the timer fires, on the timer's thread.
     */
    class MyTask extends TimerTask {

        @Override
        public void run() {
            first = false;
        }

    }

}
