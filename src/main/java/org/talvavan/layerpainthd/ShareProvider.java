/*
 * Serves files from a share folder under the app cache to other apps, through content URIs whose
 * path segment is the file name. uri() builds such a URI, folder() gives the directory the caller
 * writes into, and openFile maps the last segment back to that directory. Only read access and
 * MIME type lookup are implemented; query, insert, delete and update do nothing.
 */
package org.talvavan.layerpainthd;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 共有するファイルを他のアプリに渡す。content://<AUTHORITY>/<名前> は共有フォルダのそのファイル (読み出しのみ)。
 * 受け取るアプリは ACTION_SEND の FLAG_GRANT_READ_URI_PERMISSION で読める。
 */
public class ShareProvider extends ContentProvider {
	public static final String AUTHORITY = "org.talvavan.layerpainthd.share";

	// 共有フォルダ (区切り文字で終わる)
	public static String folder(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "share");
		// Runs on every call, so writers and openFile find the directory even after the cache was
		// emptied.
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
	public static Uri uri(String name) {
		return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(name).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File f = new File(folder(getContext()), uri.getLastPathSegment());
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
	}
	@Override
	public String getType(Uri uri) {
		// The type comes from the extension in the URI, so a.png gives image/png; a name without a
		// known extension gives null.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
