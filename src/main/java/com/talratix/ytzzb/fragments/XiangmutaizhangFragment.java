/*
 * Lists the thirteen jiedao entries, each with a preview of up to three Taizhang items fetched
 * from the server, and opens list or detail screens when a row part is tapped. onCreateView builds
 * the entry table with generateJiedaoDatas, wires the buttons and the loading label, and then
 * calls getDatasFromNet, which sends one request per entry and collects the replies. Only after
 * every reply has arrived does it fill mListData and refresh NewsListAdapter, so adapter row i
 * pairs jiedaoDatas entry i with reply i. A failure shows a retry label, and tapping it repeats
 * the whole round of requests.
 */
package com.talratix.ytzzb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.NewsDetailActivity;
import com.talratix.ytzzb.activities.TaizhangDetailActivity;
import com.talratix.ytzzb.activities.TaizhangListActivity;
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.ytzzb.entities.Taizhang;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class XiangmutaizhangFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back; both sides must use these same
     * constants.
     */
    private static final String ARG_ID = "TabID";
    private static final String ARG_NAME = "TabNAME";
    String tabId;
    String tabName;
    /**
     * Relative path given to HttpClient for each per-entry list request.
     */
    final String LIST_BASE_URL = "Taizhang/getlist";
    LayoutInflater mInflater;
    ListView mListView;
    NewsListAdapter mListAdapter;
    /**
     * Holds one inner list per jiedao entry, in jiedaoDatas order. It stays empty until every
     * request of a round has succeeded, so the adapter shows no rows before then.
     */
    ArrayList<ArrayList<Taizhang>> mListData;
    int mPage = 1;
    int mPageSize = 3;
    TextView mLoadingView;
    ArrayList<HashMap<String, String>> jiedaoDatas;
    /**
     * The jiedaoid values sent to the server, 1 through 13. generateJiedaoDatas gives each value a
     * display name, so a value added here without a matching case gets an empty name.
     */
    int[] indexArray = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};

    /**
     * Stores the id and name as fragment arguments so that they are kept when the framework
     * re-creates the fragment, rather than living only in fields.
     */
    public static XiangmutaizhangFragment newInstance(String id, String name) {
        XiangmutaizhangFragment f = new XiangmutaizhangFragment();

        Bundle b = new Bundle();
        b.putString(ARG_ID, id);
        b.putString(ARG_NAME, name);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are read without a null check, so the fragment must be created through
        // newInstance.
        tabId = getArguments().getString(ARG_ID);
        tabName = getArguments().getString(ARG_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;

        // A new list is made each time the view is created, so a rebuilt view starts with no rows
        // and reloads them.
        mListData = new ArrayList<>();

        // This must run before getDatasFromNet, which sizes its replies array and builds its
        // requests from jiedaoDatas.
        generateJiedaoDatas();

        View rootView = inflater.inflate(R.layout.fragment_jiedaoxiangmu, null);

        Button yinyanButton = (Button) rootView.findViewById(R.id.jiedaoxiangmu_yinyan);
        yinyanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens one fixed detail item: the NewsList built here carries hard-coded id and
                // channel values plus a read flag, and NewsDetailActivity receives it as the
                // newslist extra.
                NewsList newsList = new NewsList();
                newsList.setId("775");
                newsList.setChannelid("45");
                newsList.setRead(1);
                Intent intent = new Intent();
                intent.setClass(XiangmutaizhangFragment.this.getActivity(), NewsDetailActivity.class);
                intent.putExtra("newslist", newsList);
                XiangmutaizhangFragment.this.startActivity(intent);
            }
        });

        //加载
        mLoadingView = (TextView) rootView.findViewById(R.id.jiedaoxiangmu_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the label shows the failure text. A tap while it reads the
                // loading text is ignored, so a second round of requests is not started on top of
                // one already running.
                String t = mLoadingView.getText().toString();
                if (t.equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet();
                }
            }
        });

        mListView = (ListView) rootView.findViewById(R.id.jiedaoxiangmu_listview);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        getDatasFromNet();

        return rootView;
    }

    private void getDatasFromNet() {
        // Clears earlier results so that a retry does not append a second set of thirteen lists
        // after the first.
        mListData.clear();
        // One slot per jiedao entry, filled by the callback with the matching index. A null slot
        // means that reply has not arrived or held no list. Each call makes a new array, so
        // callbacks from an earlier round write only into their own array.
        final ArrayList<Taizhang>[] replies = new ArrayList[jiedaoDatas.size()];
        for (int i = 0; i < jiedaoDatas.size(); i++) {
            // Copied into a final local so each callback writes its own slot, whatever order the
            // responses arrive in.
            final int index = i;
            Map<String, String> params = new HashMap<>();
            // Always requests page 1 with three items, matching the three preview buttons a row
            // can show.
            params.put("p", "1");
            params.put("pagesize", "3");
            params.put("jiedaoid", jiedaoDatas.get(i).get("jiedaoid"));

            HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String data) {
                    super.onHttpSuccess(data);

                    ArrayList<Taizhang> listData = new ArrayList<>();
                    // Expects a JSON object whose list field is an array; a missing or non-array
                    // list is handled the same way as a failed request.
                    JsonElement listElement = new JsonParser().parse(data).getAsJsonObject().get("list");
                    JsonArray dataArray = listElement != null && listElement.isJsonArray() ? listElement.getAsJsonArray() : null;
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.size(); i++) {
                            Taizhang newsList = new Gson().fromJson(dataArray.get(i), Taizhang.class);
                            listData.add(newsList);
                        }
                        // Storing by index rather than appending keeps the replies in jiedaoDatas
                        // order even when responses arrive out of order.
                        replies[index] = listData;

                        // Acts only when no slot is null, which happens on the last of the
                        // thirteen replies. For example, once twelve slots are filled, the final
                        // reply fills slot 12 and the whole array is copied into mListData in one
                        // step.
                        if(!Arrays.asList(replies).contains(null)) {
                            mListData.addAll(Arrays.asList(replies));
                            mLoadingView.setVisibility(View.GONE);
                            mListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // This index's slot stays null, so the array is never complete in this
                        // round and no rows appear until a retry succeeds.
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setText("加载失败\n点击重试");
                    }

                }

                @Override
                public void onHttpError(String errorString) {
                    super.onHttpError(errorString);
                    // Shows the same failure text as a reply without a list, and that text is what
                    // enables the retry tap on mLoadingView.
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
            });
        }
    }

    /**
     * Builds one map per indexArray value, with the keys jiedaoid (the value as a string) and
     * name. The list follows indexArray order, and that order is the adapter's row order.
     */
    private void generateJiedaoDatas() {
        jiedaoDatas = new ArrayList<>();
        for (int i = 0; i < indexArray.length; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("jiedaoid", String.valueOf(indexArray[i]));

            String name = "";
            switch (indexArray[i]) {
                case 1:
                    name = "只楚";
                    break;
                case 2:
                    name = "卧龙";
                    break;
                case 3:
                    name = "黄务";
                    break;
                case 4:
                    name = "世回尧";
                    break;
                case 5:
                    name = "奇山";
                    break;
                case 6:
                    name = "东山";
                    break;
                case 7:
                    name = "向阳";
                    break;
                case 8:
                    name = "毓璜顶";
                    break;
                case 9:
                    name = "通伸";
                    break;
                case 10:
                    name = "白石";
                    break;
                case 11:
                    name = "凤凰台";
                    break;
                case 12:
                    name = "幸福";
                    break;
                case 13:
                    name = "芝罘岛";
                    break;
            }
            map.put("name", name);
            jiedaoDatas.add(map);
        }

    }

    class NewsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero until a round completes, then one row per jiedao entry.
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated only for a new row; later calls reuse the view through the ViewHolder
                // in its tag.
                convertView = mInflater.inflate(R.layout.jiedaoxiangmu_item, null);
                ViewHolder holder = new ViewHolder();
                holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.jiedaoxiangmu_item_left);
                holder.nameView = (TextView) convertView.findViewById(R.id.jiedaoxiangmu_item_name);
                holder.sub1View = (Button) convertView.findViewById(R.id.jiedaoxiangmu_item_sub1);
                holder.sub2View = (Button) convertView.findViewById(R.id.jiedaoxiangmu_item_sub2);
                holder.sub3View = (Button) convertView.findViewById(R.id.jiedaoxiangmu_item_sub3);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Rows are recycled, so listeners set for an earlier position are removed first.
            // Otherwise a button left blank for this row could still open an item from the row it
            // showed before.
            holder.sub1View.setOnClickListener(null);
            holder.sub2View.setOnClickListener(null);
            holder.sub3View.setOnClickListener(null);

            // A new listener is set on each bind and captures the current position. A tap on the
            // left part opens the full list for this row's jiedaoid, with the entry's name in the
            // title.
            holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TaizhangListActivity.class);
                    intent.putExtra("jiedaoid", jiedaoDatas.get(position).get("jiedaoid"));
                    intent.putExtra("title", "项目台账-" + jiedaoDatas.get(position).get("name") + "街道");
                    startActivity(intent);
                }
            });

            holder.nameView.setText(jiedaoDatas.get(position).get("name"));

            // Fills one button per available item, up to three, and blanks the rest. For example,
            // a reply with two items sets sub1 and sub2 to "shequname:title" text and leaves sub3
            // empty with no listener. Each listener reads its item from mListData at tap time,
            // using the captured position.
            if (mListData.get(position).size() >= 3) {
                holder.sub1View.setText(mListData.get(position).get(0).getShequname() + ":" + mListData.get(position).get(0).getTitle());
                holder.sub1View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Taizhang newsList = mListData.get(position).get(0);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TaizhangDetailActivity.class);
                        intent.putExtra("taizhang", newsList);
                        intent.putExtra("title", "项目台账");
                        startActivity(intent);
                    }
                });
                holder.sub2View.setText(mListData.get(position).get(1).getShequname() + ":" + mListData.get(position).get(1).getTitle());
                holder.sub2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Taizhang newsList = mListData.get(position).get(1);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TaizhangDetailActivity.class);
                        intent.putExtra("taizhang", newsList);
                        intent.putExtra("title", "项目台账");
                        startActivity(intent);
                    }
                });
                holder.sub3View.setText(mListData.get(position).get(2).getShequname() + ":" + mListData.get(position).get(2).getTitle());
                holder.sub3View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Taizhang newsList = mListData.get(position).get(2);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TaizhangDetailActivity.class);
                        intent.putExtra("taizhang", newsList);
                        intent.putExtra("title", "项目台账");
                        startActivity(intent);
                    }
                });
            } else if (mListData.get(position).size() >= 2) {
                holder.sub1View.setText(mListData.get(position).get(0).getShequname() + ":" + mListData.get(position).get(0).getTitle());
                holder.sub1View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Taizhang newsList = mListData.get(position).get(0);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TaizhangDetailActivity.class);
                        intent.putExtra("title", "项目台账");
                        intent.putExtra("taizhang", newsList);
                        startActivity(intent);
                    }
                });
                holder.sub2View.setText(mListData.get(position).get(1).getShequname() + ":" + mListData.get(position).get(1).getTitle());
                holder.sub2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Taizhang newsList = mListData.get(position).get(1);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TaizhangDetailActivity.class);
                        intent.putExtra("taizhang", newsList);
                        intent.putExtra("title", "项目台账");
                        startActivity(intent);
                    }
                });
                holder.sub3View.setText("");
            } else if (mListData.get(position).size() >= 1) {
                holder.sub1View.setText(mListData.get(position).get(0).getShequname() + ":" + mListData.get(position).get(0).getTitle());
                holder.sub1View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Taizhang newsList = mListData.get(position).get(0);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TaizhangDetailActivity.class);
                        intent.putExtra("taizhang", newsList);
                        intent.putExtra("title", "项目台账");
                        startActivity(intent);
                    }
                });
                holder.sub2View.setText("");
                holder.sub3View.setText("");
            } else {
                holder.sub1View.setText("");
                holder.sub2View.setText("");
                holder.sub3View.setText("");
            }
            return convertView;
        }
    }


    /**
     * Holds a row's views so getView looks them up only when the row is first inflated.
     */
    class ViewHolder {
        LinearLayout leftLayout;
        TextView nameView;
        Button sub1View;
        Button sub2View;
        Button sub3View;
    }
}
