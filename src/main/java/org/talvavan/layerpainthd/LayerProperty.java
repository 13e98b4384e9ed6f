/*
 * Holds the display settings of one layer, with defaults for a new layer, plus a thumbnail bitmap
 * that updateThumb rebuilds from the native layer at a given index.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;

// ★レイヤープロパティ「新規作成用。読み込みは別途自前でやる」
public class LayerProperty
{
	// ★ブレンド種類
	public static final int	BLEND_THROUGH	= 0;
	public static final int	BLEND_NORMAL	= 1;
	public static final int	BLEND_MUL		= 2;
	public static final int	BLEND_ADD		= 3;
	public static final int	BLEND_INVERSE	= 4;
	public static final int	BLEND_OVERLAY	= 5;
	public static final int	BLEND_SCREEN	= 6;

	public int		mBlend				= BLEND_NORMAL;		// ブレンド種類
	public int		mAlpha				= 255;				// 不透明度
	public boolean	mVisible			= true;				// 表示
	public boolean	mDraft				= false;			// クロッキー
	public boolean	mClipping			= false;			// クリッピング有効(ベースの設定)
	public boolean	mLock				= false;
	public boolean	mProtect			= false;			// 上にある自分から触ってはいけない。以下、連鎖クリッピングのように適用される。
	public String	mName				= "Layer";			// 名前
	public Bitmap	mThumb				= null;				// サムネイルBMP

	// クリア
	public void clearThumb()
	{
		// Recycles the old bitmap before dropping it; a null thumb is skipped, so a second call
		// does nothing.
		if(mThumb != null){
			mThumb.recycle();
		}
		mThumb = null;
	}
	// サムネイル更新
	public void updateThumb(int index)
	{
		clearThumb();
		
		// ★プロパティ(サイズ)
		int [] size = CanvasActivity.nGetLayerThumbSize(index);
		// The native size query gives width at [0] and height at [1]; the new bitmap is then
		// filled by the native copy.
		mThumb = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
		CanvasActivity.nGetLayerThumb(index, mThumb);
	}

};
