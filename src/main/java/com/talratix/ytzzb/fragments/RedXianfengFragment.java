/*
 * Builds a tab screen that shows three short lists, each holding the first three entries fetched
 * from the server. It also has text links, layouts and buttons that open other activities, most of
 * them with a fanwei extra of 0, 1 or 2. Instances come from newInstance, which stores the tab id
 * and name as arguments that onCreate reads back. onCreateView inflates the layout, creates the
 * three backing lists and wires every click handler; onResume then calls getYiwanchengXiangmu,
 * which sends three GET requests filtered by the jiedaoid and shequid saved in the "depart"
 * preferences. Each successful response refills one backing list and installs a fresh adapter, and
 * each item click handler indexes into that same list.
 */
package com.talratix.ytzzb.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.DairenlingXiangmuActivity;
import com.talratix.ytzzb.activities.FuwuDetailActivity;
import com.talratix.ytzzb.activities.FuwuSubmitActivity;
import com.talratix.ytzzb.activities.FuwuXiangmuListActivity;
import com.talratix.ytzzb.activities.LoginActivity;
import com.talratix.ytzzb.activities.ShiqixianfengActivity;
import com.talratix.ytzzb.activities.ShuangyueActivity;
import com.talratix.ytzzb.activities.ShujixiangmuActivity;
import com.talratix.ytzzb.activities.XiangmuDetailActivity;
import com.talratix.ytzzb.activities.XiangmujingfeiActivity;
import com.talratix.ytzzb.activities.YiwanchengXiangmuActivity;
import com.talratix.ytzzb.entities.Fuwu;
import com.talratix.ytzzb.entities.ShequXiangmu;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.widget.DepartContactDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDateTime;

/**
 * Keeps the backing lists, their views and the tab arguments as fields, because the HTTP callbacks
 * and the adapters read them after onCreateView has returned.
 */
public class RedXianfengFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; changing only one side makes onCreate read
     * null.
     */
    private final static String ARG_ID = "TabID";
    private final static String ARG_NAME = "TabNAME";
    /**
     * Copied from the arguments in onCreate; getTabId and getTabName fall back to the arguments
     * while these are still null.
     */
    String tabId, tabName;
    LayoutInflater mInflater;
    /**
     * Backing lists for the three ListViews; created once in onCreateView and afterwards only
     * cleared and refilled, so adapters and click handlers keep pointing at the same objects.
     */
    ArrayList<ShequXiangmu> kunnanDatas, dairenlingDatas;
    ArrayList<Fuwu> fuwuDatas;
    TextView quanquView, jiedaoView, shequView, wanchengquanquView, wanchengjiedaoView, wanchengshequView;
    TextView fuwuquanquView, fuwujiedaoView, fuwushequView;
    ListView kunnanList, fuwuList, dairenlingList;
    ImageButton shujiButton, shuangyueButton, shiqiButton, taizhangButton;
    RelativeLayout fuwuLayout, dairenlingLayout;
    RelativeLayout yiwanchengLayout;

    /**
     * Relative paths handed to HttpClient; LIST_BASE_URL and DAIRENLING_BASE_URL are the same
     * path, and their two requests differ only in the status value they send (3 versus 0).
     */
    final String LIST_BASE_URL = "Project/getpjbyid";
    final String FUWU_LIST_BASE_URL = "Fw/getlist";
    final String DAIRENLING_BASE_URL = "Project/getpjbyid";

    /**
     * Use this instead of the constructor, because onCreate reads the tab id and name from the
     * arguments Bundle set here.
     */
    public static RedXianfengFragment newInstance(String tabId, String tabName) {
        RedXianfengFragment f = new RedXianfengFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ID, tabId);
        b.putString(ARG_NAME, tabName);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when the fragment was created without setArguments, so this
        // line relies on the newInstance path.
        tabId = getArguments().getString(ARG_ID);
        tabName = getArguments().getString(ARG_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for the adapters, which inflate row layouts long after this method returns.
        mInflater = inflater;
        // Lists are created here, before onResume can start any request, so the HTTP callbacks
        // always find a list to fill.
        kunnanDatas = new ArrayList<>();
        fuwuDatas = new ArrayList<>();
        dairenlingDatas = new ArrayList<>();

        // Inflated with a null parent, so no container supplies layout parameters for the root
        // view.
        View rootview = inflater.inflate(R.layout.fragment_redxianfeng, null);
        quanquView = (TextView) rootview.findViewById(R.id.redxianfeng_quanqu);
        // The three links in this group open DairenlingXiangmuActivity with fanwei 0, 1 and 2 in
        // that order; the next two groups repeat the pattern for FuwuXiangmuListActivity and
        // YiwanchengXiangmuActivity.
        quanquView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DairenlingXiangmuActivity.class);
                intent.putExtra("fanwei",0);
                startActivity(intent);
            }
        });
        jiedaoView = (TextView) rootview.findViewById(R.id.redxianfeng_jiedao);
        jiedaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DairenlingXiangmuActivity.class);
                intent.putExtra("fanwei",1);
                startActivity(intent);
            }
        });
        shequView = (TextView) rootview.findViewById(R.id.redxianfeng_shequ);
        shequView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DairenlingXiangmuActivity.class);
                intent.putExtra("fanwei",2);
                startActivity(intent);
            }
        });

        fuwuquanquView = (TextView) rootview.findViewById(R.id.redxianfeng_fuwuquanqu);
        fuwuquanquView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FuwuXiangmuListActivity.class);
                intent.putExtra("fanwei",0);
                startActivity(intent);
            }
        });
        fuwujiedaoView = (TextView) rootview.findViewById(R.id.redxianfeng_fuwujiedao);
        fuwujiedaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FuwuXiangmuListActivity.class);
                intent.putExtra("fanwei",1);
                startActivity(intent);
            }
        });
        fuwushequView = (TextView) rootview.findViewById(R.id.redxianfeng_fuwushequ);
        fuwushequView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FuwuXiangmuListActivity.class);
                intent.putExtra("fanwei",2);
                startActivity(intent);
            }
        });

        wanchengquanquView = (TextView) rootview.findViewById(R.id.redxianfeng_wanchengquanqu);
        wanchengquanquView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YiwanchengXiangmuActivity.class);
                intent.putExtra("fanwei", 0);
                startActivity(intent);
            }
        });
        wanchengjiedaoView = (TextView) rootview.findViewById(R.id.redxianfeng_wanchengjiedao);
        wanchengjiedaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YiwanchengXiangmuActivity.class);
                intent.putExtra("fanwei", 1);
                startActivity(intent);
            }
        });
        wanchengshequView = (TextView) rootview.findViewById(R.id.redxianfeng_wanchengshequ);
        wanchengshequView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YiwanchengXiangmuActivity.class);
                intent.putExtra("fanwei", 2);
                startActivity(intent);
            }
        });

        // Tapping this layout opens the same screen as wanchengshequView,
        // YiwanchengXiangmuActivity with fanwei 2.
        yiwanchengLayout = (RelativeLayout) rootview.findViewById(R.id.redxianfeng_kunnan_layout);
        yiwanchengLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fanwei",2);
                intent.setClass(getActivity(), YiwanchengXiangmuActivity.class);
                startActivity(intent);
            }
        });

        // Tapping this layout opens the same screen as fuwushequView, FuwuXiangmuListActivity with
        // fanwei 2.
        fuwuLayout = (RelativeLayout) rootview.findViewById(R.id.redxianfeng_fuwu_layout);
        fuwuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fanwei",2);
                intent.setClass(getActivity(), FuwuXiangmuListActivity.class);
                startActivity(intent);
            }
        });
        kunnanList = (ListView) rootview.findViewById(R.id.redxianfeng_kunnan_list);
        // position indexes kunnanDatas, the list that KunnanAdapter draws in the same order, and
        // the chosen entry travels under the newslist key.
        kunnanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), XiangmuDetailActivity.class);
                intent.putExtra("newslist", kunnanDatas.get(position));
                startActivity(intent);
            }
        });
        fuwuList = (ListView) rootview.findViewById(R.id.redxianfeng_fuwu_list);
        // Same indexing as the list above, but into fuwuDatas; FuwuDetailActivity receives the
        // entry under the fuwu key.
        fuwuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fuwu newsList = fuwuDatas.get(position);

                Intent intent = new Intent();
                intent.setClass(getActivity(), FuwuDetailActivity.class);
                intent.putExtra("fuwu", newsList);
                startActivity(intent);
            }
        });

        // Tapping this layout opens the same screen as shequView, DairenlingXiangmuActivity with
        // fanwei 2.
        dairenlingLayout = (RelativeLayout) rootview.findViewById(R.id.redxianfeng_dairenling_layout);
        dairenlingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DairenlingXiangmuActivity.class);
                intent.putExtra("fanwei",2);
                startActivity(intent);
            }
        });
        dairenlingList = (ListView) rootview.findViewById(R.id.redxianfeng_dairenling_list);
        // Uses the same newslist key and detail activity as kunnanList, so both project lists open
        // their entries the same way.
        dairenlingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), XiangmuDetailActivity.class);
                intent.putExtra("newslist", dairenlingDatas.get(position));
                startActivity(intent);
            }
        });

        // These four image buttons start their activities with no extras.
        shujiButton = (ImageButton) rootview.findViewById(R.id.dangjiannews_shuji);
        shujiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShujixiangmuActivity.class);
                startActivity(intent);
            }
        });
        shuangyueButton = (ImageButton) rootview.findViewById(R.id.dangjiannews_shuangyue);
        shuangyueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShuangyueActivity.class);
                startActivity(intent);
            }
        });
        shiqiButton = (ImageButton) rootview.findViewById(R.id.dangjiannews_shiqi);
        shiqiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShiqixianfengActivity.class);
                startActivity(intent);
            }
        });
        taizhangButton = (ImageButton) rootview.findViewById(R.id.dangjiannews_jingfei);
        taizhangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), XiangmujingfeiActivity.class);
                startActivity(intent);
            }
        });

        // Submitting needs a logged-in user: a missing or empty userid in the "user" preferences
        // shows showLoginAlert instead of opening FuwuSubmitActivity.
        LinearLayout fuwuButton = (LinearLayout) rootview.findViewById(R.id.redxianfeng_fuwu_button);
        fuwuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every click rather than cached, so a login finished after the view was
                // built counts on the next tap.
                SharedPreferences userPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
                String userid = userPreferences.getString("userid", null);
                if (userid == null || userid.length() == 0) {
                    showLoginAlert();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FuwuSubmitActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Opens the dialog from showKunnanFuwuDialog instead of starting an activity.
        LinearLayout kunnanButton = (LinearLayout) rootview.findViewById(R.id.redxianfeng_kunnan_button);
        kunnanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKunnanFuwuDialog();
            }
        });

        // Opens YiwanchengXiangmuActivity with type 3 and fanwei 0; it is the only launch in this
        // fragment that sends a type extra.
        LinearLayout gengyunButton = (LinearLayout) rootview.findViewById(R.id.redxianfeng_gengyun_button);
        gengyunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), YiwanchengXiangmuActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("fanwei",0);
                startActivity(intent);
            }
        });


        return rootview;
    }

    /**
     * Runs after onCreateView and again each time the fragment resumes, so coming back from any
     * launched activity refetches all three lists.
     */
    @Override
    public void onResume() {
        super.onResume();
        getYiwanchengXiangmu();
    }

    /**
     * Sends three independent GET requests; their callbacks may finish in any order, and each one
     * touches only its own list and ListView.
     */
    private void getYiwanchengXiangmu() {
        SharedPreferences departPreferences = getActivity().getSharedPreferences("depart", Activity.MODE_PRIVATE);
        // These defaults apply when no department has been saved under "depart"; the two ids go
        // into every request below.
        String jiedaoName = departPreferences.getString("jiedao", "世回尧");
        String jiedaoid = departPreferences.getString("jiedaoid", "4");
        String shequName = departPreferences.getString("shequ", "世秀社区");
        String shequid = departPreferences.getString("shequid", "27");


        Map<String, String> params = new HashMap<>();
        // Page 1 with pagesize 3, so each list shows at most three items; the full lists are
        // reached through the links wired in onCreateView.
        params.put("p", String.valueOf(1));
        params.put("pagesize", String.valueOf(3));
        // status 3 keeps this request apart from the params2 request, which hits the same path
        // with status 0.
        params.put("status", String.valueOf(3));
        params.put("jiedaoid", jiedaoid);
        params.put("shequid", shequid);
        // Each handler calls super before its own work, so the base HttpHandler behaviour runs
        // before any list is touched.
        HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser jsonParser = new JsonParser();
                // The response must be a JSON object. Without a "projects" array the list keeps
                // what it shows.
                JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
                // has alone is not enough: a projects member that is JSON null or an object would
                // make getAsJsonArray throw, hence the isJsonArray check.
                JsonArray dataArray = jsonObject.has("projects") && jsonObject.get("projects").isJsonArray() ? jsonObject.getAsJsonArray("projects") : null;
                if (dataArray != null) {
                    // Cleared only once a usable array has arrived and before refilling, so
                    // repeated onResume calls replace the items instead of appending duplicates.
                    kunnanDatas.clear();
                    for(int i = 0; i < dataArray.size(); i++) {
                        ShequXiangmu newsList = new Gson().fromJson(dataArray.get(i), ShequXiangmu.class);
                        kunnanDatas.add(newsList);
                    }
                    // A new adapter is set on every success, which makes the ListView redraw from
                    // the refilled list.
                    kunnanList.setAdapter(new KunnanAdapter());
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });

        // Same paging as the first request but with no status parameter; the items come back under
        // fuwus instead of projects.
        Map<String, String> params1 = new HashMap<>();
        params1.put("p", String.valueOf(1));
        params1.put("pagesize", String.valueOf(3));
        params1.put("jiedaoid", jiedaoid);
        params1.put("shequid", shequid);
        HttpClient.getInstance(getActivity()).get(FUWU_LIST_BASE_URL, params1, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
                // Same guard as for projects: a missing or non-array fuwus leaves fuwuDatas
                // untouched.
                JsonArray dataArray = jsonObject.has("fuwus") && jsonObject.get("fuwus").isJsonArray() ? jsonObject.getAsJsonArray("fuwus") : null;
                if (dataArray != null) {
                    fuwuDatas.clear();
                    for(int i = 0; i < dataArray.size(); i++) {
                        Fuwu newsList = new Gson().fromJson(dataArray.get(i), Fuwu.class);
                        fuwuDatas.add(newsList);
                    }
                    fuwuList.setAdapter(new FuwuAdapter());
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });

        Map<String, String> params2 = new HashMap<>();
        params2.put("p", String.valueOf(1));
        params2.put("pagesize", String.valueOf(3));
        params2.put("jiedaoid", jiedaoid);
        params2.put("shequid", shequid);
        // status 0 on the shared projects path selects the entries for dairenlingList.
        params2.put("status", String.valueOf(0));
        HttpClient.getInstance(getActivity()).get(DAIRENLING_BASE_URL, params2, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
                JsonArray dataArray = jsonObject.has("projects") && jsonObject.get("projects").isJsonArray() ? jsonObject.getAsJsonArray("projects") : null;
                if (dataArray != null) {
                    // Refilled the same way as kunnanDatas, then shown through DairenlingAdapter.
                    dairenlingDatas.clear();
                    for(int i = 0; i < dataArray.size(); i++) {
                        ShequXiangmu newsList = new Gson().fromJson(dataArray.get(i), ShequXiangmu.class);
                        dairenlingDatas.add(newsList);
                    }
                    dairenlingList.setAdapter(new DairenlingAdapter());
                }

            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
            }
        });
    }

    /**
     * Falls back to the arguments while the field is still null, for example before onCreate has
     * run.
     */
    public String getTabId() {
        return this.tabId != null ? this.tabId : getArguments().getString(ARG_ID);
    }

    /**
     * Same fallback as getTabId, for the name key.
     */
    public String getTabName() {
        return this.tabName != null ? this.tabName : getArguments().getString(ARG_NAME);
    }

    /**
     * Caches the two row TextViews on each inflated row through setTag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView titleView;
        TextView dateView;
    }

    /**
     * Draws fuwuDatas as a title and a month-day date per row; getItemId simply returns the
     * position.
     */
    class FuwuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fuwuDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return fuwuDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is null only for rows not yet created; recycled rows already carry a
            // ViewHolder tag from this branch.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pioneer_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.pioneer_item_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.pioneer_item_date);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(fuwuDatas.get(position).getTitle());
            // A new formatter per row, working in the device's default time zone for both format
            // and parse.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            // ctime is taken as seconds; the long literal 1000l makes the product a long, so ctime
            // 1600000000 becomes 1600000000000 ms without int overflow.
            Date date = new Date(Integer.valueOf(fuwuDatas.get(position).getCtime())* 1000l);
            String dateString = simpleDateFormat.format(date);
            // Formatting then parsing with this pattern drops the milliseconds and keeps a
            // two-digit year, which the parser resolves near the current time; on ParseException
            // date keeps the value built from ctime.
            try {
                date = simpleDateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                // Only month and day are shown, without padding: month 3, day 7 gives "3-7".
                LocalDateTime localDateTime = LocalDateTime.fromDateFields(date);
                holder.dateView.setText(localDateTime.getMonthOfYear() + "-" + localDateTime.getDayOfMonth());

            } else
                holder.dateView.setText("  ");
            return convertView;
        }
    }


    /**
     * Same row building as FuwuAdapter, but reads kunnanDatas, whose entries are ShequXiangmu.
     */
    class KunnanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return kunnanDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return kunnanDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pioneer_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.pioneer_item_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.pioneer_item_date);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(kunnanDatas.get(position).getTitle());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            // Same seconds-to-milliseconds conversion and round trip as in FuwuAdapter.
            Date date = new Date(Integer.valueOf(kunnanDatas.get(position).getCtime())* 1000l);
            String dateString = simpleDateFormat.format(date);
            try {
                date = simpleDateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                LocalDateTime localDateTime = LocalDateTime.fromDateFields(date);
                holder.dateView.setText(localDateTime.getMonthOfYear() + "-" + localDateTime.getDayOfMonth());

            } else
                holder.dateView.setText("  ");
            return convertView;
        }
    }

    /**
     * Same row building again, over dairenlingDatas; its positions match the indexes used by
     * dairenlingList's click handler.
     */
    class DairenlingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dairenlingDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return dairenlingDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pioneer_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.pioneer_item_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.pioneer_item_date);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(dairenlingDatas.get(position).getTitle());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            // ctime is converted exactly as in the other two adapters, so all three lists show
            // dates in the same month-day form.
            Date date = new Date(Integer.valueOf(dairenlingDatas.get(position).getCtime())* 1000l);
            String dateString = simpleDateFormat.format(date);
            try {
                date = simpleDateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                LocalDateTime localDateTime = LocalDateTime.fromDateFields(date);
                holder.dateView.setText(localDateTime.getMonthOfYear() + "-" + localDateTime.getDayOfMonth());

            } else
                holder.dateView.setText("  ");
            return convertView;
        }
    }

    /**
     * Shows a DepartContactDialog in the DepartDialog style; nothing here waits for a result from
     * it.
     */
    private void showKunnanFuwuDialog() {
        final DepartContactDialog dialog = new DepartContactDialog(getActivity(), R.style.DepartDialog);
        dialog.show();
    }

    /**
     * Builds a login prompt: the positive button dismisses it and starts LoginActivity, the
     * negative one only dismisses it.
     */
    private void showLoginAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("提醒");
        builder.setMessage("您尚未登录，请先登录。");
        // The login check in fuwuButton's handler is not repeated after the prompt; the next tap
        // reads userid again.
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
