/*
 * Shows a grid of twelve tool icons with a settings button in the header, and opens a screen for
 * whichever icon is tapped. onCreateView inflates the layout, sets up the header, and binds
 * GridAdapter, which reads icon resource ids from mGridData. The item click listener maps the
 * tapped position to a target activity. Positions 0 to 8 open ToolsWebActivity with title and url
 * extras, and positions 9 to 11 open their own activities. The order of mGridData and the case
 * numbers in the switch must stay aligned, because the position is the only link between an icon
 * and its action.
 */
package com.talratix.ytzzb.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jiaodong.tianqi.KonaQiActivity;
import com.example.jiaodong.tianqi.TianQiMainActivity;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.SettingsActivity;
import com.talratix.ytzzb.activities.ShebaoActivity;
import com.talratix.ytzzb.activities.ToolsWebActivity;

public class ToolsFragment extends Fragment {

    /**
     * Icon resource ids in display order, where index i is grid position i. The click switch
     * assigns an action to each position, so reordering, adding or removing an entry changes which
     * tool each icon opens. The twelve entries match cases 0 to 11.
     */
    int mGridData[] = {
            R.mipmap.t01,
            R.mipmap.t02,
            R.mipmap.t03,
            R.mipmap.t04,
            R.mipmap.t05,
            R.mipmap.t06,
            R.mipmap.t07,
            R.mipmap.t08,
            R.mipmap.t09,
            R.mipmap.t10,
            R.mipmap.t11,
            R.mipmap.t13,
    };

    GridView mGridView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against a
        // container; the fragment returns this view itself.
        View rootView = inflater.inflate(R.layout.fragment_tools, null);
        TextView titleText = (TextView) rootView.findViewById(R.id.header_title);
        titleText.setText("百宝箱");
        ImageView rightButton = (ImageView) rootView.findViewById(R.id.header_right_btn);
        // The header's right button becomes the settings entry: its icon is replaced and a tap
        // starts SettingsActivity.
        rightButton.setImageResource(R.mipmap.nav_setting);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        mGridView = (GridView) rootView.findViewById(R.id.tools_grid);
        // The adapter reads mGridData directly, so there is no separate data list to keep in sync
        // with the icons.
        mGridView.setAdapter(new GridAdapter());
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View v, int position, long id) {
                // The intent starts empty and each case sets its target class. Every position from
                // 0 to 11 has a case, so any tap on the twelve icons sets a class before
                // startActivity runs.
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        //驾驶证
                        intent.setClass(getActivity(), ToolsWebActivity.class);
                        intent.putExtra("title", "驾驶证记分");
                        intent.putExtra("url", "https://zwfw.ytga.gov.cn/econsole/weixinquery/gotoJszjfCx");
                        break;
                    case 1:
                        //航班查询
                        intent.setClass(getActivity(), ToolsWebActivity.class);
                        intent.putExtra("title", "航班查询");
                        intent.putExtra("url", "https://m.airchina.com.cn/ac/c/invoke/qryFlightDyns@pg");
                        break;
                    case 2:
                        //轮船查询
                        intent.setClass(getActivity(), ToolsWebActivity.class);
                        intent.putExtra("title", "轮船查询");
                        intent.putExtra("url", "http://m.ctrip.com/webapp/ship/");
                        break;
                    case 3:
                        //物流查询
                        intent.setClass(getActivity(), ToolsWebActivity.class);
                        intent.putExtra("title", "快递查询");
                        intent.putExtra("url", "https://m.kuaidi100.com/");
                        break;
                    case 4:
                        //违章
                        intent.setClass(getActivity(), ToolsWebActivity.class);
                        intent.putExtra("title", "违章查询");
                        intent.putExtra("url", "http://www.zonghengche.com/ad/pcautoweizhang/wap/weizhang.html");
                        break;
                    case 5:
                        //重名
                        intent.setClass(getActivity(), ToolsWebActivity.class);
                        intent.putExtra("title", "重名查询");
                        intent.putExtra("url", "https://zwfw.ytga.gov.cn/econsole/weixinquery/gotoCmCx?type=C");
                        break;
                    case 6:
                        //火车
                        intent.setClass(getActivity(), ToolsWebActivity.class);
                        intent.putExtra("title", "火车班次");
                        intent.putExtra("url", "http://m.ctrip.com/webapp/train/");
                        break;
                    case 7:
                        //汽车
                        intent.setClass(getActivity(), ToolsWebActivity.class);
                        intent.putExtra("title", "长途汽车");
                        intent.putExtra("url", "http://m.ctrip.com/webapp/bus/");
                        break;
                    case 8:
                        //公交
                        intent.setClass(getActivity(), ToolsWebActivity.class);
                        intent.putExtra("title", "公交查询");
                        intent.putExtra("url", "http://m.news-portal.example/gongjiao/down.php");
                        break;
                    case 9:
                        //天气
                        intent.setClass(getActivity(), TianQiMainActivity.class);
                        break;
                    case 10:
                        //社保查询
                        intent.setClass(getActivity(), ShebaoActivity.class);
                        intent.putExtra("title", "社保查询");
                        break;
                    case 11:
                        intent.setClass(getActivity(), KonaQiActivity.class);
                        break;
                }
                startActivity(intent);
            }
        });

        return rootView;
    }

    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows mGridData, so the grid shows exactly twelve cells.
            return mGridData.length;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public Object getItem(int position) {
            // Loads a Drawable from the same resource id that getView displays.
            // Context.getDrawable(int) needs API 21, which the TargetApi annotation declares for
            // this method alone.
            Drawable itemData = getActivity().getDrawable(mGridData[position]);
            return itemData;
        }

        @Override
        public long getItemId(int position) {
            // The row id equals the position; the click handler switches on the position argument,
            // not on this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell already carries its ViewHolder in its tag, so inflation and the
            // findViewById lookup happen only for new cells.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.grid_item, null);
                ViewHolder holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The image is set on every call, so a reused cell never keeps the icon of the
            // position it showed before.
            holder.imageView.setImageResource(mGridData[position]);
            return convertView;
        }
    }

    /**
     * Caches the cell's ImageView so that recycled cells skip the view lookup.
     */
    class ViewHolder {
        ImageView imageView;
    }
}
