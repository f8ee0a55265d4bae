/*
 * Lets the user compose an activity post with a title, content, an optional live-stream URL, up to
 * nine photos, at most one recorded video and a set of participants with a point value, then
 * uploads it all as one form request. Photos come back from the picker, the video from the
 * recording service, and users plus points from LiudongSelectUserActivity, each through
 * onActivityResult, which updates a shared field and then its grid adapter or button label. Both
 * grid adapters read the activity's fields directly, so notifying them after a field changes
 * redraws the grid. On success the screen posts a LiudongCreateEvent and closes.
 */
package com.talratix.ytzzb.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.LiudongCreateEvent;
import com.talratix.ytzzb.entities.LiudongUser;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.myview.MeGridView;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.photopicker.PhotoPicker;
import com.talratix.ytzzb.widget.photopicker.PhotoPreview;
import com.talratix.zzb.utils.Contant;
import com.talratix.zzb.utils.RecordResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LiudongCreateActivity extends UMActivity {


    @BindView(R.id.header_left_btn)
    ImageView headerLeftBtn;
    @BindView(R.id.header_title)
    TextView headerTitle;

    @BindView(R.id.liudong_create_title)
    EditText liudongCreateTitle;
    @BindView(R.id.liudong_create_content)
    EditText liudongCreateContent;
    @BindView(R.id.liudong_create_imagegrid)
    MeGridView liudongCreateImagegrid;
    @BindView(R.id.liudong_create_videogrid)
    MeGridView liudongCreateVideogrid;
    @BindView(R.id.liudong_create_liveurl)
    EditText liudongCreateLiveurl;
    @BindView(R.id.liudong_canyu)
    Button canyuButton;

    /**
     * Relative endpoint passed to HttpClient.regShanghu; the client decides the host.
     */
    final String FABU_URL = "Liudong/fabu";
    /**
     * Local file paths of the chosen photos. The picker result replaces the whole list, and
     * PicGridAdapter reads this field on each call, so a new list object is seen after
     * notifyDataSetChanged.
     */
    ArrayList<String> selectedImages;
    /**
     * Holds zero or one path: a new recording clears the list before adding, so the single "video"
     * upload key never has to hold two files.
     */
    List<String> selectedVideos;
    /**
     * Path of the first thumbnail the recorder produced; VideoGridAdapter shows it in place of the
     * video itself.
     */
    String videoThum;

    Unbinder unbinder;
    MyProgressDialog progressDialog;

    LiudongUser liudongUser;


    /**
     * Request code for LiudongSelectUserActivity; the photo flows use 233 and 666, and recording
     * uses RECORDE_SHOW, so onActivityResult can tell the four apart.
     */
    final int RECORDE_USERS = 21102;
    final int RECORDE_SHOW = 10102;

    /**
     * Comma-separated participant list returned by the user picker; the button label counts it by
     * splitting on commas.
     */
    String selectedUsers;

    /**
     * Points awarded to participants; 0 means none chosen yet, and submission is refused while it
     * stays 0.
     */
    int jifen=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liudong_create);
        unbinder = ButterKnife.bind(this);

        headerLeftBtn.setImageResource(R.mipmap.btn_back);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitle.setText("活动");
        progressDialog=new MyProgressDialog(this,R.style.ProgressDialog);
        progressDialog.setMessageText("正在提交...");



        // Source of the uid sent with the post; postData reads its id without a check, so the
        // caller must supply this extra.
        liudongUser = (LiudongUser) getIntent().getSerializableExtra("liudong_user");

        selectedImages = new ArrayList<>();
        selectedVideos = new ArrayList<>();

        videoThum="";



        liudongCreateImagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The grid's last cell is the add tile, at index size, for example index 3 when
                // three photos are chosen. With nine photos the adapter shows only nine cells, so
                // this branch cannot run and no more can be added.
                if (i == selectedImages.size()) {

                    checkPermission(233);
                } else {

                    // Previews only the tapped image. This view-only preview answers 666 with
                    // RESULT_CANCELED, so the picker's branch leaves the selection as it is.
                    ArrayList<String> image = new ArrayList<>();
                    image.add(selectedImages.get(i));

                    PhotoPreview.builder()
                            .setShowDeleteButton(false)
                            .setPhotos(image)
                            .setCurrentItem(0)
                            .start(LiudongCreateActivity.this, 666);
                }
            }
        });

        liudongCreateVideogrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // VideoGridAdapter always shows one cell: with no video it is the add tile at
                // index 0, and with one video the same index plays it.
                if (i == selectedVideos.size()) {
                    videoPick();
                } else {

                    JZVideoPlayerStandard.startFullscreen(LiudongCreateActivity.this, JZVideoPlayerStandard.class,
                            selectedVideos.get(i), "");

                }
            }
        });

        // Long press always re-records. Returning true consumes the event, so the item click
        // listener does not also run when the finger lifts.
        liudongCreateVideogrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                videoPick();
                return true;
            }
        });



        // Adapters are attached after the listeners; each builds its cells from the current list
        // fields on every call.
        liudongCreateImagegrid.setAdapter(new PicGridAdapter());
        liudongCreateVideogrid.setAdapter(new VideoGridAdapter());

    }




    /**
     * Builds text fields and file fields separately so the HTTP client can send the files as
     * uploads. Photos are keyed img1, img2 and so on from 1, so three photos give img1 to img3.
     * The progress dialog is shown before the request and dismissed in both callbacks, so a
     * failure leaves the screen open for another attempt with the error text in a toast.
     */
    private void postData() {

        Map<String, String> params = new HashMap<>();

        params.put("jifen",String.valueOf(jifen));
        params.put("title", liudongCreateTitle.getText().toString());
        params.put("content", liudongCreateContent.getText().toString());
        params.put("uid", liudongUser.getId());
        params.put("users", selectedUsers);
        // The live-stream URL is optional: the key is sent only when the field has text.
        if(!TextUtils.isEmpty(liudongCreateLiveurl.getText())){
            params.put("zhibo", liudongCreateLiveurl.getText().toString());
        }
        Map<String, String> fileparams = new HashMap<>();

        for (int i = 0; i < selectedImages.size(); i++) {


            fileparams.put("img" + (i + 1), selectedImages.get(i));
        }

        for (int i = 0; i < selectedVideos.size(); i++) {


            fileparams.put("video", selectedVideos.get(i));
        }

progressDialog.show();
        HttpClient.getInstance(this).regShanghu(FABU_URL, params, fileparams, new HttpHandler() {
            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                progressDialog.dismiss();
                Toast.makeText(LiudongCreateActivity.this,"提交成功",Toast.LENGTH_LONG).show();
                EventBus.getDefault().post(new LiudongCreateEvent());
                finish();
            }

            @Override
            public void onHttpError(String s) {
                super.onHttpError(s);
                progressDialog.dismiss();
                Toast.makeText(LiudongCreateActivity.this,s,Toast.LENGTH_LONG).show();
            }
        });


    }
    @Override
    public void onBackPressed() {
        // A fullscreen player started from the video grid takes the back press first, so back
        // leaves fullscreen instead of closing the screen.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Both ids reach here through the generated binding, which debounces rapid clicks.
     */
    @OnClick({R.id.liudong_confirm, R.id.liudong_canyu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.liudong_confirm:
                // Checks run in order and stop at the first failure, so only one toast shows:
                // title, content, at least one photo, then participants and points. Missing users
                // and zero points share the same message.
                if(TextUtils.isEmpty(liudongCreateTitle.getText())){
                    Toast.makeText(this,"请输入标题",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(liudongCreateContent.getText())){
                    Toast.makeText(this,"请输入内容",Toast.LENGTH_LONG).show();
                    return;
                }
                if(selectedImages.isEmpty()){
                    Toast.makeText(this,"请选择照片",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(selectedUsers)){
                    Toast.makeText(this,"请选择参与党员和积分",Toast.LENGTH_LONG).show();
                    return;
                }
                if( jifen==0){
                    Toast.makeText(this,"请选择参与党员和积分",Toast.LENGTH_LONG).show();
                    return;
                }
                postData();
                break;
            case R.id.liudong_canyu:
                // Passes the current users and points so the picker opens with them already
                // selected.
                Intent intent=new Intent(LiudongCreateActivity.this,LiudongSelectUserActivity.class);
                intent.putExtra("selectedusers",selectedUsers);
                intent.putExtra("jifen",jifen);
                startActivityForResult(intent,RECORDE_USERS);
                break;

        }
    }

    /**
     * initRecord must configure the service before the record page opens. The stored flag is read
     * with a default of true and then saved as false, so only the first recording on this install
     * passes true.
     */
    private void videoPick() {
        QupaiService service = QupaiManager.getQupaiService(this);
        if (service==null){
            Toast.makeText(this, "视频采集插件没有初始化", Toast.LENGTH_LONG).show();
        }else {
            initRecord();
            AppGlobalSetting settings = new AppGlobalSetting(this.getApplicationContext());
            service.showRecordPage(this,RECORDE_SHOW, Boolean.valueOf(settings.getBooleanGlobalItem(PREF_VIDEO_EXIST_USER, true)));
            settings.saveGlobalConfigItem(PREF_VIDEO_EXIST_USER,false);
        }
    }

    /**
     * Records square 480 by 480 video at 30 frames per second, with the duration range capped at
     * 10f, and exports one thumbnail, which onActivityResult reads as thumbnails[0]. The faststart
     * muxer flag moves the file's index to the front so playback can begin before the whole file
     * is read.
     */
    public void initRecord(){
        QupaiService qupaiService = QupaiManager.getQupaiService(this);
        UISettings settings = new UISettings() {
            @Override
            public boolean hasEditor() {
                return false;
            }

            @Override
            public boolean hasImporter() {
                return false;
            }

            @Override
            public boolean hasGuide() {
                return true;
            }

            @Override
            public boolean hasSkinBeautifer() {
                return false;
            }

        };
        MovieExportOptions movie = new MovieExportOptions.Builder()
                .setVideoBitrate(Contant.DEFAULT_BITRATE)
                .configureMuxer("movflags","+faststart")
                .build();

        ProjectOptions project = new ProjectOptions.Builder()
                .setVideoSize(480,480)
                .setVideoFrameRate(30)
                .setDurationRange(Contant.DEFAULT_MIN_DURATION_LIMIT, 10f)
                .get();
        ThumbnailExportOptions thumbnail = new ThumbnailExportOptions.Builder().setCount(1).get();
        VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                .setWaterMarkPath(Contant.WATER_MARK_PATH)
                .setWaterMarkPosition(1)
                .setCameraFacing(0)
                .setBeautyProgress(0)
                .setBeautySkinOn(false)
                .setMovieExportOptions(movie)
                .setThumbnailExportOptions(thumbnail)
                .build();
        qupaiService.initRecord(info,project,settings);
    }

    /**
     * From Android 6 on, storage and camera must be granted at run time; below that they are
     * granted at install, so the picker opens directly.
     */
    private void checkPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canRead = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean canCamera = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (canRead && canCamera)
                openPhotoPicker(requestCode);
            else {
                // ActivityCompat asks this activity, whose override returns false for both
                // permissions, so this check passes and the request is always made. The request
                // code is carried through to onRequestPermissionsResult, which reopens the picker
                // with it.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    // request only the permissions that are still missing
                    String[] permissions;
                    if (!canRead && !canCamera)
                        permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                                ,Manifest.permission.CAMERA};
                    else permissions = new String[]{!canRead
                            ? Manifest.permission.READ_EXTERNAL_STORAGE
                            : Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(this, permissions, requestCode);
                }
            }
        } else {
            openPhotoPicker(requestCode);
        }
    }

    /**
     * Preselecting the current photos makes the picker return the full new selection, which
     * replaces selectedImages rather than adding to it.
     */
    private void openPhotoPicker(int tag) {
        PhotoPicker.builder()
                .setRequestCode(tag)
                .setPhotoCount(9)
                .setGridColumnCount(3)
                .setPreviewEnabled(true)
                .setShowCamera(true)
                .setSelected(selectedImages)
                .start(this);
    }


    /**
     * 从拍照,录像,选择界面接受返回的文件路径，图片可能是多张
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 结果数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the picker (233) and the preview (666) return the full photo list under
        // SELECTED_PHOTOS; without RESULT_OK or data the selection is kept.
        if (((requestCode == 233) || (requestCode == 666)) && resultCode == RESULT_OK && data != null) {
            data.getIntExtra("REQUEST_CODE", 0);

           selectedImages = data.getStringArrayListExtra("SELECTED_PHOTOS");
            ((PicGridAdapter) liudongCreateImagegrid.getAdapter()).notifyDataSetChanged();

        }
        else if (requestCode == RECORDE_SHOW){

            if (resultCode == RESULT_OK){
                RecordResult result = new RecordResult(data);
                String path = result.getPath();
                String[] thumbnails = result.getThumbnail();
                result.getDuration();
                Log.w(">>>>>>>>>>>>", "path:" + path + ",thum:"+thumbnails[0]);

                    File file = new File(path);
                    // The limit is 20 × 1024 × 1024 = 20,971,520 bytes; a larger recording is
                    // rejected and any earlier video stays selected.
                    if (file.length() > 20 * 1024 * 1024) {

                        Toast.makeText(this, "视频文件超过20M，无法上传", Toast.LENGTH_SHORT).show();

                    } else {
                        selectedVideos.clear();
                        selectedVideos.add(path);

                        ((VideoGridAdapter) liudongCreateVideogrid.getAdapter()).notifyDataSetChanged();

                        videoThum=thumbnails[0];
                    }



            }else if (resultCode == RESULT_CANCELED){
                Toast.makeText(this, "视频拍摄已取消", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == RECORDE_USERS){
            // Only an OK result changes users and points, but the label is refreshed either way.
            // For example, "a,b,c" with 5 points shows 已选3人 and 积分5分, while an empty list resets
            // the label.
            if (resultCode == RESULT_OK){
                selectedUsers=data.getStringExtra("users");
jifen=data.getIntExtra("jifen",0);
            }

            if(TextUtils.isEmpty(selectedUsers)){
                canyuButton.setText("选择参与党员");
            }else {
                canyuButton.setText("已选"+selectedUsers.split(",").length+"人    积分"+jifen+"分");
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every requested permission must be granted: at most storage and camera are requested,
        // so the first and the last result cover them.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
            openPhotoPicker(requestCode);
        } else {
            Toast.makeText(this,"无法获取读取相册和相机的权限",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return false;
            default:
                return true;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view references bound in onCreate, then stops any player started from the
        // video grid.
        unbinder.unbind();
        JZVideoPlayer.releaseAllVideos();
    }



    /**
     * Shows the chosen photos plus a trailing add tile, capped at nine cells. Two photos give
     * three cells; nine photos give nine and no add tile. Each call inflates a new cell whose root
     * is cast to ImageView.
     */
    class PicGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Math.min(selectedImages.size() + 1, 9);
        }

        @Override
        public Object getItem(int i) {
            return i < selectedImages.size() ? selectedImages.get(i) : "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = getLayoutInflater().inflate(R.layout.item_liudong_grid, null);
            //如果没有到达最后一个
            if (i < selectedImages.size()) {
                Glide.with(LiudongCreateActivity.this)
                        .load("file://"+selectedImages.get(i))
                        .into((ImageView) view);
            } else {
                ((ImageView) view).setImageResource(R.mipmap.ic_shanghu_add);
            }

            return view;
        }
    }

    /**
     * Always a single cell: the recording's thumbnail when a video is chosen, otherwise the add
     * tile.
     */
    class VideoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int i) {
            return i < selectedVideos.size() ? selectedVideos.get(i) : "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = getLayoutInflater().inflate(R.layout.item_liudong_grid, null);
            //如果没有到达最后一个
            if (i < selectedVideos.size()) {
                Glide.with(LiudongCreateActivity.this)
                        .load("file://"+videoThum)
                        .into((ImageView) view);
            } else {
                ((ImageView) view).setImageResource(R.mipmap.ic_shanghu_add);
            }

            return view;
        }
    }

    /**
     * Key of the global setting read and cleared by videoPick.
     */
    public static final String PREF_VIDEO_EXIST_USER = "Qupai_has_video_exist_in_user_list_pref";

}
