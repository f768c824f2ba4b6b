package com.prinebex.bgstudio.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class PathUtil {
  /**
   * get real path of uri
   */
  @SuppressLint("NewApi")
  public static String getPath(final Context context, Uri uri) throws URISyntaxException {
    // here we check if version is at least KITKAT
    final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    // Document Provider
    if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
      // ExternalStorageProvider
      if (isExternalStorageDocument(uri)) {
        String docId = DocumentsContract.getDocumentId(uri);
        String[] split = docId.split(":");
        // The id looks like "volume:path": a "primary" path is under the external storage root,
        // any other volume's (a removable card's) under /storage/<volume id>; an id with no colon throws.
        return ("primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory().getPath()
            : "/storage/" + split[0]) + "/" + split[1];
      }
      // DownloadsProvider
      else if (isDownloadsDocument(uri)) {
        String id = DocumentsContract.getDocumentId(uri);
        // Newer systems prefix the id: "raw:" with the file's path, "msf:" with its media id.
        if (id.startsWith("raw:")) return id.substring(4);
        Uri con = id.startsWith("msf:") ? MediaStore.Files.getContentUri("external")
            : Uri.parse("content://downloads/public_downloads");
        uri = ContentUris.withAppendedId(con,
            Long.valueOf(id.substring(id.indexOf(':') + 1)));
      }
      // MediaProvider
      else if (isMediaDocument(uri)) {
        String docId = DocumentsContract.getDocumentId(uri);
        String[] split = docId.split(":");
        String type = split[0];
        // An unknown media type leaves uri as the document uri, and the "_id" query then runs
        // against it.
        if ("image".equals(type)) {
          uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
          uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
          uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        String selection = "_id=?";
        String[] selectionArgs = new String[]{
            split[1]
        };
        return getDataColumn(context, uri, selection, selectionArgs);
      }
    }
    // Plain content uris are queried directly for the "_data" column; file uris already carry the
    // path.
    if ("content".equalsIgnoreCase(uri.getScheme())) {
      return getDataColumn(context, uri, null, null);
    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
      return uri.getPath();
    }
    return null;
  }
  public static boolean isExternalStorageDocument(Uri uri) {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }
  public static boolean isDownloadsDocument(Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }
  public static boolean isMediaDocument(Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }
  private static String getDataColumn(Context context, Uri uri, String selection,
                                     String[] selectionArgs) {
    Cursor cursor = null;
    String column = "_data";
    String[] projection = {
        column
    };
    try {
      // A null cursor or missing column lands in the catch and gives null.
      cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
          null);

      int column_index = cursor.getColumnIndexOrThrow(column);
      if (cursor.moveToFirst()) {
        return cursor.getString(column_index);
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null) cursor.close();
    }
    return null;
  }
}
