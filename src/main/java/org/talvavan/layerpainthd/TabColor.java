/*
 * Colour panel that owns a bitmap four tool units square and a ColorWheel drawn into it. Touches
 * go to the wheel. While the wheel reports an HSV change, the panel is redrawn and the foreground
 * colour is sent to the native side through CanvasActivity.nSetColor. setColor, initColor and
 * swapColor change the wheel, redraw and push the result the same way, and refrectForeBgToBottom
 * copies both colours to the phone bottom panel.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class TabColor
{
	private int			mToolUnit	= 10 ;
	private Bitmap		mView ;
	public Bitmap view()
	{
		return mView ;
	}
	public int width()
	{
		return mView.getWidth() ;
	}
	public int height()
	{
		return mView.getHeight() ;
	}
	private ColorWheel	mWheel ;
	
	public void updatePanel()
	{
		// Cleared to transparent before each redraw, so the wheel is drawn on an empty bitmap.
		mView.eraseColor( 0x00000000 ) ;
		
		Canvas	canvas	= new Canvas( mView ) ;
	
		mWheel.draw( canvas ) ;
	}
	public void setColor( int col )
	{
		mWheel.setColor( col ) ;
		updatePanel() ;
		CanvasActivity.nSetColor( mWheel.currentR(), mWheel.currentG(), mWheel.currentB() ) ;
	}
	public void initColor()
	{
		mWheel.initColor() ;
		updatePanel() ;
		// Sets the native colours directly to a black foreground and a white background instead of
		// reading them back from the wheel.
		CanvasActivity.nSetColor( 0, 0, 0 ) ;
		CanvasActivity.nSetColorBG( 255, 255, 255 ) ;
	}
	public void swapColor()
	{
		mWheel.swapColor() ;
		updatePanel() ;
		CanvasActivity.nSetColor( mWheel.currentR(), mWheel.currentG(), mWheel.currentB() ) ;
		CanvasActivity.nSetColorBG( mWheel.bgR(), mWheel.bgG(), mWheel.bgB() ) ;
	}
	// 電話UIの下パネルに前景色と背景色を反映
	public void refrectForeBgToBottom()
	{
		PhoneBottom bottom	= mAct.mView.UI().Phone().bottom() ;
		bottom.mForeColor	= currentColor() ;
		bottom.mBgColor	= bgColor() ;
		bottom.updatePanel() ;
	}
	public int currentColor()
	{
		return mWheel.currentColor() ;
	}
	public int bgColor()
	{
		return mWheel.bgColor() ;
	}
	
	
	/**
	 * toolUnit is the unit size; the view is 4 units square, so 40 gives 160 px.
	 */
	public TabColor( int toolUnit, CanvasActivity act )
	{
		mAct	= act ;
		
		mToolUnit	= toolUnit ;
		
		// The bitmap must exist before the wheel is sized from width() and height(), and the wheel
		// must exist before the first updatePanel.
		mView	= Bitmap.createBitmap( mToolUnit * 4, mToolUnit * 4, Bitmap.Config.ARGB_8888 ) ;
		mView.eraseColor( 0xFFF0F0F0 ) ;
		
		mWheel	= new ColorWheel() ;
		mWheel.resize( width(), height(), mToolUnit ) ;
		
		updatePanel() ;
	}
	
	
	
	private boolean		mDown	= false ;
	
	private CanvasActivity			mAct ;

	//------ イベント ---------------------------------------------
	public void onDown( int x, int y )
	{
		mWheel.onDown( x, y ) ;
		
		mDown	= true ;
	}
	// スライダーなどの操作
	public void onMove( int x, int y )
	{
		mWheel.onMove( x, y ) ;
		
		// Moves that do not change the colour cause no redraw and no native call.
		if( mWheel.hsvChanging() ){
			updatePanel() ;
			CanvasActivity.nSetColor( mWheel.currentR(), mWheel.currentG(), mWheel.currentB() ) ;
		}
	}
	
	// 手を離したときにパレットの選択色を消す
	public void onUp( int x, int y )
	{
		mWheel.onUp( x, y ) ;
		
		// The palette's active entry is cleared only on a release that follows a down on this
		// panel.
		if( mDown ){
			mAct.mView.UI().Tab().panelPalette().clearActiveIndex() ;
		}
		mDown	= false ;
	}

	public void recycle() {
		// After this, the bitmap returned by view() can no longer be drawn.
		mView.recycle();
		mWheel.recycle();
	}
}
