/*
 * Shows a square preview of a pressure curve, output = input raised to mGamma, over a white grid.
 * onSizeChanged creates the bitmap and draws it. After changing mGamma a caller must call
 * updatePreview, which redraws the bitmap and invalidates the view so that onDraw copies it to the
 * screen.
 */
package org.talvavan.layerpainthd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PressureGammaView extends View
{
	public Bitmap		mBitmap ;
	public int			mWidth	= 100 ;
	public int			mHeight	= 100 ;
	
	public double		mGamma	= 1.0 ;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize( widthMeasureSpec ) ;
		// 正方形を取得
		int sz = (int)( w * 0.4 ) ;
		setMeasuredDimension( sz, sz ) ;
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int ow, int oh)
	{
		mWidth		= width ;
		mHeight		= height ;
		if( mBitmap != null ){
			mBitmap.recycle() ;
		}
		mBitmap	= Bitmap.createBitmap( mWidth, mHeight, Bitmap.Config.ARGB_8888 ) ;
		updatePreview() ;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Skips drawing until the first size change has created the bitmap.
		if( mBitmap == null ){
			return ;
		}
		
		canvas.drawBitmap( mBitmap, 0, 0, null ) ;
	}
	
	public PressureGammaView(Context context)
	{
		this(context, null);
	}
	public PressureGammaView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);	// default style
	}
	public PressureGammaView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	// ビットマップを描画
	public void updatePreview()
	{
		mBitmap.eraseColor( Color.WHITE ) ;
		int ix = mBitmap.getWidth() ;
		int iy = mBitmap.getHeight() ;
		
		int hx	= ix / 2 ;
		int hy	= iy / 2 ;
		
		// グリッドを描画
		Paint paint		= new Paint() ;
		paint.setColor( 0xFF808080 ) ;
		Canvas	canvas = new Canvas( mBitmap ) ;
		// Border lines plus a centre cross at the half point of both axes.
		canvas.drawLine( 0, 0, ix, 0, paint ) ;
		canvas.drawLine( 0, iy-1, ix, iy-1, paint ) ;
		canvas.drawLine( 0, 0, 0, iy-1, paint ) ;
		canvas.drawLine( ix-1, 0, ix-1, iy-1, paint ) ;
		canvas.drawLine( 0, hy, ix, hy, paint ) ;
		canvas.drawLine( hx, 0, hx, iy, paint ) ;
		
		paint.setColor( Color.BLACK ) ;
		
		double x	= 0 ;
		int lastgy	= 0 ;
		// Steps one pixel at a time from the left with y flipped, so 0 is at the bottom. With
		// mGamma 2 and a 200 by 200 bitmap, ax 100 gives x 0.25 and gy 50, drawn at row 150;
		// lastgy starts at 0, so the curve begins at the bottom-left corner.
		for( int ax = 1 ; ax < ix ; ax++ ){
			x	= (double)ax / ix ;
			x	= Math.pow( x, mGamma ) ;
			int gy	= (int)( x * iy ) ;
			canvas.drawLine( ax-1, iy-lastgy, ax, iy-gy, paint ) ;
			
			lastgy	= gy ;
		}
		
		
		invalidate() ;
	}
}
