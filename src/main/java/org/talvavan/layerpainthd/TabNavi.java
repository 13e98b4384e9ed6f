/*
 * Holds the navigation panel bitmap, which native code paints after being told its size. It is
 * four units tall and four or six units wide, depending on the layer panel. A drag runs through
 * onDown, onMove and onUp. onDown sets mTouching, rebuilds the view cache from native code and
 * converts the touch point to image coordinates. onMove keeps updating mImgX and mImgY. onUp sends
 * that point as the new view center, repaints the canvas and title, and clears mTouching. Other
 * panels read the cache, its zoom factors and touching() through the accessors.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;

/**
 * ナビゲーションパネル
 * クライアントビューの座標を動かす
 */
public class TabNavi
{
	public TabNavi(int toolUnit, CanvasActivity activity)
	{
		mToolUnit	= toolUnit;
		// Must be assigned before resizeUI, which reaches the activity through widthUnit().
		mAct		= activity;

		resizeUI();
	}
	
	/** キャンバスアクティビティ */
	CanvasActivity	mAct;
	
	/** ナビゲーション */
	private Bitmap	mView;
	
	/** 
	 * ボタン１つ分のサイズ
	 */
	private int		mToolUnit	= 10;

	/** ドラッグ中か */
	private boolean mTouching	= false;
	/** ナビ用のキャンバス画像 */
	private Bitmap	mViewCache;
	/**
	 * mViewCacheZ is the scale native code reported for the cache. mViewCacheZMul is the current
	 * view zoom divided by it: a zoom of 2.0 over a cache scale of 0.5 gives 4.0.
	 */
	private float	mViewCacheZ		= 1.0f;
	private float	mViewCacheZMul	= 1.0f;
	/** ドラッグしたときのキャンバス画像座標(Not クライアント座標)  */
	public float	mImgX	= 0;
	public float	mImgY	= 0;
	
	public Bitmap view()
	{
		return mView;
	}
	public int width()
	{
		return mView.getWidth();
	}
	public int height()
	{
		return mView.getHeight();
	}
	
	public boolean touching()
	{
		return mTouching;
	}
	
	public Bitmap viewCache()
	{
		return mViewCache;
	}
	public float viewCacheZ()
	{
		return mViewCacheZ;
	}
	public float viewCacheZMul()
	{
		return mViewCacheZMul;
		
	}
	
	/** レイヤーパネルが横長 */
	public int widthUnit()
	{	
		// Width in buttons: 6 when the layer panel is wide, otherwise 4.
		return mAct.mView.UI().Tab().mWideLayerPanel ? 6 : 4;
	}
	
	/** ナビゲーションビューを作り直す */
	public void resizeUI()
	{
		// ナビゲーションツール
		if( mView!=null ) {
			// The old bitmap is recycled, so any reference taken earlier from view() is no longer
			// usable.
			mView.recycle();
			mView = null;
		}
		// レイヤーパネルが横長なら幅を広げる
		mView = Bitmap.createBitmap(
				mToolUnit * widthUnit(), mToolUnit * 4,
					Bitmap.Config.ARGB_8888);
		mView.eraseColor(UI.PanelBG);
	}
	
	
	/** ビューの表示を変更 */
	public void updatePanel()
	{
		// Native code gets the panel size before it paints into the bitmap.
		CanvasActivity.nNaviResize(width(), height());
		CanvasActivity.nNaviPaint(mView);
	}

	
	/**
	 * ナビ用のキャンバス画像を取得し、ナビ座標をキャンバス画像座標に変換
	 */
	public void updateViewCache(int posX, int posY)
	{
		if( mViewCache!=null )
			mViewCache.recycle();

		// Index 0 and 1 of the returned array are the cache width and height, and index 2 is the
		// scale kept in mViewCacheZ.
		final float[] viewCacheSize = CanvasActivity.nGetViewCacheSize(
				768, 768);
		mViewCache = Bitmap.createBitmap((int) viewCacheSize[0],
				(int) viewCacheSize[1], Bitmap.Config.ARGB_8888);
		CanvasActivity.nGetViewCache(mViewCache);

		mViewCacheZ = viewCacheSize[2];
		// mViewCacheZは表示サイズを把握する仕組み、mViewCacheZMulは比率を把握する仕組み
		mViewCacheZMul = CanvasActivity.nViewZoom() / viewCacheSize[2];

		// navi画像座標の値をキャンバス画像に変換
		final float[] imgPos = CanvasActivity.nNaviClientToImage(posX,
				posY);
		mImgX = imgPos[0];
		mImgY = imgPos[1];
	}
	
	/** ナビゲーション画像、更新 */
	public void updateViewCache()
	{
		// Rebuilds the cache; the image point derived from (0, 0) is then replaced by the point at
		// the canvas center.
		updateViewCache(0, 0);
		// キャンバスビューの中央座標
		int x = mAct.mView.mWidth/2;
		int y = mAct.mView.mHeight/2;
		// 半分の解像度で表示している場合
		if( mAct.mView.mHalfResolution ) {
			// With half resolution, the center is halved before it is converted to an image point.
			x /= 2;	y /= 2;
		}
		// キャンバスビュー中央の画像座標
		final float[] cliPos = CanvasActivity.nClientToImage(x, y);
		mImgX = cliPos[0];
		mImgY = cliPos[1];
	}
	
	/** タッチ開始 */
	public void onDown(int relX, int relY)
	{
		mTouching = true;
		updateViewCache(relX, relY);
	}

	/** タッチ移動 */
	public void onMove(int relX, int relY)
	{
		// Moves that arrive without a preceding onDown are ignored.
		if (mTouching) {
			// ナビ画像座標の値をキャンバス画像に変換し、座標を更新
			final float[] imgPos = CanvasActivity.nNaviClientToImage(
					relX, relY);
			mImgX = imgPos[0];
			mImgY = imgPos[1];
		}
	}
	
	/** タッチ解放
	 * 手を放した後にキャンバスの表示中心を更新
	 */
	public void onUp(int relX, int relY)
	{
		// mTouching is cleared only after the view center is applied, and TabNavi2.zoomChanging
		// waits while it is true.
		if (mTouching) {
			CanvasActivity.nSetViewCenter(
					mImgX, mImgY);
			mAct.mView.paintAndInvalidate();
			// タイトル更新
			mAct.mView.updateTitle();
			// タッチ解除
			mTouching = false;
		}
	}
	
	public void recycle()
	{
		mView.recycle();
	}
}
