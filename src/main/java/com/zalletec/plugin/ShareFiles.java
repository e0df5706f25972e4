/*
 * Copies each given file path or file/content URI into a new request folder under the app cache,
 * and returns a FileProvider URI for each copy that an Intent can carry. prepare gets that folder
 * from newRequestDir, which first deletes top-level entries older than a day. It then copies each
 * input into its own numbered subfolder, recording a failure and removing that subfolder without
 * stopping the loop. attachStreams puts the resulting URIs into EXTRA_STREAM and ClipData with a
 * read grant, and join turns the failed paths into one string.
 */
package com.zalletec.plugin;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

final class ShareFiles {

    private static final String TAG = "ZALLETEC";
    private static final String SHARE_DIR = "ppshare";
    /**
     * Entries under the share root older than 24 h (86,400,000 ms) are deleted the next time a
     * request folder is created.
     */
    private static final long KEEP_MILLIS = 24L * 60 * 60 * 1000;

    private ShareFiles() {
    }

    /**
     * URIs of successful copies keep input order; failed inputs, including null entries, are kept
     * as the original strings.
     */
    static final class Result {

        final ArrayList<Uri> uris = new ArrayList<>();
        final ArrayList<String> failed = new ArrayList<>();
    }

    /**
     * For package "a.b" this gives "a.b.ppshare.fileprovider", the authority passed to
     * getUriForFile.
     */
    static String authority(Context context) {
        return context.getPackageName() + ".ppshare.fileprovider";
    }

    /**
     * An empty list returns an empty Result without touching the cache; if the request folder
     * cannot be created, every path is reported failed.
     */
    static Result prepare(Context context, List<String> paths) {
        Result result = new Result();
        if (paths.isEmpty()) {
            return result;
        }

        File requestDir;
        try {
            requestDir = newRequestDir(context);
        } catch (IOException e) {
            Log.e(TAG, "create share dir failed", e);
            result.failed.addAll(paths);
            return result;
        }

        for (int i = 0; i < paths.size(); i++) {
            final String path = paths.get(i);
            // Each input gets a subfolder named by its index, so two inputs with the same name
            // never overwrite each other: the second goes to ".../1/name".
            final File target = new File(requestDir, Integer.toString(i));
            try {
                if (path == null || path.trim().length() == 0) {
                    throw new IOException("empty path");
                }

                final Uri uri = Uri.parse(path);
                final File source = new File("file".equals(uri.getScheme()) ? uri.getPath() : path);
                String name = source.getName();
                // Only content URIs go through the resolver; their name comes from DISPLAY_NAME,
                // or "shared-file" when there is no cursor or no row.
                boolean external = "content".equals(uri.getScheme());
                if (external) {
                    Cursor cursor = context.getContentResolver().query(
                            uri,
                            new String[] { OpenableColumns.DISPLAY_NAME },
                            null,
                            null,
                            null
                    );
                    if (cursor != null) {
                        try {
                            name = cursor.moveToFirst() ? cursor.getString(0) : "shared-file";
                        } finally {
                            cursor.close();
                        }
                    } else {
                        name = "shared-file";
                    }
                }
                if (name == null || name.isEmpty()) {
                    name = "shared-file";
                }
                // Keeping only the last segment means a name such as "a/b.txt" becomes "b.txt", so
                // the copy stays inside target.
                name = new File(name).getName(); // nosemgrep

                // target is inside a folder created for this request, so false here means creation
                // failed.
                if (!target.mkdirs()) {
                    throw new IOException("mkdirs failed: " + target);
                }

                File copied = new File(target, name); // nosemgrep
                if (external) {
                    // 内容URI先复制到缓存目录，再交给FileProvider
                    InputStream input = context.getContentResolver().openInputStream(uri);
                    if (input == null) {
                        throw new IOException("无法读取 URI");
                    }
                    try (InputStream stream = input; OutputStream output = new FileOutputStream(copied)) {
                        byte[] buffer = new byte[64 * 1024];
                        int read;
                        while ((read = stream.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }
                    }
                } else {
                    // 本地文件同样复制到缓存目录
                    copy(source, copied);
                }
                // A failure from getUriForFile is caught below like any copy error.
                result.uris.add(FileProvider.getUriForFile(context, authority(context), copied));
            } catch (Exception e) {
                Log.w(TAG, "prepare share file failed: " + path, e);
                result.failed.add(path);
                // 单个文件失败只清理本条临时目录，不影响其它文件继续分享
                deleteRecursively(target);
            }
        }

        // If nothing succeeded the whole request folder is removed; otherwise it stays until
        // expiry cleanup removes it.
        if (result.uris.isEmpty()) {
            deleteRecursively(requestDir);
        }
        return result;
    }

    /**
     * uris must be non-empty, since get(0) is read in both branches; one URI is stored as a single
     * Parcelable, several as an ArrayList.
     */
    static void attachStreams(Intent intent, List<Uri> uris) {
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        // ClipData携带全部URI，配合读权限标志授予接收方
        ClipData clipData = ClipData.newRawUri("", uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clipData.addItem(new ClipData.Item(uris.get(i)));
        }
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * Separates items with "、"; ["a","b"] gives "a、b" and an empty list gives "".
     */
    static String join(List<String> items) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (builder.length() > 0) {
                builder.append("、");
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * Cleanup runs before the new folder exists, so the folder being created is never among the
     * entries checked for expiry.
     */
    private static File newRequestDir(Context context) throws IOException {
        File root = new File(context.getCacheDir(), SHARE_DIR);
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("mkdirs failed: " + root);
        }
        cleanupExpired(root);

        // The name is the current time in millis; on a collision "_1", "_2" and so on are added
        // with a fresh timestamp on each try.
        int index = 0;
        File dir = new File(root, Long.toString(System.currentTimeMillis()));
        while (dir.exists()) {
            dir = new File(root, System.currentTimeMillis() + "_" + ++index);
        }
        if (!dir.mkdirs()) {
            throw new IOException("mkdirs failed: " + dir);
        }
        return dir;
    }

    /**
     * Both streams are closed in finally even when opening the target fails; errors while closing
     * are ignored.
     */
    private static void copy(File source, File target) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(target);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Only direct children are checked, by their own lastModified; listFiles returns null when
     * root cannot be listed.
     */
    private static void cleanupExpired(File root) {
        File[] children = root.listFiles();
        if (children == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File child : children) {
            if (now - child.lastModified() > KEEP_MILLIS) {
                deleteRecursively(child);
            }
        }
    }

    /**
     * Children are deleted before the folder itself because a non-empty directory cannot be
     * deleted; delete failures are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }
}
