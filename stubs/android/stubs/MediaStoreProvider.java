/*
 * Serves the tests' media rows from memory; unlike Android's media provider, it ignores sortOrder
 * and returns rows in _ID order, parses no SQL beyond column=? terms, and numbers ids from 1 for
 * each provider instance.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Android's media library provider (authority "media"), which Robolectric lacks.
 * Rows are kept in memory, each with a real file at RELATIVE_PATH/DISPLAY_NAME under external
 * storage. A collection (images, video, audio) sees its own rows, the Files collection ("file")
 * sees all. Selections are "column=?" terms joined by " AND "; _size is the file's length.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String COLLECTION = "collection";
    private final Map<Long, ContentValues> rows = new TreeMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String dir = values.getAsString(MediaColumns.RELATIVE_PATH);
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir == null ? "" : dir),
                values.getAsString(MediaColumns.DISPLAY_NAME));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put(MediaColumns._ID, id);
        row.put(MediaColumns.DATA, file.getAbsolutePath());
        row.put(COLLECTION, uri.getPathSegments().get(1));
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection throws here, because MatrixCursor needs column names, whereas
        // Android's media provider returns every column.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : matching(uri, selection, selectionArgs)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = value(row, projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> found = matching(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            row.putAll(values);
        }
        return found.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = matching(uri, selection, selectionArgs);
        for (ContentValues row : found) {
            new File(row.getAsString(MediaColumns.DATA)).delete();
            rows.remove(row.getAsLong(MediaColumns._ID));
        }
        return found.size();
    }

    @Override
    public String getType(Uri uri) {
        List<ContentValues> found = matching(uri, null, null);
        return found.isEmpty() ? null : found.get(0).getAsString(MediaColumns.MIME_TYPE);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = matching(uri, null, null);
        if (found.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(found.get(0).getAsString(MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    private List<ContentValues> matching(Uri uri, String selection, String[] selectionArgs) {
        String collection = uri.getPathSegments().get(1);
        String last = uri.getLastPathSegment();
        String[] terms = selection == null ? new String[0] : selection.split(" AND ");
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows.values()) {
            boolean match = collection.equals("file") || collection.equals(row.getAsString(COLLECTION));
            if (last.matches("\\d+")) {
                match &= last.equals(row.getAsString(MediaColumns._ID));
            }
            for (int i = 0; i < terms.length; i++) {
                String column = terms[i].replace("=?", "").trim();
                match &= selectionArgs[i].equals(String.valueOf(value(row, column)));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    private static Object value(ContentValues row, String column) {
        if (MediaColumns.SIZE.equals(column)) {
            return new File(row.getAsString(MediaColumns.DATA)).length();
        }
        return row.get(column);
    }
}
