package com.zalletec.plugin;

import static com.zalletec.plugin.ShareExample.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.ExternalStorageProvider;
import stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = ShareExample.page();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
    }

    /**
     * Writes UTF-8 text into the cache dir and overwrites any earlier file of that name, which
     * lookUpsFindTheSavedEntry relies on when it rewrites a.jpg with other content.
     */
    private File file(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private int rows() {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void getFileUriIsReadable() throws Exception {
        // Files from both the cache dir and the files dir must map to the package's FileProvider
        // authority, and reading each URI back must return the bytes written.
        Uri uri = FileUtils.getFileUri(context, file("a.txt", "cached"));
        assertEquals(context.getPackageName() + ".FileProvider", uri.getAuthority());
        assertEquals("cached", read(uri));
        File saved = new File(context.getFilesDir(), "b.txt");
        Files.write(saved.toPath(), "files".getBytes(StandardCharsets.UTF_8));
        assertEquals("files", read(FileUtils.getFileUri(context, saved)));
    }

    @Test
    public void copyFileToExternalSavesOnce() throws Exception {
        File image = file("a.png", "png");
        // The folder is chosen by MIME class (a.png goes under Pictures), and the "Mask" argument
        // becomes a subfolder below it.
        Uri uri = FileUtils.copyFileToExternal(context, "Mask", image);
        File external = Environment.getExternalStorageDirectory();
        assertEquals(new File(external, "Pictures/Mask/a.png").getAbsolutePath(), FileUtils.getPath(context, uri));
        assertEquals("png", read(uri));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
        }
        // Copying the same file again returns the first URI and adds no row, so a file with the
        // same name and size already in the library is reused.
        assertEquals(uri, FileUtils.copyFileToExternal(context, "Mask", image));
        assertEquals(1, rows());

        Uri audio = FileUtils.copyFileToExternal(context, "Mask", file("b.mp3", "mp3"));
        assertEquals(new File(external, "Music/Mask/b.mp3").getAbsolutePath(), FileUtils.getPath(context, audio));
        Uri other = FileUtils.copyFileToExternal(context, "Mask", file("c.unknown", "?"));
        assertEquals(new File(external, "Documents/Mask/c.unknown").getAbsolutePath(), FileUtils.getPath(context, other));
        // A source that does not exist gives null and inserts nothing, so the count is 3: the png,
        // the mp3 and c.unknown, which has no known MIME type and goes to Documents.
        assertNull(FileUtils.copyFileToExternal(context, "Mask", new File(context.getCacheDir(), "missing.png")));
        assertEquals(3, rows());
    }

    @Test
    public void lookUpsFindTheSavedEntry() throws Exception {
        File image = file("a.jpg", "jpg");
        Uri uri = FileUtils.copyFileToExternal(context, "Mask", image);
        // Turns the saved entry's path back into its content URI and expects the same row.
        assertEquals(uri, FileUtils.getContentUri(context, new File(FileUtils.getPath(context, uri))));
        assertEquals(uri, FileUtils.getDuplicateFileUri(context, image));
        assertEquals("a.jpg", FileUtils.getName(context, uri));
        assertEquals("image/jpeg", FileUtils.getMimeType(context, uri));
        // Another size is no duplicate, and a file not in the library has no entry.
        assertNull(FileUtils.getDuplicateFileUri(context, file("a.jpg", "other")));
        // image is still the cache file, which is outside the library, so no content URI matches
        // it.
        assertNull(FileUtils.getContentUri(context, image));
    }

    @Test
    public void deleteAndDeleteSystem() throws Exception {
        Uri uri = FileUtils.copyFileToExternal(context, "Mask", file("a.png", "png"));
        // The first delete removes the row and reports true; the second finds nothing and reports
        // false, leaving zero rows.
        assertTrue(FileUtils.delete(context, uri));
        assertFalse(FileUtils.delete(context, uri));
        assertEquals(0, rows());

        File document = file("doc.txt", "doc");
        String authority = ExternalStorageProvider.AUTHORITY;
        assertTrue(FileUtils.deleteSystem(context, DocumentsContract.buildDocumentUri(authority, document.getAbsolutePath())));
        assertFalse(document.exists());
        // A root URI names no document, so the delete throws inside DocumentsContract and
        // deleteSystem turns that into false.
        assertFalse(FileUtils.deleteSystem(context, DocumentsContract.buildRootUri(authority, "primary")));
    }

    @Test
    public void plainHelpers() throws Exception {
        assertEquals("pdf", FileUtils.getExtension("a.pdf"));
        // Only the text after the last dot counts: ".nomedia" and "a." give "", and "a.tar.gz"
        // gives "gz".
        assertEquals("", FileUtils.getExtension(".nomedia"));
        assertEquals("", FileUtils.getExtension("a."));
        assertEquals("gz", FileUtils.getExtension("a.tar.gz"));
        assertEquals("application/pdf", FileUtils.getMimeType("a.pdf"));
        assertNull(FileUtils.getMimeType("a.unknown"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FileUtils.getContentUri("image/png"));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, FileUtils.getContentUri("video/mp4"));
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, FileUtils.getContentUri("audio/mpeg"));
        // A null MIME type falls back to the Files collection of external storage.
        assertEquals(MediaStore.Files.getContentUri("external"), FileUtils.getContentUri((String) null));
        // Video is placed under Pictures, not Movies.
        assertEquals(Environment.DIRECTORY_PICTURES, FileUtils.getDirName("video/mp4"));
        assertEquals(Environment.DIRECTORY_MUSIC, FileUtils.getDirName("audio/mpeg"));
        assertEquals(Environment.DIRECTORY_DOCUMENTS, FileUtils.getDirName("application/pdf"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 20000 zero bytes must arrive whole, so copy has to keep reading until the input ends.
        assertTrue(FileUtils.copy(new ByteArrayInputStream(new byte[20000]), out));
        assertEquals(20000, out.size());
    }
}
