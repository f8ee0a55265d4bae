/*
 * Plays one video in a SurfaceView inside an activity. onCreate builds the surface and turns the
 * intent's "video" extra into videoPath. Playback does not start there but when the surface
 * callback reports the surface ready, since play attaches the player to that surface. play
 * prepares a new MediaPlayer asynchronously; onPrepared dismisses the buffering dialog and starts
 * it, while onError shows an alert and posts an error report built from the intent's id, tbNum and
 * field extras. The player is released when the surface is destroyed or the activity ends.
 */
package com.talratix.zzb.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;
import com.talratix.zzb.utils.DensityUtil;
import com.talratix.zzb.widgets.MyProgressDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VideoDetailActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    MyProgressDialog progressDialog;
    LinearLayout videoLayout;
    SurfaceHolder surfaceHolder;
    String videoPath;
    /**
     * Set false in onResume and true in onPause. The download callback checks it so that a
     * finished download does not start playback while the activity is paused.
     */
    boolean isStoped;
    boolean surfaceCreated;
    private int videoWidth;
    private int videoHeight;
    MediaPlayer mediaPlayer; //播放器

    /**
     * Copied from the intent's id, tbNum and field extras in onCreate and used only as parameters
     * of the error report in onError.
     */
    String idString;
    String tbNumString;
    String fieldString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_videodetail);
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在缓冲...");

        ((TextView) findViewById(R.id.header_title)).setText("视频");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDetailActivity.this.finish();
            }
        });

        surfaceCreated = false;
        videoLayout = (LinearLayout) findViewById(R.id.videodetail_videoview);
        SurfaceView sView = new SurfaceView(this);
        // The surface fills the layout's width and takes its height from DensityUtil.screenWidth,
        // so the video area has a fixed height whatever the clip's aspect ratio.
        sView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.screenWidth(this)));
        videoLayout.addView(sView);
        surfaceHolder = sView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering the activity as callback is what starts playback: surfaceCreated calls play
        // once the surface exists.
        surfaceHolder.addCallback(this);
        String videoPathStr = getIntent().getStringExtra("video");
        fieldString = getIntent().getStringExtra("field");
        tbNumString = getIntent().getStringExtra("tbNum");
        idString = getIntent().getStringExtra("id");
        if (videoPathStr.startsWith("file://")) {
            videoPath = videoPathStr.substring(7);
        }
        else {
            videoPath = getString(R.string.image_base_url) + videoPathStr;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStoped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStoped = true;
    }

    /**
     * Downloads the video with HttpClient into the application's video directory and takes the
     * response string as the new videoPath before playing it. If the activity was paused
     * meanwhile, the dialog stays up and nothing plays.
     */
    private void downloadVideoFile(String url, String fileName){
        progressDialog.show();
        progressDialog.setCancelable(true);
        HttpClient.getInstance(this).downloadFile(url, null, ZZBApplication.getInstance().getVideoPath(), fileName, new HttpHandler(){
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                if(!isStoped){
                    progressDialog.dismiss();
                    videoPath = response;
                    play(videoPath);
                }
            }

            @Override
            public void onHttpError(String msg) {
                super.onHttpError(msg);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Builds a fresh player on each call and binds it to surfaceHolder, so the surface must
     * already exist. It prepares asynchronously, so onPrepared or onError runs later, and the
     * buffering dialog stays until one of them dismisses it. A setDataSource failure is routed
     * through onError, so the user sees the same alert and the report is still posted.
     */
    private void play(final String path) {
        progressDialog.show();
        progressDialog.setCancelable(true);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            Uri uri = Uri.parse(path);
            mediaPlayer.setDataSource(VideoDetailActivity.this, uri);
            mediaPlayer.setOnPreparedListener(VideoDetailActivity.this);
            mediaPlayer.setOnErrorListener(VideoDetailActivity.this);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Stops and releases the player if the surface callback has not already done so. Nulling the
     * field keeps a second release from running.
     */
    @Override
    protected void onDestroy() {
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(videoPath != null) {
            play(videoPath);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once the surface is gone the player has nowhere to draw, so it is released. If the
        // surface is recreated, surfaceCreated calls play again and playback restarts from the
        // beginning with a new player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        progressDialog.dismiss();

        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();

        // A zero width or height, as for a source without a video track, leaves the player
        // prepared but not started.
        if (videoHeight != 0 && videoWidth != 0) {
            mp.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if(progressDialog != null){
            progressDialog.dismiss();

            new AlertDialog.Builder(VideoDetailActivity.this)
                    .setTitle("打开失败")
                    .setMessage("视频加载错误，请稍后再试")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();


            Map<String, String> params = new HashMap<>();
            params.put("id", idString);
            params.put("tbNum", tbNumString);
            params.put("field", fieldString);

            HttpClient.getInstance(this).postError(getString(R.string.base_url) + getString(R.string.videoformat), params);
        }
        return false;
    }
}
