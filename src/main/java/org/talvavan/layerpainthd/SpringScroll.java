/*
 * Tracks the vertical offset of a touch-scrolled list, with flick inertia and resistance when it
 * is pulled past its ends. onDown, onMove and onUp feed the drag; onTimer then coasts the offset
 * with a decaying velocity, and ofsy gives the offset to draw with. The offset is zero at the top
 * and goes negative as the list moves up, and forceOfs clamps it between -(listHeight - view
 * height) and 0. setItemSize and onResize must be kept current, since every bound derives from
 * them.
 */
package org.talvavan.layerpainthd;

import java.util.ArrayList;

// 関数一覧：
//   onDown, onMove, onUpで処理する
//   画面サイズ変更時onResize/項目初期化時init
//   onTimerはTimerで呼び出す
public class SpringScroll
{
	private int		mWidth	= 10 ;
	private int		mHeight	= 10 ;
	
	private int		 mLastY	= 0 ;
	private boolean	 mTouching	= false ;
	private long	 mTouchTime		= 0 ;	// タッチを開始した時間(ミリ秒)
	
	// リスト項目サイズ
	private int		mItemNum	= 1 ;
	private int		mItemHeight	= 10 ;
	public void setItemSize( int height, int num )
	{
		mItemHeight	= height ;
		mItemNum	= num ;
	}
	
	public void onResize( int w, int h )
	{
		mWidth	= w ;
		mHeight	= h ;
	}
	
	public void init()
	{
		mOfsY	= 0 ;
		mVelocity	= 0 ;
	}
	
	// オートスクロールの移動量
	private float	mOfsY		= 0 ;
	private float	mVelocity	= 0 ;
	/**
	 * Drag multiplier: 1 normally, multiplied by 0.8 on each move made while out of range, and
	 * reset to 1 on release or when the drag turns back.
	 */
	private float	mViscosity	= 1.0f ;	// 滑らかにするためのスケール
	public int ofsy()
	{
		return (int)mOfsY ;
	}
	
	// 速度が高速かどうか
	public boolean autoScrolling()
	{
		// Below 0.1 pixels per tick the motion counts as stopped; onTimer relies on this to end
		// the coasting.
		if( Math.abs( mVelocity ) > 0.1 ){
			return true ;
		}
		return false ;
	}
	
	// 速度をリストから求める
	private ArrayList<Float>	mVelocityList	= new ArrayList<Float>() ;
	public void updateVelocity( int nowY, int lastY )
	{
		// Keeps the last three move deltas since onDown; velocity is the one with the largest
		// magnitude, sign kept: 5, -12, 8 gives -12.
		mVelocityList.add( (float)( nowY - lastY ) ) ;
		if( mVelocityList.size() > 3 ){
			mVelocityList.remove( 0 ) ;
		}
		
		// 最高速度を採用
		mVelocity	= mVelocityList.get( 0 ) ;
		for( int i = 1 ; i < mVelocityList.size() ; i++ ){
			float v	= mVelocityList.get( i ) ;
			if( Math.abs( v ) > Math.abs( mVelocity ) ){
				mVelocity	= v ;
			}
		}
	}
	
	// リストの範囲外の場合に戻す
	// (リストの範囲外にスクロールさせない)
	// 上下に範囲外になった場合、上下に補正
	public void forceOfs()
	{
		// A list no taller than the view always sits at 0. Otherwise, for ten items of 10 in a
		// view 80 high, the offset is held between -20 and 0.
		if( canScroll() == false ){
			mOfsY	= 0 ;
			return ;
		}
		
		if( mOfsY > 0 ){
			mOfsY	= 0 ;
		}
		// スクロール範囲分だけ下に下げられる
		int scroll	= listHeight() - mHeight ;
		if( mOfsY < -scroll ){
			mOfsY	= -scroll ;
		}
	}
	
	// 上下に範囲を超えている場合 (-1, 超えていない場合/0, 下に超えている場合/1 を返す)
	public int outOfScroll()
	{
		if( mOfsY > 0 ){
			return -1 ;
		}
		// スクロール範囲分だけ下に下げられる
		int scroll	= listHeight() - mHeight ;
		if( mOfsY < -scroll ){
			return 1 ;
		}
		return 0 ;
	}
	
	// スクロールエリアが存在するかどうか
	public boolean canScroll()
	{
		return listHeight() > mHeight ;
	}
	
	// 縦スクロールでの、現在のスクロール位置の割合
	// リストの場所/リスト全体の高さ
	public float scrollPosRatio()
	{
		// 位置が0の場合 0%
		float ratio	= -mOfsY / (float)listHeight() ;
		return ratio ;
	}
	// スクロール範囲の高さ/リスト全体の高さ
	public float scrollAreaRatio()
	{
		// 表示高さが8でリストが10の場合 80%
		// 表示高さが10でリストが20の場合 50%
		// 表示高さが10でリストが100の場合 10%
		// 表示高さが100でリストが100の場合 100%
		float	ratio	= (float)mHeight / (float)listHeight() ;
		return ratio ;
	}
	
	public int listHeight()
	{
		return mItemHeight * mItemNum ;
	}
	
	public void clearVelocity()
	{
		mVelocity	= 0 ;
	}
	
	public void onDown( int x, int y )
	{
		// A down outside the view's height is ignored and leaves mTouching false, so later moves
		// do not scroll.
		if( y < 0 ){
			return ;
		}
		if( y > mHeight ){
			return ;
		}
		
		mVelocity =	0 ;
		mVelocityList.clear() ;
		mLastY = y ;
		mTouching = true ;
		mTouchTime = System.currentTimeMillis() ;
	}
	
	// 移動直後は移動量を加算
	public void onMove( int x, int y, boolean scroll )
	{
		// 速度計測
		updateVelocity( y, mLastY ) ;
		
		// スクロールしない場合は速度計測のみ
		if( scroll == false ){
			mLastY	= y ;
			return ;
		}
		
		
		// タッチしていない状態は無視
		if( mTouching == false ){
			mVelocity	= 0 ;
			return ;
		}
		
		// スクロールエリア外の場合、移動量を減衰
		if( outOfScroll() != 0 ){
			mViscosity	*= 0.8f ;
		}
		
		
		// スクロールの移動
		int move	= y - mLastY ;
		
		// 減衰中は移動量を項目高さの1/10に制限
		if( mViscosity != 1.0f ){
			// Example: with items 50 high each step is capped at 5, so a 12-pixel move adds 5 *
			// 0.8 = 4 on the first out-of-range step and 5 * 0.64 = 3.2 on the next.
			int maxm	= mItemHeight / 10 ;
			if( move > maxm ){
				move	= maxm ;
			}
			if( move < -maxm ){
				move	= -maxm ;
			}
		}
		
		mOfsY	+= move * mViscosity ;
		
		// 粘りが残っている時はエリア外リミットだったら終了
		if( mViscosity < 1.0f ){
			// リスト上エリア外の場合
			int out	= outOfScroll() ;
			// out=-1かつ上に移動は終了
			if( out == -1 && move < 0 ){
				forceOfs() ;
				mViscosity	= 1.0f ;
			}
			// out=+1かつ下に移動は終了
			if( out == 1 && move > 0 ){
				forceOfs() ;
				mViscosity	= 1.0f ;
			}
		}
		
		mLastY	= y ;
	}
	
	// スクロールの終了処理
	public void onUp( int x, int y )
	{
		// Velocity is dropped when the finger leaves sideways, when no drag was started, or when
		// the touch lasted under 100 ms, so only real flicks coast.
		if( x < 0 ){
			mVelocity	= 0 ;
		}
		if( x >= mWidth ){
			mVelocity	= 0 ;	// 横に外れた場合は停止
		}
		
		
		if( mTouching == false ){
			mVelocity	= 0 ;
		}
		long	nowtime	= System.currentTimeMillis() ;
		if( ( nowtime - mTouchTime ) < 100 ){
			mVelocity	= 0 ;	// クリックとみなす
		}
		
		// スクロール範囲から外れている場合は外す
		forceOfs() ;

		mViscosity	= 1.0f ;
		
		mTouching	= false ;
	}
	
	// スクロールの移動処理
	// 戻り値：スクロール時の処理
	public boolean onTimer()
	{
		// 押さえている場合は停止する
		if( mTouching ){
			return false ;
		}
		// スクロールできない場合は処理しない
		if( canScroll() == false ){
			return false ;
		}
		
		// 速度処理
		if( autoScrolling() ){
			// Each tick keeps 90% of the speed and moves by it: a flick of 20 moves 18, then 16.2,
			// and so on until it falls under 0.1. forceOfs stops it at either end, and the method
			// returns true while it is still moving.
			mVelocity *= 0.9 ;
			mOfsY += mVelocity ;
			
			forceOfs() ;
			
			return true ;
		}
		
		
		return false ;
	}
}
