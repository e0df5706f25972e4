package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Stand-in for Android's documents provider of external storage, which Robolectric lacks. A
 * document's id is the absolute path of its file. It answers the call that
 * DocumentsContract.deleteDocument sends, and nothing else.
 */
public class ExternalStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"android:deleteDocument".equals(method)) {
            throw new UnsupportedOperationException(method);
        }
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        // getDocumentId throws for a URI that is not a document's
        File file = new File(DocumentsContract.getDocumentId(uri));
        if (!file.delete()) {
            throw new IllegalStateException("Failed to delete " + file);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
