// Stand-in for the phone's MediaStore provider (authority "media"), which Robolectric does not have.
// It indexes the files under one folder (the disk's folder, set with setVolume) on every query and
// answers with SQLite's own selection, LIKE and order semantics. Start and tests register it:
//   MediaProvider.setVolume(folder); Robolectric.setupContentProvider(MediaProvider.class, "media");
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

    private static File sVolume;
    private SQLiteDatabase mDb;

    public static void setVolume(File folder) {
        sVolume = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (mDb == null) {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT, _data TEXT, "
                    + "_size INTEGER, date_modified INTEGER, mime_type TEXT, media_type INTEGER, duration INTEGER, artist TEXT)");
        }
        mDb.delete("files", null, null);
        if (sVolume != null) {
            index(sVolume);
        }
        List<String> seg = uri.getPathSegments();
        String kind = seg.size() > 1 ? seg.get(1) : "";
        int type = "images".equals(kind) ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : "video".equals(kind) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : "audio".equals(kind) ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : -1;
        if (type != -1) {
            selection = "media_type = " + type + (selection == null ? "" : " AND (" + selection + ")");
        }
        return mDb.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void index(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                index(f);
                continue;
            }
            String name = f.getName();
            String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            String mime;
            int type;
            if (ext.matches("jpe?g|png|gif|bmp|webp")) {
                // Builds the type from the extension, so .jpg gives image/jpg and .mp3 gives
                // audio/mp3 here, where MediaStore reports image/jpeg and audio/mpeg.
                mime = "image/" + ext;
                type = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            } else if (ext.matches("mp4|3gp|mkv|avi|mov|rmvb|rm")) {
                mime = "video/" + ext;
                type = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            } else if (ext.matches("mp3|wav|aac|flac|ogg|m4a|amr")) {
                mime = "audio/" + ext;
                type = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            } else if (ext.matches("txt|pdf|docx?|xlsx?|pptx?")) {
                // .txt gives application/txt here, where MediaStore reports text/plain.
                mime = "application/" + ext;
                type = MediaStore.Files.FileColumns.MEDIA_TYPE_DOCUMENT;
            } else {
                mime = "application/octet-stream";
                type = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
            }
            ContentValues v = new ContentValues();
            v.put("_display_name", name);
            v.put("title", name);
            v.put("_data", f.getPath());
            v.put("_size", f.length());
            v.put("date_modified", f.lastModified() / 1000);
            v.put("mime_type", mime);
            v.put("media_type", type);
            // Duration and artist are always empty here, while MediaStore fills them from the
            // file's metadata.
            v.put("duration", 0);
            v.put("artist", "");
            mDb.insert("files", null, v);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored here, whereas MediaStore's insert adds a row and returns its URI.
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
