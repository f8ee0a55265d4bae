/*
 * Pages through a list of photos in a ViewPager, one Glide-loaded ImageView per page, with a
 * position/count title in the shared header. When delete is shown, the header button removes the
 * current photo from a private copy of the list and the pages are rebuilt. onBackPressed then
 * returns that copy. The Builder packs the list, the start position and the delete flag into the
 * Intent that onCreate reads.
 */
package com.talratix.ytzzb.widget.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talratix.ytzzb.R;

import java.util.ArrayList;

/**
 * Pages through the given photos (paths or URLs). With the delete button shown, back answers
 * request code 666 (or the one given to start) with the photos left in SELECTED_PHOTOS; a
 * view-only preview answers RESULT_CANCELED, so the caller keeps its list.
 */
public class PhotoPreview extends Activity {
    /**
     * The code start(activity) uses; callers can pass their own to start(activity, requestCode).
     */
    public static final int REQUEST_CODE = 666;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        final Intent intent = new Intent();

        public Builder setPhotos(ArrayList<String> photos) {
            intent.putStringArrayListExtra("PHOTOS", photos);
            return this;
        }

        public Builder setCurrentItem(int currentItem) {
            intent.putExtra("CURRENT_ITEM", currentItem);
            return this;
        }

        public Builder setShowDeleteButton(boolean showDeleteButton) {
            intent.putExtra("SHOW_DELETE", showDeleteButton);
            return this;
        }

        public void start(Activity activity) {
            start(activity, REQUEST_CODE);
        }

        public void start(Activity activity, int requestCode) {
            intent.setClass(activity, PhotoPreview.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    ArrayList<String> photos;
    boolean showDelete;
    ViewPager pager;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the list, so deletions here leave the intent's list unchanged. PHOTOS must be
        // set, because a null list cannot be copied.
        photos = new ArrayList<>(getIntent().getStringArrayListExtra("PHOTOS"));
        showDelete = getIntent().getBooleanExtra("SHOW_DELETE", false);
        pager = new ViewPager(this);
        // Without delete, the right button gets image resource 0, which shows no image, and no
        // click listener.
        titleView = PhotoPicker.setScreen(this, pager, showDelete ? R.mipmap.__picker_delete : 0, !showDelete ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by index, so the photo on screen is the one dropped.
                photos.remove(pager.getCurrentItem());
                // Deleting the last photo closes the preview through onBackPressed, which returns
                // the now empty list.
                if (photos.isEmpty()) {
                    onBackPressed();
                } else {
                    // Together with POSITION_NONE below, this rebuilds every page so the pages
                    // follow the shortened list.
                    pager.getAdapter().notifyDataSetChanged();
                    updateTitle();
                }
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoPreview.this);
                // The string is loaded as given, so it can be a local path or a URL.
                Glide.with(PhotoPreview.this).load(photos.get(position))
                        .error(R.mipmap.__picker_ic_broken_image_black_48dp).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all
                // pages instead of keeping stale ones.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // Set after the adapter, so the requested page exists.
        pager.setCurrentItem(getIntent().getIntExtra("CURRENT_ITEM", 0));
        // Called directly because setCurrentItem does not report a selection when the start page
        // is the first one.
        updateTitle();
    }

    void updateTitle() {
        // Positions are shown from 1, e.g. the third of five photos reads 3/5.
        titleView.setText((pager.getCurrentItem() + 1) + "/" + photos.size());
    }

    @Override
    public void onBackPressed() {
        if (showDelete) {
            // Set before super.onBackPressed, which finishes the activity and delivers this
            // result.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        }
        super.onBackPressed();
    }
}
