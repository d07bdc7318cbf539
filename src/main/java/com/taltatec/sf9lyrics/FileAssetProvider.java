/*
 * Serves files from the app's assets through a read-only content provider, turning a URI's path
 * into an asset path. query returns one row of metadata for the asset, with its byte length when
 * that can be measured. openAssetFile and openTypedAssetFile return a descriptor onto the asset
 * itself. All three use the AssetManager stored in onCreate, so onCreate must run first, and every
 * asset is typed image/jpeg.
 */
package com.taltatec.sf9lyrics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assets;

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Drops the leading slash of the URI path, so a path such as /dir/photo.jpg becomes the
        // asset path dir/photo.jpg.
        String assetPath = uri.getPath().substring(1);
        long fileSize = 0;

        ////////////////////////////////////////////////////////////////////////
        //     Find the Size of the File (if it actually exists)              //
        ////////////////////////////////////////////////////////////////////////
        if (assetPath != null) {
            AssetFileDescriptor file = null;
            try {
                // The descriptor is opened only to read the length; openFd throws for a missing or
                // compressed asset, which leaves the size at 0.
                file = assets.openFd(assetPath);
                if (file != null) {
                    fileSize = file.getLength();
                }
            } catch (IOException ioe) {
                fileSize = 0;
            }
            // Closing happens in its own try, so a failed close keeps the length already read.
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException ioe) {
                // ignore
            }
        }

        ////////////////////////////////////////////////////////////////////////
        //     Return an appropriate cursor to String and Int types           //
        ////////////////////////////////////////////////////////////////////////
        String[] columns = (fileSize == 0) ?
                new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA } :
                new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        // A size of 0 means unknown, so the SIZE column is left out instead of reporting zero
        // bytes; a 2048-byte asset gives a four-column row with 2048 in SIZE.
        MatrixCursor cursor = new MatrixCursor(columns);
        if (fileSize == 0) {
            // The display name and DATA column both take the last path segment, e.g. photo.jpg,
            // and the type is image/jpeg whatever the asset holds.
            cursor.addRow(new Object[]{ uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            cursor.addRow(new Object[]{ uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
        }
        return cursor;
    }

    // This attempts to open the file using Android asset file descriptor
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is not read; the asset is opened through openFd, and any IOException is
        // rethrown as FileNotFoundException with a localized message.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
        try {
            return assets.openFd(assetPath);
        } catch (IOException ioe) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Same lookup as openAssetFile; the MIME filter and options do not change which asset is
        // returned.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
        try {
            return assets.openFd(assetPath);
        } catch (IOException ioe) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    private static String getErrorMessage(Uri uri) {
        // Formats the unable_to_open_file string with the URI, using the application instance
        // rather than this provider's context.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                        //
    // The provider is read-only; the operations below are not supported                      //
    //                                                                                        //
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Matches the fixed MIME type that query reports for every URI.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
