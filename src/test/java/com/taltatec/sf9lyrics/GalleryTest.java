/*
 * Robolectric tests of the photo gallery, reached as launcher entry 4. They cover the thumbnail
 * grid and its background loading, the detail screen's downsampling and Up, sharing through the
 * asset content provider, and setting a wallpaper with its storage permission flow, media store
 * lookup and fallbacks. A fake media store provider and a wallpaper shadow replace device
 * services. Helpers wait for background decodes by idling the main looper. TextureLimits is static
 * and shared, so the test that lowers it puts it back.
 */
package com.taltatec.sf9lyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.os.Environment;
import android.widget.TextView;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ListAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * The expected RGB at the centre of each photo, in grid order, as assertShows compares them.
     */
    private static final int[] COLOURS = {0xd32f2f, 0x388e3c, 0x1976d2, 0xf57c00};

    private static Activity openGallery() throws Exception {
        // Position 4 of the launcher list must be the gallery; the intent the tap produced is then
        // started as its own activity.
        Activity gallery = AppStart.start(AppStart.tap(AppStart.launch(), 4)).get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private static RecyclerView grid(Activity gallery) {
        return gallery.findViewById(R.id.recycler);
    }

    /**
     * Polls up to 200 times at 10 ms, about two seconds, idling the main looper so that results
     * posted from a background decode are applied. It returns the view even if it is still empty
     * and leaves the assertion to fail.
     */
    private static ImageView thumbnail(Activity gallery, int position) throws InterruptedException {
        ImageView view = grid(gallery).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
        for (int wait = 0; wait < 200 && view.getDrawable() == null; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    private static void assertShows(int colour, Bitmap bitmap) {
        // Masks off alpha and compares red, green and blue, each within 12, which allows for
        // JPEG's lossy colours. For 0x388e3c, a shift of 8 compares the green byte, 0x8e.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(colour >> shift & 0xff, pixel >> shift & 0xff, 12);
        }
    }

    @Test
    public void gridShowsASquareThumbnailPerPhoto() throws Exception {
        Activity gallery = openGallery();
        assertEquals(4, grid(gallery).getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = thumbnail(gallery, i);
            assertShows(COLOURS[i], ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
            assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
        }
        // Neighbouring cells must be exactly 4 pixels apart.
        assertEquals(4, grid(gallery).getChildAt(1).getLeft() - grid(gallery).getChildAt(0).getRight());

        ImageView first = thumbnail(gallery, 0);
        // A callback for another path must not replace the cell's image, because onLoaded applies
        // a drawable only while the view's tag equals its own path.
        new ThumbnailCallback(first, "Gallery204782/gallery_2/thumb_blue.jpg")
                .onLoaded((BitmapDrawable) thumbnail(gallery, 2).getDrawable());
        assertShows(COLOURS[0], ((BitmapDrawable) first.getDrawable()).getBitmap());
    }

    @Test
    public void tapOpensThePhotoWithinTheTextureLimits() throws Exception {
        Activity gallery = openGallery();
        grid(gallery).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("index_position", -1));

        Activity detail = AppStart.start(started).get();
        Bitmap photo = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // At the default 2048 limits the photo is decoded at sample size 1, so at full width.
        assertEquals(480, photo.getWidth());
        assertShows(COLOURS[1], photo);

        // With a height limit of 400, the detail screen doubles the sample size until the height
        // fits, which ends at 320 for this photo.
        TextureLimits.maxHeight = 400;
        try {
            photo = ((BitmapDrawable) ((ImageView) AppStart.start(started).get().findViewById(R.id.photo)).getDrawable()).getBitmap();
            assertEquals(320, photo.getHeight());
        } finally {
            // Restored even when the assertion fails, because later tests read the same static
            // limit.
            TextureLimits.maxHeight = 2048;
        }

        // Up from the detail screen must start the grid activity.
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertEquals(Gallery204782.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** Long-presses the photo and picks the context menu's item; returns what that started. */
    private static Intent choose(Activity gallery, int position, String item) {
        assertTrue(grid(gallery).findViewHolderForAdapterPosition(position).itemView.performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        // Clicks every item whose text matches; with no match, nothing is clicked.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(item)) shadowOf(menu).clickOnItem(i);
        }
        // Lets work posted by the click run before the started intent is read; the result is null
        // when the choice started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(gallery).getNextStartedActivity();
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void shareSendsThePhotoThroughTheAssetProvider() throws Exception {
        Activity gallery = openGallery();
        // Share wraps an image/jpeg ACTION_SEND in a chooser; its stream URI is the provider
        // authority followed by the asset path.
        Intent chooser = choose(gallery, 2, "Share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.taltatec.sf9lyrics.provider.FileAssetProvider/Gallery204782/gallery_2/photo_blue.jpg", photo.toString());

        ContentResolver resolver = gallery.getContentResolver();
        byte[] asset = read(gallery.getAssets().open("Gallery204782/gallery_2/photo_blue.jpg"));
        // The provider answers a plain query with one row that holds the file's display name, byte
        // size and MIME type.
        try (Cursor cursor = resolver.query(photo, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_blue.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }
        // Opening the URI must yield the asset's exact bytes.
        assertArrayEquals(asset, read(resolver.openAssetFileDescriptor(photo, "r").createInputStream()));

        // An asset path that does not exist must fail with FileNotFoundException, whose message
        // names the URI.
        Uri missing = Uri.parse("content://com.taltatec.sf9lyrics.provider.FileAssetProvider/Gallery204782/none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open " + missing, e.getMessage());
        }
    }

    /** The device's media store, which Robolectric lacks: rows of image paths, found by path. */
    public static class MediaStoreFake extends ContentProvider {
        private final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        /**
         * Needs a projection and at least one selection argument that holds a path. It answers one
         * row whose first column is that path's id, or no row when the path is unknown; a repeated
         * path gives the id of its first insert.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (paths.contains(args[0])) cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            return cursor;
        }

        /**
         * Ids are 1-based list positions, so the first row gets 1, and query's indexOf plus one
         * finds the same id.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }
    }

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The file the gallery is expected to write: under the public Pictures folder, in an SF9
     * Lyrics directory.
     */
    private static File copied(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SF9 Lyrics"), name);
    }

    private static Activity openGalleryWithMediaStore() throws Exception {
        // The fake must be registered under the media store authority before the gallery's
        // resolver looks anything up.
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
        return openGallery();
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersSetAs() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Activity gallery = openGalleryWithMediaStore();
        byte[] asset = read(gallery.getAssets().open("Gallery204782/gallery_2/photo_orange.jpg"));
        // Rows 1 and 2: an unrelated path, then the path where the first copy will land, so that
        // copy must be found by its path rather than inserted.
        for (String path : new String[] {"/elsewhere.jpg", copied("wallpaper.jpg").getAbsolutePath()}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, path);
            gallery.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        // The first copy is wallpaper.jpg and is found as row 2. The second, with wallpaper.jpg
        // already present, must go to wallpaper1.jpg and be inserted as row 3, hence i + 2.
        String[] names = {"wallpaper.jpg", "wallpaper1.jpg"};
        for (int i = 0; i < names.length; i++) {
            Intent chooser = choose(gallery, 3, "Set as wallpaper");
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
            assertEquals("content://media/external/images/media/" + (i + 2), setAs.getDataString());
            // Each copy must hold the asset's bytes unchanged.
            assertArrayEquals(asset, Files.readAllBytes(copied(names[i]).toPath()));
        }
        File shared = new File(Environment.getExternalStorageDirectory(), "Pictures/SF9 Lyrics/wallpaper.jpg");
        // Pictures/SF9 Lyrics must map to the provider's pictures root, with the space
        // percent-encoded.
        assertEquals("content://com.taltatec.sf9lyrics.fileprovider/pictures/SF9%20Lyrics/wallpaper.jpg",
                FileProvider.getUriForFile(gallery, "com.taltatec.sf9lyrics.fileprovider", shared).toString());
    }

    @Test
    public void wallpaperAsksForStorageAndGoesOnOnlyOnceGranted() throws Exception {
        Activity gallery = openGalleryWithMediaStore();
        // Without the storage permission, the choice requests it with request code 2 instead of
        // copying.
        choose(gallery, 0, "Set as wallpaper");
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);

        // A denial must start nothing and write no file.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(copied("wallpaper.jpg").exists());

        // A grant for the same code resumes the pending wallpaper flow and starts the Set as
        // chooser.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // When a rationale is due, a support AlertDialog explains first. Its positive button must
        // make a new request, not leave the old one as the last, again with code 2.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        choose(gallery, 0, "Set as wallpaper");
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(request, shadowOf(gallery).getLastRequestedPermission());
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    /** Robolectric 4.18.1's own wallpaper shadow needs a class that SDK 35 lacks; this one keeps what is set. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Holds the last bitmap passed to setStream for the test to inspect; setStream returns 1
         * as the id.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setStream(InputStream stream) {
            wallpaper = BitmapFactory.decodeStream(stream);
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void withNoSetAsAppThePickerOrADirectSetRuns() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Makes startActivity throw ActivityNotFoundException for any intent that nothing
        // installed resolves, so no Set as app is available.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity gallery = openGalleryWithMediaStore();
        // With no app to take Set as and no picker, the choice starts nothing and sets the
        // wallpaper directly from the photo at position 1.
        assertNull(choose(gallery, 1, "Set as wallpaper"));
        assertShows(COLOURS[1], WallpaperShadow.wallpaper);

        // Two change broadcasts must still produce only one success toast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        // Once a picker is installed, the same choice starts ACTION_SET_WALLPAPER instead.
        AppStart.install(Intent.ACTION_SET_WALLPAPER, null);
        assertEquals(Intent.ACTION_SET_WALLPAPER, choose(gallery, 1, "Set as wallpaper").getAction());
    }
}
