/*
 * Shows one LiudongEntity taken from the launching Intent: title, upload date, text, an image
 * grid, a video preview and a live-stream link, each hidden when its data is empty. onCreate fills
 * the views bound by ButterKnife, then starts a background thread that builds a video thumbnail
 * and passes it to the main-thread handler in a Message. Tapping an image opens PhotoPreview at
 * that image, tapping the preview starts the fullscreen JZ player, and tapping the live link opens
 * WebActivity. onBackPressed and onDestroy let the player leave fullscreen and stop playback
 * before the screen goes.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.LiudongEntity;
import com.talratix.ytzzb.myview.MeGridView;
import com.talratix.ytzzb.widget.photopicker.PhotoPreview;
import com.talratix.zzb.utils.DensityUtil;

import java.util.ArrayList;

public class LiudongItemDetailActivity extends UMActivity {
    Unbinder unbinder;

    @BindView(R.id.header_title)
    TextView headerTitle;
    @BindView(R.id.header_left_btn)
    ImageView headerLeftBtn;
    @BindView(R.id.liudong_detail_title)
    TextView liudongDetailTitle;
    @BindView(R.id.liudong_detail_time)
    TextView liudongDetailTime;
    @BindView(R.id.liudong_detail_content)
    TextView liudongDetailContent;
    @BindView(R.id.liudong_detail_imagegrid)
    MeGridView liudongDetailImagegrid;
    @BindView(R.id.liudong_detail_video)
    ImageView liudongDetailVideo;
    @BindView(R.id.liudong_detail_liveurl)
    TextView liudongDetailLiveurl;
    @BindView(R.id.liudong_detail_video_tv)
    TextView liudongDetailVideoText;

    LiudongEntity liudongEntity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_liudongdetail);

        // Must run right after setContentView and before any bound field is used; it also routes
        // clicks on the video preview and live link to onViewClicked.
        unbinder = ButterKnife.bind(this);

        headerTitle.setText("活动");
        headerLeftBtn.setImageResource(R.mipmap.btn_back);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The caller must put a LiudongEntity under the "newslist" key, since every later step,
        // including the listeners, the thumbnail thread and PicGridAdapter, dereferences it.
        liudongEntity = (LiudongEntity) getIntent().getSerializableExtra("newslist");

        liudongDetailTitle.setText(liudongEntity.getTitle());
        liudongDetailTime.setText("上传时间："+liudongEntity.getYYYYMMDDDate());
        liudongDetailContent.setText(liudongEntity.getContent());

        // An empty image list hides the grid entirely, so no adapter or click listener is set;
        // getImages() must not return null.
        if (liudongEntity.getImages().isEmpty()) {
            liudongDetailImagegrid.setVisibility(View.GONE);
        } else {
            liudongDetailImagegrid.setAdapter(new PicGridAdapter());
            liudongDetailImagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list is copied into an ArrayList for the preview builder, and
                    // setCurrentItem(position) opens the preview on the tapped image.
                    ArrayList<String> image = new ArrayList<>(liudongEntity.getImages());
                    PhotoPreview.builder()
                            .setShowDeleteButton(false)
                            .setPhotos(image)
                            .setCurrentItem(position)
                            .start(LiudongItemDetailActivity.this, 666);
                }
            });
        }

        // video preview keeps a 16:9 ratio across the screen width minus margins
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) liudongDetailVideo.getLayoutParams();
        // Example: a 1080 px wide screen at density 3 gives 1080 - 90 = 990 px wide and 990 * 9 /
        // 16 = 556 px tall, with integer division dropping the fraction.
        layoutParams.width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30);
        layoutParams.height = layoutParams.width * 9 / 16;
        liudongDetailVideo.setLayoutParams(layoutParams);

        if (TextUtils.isEmpty(liudongEntity.getVideo())) {
            liudongDetailVideo.setVisibility(View.GONE);
            liudongDetailVideoText.setVisibility(View.GONE);
        } else {
            liudongDetailVideo.setVisibility(View.VISIBLE);
            liudongDetailVideoText.setVisibility(View.VISIBLE);
        }

        // Android keeps one click listener per view, so this replaces the one the binding
        // installed, and taps on the live link open WebActivity with the live URL instead of
        // reaching onViewClicked.
        liudongDetailLiveurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiudongItemDetailActivity.this, WebActivity.class);
                intent.putExtra("url", liudongEntity.getZhibo());
                startActivity(intent);
            }
        });
        if (TextUtils.isEmpty(liudongEntity.getZhibo())) {
            liudongDetailLiveurl.setVisibility(View.GONE);
        } else {
            liudongDetailLiveurl.setVisibility(View.VISIBLE);
        }

        // Thumbnail extraction runs off the main thread; the 480 by 360 frame is posted only when
        // a bitmap comes back, so if none is returned nothing is sent and the preview keeps its
        // background.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = DensityUtil.createVideoThumbnailFFMPEG(liudongEntity.getVideo(), 480, 360);
                if (bitmap != null) {
                    Bundle data = new Bundle();
                    data.putParcelable("bitmap", bitmap);
                    Message message = handler.obtainMessage();
                    message.setData(data);
                    message.sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created during field initialization with no Looper argument, so it is tied to the thread
     * that builds the activity, the main thread, and handleMessage may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap = (Bitmap) msg.getData().get("bitmap");
            // liudongDetailVideo becomes null once onDestroy unbinds, so a thumbnail arriving
            // after the screen is gone is dropped instead of applied.
            if (bitmap != null && liudongDetailVideo != null) {
                liudongDetailVideo.setBackground(new BitmapDrawable(bitmap));
            }
        }
    };

    @OnClick({R.id.liudong_detail_video, R.id.liudong_detail_liveurl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.liudong_detail_video:
                JZVideoPlayerStandard.startFullscreen(this, JZVideoPlayerStandard.class, liudongEntity.getVideo(), "");
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance at Back, for example to leave fullscreen; the activity
        // closes only when the player reports nothing was handled.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the bound views here is what makes the handler skip a late thumbnail;
        // releaseAllVideos then stops any player still running.
        unbinder.unbind();
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Reads the entity's image list on each call rather than keeping its own copy.
     */
    class PicGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return liudongEntity.getImages().size();
        }

        @Override
        public Object getItem(int i) {
            return liudongEntity.getImages().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new item is inflated on each call; the item layout's root must be an ImageView
            // because Glide loads the URL at position i straight into it.
            view = getLayoutInflater().inflate(R.layout.item_liudong_grid, null);
            Glide.with(LiudongItemDetailActivity.this).load(liudongEntity.getImages().get(i)).into((ImageView) view);
            return view;
        }
    }
}
