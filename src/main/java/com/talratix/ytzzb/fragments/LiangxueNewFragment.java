/*
 * Shows a tab of three buttons, each opening LiangxueNewsListActivity for one channelid (5, 6 or
 * 9), plus a start button that opens LogoActivity. Unlike the list-based tab, it loads no data
 * itself. The tab id and name travel through the arguments bundle set in newInstance, and the
 * getters read that bundle if onCreate has not yet copied them. showLoginAlert offers a choice
 * between LoginActivity and opening the given item in NewsDetailActivity.
 */
package com.talratix.ytzzb.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.LiangxueNewsListActivity;
import com.talratix.ytzzb.activities.LoginActivity;
import com.talratix.ytzzb.activities.NewsDetailActivity;
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.zzb.activities.LogoActivity;

public class LiangxueNewFragment extends Fragment {

    private static final String ARG_ID = "TabID";
    private static final String ARG_NAME = "TabNAME";

    String tabId;
    String tabName;
    LinearLayout dangguiButton,jianghuaButton,zuoButton;
    ImageView liangxueyizuoStartButton;
    LayoutInflater mInflater;

    public LiangxueNewFragment() {

    }

    /**
     * The arguments bundle keeps tabId and tabName available when the system recreates the
     * fragment through the empty constructor.
     */
    public static LiangxueNewFragment newInstance(String tabId, String tabName) {
        LiangxueNewFragment f = new LiangxueNewFragment();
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
        mInflater = inflater;
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against container.
        View rootView = inflater.inflate(R.layout.fragment_liangxuenew, null);
        liangxueyizuoStartButton = (ImageView) rootView.findViewById(R.id.liangxueyizuo_start_layout);
        liangxueyizuoStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LogoActivity.class);
                startActivity(intent);

            }
        });
        // Channels 5 and 6 pass xue=true alongside channelid and a title. Channel 9 below sends
        // only channelid and title, so the list screen gets no xue extra for it.
        dangguiButton = (LinearLayout) rootView.findViewById(R.id.danggui);
        dangguiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent();
                intent.setClass(getActivity(), LiangxueNewsListActivity.class);
                intent.putExtra("xue",true);
                intent.putExtra("channelid","5");
                intent.putExtra("title","学党章党规");
                startActivity(intent);
            }
        });
        jianghuaButton =  (LinearLayout) rootView.findViewById(R.id.jianghua);
        jianghuaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent();
                intent.setClass(getActivity(), LiangxueNewsListActivity.class);
                intent.putExtra("xue",true);
                intent.putExtra("channelid","6");
                intent.putExtra("title","学系列讲话");
                startActivity(intent);
            }
        });
        zuoButton = (LinearLayout) rootView.findViewById(R.id.zuo);
        zuoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent();
                intent.setClass(getActivity(), LiangxueNewsListActivity.class);
                intent.putExtra("channelid","9");
                intent.putExtra("title","我是党员-主题活动");
                startActivity(intent);
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The positive button opens LoginActivity and drops newsList. The negative button opens the
     * detail for newsList with no xue extra. The dialog is dismissed before each launch.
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
    }

    public String getTabId() {
        // Returns the field once onCreate has copied it and otherwise reads the arguments
        // directly; both paths need arguments set through newInstance.
        return tabId != null ? tabId : getArguments().getString(ARG_ID);
    }

    public String getTabName() {
        return tabName != null ? tabName : getArguments().getString(ARG_NAME);
    }


}
