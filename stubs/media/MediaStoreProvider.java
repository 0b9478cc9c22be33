// Stand-in for the device's media store provider, which Robolectric lacks: the rows live in an
// in-memory SQLite table and each row's file under the app's files folder ("media/<volume>/...").
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves content://media/&lt;volume&gt;/images/media[/id], .../video/media[/id] and .../file[/id];
 * .../images/thumbnails answers empty.
 * The volume "external" stands for all volumes; inserts into it go to "external_primary".
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, relative_path TEXT,"
                + " owner_package_name TEXT, date_added INTEGER, _size INTEGER DEFAULT 0,"
                + " volume_name TEXT, bucket_display_name TEXT, media_type INTEGER)");
        return true;
    }

    /** 1 for images, 3 for videos, null for the files collection, which holds every kind. */
    private static Integer mediaType(Uri uri) {
        switch (uri.getPathSegments().get(1)) {
            case "images": return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "video": return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default: return null;
        }
    }

    /** The rows of the URI (volume, kind, id) that also match the caller's selection. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder("1");
        String volume = uri.getPathSegments().get(0);
        if (!volume.equals(MediaStore.VOLUME_EXTERNAL)) {
            where.append(" AND volume_name = ?");
            args.add(volume);
        }
        Integer type = mediaType(uri);
        if (type != null) where.append(" AND media_type = ").append(type);
        String last = uri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(last)) {
            where.append(" AND _id = ?");
            args.add(last);
        }
        if (selection != null) where.append(" AND (").append(selection).append(")");
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return where.toString();
    }

    private Cursor rows(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query("files", columns, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String volume = uri.getPathSegments().get(0);
        if (volume.equals(MediaStore.VOLUME_EXTERNAL)) volume = MediaStore.VOLUME_EXTERNAL_PRIMARY;
        ContentValues row = new ContentValues(values);
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        // Every kind falls back to "Pictures/" here, while the device picks a default folder by
        // kind, such as Movies/ for videos.
        if (relativePath == null) relativePath = "Pictures/";
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (name == null) name = String.valueOf(System.currentTimeMillis());
        String owner = getCallingPackage() != null ? getCallingPackage() : getContext().getPackageName();
        File folder = new File(getContext().getFilesDir(), "media/" + volume + "/" + relativePath);
        File file = new File(folder, name);
        // A taken name gets "(1) ", "(2) " and so on put in front of it, and the row still keeps
        // the display name that was asked for. The device's media store puts the number after the
        // name, before the extension, as in "a (1).jpg", and stores that as the display name.
        for (int n = 1; file.exists(); n++) file = new File(folder, "(" + n + ") " + name);
        try {
            folder.mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        row.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, owner);
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.MediaColumns.VOLUME_NAME, volume);
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, new File(relativePath).getName());
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(uri));
        long id = db.insert("files", null, row);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = rows(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No thumbnails are kept: an empty answer, so the caller reads the picture itself.
        if (uri.getPathSegments().size() > 2 && uri.getPathSegments().get(2).equals("thumbnails")) {
            return new MatrixCursor(projection != null ? projection : new String[0]);
        }
        // Sizes are read from the files, so a write through openFile shows up here.
        try (Cursor c = db.query("files", new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                db.execSQL("UPDATE files SET _size = ? WHERE _id = ?",
                        new Object[]{new File(c.getString(1)).length(), c.getLong(0)});
            }
        }
        return rows(uri, projection, selection, selectionArgs, sortOrder);
    }

    /** A new display name without a new _data renames the file too, as the device does. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor c = rows(uri, new String[]{"_id", "_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues(values);
                String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
                // Only a new display name moves the file here. A new relative_path is written into
                // the row while the file stays where it is, whereas on the device a new
                // relative_path moves the file to that folder.
                if (name != null && !values.containsKey(MediaStore.MediaColumns.DATA)) {
                    File from = new File(c.getString(1));
                    File to = new File(from.getParentFile(), name);
                    if (from.renameTo(to)) row.put(MediaStore.MediaColumns.DATA, to.getPath());
                }
                count += db.update("files", row, "_id = ?", new String[]{c.getString(0)});
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        // Rows go whatever their owner_package_name, unlike the device, where an app without
        // broader media permission may change or delete only the items it owns.
        try (Cursor c = rows(uri, new String[]{"_id", "_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                new File(c.getString(1)).delete();
                count += db.delete("files", "_id = ?", new String[]{c.getString(0)});
            }
        }
        return count;
    }

    /** The MIME type of a row; collections have none here. */
    @Override
    public String getType(Uri uri) {
        if (!TextUtils.isDigitsOnly(uri.getLastPathSegment())) return null;
        try (Cursor c = rows(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
