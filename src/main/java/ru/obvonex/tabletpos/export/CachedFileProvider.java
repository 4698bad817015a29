/*
 * Serves read-only access to single files that sit directly in the app cache folder. resolve maps
 * a URI to a file and refuses anything else, openFile and query both go through it, and the write
 * operations do nothing.
 */
package ru.obvonex.tabletpos.export;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the files that exports leave in the cache folder to other apps (an e-mail client) by
 * content://ru.obvonex.tabletpos.cachedfileprovider/NAME, read-only. Names that lead out of the
 * cache folder are refused.
 */
public class CachedFileProvider extends ContentProvider {

    private File resolve(Uri uri) throws FileNotFoundException {
        File dir = getContext().getCacheDir();
        // A null last segment becomes the cache folder itself, which is then refused because its
        // parent is not the folder.
        File file = new File(dir, uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment());
        // Only a plain file whose parent is exactly the cache folder passes. For example,
        // report.zip gives cache/report.zip and is served, while a decoded segment like sub/a has
        // parent cache/sub and is refused.
        if (!dir.equals(file.getParentFile()) || !file.isFile())
            throw new FileNotFoundException(uri.toString());
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(resolve(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = resolve(uri);
        } catch (FileNotFoundException e) {
            // A missing or refused file gives no cursor rather than an exception.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // Chosen from the name alone, without checking that the file exists.
        return name != null && name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
