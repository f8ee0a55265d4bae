/*
 * Runs a photo chooser activity. The Builder packs options into an Intent and starts this activity
 * for a result, and onCreate reads them back, lists image paths and shows them in a grid. The
 * photos and selected lists are shared by the grid adapter, the tap handler and updateSelection.
 * updateSelection refreshes the count in the title and the red highlight of ticked cells.
 * setScreen builds the header layout that PhotoPreview also uses.
 */
package com.talratix.ytzzb.widget.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talratix.ytzzb.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks photos from the device's images (MediaStore, or when it has none the files under the
 * external Pictures and DCIM folders). A tap ticks or unticks a photo, up to the photo count; a
 * long tap previews it when preview is enabled. The done button answers request code 233 with the
 * ticked paths in SELECTED_PHOTOS and the builder's request code in REQUEST_CODE.
 */
public class PhotoPicker extends Activity {
    /**
     * Every start uses this fixed code, so onActivityResult tells picker results from other
     * requests by it. The caller's own tag travels in EXTRA_REQUEST_CODE.
     */
    public static final int REQUEST_CODE = 233;
    /**
     * Key both for photos passed in as already ticked and for the ticked list sent back.
     */
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_REQUEST_CODE = "REQUEST_CODE";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        final Intent intent = new Intent();

        /**
         * Read as MAX_COUNT; when it is not set the picker allows 9 photos.
         */
        public Builder setPhotoCount(int photoCount) {
            intent.putExtra("MAX_COUNT", photoCount);
            return this;
        }

        /**
         * When not set the grid has 3 columns. The value also sets the side of each square cell.
         */
        public Builder setGridColumnCount(int columnCount) {
            intent.putExtra("COLUMN", columnCount);
            return this;
        }

        /**
         * onCreate copies this list, so ticking in the picker leaves the caller's list as it was.
         * Passing it at all also makes the done button return a result with nothing ticked.
         */
        public Builder setSelected(ArrayList<String> selected) {
            intent.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
            return this;
        }

        /** A tag for the caller, given back in the REQUEST_CODE extra. */
        public Builder setRequestCode(int requestCode) {
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
            return this;
        }

        public Builder setPreviewEnabled(boolean previewEnabled) {
            intent.putExtra("PREVIEW", previewEnabled);
            return this;
        }

        /** Accepted for the callers; this picker has no camera tile. */
        public Builder setShowCamera(boolean showCamera) {
            return this;
        }

        /**
         * Results come back to the given activity's onActivityResult under REQUEST_CODE.
         */
        public void start(Activity activity) {
            intent.setClass(activity, PhotoPicker.class);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /** Shows the usual header (back, title, right button) over content; returns the title. */
    static TextView setScreen(final Activity activity, View content, int rightImage, View.OnClickListener onRight) {
        // The header_right layout is inflated into a vertical root, and the content fills the
        // space under it.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.getLayoutInflater().inflate(R.layout.header_right, root);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The content view must be set before the findViewById calls below, which search the
        // activity's window.
        activity.setContentView(root);
        ImageView back = (ImageView) activity.findViewById(R.id.header_left_btn);
        back.setImageResource(R.mipmap.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so an activity that overrides it, as PhotoPreview
                // does, can set its result first.
                activity.onBackPressed();
            }
        });
        ImageView right = (ImageView) activity.findViewById(R.id.header_right_btn);
        right.setImageResource(rightImage);
        right.setOnClickListener(onRight);
        return (TextView) activity.findViewById(R.id.header_title);
    }

    /**
     * Every image path found, newest first when read from MediaStore. Its indexes match grid
     * positions.
     */
    final ArrayList<String> photos = new ArrayList<>();
    /**
     * Ticked paths in ticking order, matched to photos by string equality.
     */
    ArrayList<String> selected;
    int maxCount, columns;
    TextView titleView;
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults apply when the Builder did not set these: 9 photos and 3 columns.
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        columns = getIntent().getIntExtra("COLUMN", 3);
        selected = getIntent().hasExtra(KEY_SELECTED_PHOTOS)
                ? new ArrayList<>(getIntent().getStringArrayListExtra(KEY_SELECTED_PHOTOS)) : new ArrayList<String>();
        // Reads only the DATA column, the file path, sorted by date added with the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        // The folder scan runs only when MediaStore gave no cursor or no rows.
        if (photos.isEmpty()) {
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        }

        GridView grid = new GridView(this);
        grid.setId(R.id.photo_grid);
        grid.setNumColumns(columns);
        titleView = setScreen(this, grid, R.drawable.__picker_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing ticked and nothing given: a cancel, since one-photo callers read item 0.
                if (!selected.isEmpty() || getIntent().hasExtra(KEY_SELECTED_PHOTOS)) {
                    // Without a result set, finish leaves the activity's default RESULT_CANCELED
                    // for the caller.
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected)
                            .putExtra(EXTRA_REQUEST_CODE, getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0)));
                }
                finish();
            }
        });
        // A square cell's side is the screen width over the columns, e.g. 1080 / 3 = 360 px, with
        // a border of 360 / 20 = 18 px. The red background shows through that border when a photo
        // is ticked.
        final int size = getResources().getDisplayMetrics().widthPixels / columns;
        final int border = size / 20;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when given one. Only new views get the size and
                // border.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(PhotoPicker.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setPadding(border, border, border, border);
                }
                // Background 0 clears the colour, so a recycled cell loses the red left from an
                // earlier photo.
                imageView.setBackgroundColor(selected.contains(photos.get(position)) ? getResources().getColor(R.color.red) : 0);
                Glide.with(PhotoPicker.this).load(new File(photos.get(position))).centerCrop()
                        .placeholder(R.mipmap.__picker_ic_photo_black_48dp).error(R.mipmap.__picker_ic_broken_image_black_48dp).into(imageView);
                return imageView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String photo = photos.get(position);
                // A tap on a ticked photo unticks it; remove returns false when the photo was not
                // ticked.
                if (selected.remove(photo)) {
                    updateSelection();
                } else if (maxCount == 1 || selected.size() < maxCount) {
                    // With a count of 1, a new tap replaces the current pick instead of hitting
                    // the limit.
                    if (maxCount == 1) {
                        selected.clear();
                    }
                    selected.add(photo);
                    updateSelection();
                } else {
                    // For example, with a limit of 3 and 3 already ticked, a fourth tap only shows
                    // this message.
                    Toast.makeText(PhotoPicker.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (getIntent().getBooleanExtra("PREVIEW", false)) {
            grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The preview gets the whole photo list, opens at the long-tapped position and
                    // has no delete button, so it returns no list.
                    PhotoPreview.builder().setPhotos(photos).setCurrentItem(position).setShowDeleteButton(false).start(PhotoPicker.this);
                    // Returning true consumes the long tap so it does not also tick the photo.
                    return true;
                }
            });
        }
        // Sets the first title count, e.g. 2/9 when two photos were passed in.
        updateSelection();
    }

    /**
     * Walks the folder tree recursively, adding each file whose name matches an image extension.
     * listFiles gives null for a missing or unreadable folder, which ends that branch.
     */
    void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                // Names are lower-cased before matching, so IMG_1.JPG is added while notes.jpg.txt
                // is not.
                photos.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Must run only after adapter is assigned, since it notifies it; onCreate calls it last for
     * that reason.
     */
    void updateSelection() {
        titleView.setText("选择图片 " + selected.size() + "/" + maxCount);
        adapter.notifyDataSetChanged();
    }
}
