/*
 * Stand-in for the phone's MediaStore provider (authority "media"), which the test host
 * (Robolectric) does not have. It indexes a folder of sample files (images, a gif and videos) into
 * an in-memory SQLite database with the MediaStore column names, so the app's queries run as they
 * do on a phone. The host registers it (the start command and the tests), not the app.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class MediaStoreProvider extends ContentProvider {
    /** Folder of sample media; the system property "mediastore.samples" overrides it. */
    public static final String SAMPLES = System.getProperty("mediastore.samples", "stubs/mediastore/samples");

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String[] TABLES = {"images", "video", "image_thumbs", "video_thumbs"};

    static {
        MATCHER.addURI("media", "external/images/media", 0);
        MATCHER.addURI("media", "external/video/media", 1);
        MATCHER.addURI("media", "external/images/thumbnails", 2);
        MATCHER.addURI("media", "external/video/thumbnails", 3);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        String media = "(_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, mime_type TEXT, date_modified INTEGER, datetaken INTEGER";
        mDb.execSQL("CREATE TABLE images " + media + ")");
        mDb.execSQL("CREATE TABLE video " + media + ", duration INTEGER)");
        mDb.execSQL("CREATE TABLE image_thumbs (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT)");
        mDb.execSQL("CREATE TABLE video_thumbs (_id INTEGER PRIMARY KEY, video_id INTEGER, _data TEXT)");
        File[] files = new File(SAMPLES).getAbsoluteFile().listFiles();
        if (files != null) {
            for (File file : files) {
                index(file);
            }
        }
        return true;
    }

    /** Adds one sample file to its table, with a thumbnail row where one exists. */
    private void index(File file) {
        String name = file.getName().toLowerCase();
        String mime = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : null;
        if (!file.isFile() || mime == null) {
            return;
        }
        boolean video = mime.startsWith("video");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        if (video) {
            values.put("duration", durationMs(file));
        }
        long id = mDb.insert(video ? "video" : "images", null, values);
        File thumb = video ? new File(file.getParentFile(), "thumbs/" + name.replace(".mp4", ".jpg")) : file;
        if (thumb.isFile()) {
            ContentValues row = new ContentValues();
            row.put(video ? "video_id" : "image_id", id);
            row.put(MediaStore.MediaColumns.DATA, thumb.getAbsolutePath());
            mDb.insert(video ? "video_thumbs" : "image_thumbs", null, row);
        }
    }

    /** The video's length in milliseconds, read with the machine's ffprobe; 0 when it can't tell. */
    public static long durationMs(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getAbsolutePath()).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            process.waitFor();
            return line == null ? 0 : Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            return null;
        }
        return mDb.query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
