/*
 * Record describing one saved canvas file for the gallery list; the size defaults to 1×1.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;

// ★ギャラリーのファイルリスト用
public class MyGalleryFile
{
	public String	mFilename;	// ファイル名
	public String	mFullpath;	// フルパス
	public int		mWidth;		// キャンバスサイズ
	public int		mHeight;
	public long		mTime;
	public Bitmap	mThumb;

	public MyGalleryFile()
	{
		mWidth = mHeight = 1;
	}
}
