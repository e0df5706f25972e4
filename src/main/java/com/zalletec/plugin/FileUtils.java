/*
 * Static helpers that pick a MediaStore collection from a file's MIME type, find existing media
 * rows by path or by name and size, and copy a local file into shared storage. copyFileToExternal
 * drives the main flow. It first returns a matching row from getDuplicateFileUri if one exists.
 * Otherwise it inserts a row into the collection chosen by getContentUri, streams the bytes in
 * with copy, and removes the row through delete if copying fails. On Android 10 and later the row
 * is inserted with IS_PENDING set, and that flag is cleared only after a successful copy. MIME
 * types come from the file-name extension via getExtension and getMimeType.
 */
package com.zalletec.plugin;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Builds the authority from the package name, so package a.b yields a.b.FileProvider;
     * getUriForFile needs a provider registered under exactly this authority.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".FileProvider";
    }

    public static Uri getFileUri(Context context, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for that provider.
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }

    /**
     * 根据文件查媒体库的{@link Uri}
     */
    public static Uri getContentUri(Context context, File file) {
        // Stays null when the file is missing, the query gives no cursor, or no row has this
        // absolute path in the DATA column.
        Uri fileUri = null;
        if (file != null && file.exists()) {
            String filePath = file.getAbsolutePath();
            String fileType = getMimeType(file.getName());
            ContentResolver resolver = context.getContentResolver();
            // The collection follows the extension, so a .jpg is searched only among images, and a
            // file with an unknown type is searched in the generic external Files table.
            Uri contentUri = getContentUri(fileType);
            Cursor cursor = resolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
            if (cursor != null) {
                // Only the first matching row is used; any further rows with the same path are
                // ignored.
                if (cursor.moveToFirst()) {
                    int columnIdIdx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    if (columnIdIdx >= 0) {
                        long fileId = cursor.getLong(columnIdIdx);
                        // The row id is appended to the collection URI, so id 42 in the image
                        // collection gives that collection's URI ending in /42.
                        fileUri = ContentUris.withAppendedId(contentUri, fileId);
                    }
                }
                cursor.close();
            }
        }
        return fileUri;
    }

    /**
     * 根据文件名和大小判断媒体库是否已经存在当前文件，有的话返回该文件，否则返回null
     */
    public static Uri getDuplicateFileUri(Context context, File file) {
        Uri duplicateFileUri = null;
        if (file != null && file.exists()) {
            String fileName = file.getName();
            long fileSize = file.length();
            String fileType = getMimeType(fileName);
            ContentResolver resolver = context.getContentResolver();
            Uri contentUri = getContentUri(fileType);
            // Rows are matched on DISPLAY_NAME and SIZE, not on path. For example, a 1024-byte
            // a.pdf matches any a.pdf row of size 1024, wherever that row is stored in the
            // collection.
            Cursor cursor = resolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.SIZE + "=?", new String[]{fileName, String.valueOf(fileSize)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    if (idIndex >= 0) {
                        long duplicateFileId = cursor.getLong(idIndex);
                        duplicateFileUri = ContentUris.withAppendedId(contentUri, duplicateFileId);
                    }
                }
                cursor.close();
            }
        }
        return duplicateFileUri;
    }

    /**
     * 根据{@link Uri}查询文件路径
     */
    public static String getPath(Context context, Uri uri) {
        // A null uri returns null at once; otherwise the result is null when the provider returns
        // no row or no DATA column.
        if (uri == null) return null;
        String filePath = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * 查询文件名
     */
    public static String getName(Context context, Uri uri) {
        if (uri == null) return null;
        // The name is the display name the provider reports for the document, not text parsed from
        // the URI.
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
        if (documentFile != null) {
            return documentFile.getName();
        }
        return null;
    }

    /**
     * 获取文件扩展名，例如"a.pdf" => "pdf"
     */
    public static String getExtension(String fileName) {
        // Uses the last dot, so "a.tar.gz" gives "gz". A leading dot such as ".nomedia" or no dot
        // at all gives "". fileName must not be null.
        int index = fileName.lastIndexOf(".");
        return index > 0 ? fileName.substring(index + 1) : "";
    }

    /**
     * 根据文件扩展名获取mime类型
     */
    public static String getMimeType(String fileName) {
        String extension = getExtension(fileName);
        // MimeTypeMap returns null for an unknown or empty extension, and getContentUri and
        // getDirName route null to their generic fallbacks.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * 根据{@link Uri}获取其标识文件的mime类型
     */
    public static String getMimeType(Context context, Uri fileUri) {
        if (fileUri == null) return null;
        // Asks the provider for the type instead of deriving it from a name; null uri returns
        // null.
        return context.getContentResolver().getType(fileUri);
    }

    /**
     * 根据文件MIME类型获取其所属的媒体库
     */
    public static Uri getContentUri(String fileType) {
        // Only the top-level prefix is checked, so "image/png" and "image/jpeg" both map to
        // Images; null and every other type map to the generic external Files collection.
        if (fileType == null) {
            return MediaStore.Files.getContentUri("external");
        }
        if (fileType.startsWith("image")) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (fileType.startsWith("video")) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (fileType.startsWith("audio")) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            return MediaStore.Files.getContentUri("external");
        }
    }

    /**
     * 根据文件MIME类型获取其保存至媒体库的路径
     */
    public static String getDirName(String fileType) {
        // The result becomes the first segment of RELATIVE_PATH in copyFileToExternal; null and
        // non-media types go to Documents.
        if (fileType == null) {
            return Environment.DIRECTORY_DOCUMENTS;
        }
        if (fileType.startsWith("image")) {
            return Environment.DIRECTORY_PICTURES;
        } else if (fileType.startsWith("video")) {
            return Environment.DIRECTORY_PICTURES;
        } else if (fileType.startsWith("audio")) {
            return Environment.DIRECTORY_MUSIC;
        } else {
            return Environment.DIRECTORY_DOCUMENTS;
        }
    }

    /**
     * 存储文件至外部媒体库
     */
    public static Uri copyFileToExternal(Context context, String subDir, File originFile) {
        // A missing source returns null before any MediaStore access.
        if (originFile == null || !originFile.exists()) {
            return null;
        }
        // An existing row with the same name and size is returned unchanged, so repeated calls
        // with one file do not create extra entries.
        Uri uri = getDuplicateFileUri(context, originFile);
        if (uri != null) {
            return uri;
        }
        String originFileName = originFile.getName();
        String originFileType = getMimeType(originFileName);
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = getContentUri(originFileType);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, originFileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, originFileType);
        // RELATIVE_PATH and IS_PENDING are only set on Android 10 (Q) and later. For example,
        // image/jpeg with subDir "Mask" gives "Pictures/Mask"; an empty subDir gives just
        // "Pictures".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String path = getDirName(originFileType);
            if (!TextUtils.isEmpty(subDir)) {
                path += File.separatorChar + subDir;
            }
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
            // A pending row stays hidden from other apps while the bytes are being written.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        // insert returns null when the provider refuses the row; no bytes have been written at
        // that point.
        uri = resolver.insert(contentUri, values);
        if (uri == null) {
            return null;
        }
        boolean success = false;
        // Both streams are closed before success is checked; an exception while opening or copying
        // leaves success false.
        try (
                OutputStream os = resolver.openOutputStream(uri);
                InputStream is = new FileInputStream(originFile)
        ) {
            success = copy(is, os);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!success) {
            // The inserted row is removed so no empty or partial entry remains after a failed
            // copy.
            delete(context, uri);
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // Clearing IS_PENDING publishes the finished file; without this update the entry would
            // stay pending.
            resolver.update(uri, values, null, null);
        }
        return uri;
    }

    /**
     * 把in拷贝out
     */
    public static boolean copy(InputStream is, OutputStream os) {
        try {
            // Copies in 8 KB chunks until read reports end of stream. Any exception returns false.
            // Neither stream is closed here; the caller owns both.
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除系统documents文件夹下的文件
     */
    public static boolean deleteSystem(Context context, Uri fileUri) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // Works on document-provider URIs. Any exception, such as one for a URI the provider
            // cannot delete, is logged and gives false.
            return DocumentsContract.deleteDocument(resolver, fileUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when the resolver reports at least one removed row; an exception is logged
     * and gives false.
     */
    public static boolean delete(Context context, Uri fileUri) {
        ContentResolver resolver = context.getContentResolver();
        int delete = 0;
        try {
            delete = resolver.delete(fileUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return delete > 0;
    }
}
