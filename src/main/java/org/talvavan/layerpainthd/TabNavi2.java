/*
 * Draws zoom-in, zoom-out and rotate buttons in a panel one unit wide and three units tall. Zoom
 * taps do not zoom right away: each multiplies or divides mTouchZoom by 1.25 and records the tap
 * time. zoomChanging() is polled by the caller. It applies the collected factor once FIX_TIME ms
 * have passed since the last tap and the navigation panel is not being dragged, then resets the
 * factor to 1. The rotate row toggles mRotChanging; beginRotation does the same after refreshing
 * the navigation cache, and endRot clears it.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * ナビゲーションパネル。
 * 拡大、縮小、回転ボタン
 */
public class TabNavi2
{
	public TabNavi2(int toolUnit, CanvasActivity activity)
	{
		mToolUnit	= toolUnit;
		mAct		= activity;

		// Each icon is stretched into a bitmap one button square.
		mZoomIn	= Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(mAct, R.drawable.view_zoomin, mZoomIn);
		mZoomOut	= Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(mAct, R.drawable.view_zoomout, mZoomOut);
		mRot	= Bitmap.createBitmap(mToolUnit, mToolUnit, Bitmap.Config.ARGB_8888);
		AppMisc.highQualityStretch(mAct, R.drawable.view_rot, mRot);
		
		mView	= Bitmap.createBitmap(mToolUnit, mToolUnit*3, Bitmap.Config.ARGB_8888);
		
		updatePanel();
	}
	
	/** キャンバスアクティビティ */
	CanvasActivity	mAct;
	
	/** ナビゲーション */
	private Bitmap	mView;
	
	private Bitmap mZoomIn;
	private Bitmap mZoomOut;
	private Bitmap mRot;
	
	/** 
	 * ボタン１つ分のサイズ
	 */
	private int		mToolUnit	= 10;

	/**
	 * Time of the last tap, set by updateTime and compared against FIX_TIME.
	 */
	private long	mDownTime	= 0;
	/** この時間(ms)内の連続タッチで拡縮率をまとめる */
	public static final long FIX_TIME	= 500;
	/**
	 * Pending zoom factor, multiplied in on each tap and applied by zoomChanging.
	 */
	private float	mTouchZoom		= 1.0f;	// 中間地点の拡縮率
	
	private boolean mZoomChanging	= false;// 中間地点の拡縮率　変更中
	private boolean mRotChanging	= false;// 回転置き、変更中
	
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
	
	public float touchZoom()
	{
		return mTouchZoom;
	}


	/** ビューの表示を変更 */
	public void updatePanel()
	{
		final int col2 = 0xff606060;
		
		mView.eraseColor(UI.PanelBG);
		final Canvas can = new Canvas(mView);
		final Paint ink  = new Paint();
	
		int now= 0;

		// ---- 拡大
		ink.setColor(col2);
		// Row now covers y from now*unit to (now+1)*unit, and its gray fill is inset by 1 px.
		can.drawRect(new Rect(1, mToolUnit*(now)+1, 0+mToolUnit-1, mToolUnit*(now)+mToolUnit-1), ink);
		can.drawBitmap(mZoomIn, 0, mToolUnit*(now), null);
		now++;
		// ---- 縮小
		ink.setColor(col2);
		can.drawRect(new Rect(1, mToolUnit*(now)+1, 0+mToolUnit-1, mToolUnit*(now)+mToolUnit-1), ink);
		can.drawBitmap(mZoomOut, 0, mToolUnit*(now), null);
		now++;
		// ---- 回転
		ink.setColor(col2);
		can.drawRect(new Rect(1, mToolUnit*(now)+1, 0+mToolUnit-1, mToolUnit*(now)+mToolUnit-1), ink);
		can.drawBitmap(mRot, 0, mToolUnit*(now), null);
	}
	
	/** 画像：中間地点の拡大中 */
	public boolean zoomChanging()
	{
		if( !mZoomChanging )
			return false;
	
		// Example: a tap at time t polled at t+300 stays pending; polled at t+600, it applies the
		// zoom unless the navigation panel is still being dragged.
		final long dt = System.currentTimeMillis() - mDownTime;
		if( dt <= FIX_TIME )
			return true;

		// FIX_TIME経過
		final CanvasView v = mAct.mView;
		// ナビをタッチ中なら待つ
		if( v.UI().Tab().panelNavi().touching() )
			return true;
		
		// 実行
		v.viewZoomMul(mTouchZoom);
		// 戻す
		mTouchZoom = 1.0f;
		// タイトルとナビ画像を更新
		v.updateTitle();
		// Repaints the navigation panel so it matches the new zoom.
		v.UI().Tab().panelNavi().updatePanel();
		// 画像拡大終了
		mZoomChanging = false;

		// Returns false on the same call that applies the zoom.
		return false;
	}
	
	/** 画像：中間地点の回転置き中 */
	public boolean rotChanging()
	{
		return mRotChanging;
	}
	public void endRot()
	{
		mRotChanging = false;
	}
	
	/** 画像：時間の記録 */
	public void updateTime()
	{
		mDownTime	= System.currentTimeMillis();
	}
	
	/** 画像：回転置き開始 */
	public void beginRotation()
	{
		// Discards any pending zoom without applying it.
		mTouchZoom			=1.0f;	// 拡大比のリセット
		// ナビ画像更新
		mAct.mView.UI().Tab().panelNavi().updateViewCache();
		// アクティブ切り替え
		mRotChanging ^= true;
		// ユーザーインターフェース反映
		mAct.mView.UI().updateRotUI();
		mAct.mView.MT().clear();
	}


	public void onDown(int relX, int relY)
	{
		// FIX_TIME 経過でリセット
		if( System.currentTimeMillis() - mDownTime > FIX_TIME ) {
			// A tap more than FIX_TIME after the last one starts a new batch. Two zoom-in taps 200
			// ms apart give 1.25 * 1.25 = 1.5625.
			mTouchZoom	= 1.0f;
			// ナビ画像更新
			final UITab tab = mAct.mView.UI().Tab();
			tab.panelNavi().updateViewCache();
		}
		
		// Row from the tap height: with a unit of 100, relY 150 gives index 1, zoom out.
		final int index =  relY/mToolUnit;
		// 拡大
		if( index==0 ) {
			mTouchZoom *= 1.25f;
		}
		// 縮小
		if( index==1 ) {
			mTouchZoom /= 1.25f;
		}
		// タッチ時刻の記録
		updateTime();

		// タイトルのズーム率修正
		mAct.mView.updateTitle();

		// 拡縮中にする
		if( index==0 ) {
			mZoomChanging	= true;
		}
		if( index==1 ) {
			mZoomChanging	= true;
		}
		// 回転置き
		if( index==2 ) {
			// Toggles, so a second tap on the rotate row turns rotation off again.
			mRotChanging ^= true;
			mAct.mView.UI().updateRotUI();
			mAct.mView.MT().clear();
		}
	}
	
	public void recycle()
	{
		mView.recycle();
	}
}
