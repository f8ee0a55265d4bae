/*
 * Shows a tab with three short preview lists, each filled from the same article-list endpoint
 * using a different channelid (5, 6 or 9). It also has tappable headers that open the full channel
 * list and a button that opens LogoActivity. onCreateView wires the views and registers a
 * login_success receiver. onResume and that receiver both call getLiangxueList, whose three
 * asynchronous callbacks replace the data fields and set fresh adapters. The inner adapters read
 * those fields when drawing and the item click handlers index into the same fields, so a tapped
 * position and its drawn row refer to one list.
 */
package com.talratix.ytzzb.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.LoginActivity;
import com.talratix.ytzzb.activities.NewsDetailActivity;
import com.talratix.ytzzb.activities.NewsListActivity;
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.zzb.activities.LogoActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class LiangxueFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, onCreate and the two getters; the tab id and name only
     * round-trip if all of them use the same key.
     */
    private static final String ARG_ID = "TabID";
    private static final String ARG_NAME = "TabNAME";
    /**
     * Relative path passed to HttpClient for all three preview requests; only the channelid
     * parameter differs between them.
     */
    final String LIST_BASE_URL = "Article/getlist";
    final String JIFEN_URL = "User/getcredit";

    String tabId;
    String tabName;
    ListView dangguiList, jianghuaList, yizuoList;
    /**
     * Each field is replaced, not appended to, by its request's success callback. All three stay
     * null until their first non-empty response arrives.
     */
    ArrayList<NewsList> dangguiDatas, jianghuaDatas, yizuoDatas;
    RelativeLayout dangguiLayout, jianghuaLayout, jifenLayout, yizuoLayout;
    ImageView liangxueyizuoStartButton;
    /**
     * Kept from onCreateView so the adapters can inflate rows. Adapters are only created in HTTP
     * callbacks started after the view exists, so this is set before any getView call.
     */
    LayoutInflater mInflater;

    public LiangxueFragment() {

    }

    /**
     * Puts the tab id and name into the arguments bundle so they survive the system recreating the
     * fragment through the empty constructor.
     */
    public static LiangxueFragment newInstance(String tabId, String tabName) {
        LiangxueFragment f = new LiangxueFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ID, tabId);
        b.putString(ARG_NAME, tabName);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to have been set, as newInstance does; getArguments() is null
        // otherwise.
        tabId = getArguments().getString(ARG_ID);
        tabName = getArguments().getString(ARG_NAME);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        IntentFilter filter = new IntentFilter();
        filter.addAction("login_success");
        // Registered on each view creation and removed in onDestroyView, so the receiver is only
        // active while the view and its lists exist.
        getActivity().registerReceiver(receiver, filter);
        mInflater = inflater;
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against container.
        View rootView = inflater.inflate(R.layout.fragment_liangxue, null);
        liangxueyizuoStartButton = (ImageView) rootView.findViewById(R.id.liangxueyizuo_start_layout);
        liangxueyizuoStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LogoActivity.class);
                startActivity(intent);

            }
        });
        // The three headers open NewsListActivity for the matching channelid. Channels 6 and 5
        // also pass xue=true, while channel 9 sends only channelid and title.
        jianghuaLayout = (RelativeLayout) rootView.findViewById(R.id.liangxue_jianghua_layout);
        jianghuaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent();
                intent.setClass(getActivity(), NewsListActivity.class);
                intent.putExtra("xue",true);
                intent.putExtra("channelid","6");
                intent.putExtra("title","学系列讲话");
                startActivity(intent);
            }
        });
        dangguiLayout = (RelativeLayout) rootView.findViewById(R.id.liangxue_danggui_layout);
        dangguiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent();
                intent.setClass(getActivity(), NewsListActivity.class);
                intent.putExtra("xue",true);
                intent.putExtra("channelid","5");
                intent.putExtra("title","学党章党规");
                startActivity(intent);
            }
        });
        yizuoLayout = (RelativeLayout) rootView.findViewById(R.id.liangxue_yizuo_layout);
        yizuoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent();
                intent.setClass(getActivity(), NewsListActivity.class);
                intent.putExtra("channelid","9");
                intent.putExtra("title","我是党员-主题活动");
                startActivity(intent);
            }
        });
        dangguiList = (ListView) rootView.findViewById(R.id.liangxue_danggui_list);
        jianghuaList = (ListView) rootView.findViewById(R.id.liangxue_jianghua_list);
        yizuoList = (ListView) rootView.findViewById(R.id.liangxue_yizuo_list);
        // Clicks choose by login state. A non-empty userid opens the detail with xue=true. Without
        // one, a stored businessid opens the detail without xue, and if neither is stored
        // showLoginAlert asks first. Position i indexes dangguiDatas directly, which matches the
        // rows because the adapter reads that same field.
        dangguiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String userid = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", null);
                // An empty userid counts as logged out here, while getLiangxueList checks only for
                // null when deciding whether to send uid.
                if (userid == null || userid.length() == 0) {
                    String businessId =  getActivity().getSharedPreferences("business",Context.MODE_PRIVATE).getString("businessid",null);
                    if (businessId != null){
                        Intent intent  = new Intent();
                        intent.setClass(getActivity(), NewsDetailActivity.class);
                        intent.putExtra("newslist",dangguiDatas.get(i));
                        startActivity(intent);
                    }else {
                        showLoginAlert(dangguiDatas.get(i));
                    }
                } else {
                    NewsList newsList = dangguiDatas.get(i);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("xue",true);
                    intent.putExtra("newslist", newsList);
                    startActivity(intent);
                }
            }
        });
        // Same three-way choice as the dangui list, applied to jianghuaDatas.
        jianghuaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String userid = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", null);
                if (userid == null || userid.length() == 0) {
                    String businessId =  getActivity().getSharedPreferences("business",Context.MODE_PRIVATE).getString("businessid",null);
                    if (businessId != null){
                        Intent intent  = new Intent();
                        intent.setClass(getActivity(), NewsDetailActivity.class);
                        intent.putExtra("newslist",jianghuaDatas.get(i));
                        startActivity(intent);
                    }else {
                        showLoginAlert(jianghuaDatas.get(i));
                    }
                } else {
                    NewsList newsList = jianghuaDatas.get(i);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewsDetailActivity.class);
                    //此处列表跳转到新闻详情
                    intent.putExtra("newslist", newsList);
                    intent.putExtra("xue",true);
                    startActivity(intent);
                }
            }
        });

        // This list ignores login state and never sets xue, so its items always open as plain
        // detail pages.
        yizuoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NewsList newsList = yizuoDatas.get(i);
                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsDetailActivity.class);
                intent.putExtra("newslist", newsList);
                startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * A missing role extra defaults to 0 and triggers a reload; any other role leaves the lists as
     * they are. Example: a broadcast with role=1 does nothing, while one with no extras reloads
     * all three previews.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currentRole = intent.getIntExtra("role",0);
            if (currentRole==0){
                getLiangxueList();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first after onCreateView and each return from a
        // detail or login screen, so each row's read state comes from a fresh response.
        getLiangxueList();
    }

    /**
     * The positive button opens LoginActivity without the article. The negative one opens the
     * detail for newsList without xue, the same result as the businessid path.
     */
    private void showLoginAlert(final NewsList newsList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(),LoginActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(),NewsDetailActivity.class);
                intent.putExtra("newslist",newsList);
                startActivity(intent);

            }
        });
        builder.setTitle("提醒");
        builder.setMessage("您尚未登录，要进入学习模式，请先登录。");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the receiver stops calling
        // getLiangxueList once the view and its lists are gone.
        getActivity().unregisterReceiver(receiver);
    }

    public String getTabId() {
        // Falls back to the arguments when called before onCreate has copied them into the field.
        return tabId != null ? tabId : getArguments().getString(ARG_ID);
    }

    public String getTabName() {
        return tabName != null ? tabName : getArguments().getString(ARG_NAME);
    }

    /**
     * Sends three independent requests, one per channel, and the responses may arrive in any
     * order. Each preview list is replaced with a new one for each load, so entries from an
     * earlier load are dropped.
     */
    private void getLiangxueList() {
        // The same stored userid is reused for all three requests. uid is added only when that
        // value is non-null.
        String userid = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("userid", null);
        final HashMap<String, String> params1 = new HashMap<>();
        // Asks for page 1 with pagesize 3, so each preview requests the first three entries of its
        // channel.
        params1.put("p", String.valueOf(1));
        params1.put("pagesize", String.valueOf(3));
        params1.put("channelid", "5");

        if (userid != null)
            params1.put("uid", userid);
        // Each call creates its own list and captures it in the callback, so responses from
        // different calls never add into the same list.
        final ArrayList<NewsList> newDangguiDatas = new ArrayList<>();
        HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, params1, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                // Expects a JSON object with a list array. If list is missing or is not an array,
                // nothing changes. A body that is not a JSON object makes parse or getAsJsonObject
                // throw inside the callback.
                JsonElement listElement = new JsonParser().parse(response).getAsJsonObject().get("list");
                JsonArray dataArray = listElement != null && listElement.isJsonArray() ? listElement.getAsJsonArray() : null;
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        NewsList newsList = new Gson().fromJson(dataArray.get(i), NewsList.class);
                        newDangguiDatas.add(newsList);
                        // The field and a new adapter are set inside the loop, once per element.
                        // With three elements, the adapter is replaced three times and ends up
                        // showing all three. An empty array never reaches these lines, so the
                        // previous entries stay on screen.
                        dangguiDatas = newDangguiDatas;
                        dangguiList.setAdapter(new DangguiListAdapter());
                    }
                }
            }

            // An error leaves the current list and adapter unchanged.
            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });


        // Second request, with the same shape for channelid 6, filling jianghuaDatas under the
        // same missing-list and empty-array rules.
        final HashMap<String, String> params2 = new HashMap<>();
        params2.put("p", String.valueOf(1));
        params2.put("pagesize", String.valueOf(3));
        params2.put("channelid", "6");
        if (userid != null)
            params2.put("uid", userid);
        final ArrayList<NewsList> newJianghuaDatas = new ArrayList<>();
        HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, params2, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonElement listElement = new JsonParser().parse(response).getAsJsonObject().get("list");
                JsonArray dataArray = listElement != null && listElement.isJsonArray() ? listElement.getAsJsonArray() : null;
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        NewsList newsList = new Gson().fromJson(dataArray.get(i), NewsList.class);
                        newJianghuaDatas.add(newsList);
                        jianghuaDatas = newJianghuaDatas;
                        jianghuaList.setAdapter(new JianghuaListAdapter());
                    }
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });

        // Third request, for channelid 9, feeding yizuoDatas under the same rules.
        final HashMap<String, String> params4 = new HashMap<>();
        params4.put("p", String.valueOf(1));
        params4.put("pagesize", String.valueOf(3));
        params4.put("channelid", "9");

        if (userid != null)
            params4.put("uid", userid);
        final ArrayList<NewsList> newYizuoDatas = new ArrayList<>();
        HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, params4, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonElement listElement = new JsonParser().parse(response).getAsJsonObject().get("list");
                JsonArray dataArray = listElement != null && listElement.isJsonArray() ? listElement.getAsJsonArray() : null;
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        NewsList newsList = new Gson().fromJson(dataArray.get(i), NewsList.class);
                        newYizuoDatas.add(newsList);
                        yizuoDatas = newYizuoDatas;
                        yizuoList.setAdapter(new YizuoListAdapter());
                    }
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });
    }

    /**
     * Caches the two row views found on first inflation so recycled rows skip findViewById. All
     * three adapters share it because they inflate the same liangxue_item layout.
     */
    class ViewHolder {
        TextView titleView;
        ImageView learnButton;
    }

    /**
     * Reads dangguiDatas when called rather than holding its own copy, so the count and items
     * follow the field after each reload. getItemId simply returns the position.
     */
    class DangguiListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dangguiDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return dangguiDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A null view means there is no row to recycle, so one is inflated and a holder is
            // attached as its tag. Recycled rows already carry a holder for getTag below.
            if (view == null) {
                view = mInflater.inflate(R.layout.liangxue_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.liangxue_item_title);
                holder.learnButton = (ImageView) view.findViewById(R.id.liangxue_item_learn);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(dangguiDatas.get(i).getTitle());
            holder.titleView.setTextColor(Color.parseColor("#904701"));
            // getRead() equal to 1 selects the done icon; any other value, including 0, shows the
            // learn icon.
            holder.learnButton.setImageResource(dangguiDatas.get(i).getRead() == 1 ? R.mipmap.danggui_done : R.mipmap.danggui_learn);
            return view;
        }
    }
    /**
     * Same pattern as DangguiListAdapter over yizuoDatas, with its own title colour and icon pair.
     */
    class YizuoListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return yizuoDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return yizuoDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mInflater.inflate(R.layout.liangxue_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.liangxue_item_title);
                holder.learnButton = (ImageView) view.findViewById(R.id.liangxue_item_learn);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(yizuoDatas.get(i).getTitle());
            holder.titleView.setTextColor(Color.parseColor("#124700"));
            holder.learnButton.setImageResource(yizuoDatas.get(i).getRead() == 1 ? R.mipmap.huodong_done : R.mipmap.huodong_learn);
            // The icon is chosen and then hidden, so rows of this list show only the title.
            holder.learnButton.setVisibility(View.GONE);
            return view;
        }
    }

    /**
     * Same pattern over jianghuaDatas, with its own colour and icon pair.
     */
    class JianghuaListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return jianghuaDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return jianghuaDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mInflater.inflate(R.layout.liangxue_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.liangxue_item_title);
                holder.learnButton = (ImageView) view.findViewById(R.id.liangxue_item_learn);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(jianghuaDatas.get(i).getTitle());
            holder.titleView.setTextColor(Color.parseColor("#004060"));
            holder.learnButton.setImageResource(jianghuaDatas.get(i).getRead() == 1 ? R.mipmap.jianghua_done : R.mipmap.jianghua_learn);
            return view;
        }
    }
}
