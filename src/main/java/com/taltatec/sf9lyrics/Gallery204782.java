package com.taltatec.sf9lyrics;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Grid of photos bundled as assets. Each context menu item's id is the adapter position of the
 * photo it was opened on. Group 1 sets the photo as wallpaper and group 3 shares it.
 */
public class Gallery204782 extends AndromoActivity implements OnItemClickListener {
    int themeId = -1;

    // Permissions
    int pendingAction;
    private int pendingId = -1;

    // Variable for Wallpaper Alert Message
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, or the
     * unregister throws or the receiver leaks.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    // RecyclerView Instances
    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int thumbnailSize = 0;
    private int spanCount = 0;
    // Choose the layout type to be used by the RecyclerView Adapter: 0 is vertical list, 1 (default) is grid.
    private int layoutType = 1;

    // Context Menu Items variables
    private int selectedPosition;
    /**
     * Fixed once when the class loads and never changed. Both flags are static so the static
     * nested PhotoViewHolder can read them.
     */
    private static boolean wallpaperEnabled = !Flags.isAmazonStore();
    private static boolean shareEnabled = true;

    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    @Override protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }

    @Override public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery204782_activity_title); }
    @Override protected String getActivityTypeForAnalytics() { return "Photo Index"; }
    @Override protected boolean isDetailActivity() { return false; }
    @Override protected boolean isToolbarEnabled() { return true; }
    @Override protected boolean getHandleCustomWindowColor() { return false; }
    @Override protected void setContentView() { setContentView(R.layout.photo_index_main); }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen for wallpaper changes
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        // Enable top-level layout Toolbar
        setToolbarTitle(R.string.Gallery204782_activity_title);

        ///////////////////////////////////////////////////////////////////////////////////////
        //                                                                                   //
        //                              ---------------------------                          //
        //                              ---     RecyclerView     ---                          //
        //                              ---------------------------                          //
        //                                                                                   //
        ///////////////////////////////////////////////////////////////////////////////////////
        recyclerView = findViewById(R.id.recycler);

        // Force initialization if given valid RecyclerView object
        if (recyclerView != null) {

            ///////////////////////////////////////////////////////
            // Find thumbnail size and span count based on layout
            WindowManager wm = (WindowManager) this .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Worked example: a 1080x1920 screen gives min(360, 640) = 360 and 1080/360 = 3
            // columns exactly. A 1920x1080 screen gives 360, and 1920/360 = 5 in integer math.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            // The double division keeps the remainder: 1920/360.0 = 5.33 > 5, so the count becomes
            // 6.
            if (spanCount < ((double) display.getWidth() / thumbnailSize)) {
                // Round the span count up when the width is not an exact multiple of the thumbnail size
                spanCount++;
            }
            // PhotoGridEntry must be square, and thumbnail size must fill view
            thumbnailSize = display.getWidth() / spanCount;

            ///////////////////////////////////////////////////////
            // Setup RecyclerView

            // Reduce overhead by notifying the adapter that the contents will not change size.
            recyclerView.setHasFixedSize(true);

            // Initialize LayoutManager
            switch (layoutType) {
                // Only the grid uses spanCount. With layoutType fixed at 1, the linear cases are
                // not reached.
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            // Apply layout to the RecyclerView
            recyclerView.setLayoutManager(layoutManager);

            // Initialize PhotoAdapter
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            // Add spacing between the grid cells
            if (layoutType == 1) {
                // Spacing is added only for the grid, so a linear layout keeps its rows flush.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }

            // Apply adapter to the RecyclerView
            recyclerView.setAdapter(photoAdapter);
        }

        ///////////////////////////////////////////////////////
        // Load the content ad
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), com.taltatec.sf9lyrics.ads.AdPosition.NONE);
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Stop listening for wallpaper changes
        unregisterReceiver(wallpaperReceiver);
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), com.taltatec.sf9lyrics.ads.AdPosition.NONE);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                               //
    // Override onContextItemSelected to handle context menu action selections (filter for photos)   //
    //                                                                                               //
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override public boolean onContextItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // getAdapterPosition yields RecyclerView.NO_POSITION when the holder is detached.
        // That id is not a photo, so it is passed to super.
        if (id == RecyclerView.NO_POSITION) { return super.onContextItemSelected(item); }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // pendingAction holds 2, the request code that onRequestPermissionsResult
                    // handles. selectedPosition is stored because the permission result arrives
                    // later, in a separate callback.
                    pendingAction = 2;
                    selectedPosition = id;
                    // Setting the wallpaper needs the storage permission
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(Gallery204782.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The rationale dialog is shown when an earlier request was denied. The
                        // permission is requested again only if the positive button is pressed.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery204782.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Provide additional rationale to the user. This would happen if the user denied the
                            // request previously, but didn't check the "Don't ask again" option.
                            // Display a message explaining why you need a specific permission from the user.
                            String requestMsg = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener requestListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery204782.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingAction);
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(Gallery204782.this)
                                    .setMessage(requestMsg)
                                    .setPositiveButton(android.R.string.ok, requestListener)
                                    .setNegativeButton(android.R.string.cancel, requestListener)
                                    .create()
                                    .show();
                        } else {
                            // The request code must stay 2 to match the case in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(Gallery204782.this,
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                        }
                    } else {
                        setAsWallpaper(selectedPosition);
                    }
                }
                return true;
            case 2:
                // No menu item in group 2 is ever added, so this case only consumes the event.
                return true;
            case 3: // Share
                if (shareEnabled) {
                    Intent shareIntent;
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(id);
                        if (photoPath != "") {
                            // The authority must match the one FileAssetProvider is registered
                            // under. The provider strips the leading slash, so the asset path
                            // appended here is what it opens.
                            Uri imageUri = Uri.parse("content://com.taltatec.sf9lyrics.provider.FileAssetProvider/".concat(photoPath));
                            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    } else {
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position saved before the request, since the menu item is no longer
                    // available here.
                    setAsWallpaper(selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        boolean hasMenu = false;

        // Call super... Return true if super or local menu items were added to this menu.
        hasMenu = super.onCreateOptionsMenu(menu) || hasMenu;

        return hasMenu;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                                         //
    // These methods implement the file management for returning the requested paths to set as wallpaper, etc. //
    //                                                                                                         //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Call the local list of filenames associated with the gallery, and return the path, if the filename isn't blank
    private String getPhotoPath(int id) {
        // Now grab the resource to tell you the appropriate path or an empty string
        String[] files = getResources().getStringArray(R.array.Gallery204782_photo_files);
        // id is an adapter position, so this array must have at least as many entries as
        // Gallery204782_photo_index_files. Otherwise the lookup throws
        // ArrayIndexOutOfBoundsException.
        return ((files[id] != "") ? "Gallery204782/gallery_2/" + files[id] : "");
    }

    // Sets the photo at the given position as wallpaper
    @SuppressWarnings("NewApi")
    private void setAsWallpaper(int id) {
        if (wallpaperEnabled) {
            // Old OS versions without the wallpaper helper set the wallpaper directly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSupported()) {
                String photo_path = getPhotoPath(id);

                // Check to see if a path existed
                if (photo_path != "") {
                    // wallpaperPending is set before setStream, because WallpaperReceiver shows
                    // the success toast only while the flag is true.
                    try {
                        // Open the asset and set it as wallpaper
                        wallpaperPending = true;
                        InputStream imageStream = getResources().getAssets().open(photo_path);
                        WallpaperManager.getInstance(Gallery204782.this).setStream(imageStream);
                        imageStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery204782.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Let the user choose an app to set the wallpaper with ACTION_ATTACH_DATA
                attachToWallpaper(id);
            }
        }
    }

    // Copies the photo at the given position to storage and offers it to a "Set as" chooser
    @SuppressWarnings("NewApi")
    private void attachToWallpaper(int id) {
        if (wallpaperEnabled) {
            // Get the current photo file path from the local gallery instance
            String photo_path = getPhotoPath(id);

            if (photo_path != "") {
                // Copy the asset to public storage and look up its MediaStore entry
                Uri fileUri = copyToGallery(id, wallpaperEnabled);
                Uri image_uri = (fileUri != null) ? getMediaStoreUri(Gallery204782.this, new File(fileUri.getPath())) : null;
                if (image_uri != null) {
                    // Attach the intent to the filepath
                    Intent set_as_intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    set_as_intent.setDataAndType(image_uri, "image/*");
                    set_as_intent.putExtra("mimeType", "image/*");
                    // The grants let whichever app is chosen read and write the image behind the
                    // URI.
                    set_as_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Create the chooser for Set As Wallpaper, etc, to apply the active intent
                    Intent activity_intent = Intent.createChooser(set_as_intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start in its own task.
                    activity_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    // Order of attempts: the "Set as" chooser, then the WallpaperHelper fallback,
                    // then a direct setStream from the asset.
                    try {
                        startActivity(activity_intent);
                    } catch (ActivityNotFoundException anf) {
                        // No app handles the request, fall back to another way of setting the wallpaper
                        if (WallpaperHelper.canFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            try {
                                if (photo_path != "") {
                                    try {
                                        // Open the asset and set it as wallpaper
                                        wallpaperPending = true;
                                        InputStream imageStream = getResources().getAssets().open(photo_path);
                                        WallpaperManager.getInstance(Gallery204782.this).setStream(imageStream);
                                        imageStream.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery204782.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignored
                            }
                        }
                    }
                }
            }
        }
    }

    private static Uri getMediaStoreUri(Context context, File image_file) {
        Uri uri = null;
        String filePath = image_file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        // Looks for an existing row whose DATA equals the absolute path. If there is none and the
        // file exists, a new row with only DATA is inserted. If neither holds, null is returned.
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(index);
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (image_file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    // Use this method to copy gallery items to a local storage path for setting as wallpaper
    private Uri copyToGallery(int id, boolean wallpaperMode) {
        String photo_path = getPhotoPath(id);
        Uri image_uri;

        if (photo_path != "") {
            // Parse the asset path
            final Uri source_uri;

            if ((source_uri = Uri.parse(photo_path)) != null) {
                // Determine the filename base and extension for the copy
                String filename_base = source_uri.getLastPathSegment();
                // The extension keeps its dot: "sunset.png" gives ".png".
                String file_ext = filename_base.substring(filename_base.lastIndexOf("."));
                // In wallpaper mode the base name is always "wallpaper" with the original
                // extension, so "sunset.png" becomes "wallpaper.png". uniqueFileName then numbers
                // any repeat.
                if (wallpaperMode) {
                    if (filename_base == null || "".equals(filename_base)) {
                        filename_base = "wallpaper";
                        file_ext = ".jpg";
                    } else {
                        file_ext = filename_base.substring(filename_base.lastIndexOf("."));
                        filename_base = "wallpaper";
                    }
                } else {
                    if (filename_base == null || "".equals(filename_base)) {
                        filename_base = "image";
                        file_ext = ".jpg";
                    }
                }

                // Determine the storage path for saving media, and create directory structure if needed
                File output_dir;
                // API 8 and later use the public Pictures directory. Older versions build the same
                // path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    output_dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            , File.separator + "SF9 Lyrics");
                } else {
                    output_dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "SF9 Lyrics");
                }
                if (!output_dir.exists()) {
                    output_dir.mkdirs();
                }

                // Determine the final filename, if possible
                String new_uri_string = output_dir.getAbsolutePath();
                if (new_uri_string != null) {
                    // Append filename to string format of directory path
                    new_uri_string = uniqueFileName(new_uri_string, filename_base, file_ext);
                }

                // Convert the URI string into a Uri object
                if (new_uri_string != null) {
                    if ((image_uri = Uri.parse(new_uri_string)) != null) {
                        File destination_file = new File(image_uri.getPath());
                        if (destination_file != null) {
                            // Copy the asset to the destination and let the media scanner index it
                            try {
                                // openFd needs an uncompressed asset. On an IOException the
                                // failure is shown and no URI is returned.
                                copyStream(getResources().getAssets().openFd(photo_path), destination_file);
                                // The scan broadcast asks the media scanner to index the new file
                                // so it can appear in MediaStore.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, image_uri));
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                return null;
                            }
                        }
                        return image_uri;
                    }
                }
            }
        }
        return null;
    }

    // Utility function for determining a unique filename based off a path and file extension
    private static String uniqueFileName(String path_str, String filename_base, String file_ext) {
        File path_obj = new File(path_str);
        String full_filename = filename_base + file_ext;
        File final_destination_file = new File(path_obj, full_filename);
        int incremental_numbering = 0;
        while (final_destination_file.exists()) {
            full_filename = filename_base + (++incremental_numbering) + file_ext;
            final_destination_file = new File(path_obj, full_filename);
        }
        return "file://" + path_str + File.separator + full_filename;
    }

    /**
     * Copies in 8192-byte chunks. Both streams are closed in finally, and any IOException is
     * printed and then rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor source, File destination) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        final int BUFFER_SIZE = 8192;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];

            bufferedInputStream = new BufferedInputStream(source.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destination));

            int readBytes = 0;
            while ((readBytes = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, readBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // Opens the detail screen for the clicked photo
    @Override
    public final void onItemClick(int position) {
        try {
            // The detail class is loaded by name, so its absence only makes the click do nothing.
            // CLEAR_TOP reuses an open detail screen, and "index_position" carries the adapter
            // position.
            Class<?> contentClass = Class.forName("com.taltatec.sf9lyrics.Gallery204782_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityStarter.start(this, intent);
        } catch (ClassNotFoundException e) {
            // The detail screen is not available
        }
    }

    // WallpaperReceiver class variable for receiving wallpaper events
    private class WallpaperReceiver extends BroadcastReceiver {
        /**
         * Fires on every wallpaper change on the device. The flag limits the toast to changes this
         * screen started and is cleared so later changes stay silent.
         */
        @Override public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                                   //
    // This public static class handles the user interaction for the RecyclerView object in this screen. //
    //                                                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        // This class (PhotoAdapter) is responsible for resolving platform specific metadata into usable
        // information to bind with our internal ViewHolder definition. Right now the ViewHolder just handles UI.

        int fileNamesResId = R.array.Gallery204782_photo_index_files;
        /**
         * This array sets the item count. Positions taken from it also index
         * Gallery204782_photo_files in getPhotoPath.
         */
        String[] fileNames;
        Resources r;

        private final LayoutInflater inflater;
        private int thumbnailSize; // size for thumbs
        private ImageCache imageLoader = null;
        private OnItemClickListener clickListener;

        public PhotoAdapter(final Context ctx, final int thumbnailSize, final OnItemClickListener listener) {
            this.inflater = LayoutInflater.from(ctx);
            imageLoader = ImageCache.from(ctx);
            r = ctx.getResources();
            fileNames = r.getStringArray(fileNamesResId);
            this.thumbnailSize = thumbnailSize;
            clickListener = listener;
        }

        @Override
        public final void onBindViewHolder(PhotoViewHolder holder, int position) {
            if (null == holder || null == holder.thumbnail) return;

            // Same folder prefix as getPhotoPath. The two must agree for the thumbnail and the
            // shared or wallpaper file to be the same photo.
            final String imagePath = "Gallery204782/gallery_2/" + fileNames[position];
            final ThumbnailCallback fcb = new ThumbnailCallback(holder.thumbnail, imagePath);

            // The tag holds the path the view is waiting for. It is cleared once a cached drawable
            // is applied right away, so a null tag means the image is already shown.
            holder.thumbnail.setTag(imagePath);
            BitmapDrawable masterImageBitmap = imageLoader.load(imagePath, fcb);
            if (masterImageBitmap != null) {
                holder.thumbnail.setImageDrawable(masterImageBitmap);
                holder.thumbnail.setTag(null);
            }
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        @Override
        public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same square size computed in onCreate.
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private OnItemClickListener clickListener;

            public PhotoViewHolder(final View itemView, int size, final OnItemClickListener clicker) {
                super(itemView);
                this.clickListener = clicker;

                // Set listeners for traditional Android OnItemClicks
                itemView.setOnClickListener(this);
                // Add onCreateContextMenuListener if at least one of the other events are being handled (wallpaper, share, etc)
                if (wallpaperEnabled || shareEnabled) {
                    // The long-press menu is attached only when at least one action would appear
                    // in it.
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (null != thumbnail) {
                    LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(size, size);
                    // Width and height are both size, which keeps every thumbnail square.
                    thumbnail.setLayoutParams(lyp);
                }
            }

            // Calls our custom OnItemClickListener::onItemClick(int)
            @Override
            public final void onClick(final View view) {
                if (null != clickListener) {
                    // Can be -1 during layout changes. The value is passed on unchanged.
                    final int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            /////////////////////////////////////////////////////////////////////////////////////////////////////
            //                                                                                                 //
            // Override onCreateContextMenu method to generate the context menu for a photo, with the          //
            // wallpaper and share actions                                                                     //
            //                                                                                                 //
            /////////////////////////////////////////////////////////////////////////////////////////////////////
            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes the menu item id. Group ids 1 and 3 must match the cases in
                // onContextItemSelected.
                final int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
