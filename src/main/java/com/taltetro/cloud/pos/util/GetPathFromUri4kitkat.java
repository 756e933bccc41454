/*
 * Resolves a picked Uri to a file path according to its kind. On KitKat and later, document Uris
 * from the external-storage, downloads and media providers are decoded from their document id.
 * Non-document content Uris are queried for their _data column, and file Uris give their own path.
 * Cases that cannot be resolved, including a document Uri from any other provider, yield null.
 */
package com.taltetro.cloud.pos.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 由选择器返回的Uri取得文件的真实路径(兼容4.4以后的DocumentProvider Uri)
 */
public class GetPathFromUri4kitkat {

    public static String getPath(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // primary:DCIM/xxx.mp4
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // Only the primary volume is handled: "primary:DCIM/a.mp4" becomes the external
                // storage directory plus "/DCIM/a.mp4". Ids that name another volume or lack a
                // colon fall through to null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A raw: id already carries the path, which is returned without the prefix. Any
                // other id must be a number so it can be appended to the public downloads Uri, and
                // a non-numeric id returns null.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                }
                try {
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                // image:123 / video:123 / audio:123
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // An id like "image:123" selects the images table and row 123 through the _id
                // argument; other types, or an id with nothing after the colon, return null.
                if (contentUri == null || split.length < 2) {
                    return null;
                }
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /** 查询MediaStore的_data列 */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Returns the first row's _data value, or null when there is no row or when the query or
        // column lookup fails; the cursor is closed on every path.
        Cursor cursor = null;
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
