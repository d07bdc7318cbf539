/*
 * Shows one gallery photo on a detail screen with Up enabled, picked by the index_position extra
 * from the Gallery204782_photo_files array. onCreate first decodes only the asset's bounds. It
 * then picks a power-of-two sample size that fits TextureLimits and decodes again at that size.
 * decode opens a fresh asset stream for each pass, because the first pass has already read its
 * stream.
 */
package com.taltatec.sf9lyrics;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One photo of the gallery, full size but no larger than the canvas takes.
 */
public class Gallery204782_Content extends AndromoActivity {
    @Override protected boolean isParentReachable() { return true; }
    @Override public String[] getParentClassNamesArray() { return new String[] { Gallery204782_Content.class.getName() }; }
    @Override protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery204782_activity_title); }
    @Override protected String getActivityTypeForAnalytics() { return "Photo Detail"; }
    @Override protected boolean isDetailActivity() { return true; }
    @Override protected boolean isToolbarEnabled() { return true; }
    @Override protected boolean getHandleCustomWindowColor() { return false; }
    @Override protected void setContentView() { setContentView(R.layout.photo_detail_main); }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery204782_activity_title);

        // A missing extra means the first photo; an index past the array's end throws.
        int position = getIntent().getIntExtra("index_position", 0);
        String path = "Gallery204782/gallery_2/" + getResources().getStringArray(R.array.Gallery204782_photo_files)[position];
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit, using integer division. For example, a
            // 5000 by 3000 photo at 2048 limits tries 1, 2 and 4, and is decoded at 1250 by 750.
            while (options.outWidth / options.inSampleSize > TextureLimits.maxWidth
                    || options.outHeight / options.inSampleSize > TextureLimits.maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(decode(path, options));
        } catch (IOException e) {
            // A missing photo leaves the screen empty.
        }
    }

    private android.graphics.Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
