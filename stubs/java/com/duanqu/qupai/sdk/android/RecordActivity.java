// Stand-in for the Qupai recorder page: its button writes a small MP4 and JPEG thumbnails and returns RESULT_OK
// with extras "path" (String), "thumbnail" (String[]), "duration" (long, ms).
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordActivity extends Activity {
    /**
     * The video file holds only these bytes, with no frames, unlike the Qupai recorder, which
     * films with the camera.
     */
    private static final byte[] MP4_HEADER = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
            'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
    private long opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opened = SystemClock.elapsedRealtime();
        Button record = new Button(this);
        record.setText("录制");
        record.setOnClickListener(v -> record());
        setContentView(record);
    }

    private void record() {
        QupaiService service = QupaiManager.getQupaiService(this);
        File dir = new File(getFilesDir(), "qupai");
        dir.mkdirs();
        String name = "video_" + System.currentTimeMillis();
        File video = new File(dir, name + ".mp4");
        String[] thumbnails = new String[service.info.thumbnailOptions.count];
        try {
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(MP4_HEADER);
            }
            for (int i = 0; i < thumbnails.length; i++) {
                File thumb = new File(dir, name + "_" + i + ".jpg");
                // Each thumbnail is one flat colour at the project's video size, not a frame of a
                // recording.
                Bitmap bitmap = Bitmap.createBitmap(service.project.videoWidth, service.project.videoHeight, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFF607D8B);
                try (FileOutputStream out = new FileOutputStream(thumb)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                thumbnails[i] = thumb.getAbsolutePath();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra("path", video.getAbsolutePath()).putExtra("thumbnail", thumbnails)
                .putExtra("duration", SystemClock.elapsedRealtime() - opened));
        finish();
    }
}
