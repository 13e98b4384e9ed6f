/*
 * Counts the pointers that are down and turns two-finger moves into a combined pan, zoom and
 * optional rotation of the view. onDown and onUp keep the count and reset pinch state, and onMove
 * measures the distance, midpoint and angle of pointers 0 and 1. The first two-finger move records
 * an anchor in image space and the starting zoom. Later moves pass that anchor, the current
 * midpoint and the accumulated zoom to the native view. mThroughMultitouch is set when a second
 * pointer goes down and cleared by onUp when the count reaches zero.
 */
package org.talvavan.layerpainthd;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

// ★マルチタッチをやっとけばOKなのか、どう判別するか
public class MyMultitouch
{
	public static final int MT_UNKNOWN	= 0;	// 両立対応
	public static final int MT_MOVE		= 1;
	public static final int MT_PINCH	= 2;
	public static final int MT_BOTH		= 3;

	// マルチタッチ
	private	int		mMultiTouchMode			= MT_UNKNOWN;
	// とりあえずマルチタッチなんだけど、こっちが先に来たかどうか
	private	int		mLastMultiTouchMode		= MT_MOVE;
	private	int		mTouchNum				= 0;			// 現在のタッチ数
	private	boolean	mThroughMultitouch		= false;		// この期間中のマルチ扱い操作を無視
	private	float	mLastPinchDistance		= 0;
	private boolean	mFirstMultiTouch		= true;			// ★最初のマルチタッチ
	public	float	mFirstZoom				= 1.0f;			// ★マルチ時最初のズーム
	private	boolean	mFirstTwoFinger			= false;

	public	float	mMx						= 0;			// 中心座標(共通)
	public	float	mMy						= 0;
	public	float	mMx2					= 0;			// 中心座標の終点
	public	float	mMy2					= 0;
	private float	mMul					= 1;			// 拡大率
	private float	mMulSum					= 1;			// 拡大率
	private float	mRotate					= 0;			// 回転
	public	float	mMxImg					= 0;			// 中点の画像座標(共通。0～1)
	public	float	mMyImg					= 0;
	public	float	mMoveDifX				= 0;
	public	float	mMoveDifY				= 0;
	double	mFirstMultiTouchAngle			= 0;
	
	// タッチする向き(トランスフォーム操作として有効にするか)
	private ArrayList<PointF> mDir1			= new ArrayList<PointF>();
	private ArrayList<PointF> mDir2			= new ArrayList<PointF>();
	private ArrayList<Integer> mDotBuf		= new ArrayList<Integer>();

	
	// 現在の状態
	public int		lastMode()		{ return mLastMultiTouchMode;		}
	public boolean	singleTouch()	{ return mTouchNum == 1;			};
	public boolean	multiTouch()	{ return mTouchNum >= 2;			};
	public boolean	twoFinger()		{ return mTouchNum == 2;			};
	public int		touchNum()		{ return mTouchNum;					}
	public boolean	throughMultitouch() {return mThroughMultitouch;}
	// ★デバッグ用
	public float rotateDeg()
	{
		return (float)(mRotate * 360.0f / (2.0 * Math.PI));
	}

	
	public void clear()
	{
        mTouchNum = 0;
		mMultiTouchMode = MT_UNKNOWN;
		mFirstMultiTouch = true;
		mMul = mMulSum = 1;
		mRotate			= 0;
		mMoveDifX		= 0;
		mMoveDifY		= 0;
	}
	
	// タッチ全部が指先かどうか
	public boolean	fingerOnly(MotionEvent evt)
	{
		// Returns false as soon as any pointer is a stylus, mouse or other non-finger tool.
		for(int i = 0; i < evt.getPointerCount(); i++){
			int ptype = evt.getToolType(i);
			if (ptype != MotionEvent.TOOL_TYPE_FINGER) return false;
		}
		return true;
	}

	// ★押すとき処理
	public void	onDown(MotionEvent evt, boolean fingeronly)
	{
		mTouchNum++;
		
		// 2本指操作の場合のみ
		if(twoFinger()){
			mMul = 1;
			mLastPinchDistance = 0;
			mFirstTwoFinger = true;
			mRotate			= 0;
		}

		// 2本以上は、判断がつくまで
		if(mTouchNum >= 2) mThroughMultitouch = true;

		// 最初の点をクリア
		mDir1.clear();
		mDir2.clear();
	}

	// 離すとき処理
	public void	onUp(boolean up)
	{
		// up marks a full release: the mode, accumulated zoom and first-multitouch flag reset and
		// the count drops straight to 0. Otherwise one pointer is removed, never going below 0.
		if(up){
			// パイントモードクリア
			mLastMultiTouchMode = MT_MOVE;
			// 拡大率をクリア
			mMulSum = 1;
			mFirstMultiTouch = true;
			mMultiTouchMode	= MT_UNKNOWN;
			mDotBuf.clear();
		}

		// ピンチインモードの場合は終了
		if(mTouchNum == 2){
			mLastPinchDistance = 0;
		}
		mTouchNum--;
		if(mTouchNum < 0) mTouchNum = 0;

		// 当たりクリア
		if(up){
			mTouchNum = 0;
			mMoveDifX		= 0;
			mMoveDifY		= 0;
		}

		// 指
		if(touchNum() == 0){
			mThroughMultitouch = false;
		}
	}

	public void	initMulSum()
	{
		mMulSum		= 1;
	};
	public float mulSum()
	{
		return mMulSum;
	};

	// 引数がわからん。
	// ★指の情報から、どの向きで、どう動かしたかを割り出してみる
	private static float fingerWay(ArrayList<PointF> dir1, ArrayList<PointF> dir2, int last)
	{
		// Dot product of the two pointers' displacements between samples last and last+1. It is
		// positive when they move the same way and negative when they move opposite ways; both
		// lists need at least last+2 entries.
		float c1x = dir1.get(last+1).x - dir1.get(last+0).x;
		float c1y = dir1.get(last+1).y - dir1.get(last+0).y;
		float c2x = dir2.get(last+1).x - dir2.get(last+0).x;
		float c2y = dir2.get(last+1).y - dir2.get(last+0).y;
		float dot = c1x * c2x + c1y * c2y;
		Log.d("dot", String.valueOf(dot));
		return dot;
	};

	// ★マルチ操作
	public int onMove(MotionEvent evt, boolean halve, boolean rotate)
	{
		// マルチ操作は必ず終了させる。いつかうまく処理する。
		if(singleTouch()){
			return MT_MOVE;
		}
		
		// One tracked touch, or fewer than two pointers in the event, is handled as a plain move.
		if (evt.getPointerCount() <= 1) return MT_MOVE;
			
		final float [] a_distances = {0,0}, a_diff = {0,0}, d_sq = {0};
		
		float x1 = evt.getX(0);
		float y1 = evt.getY(0);
		float x2 = evt.getX(1);
		float y2 = evt.getY(1);
	
		//マルチタッチ距離を計算
		a_diff[0] = x1 - x2;
		a_diff[1] = y1 - y2;
		d_sq[0] = a_diff[0] * a_diff[0] + a_diff[1] * a_diff[1];
		a_distances[0] = (float) ((d_sq[0] != 0) ? Math.sqrt(d_sq[0]) : 0);
	
		//2点の(1回目のMove時の)初期長さを記録
		if(mLastPinchDistance == 0){
			// On the first move after a reset the stored distance is 0, so it is seeded here and
			// that move scales by exactly 1.
			mLastPinchDistance = a_distances[0];
		}
		
		// ★ピンチイン、ピンチアウトの拡大率をとりあえず取得
		mMul = a_distances[0] / mLastPinchDistance;
		// The stored distance is replaced at the end of each move, so mMul is a per-move ratio and
		// mMulSum is their product. Distances 100, 120 and 150 give 1.2 then 1.25, which multiply
		// to 1.5, the total change.
		mMulSum *= mMul;

		// 中心座標を取得
		float tmpx = (x1 + x2) / 2;
		float tmpy = (y1 + y2) / 2;
		// ★半分に修正の場合
		if(halve){
			tmpx /= 2;
			tmpy /= 2;
		}
		// 最初の2本操作ならば、中心座標と角度を記録しておく
		if(mFirstTwoFinger){
			mFirstTwoFinger = false;
			mMx = tmpx;
			mMy = tmpy;
			float [] floats = CanvasActivity.nClientToImage(mMx, mMy);
			mMxImg = floats[0];
			mMyImg = floats[1];

			// 2本操作の初期の角度
			mFirstMultiTouchAngle = Math.atan2(evt.getY(1) - evt.getY(0),
		               evt.getX(1) - evt.getX(0));
		}
		
		// 2本指となればスケールとローテの原点を初期化
		if(mFirstMultiTouch){
			mFirstMultiTouch = false;
			// The first multitouch move only records the base zoom; the view is moved from the
			// next move on.
			mFirstZoom = CanvasActivity.nViewZoom();
		} else {
			float nowzoom = mFirstZoom * mMulSum;
			
			CanvasActivity.nSetViewAt(mMxImg, mMyImg, tmpx, tmpy, nowzoom, 0);
		}
	
		mMx2 = tmpx;
		mMy2 = tmpy;
	
		// 共通処理
		// 終点
		mLastMultiTouchMode = MT_BOTH;
		// この座標と距離
		mLastPinchDistance = a_distances[0];
		double  rad = Math.atan2(evt.getY(1) - evt.getY(0),
	               evt.getX(1) - evt.getX(0));
		mRotate = 0;
		// 回転
		if(rotate)
		{
			// ★ラジアン指定
			mRotate = (float)(rad - mFirstMultiTouchAngle);
		}
		
		return MT_BOTH;
	}

}
