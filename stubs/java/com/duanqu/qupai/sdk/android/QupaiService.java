// Stand-in for the Qupai recorder SDK's QupaiService: keeps the session settings and opens RecordActivity.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

public class QupaiService {
    VideoSessionCreateInfo info = new VideoSessionCreateInfo();
    ProjectOptions project = new ProjectOptions();

    public void initRecord(VideoSessionCreateInfo info, ProjectOptions project, UISettings settings) {
        this.info = info;
        this.project = project;
    }

    /**
     * showGuide and initRecord's UISettings are ignored, though the Qupai SDK honours them.
     */
    public void showRecordPage(Activity activity, int requestCode, boolean showGuide) {
        activity.startActivityForResult(new Intent(activity, RecordActivity.class), requestCode);
    }
}
