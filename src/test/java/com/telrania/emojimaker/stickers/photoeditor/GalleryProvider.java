package com.telrania.emojimaker.stickers.photoeditor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery of a device where the app's target SDK lets it name a file's path (_data), which
 * Robolectric's media provider refuses. Installed under MediaStore's authority by tests that save
 * to the gallery; it keeps the paths that were added.
 */
public class GalleryProvider extends ContentProvider {
    public static final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        paths.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString("_data"));
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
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
