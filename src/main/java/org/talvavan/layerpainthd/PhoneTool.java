/*
 * Builds and draws the phone UI's tool panel: a bitmap as wide as the screen and three tool units
 * high, holding a two-by-four grid of tool buttons and a column of two view buttons. resize must
 * run first, because it creates the bitmap and the icons and then calls updatePanel; overlay then
 * draws the bitmap just above the bottom panel. onTouchDown maps a tap in panel coordinates to a
 * button and sends the matching tool code to the native side. It then runs afterToolChanged, which
 * redraws the panel, updates the bottom panel icon and switches the option panel mode.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class PhoneTool
{
	/**
	 * Tool indices double as grid positions, index = row * 4 + column, so 0 to 3 fill the top row
	 * and 4 to 7 the second; 8 and 9 are the two status buttons, reached as INDEX_VIEW_100 + row.
	 */
	static public final int	INDEX_BRUSH		= 0 ;
	static public final int	INDEX_ERASER		= 1 ;
	static public final int	INDEX_LINE		= 2 ;
	static public final int	INDEX_RECT		= 3 ;
	static public final int	INDEX_MOVE		= 4 ;
	static public final int	INDEX_BUCKET	= 5 ;
	static public final int	INDEX_GRAD		= 6 ;
	static public final int	INDEX_SELECT	= 7 ;
	static public final int	INDEX_VIEW_100	= 8 ;
	static public final int	INDEX_VIEW_ADJUST	= 9 ;
	
	/**
	 * The selected index; updatePanel draws it dimmed and refreshBottomTool uses it to pick the
	 * icon shown on the bottom panel.
	 */
	private int	mActiveTool	= INDEX_BRUSH ;
	
	private UIPhone	mParent ;
	/**
	 * Screen size given to resize; only the height is used, to place the panel in rect().
	 */
	private int		mFullWidth		= 100 ;
	private int		mFullHeight		= 100 ;
	/**
	 * Side of one square button cell in pixels, read from the parent at construction and again in
	 * resize.
	 */
	private int		mToolUnit 	= 10 ;
	
	public int activeTool()
	{
		return mActiveTool ;
	}
	public void setActiveTool( int index )
	{
		mActiveTool	= index ;
	}
	/**
	 * True only for INDEX_BRUSH and INDEX_ERASER, the two tools that onTouchDown sends to the
	 * native side as the same TOOL_BRUSH code.
	 */
	public boolean brushOrEraser()
	{
		if( mActiveTool == INDEX_BRUSH ){
			return true ;
		}
		if( mActiveTool == INDEX_ERASER ){
			return true ;
		}
		return false ;
	}
	
	int width()
	{
		return mView.getWidth() ;
	}
	int height()
	{
		return mView.getHeight() ;
	}
	/**
	 * The panel sits directly above the bottom panel: with a screen height of 800, a bottom panel
	 * 120 high and a panel 120 high, the top is 800 - 120 - 120 = 560.
	 */
	public Rect rect()
	{
		int height		= mParent.bottom().height() ;
		int ofs			= mFullHeight - height - mView.getHeight() ;
		return new Rect( 0, ofs, mView.getWidth(), ofs + mView.getHeight() ) ;
	}
	
	/**
	 * Panel bitmap, replaced in resize and redrawn by updatePanel; it is null until the first
	 * resize.
	 */
	private Bitmap	mView ;
	/**
	 * Icons prepared in resize and returned by toolIcon for drawing.
	 */
	private Bitmap	mIconBrush ;
	private Bitmap	mIconEraser ;
	private Bitmap	mIconLine ;
	private Bitmap	mIconRect ;
	private Bitmap	mIconMove ;
	private Bitmap	mIconBucket ;
	private Bitmap	mIconGrad ;
	private Bitmap	mIconSelect ;
	private Bitmap	mIconView100 ;
	private Bitmap	mIconViewAdjust ;
	
	public PhoneTool( UIPhone parent )
	{
		mParent	= parent ;
		mToolUnit	= mParent.toolUnitTool() ;
	}
	
	// アイコン画像を取得
	public Bitmap toolIconSrc( int index )
	{
		CanvasActivity	act = mParent.act() ;
		// Each call decodes a new bitmap from resources; an index outside 0 to 9 leaves recv null.
		Bitmap recv = null ;
		if( index == INDEX_BRUSH ){
			recv = BitmapFactory.decodeResource( act.getResources(), R.drawable.lpz_brush ) ;
		}
		if( index == INDEX_ERASER ){
			recv = BitmapFactory.decodeResource( act.getResources(), R.drawable.lpz_eraser ) ;
		}
		if( index == INDEX_LINE ){
			recv = BitmapFactory.decodeResource( act.getResources(), R.drawable.lpz_line ) ;
		}
		if( index == INDEX_RECT ){
			recv = BitmapFactory.decodeResource( act.getResources(), R.drawable.lpz_fillrect ) ;
		}
		if( index == INDEX_MOVE ){
			recv = BitmapFactory.decodeResource( act.getResources(), R.drawable.lpz_move ) ;
		}
		if( index == INDEX_BUCKET ){
			recv = BitmapFactory.decodeResource( act.getResources(), R.drawable.lpz_bucket ) ;
		}
		if( index == INDEX_GRAD ){
			recv = BitmapFactory.decodeResource( act.getResources(), R.drawable.lpz_gradient ) ;
		}
		if( index == INDEX_SELECT ){
			recv = BitmapFactory.decodeResource( act.getResources(), R.drawable.lpz_selectrect ) ;
		}
		// ステータス
		if( index == INDEX_VIEW_100 ){
			recv = BitmapFactory.decodeResource( act.getResources(), R.drawable.lpz_view100 ) ;
		}
		if( index == INDEX_VIEW_ADJUST ){
			recv = BitmapFactory.decodeResource( act.getResources(), R.drawable.lpz_viewadjust ) ;
		}
		
		return recv ;
	}
	
	public void resize( int width, int height )
	{
		mFullWidth		= width ;
		mFullHeight		= height ;
		
		// Re-read because the unit may differ after a resize, and the panel height and the whole
		// cell layout derive from it.
		mToolUnit		= mParent.toolUnitTool() ;
		
		// The previous panel bitmap is recycled before it is replaced.
		if( mView != null ){
			mView.recycle() ;
		}
		mView	= Bitmap.createBitmap( mFullWidth, mToolUnit * 3, Bitmap.Config.ARGB_8888 ) ;
		
		// Icon target size is 80% of a cell, for example 32 for a unit of 40.
		int iw	= (int)( mToolUnit * 0.8 ) ;
		mIconBrush	= UIPhone.fitHeight( toolIconSrc( INDEX_BRUSH ), iw ) ;
		mIconEraser	= UIPhone.fitHeight( toolIconSrc( INDEX_ERASER ), iw ) ;
		mIconLine	= UIPhone.fitHeight( toolIconSrc( INDEX_LINE ), iw ) ;
		mIconRect	= UIPhone.fitHeight( toolIconSrc( INDEX_RECT ), iw ) ;
		mIconMove	= UIPhone.fitHeight( toolIconSrc( INDEX_MOVE ), iw ) ;
		mIconBucket	= UIPhone.fitHeight( toolIconSrc( INDEX_BUCKET ), iw ) ;
		mIconGrad	= UIPhone.fitHeight( toolIconSrc( INDEX_GRAD ), iw ) ;
		mIconSelect	= UIPhone.fitHeight( toolIconSrc( INDEX_SELECT ), iw ) ;
		mIconView100	= UIPhone.fitHeight( toolIconSrc( INDEX_VIEW_100 ), iw ) ;
		mIconViewAdjust	= UIPhone.fitHeight( toolIconSrc( INDEX_VIEW_ADJUST ), iw ) ;
		
		updatePanel() ;
	}
	private Bitmap toolIcon( int index )
	{
		if( index == INDEX_BRUSH ){
			return mIconBrush ;
		}
		if( index == INDEX_ERASER ){
			return mIconEraser ;
		}
		if( index == INDEX_LINE ){
			return mIconLine ;
		}
		if( index == INDEX_RECT ){
			return mIconRect ;
		}
		if( index == INDEX_MOVE ){
			return mIconMove ;
		}
		if( index == INDEX_BUCKET ){
			return mIconBucket ;
		}
		if( index == INDEX_GRAD ){
			return mIconGrad ;
		}
		if( index == INDEX_SELECT ){
			return mIconSelect ;
		}
		// ステータス
		if( index == INDEX_VIEW_100 ){
			return mIconView100 ;
		}
		if( index == INDEX_VIEW_ADJUST ){
			return mIconViewAdjust ;
		}
		return null ;
	}

	/**
	 * Left edge of the button block, which is 5.5 units wide (four tool cells, a half-unit gap and
	 * one status cell) and centred in the panel. For a width of 400 and a unit of 40 this is 200 -
	 * 220 / 2 = 90.
	 */
	private int toolOfsCenter()
	{
		int num = (int)(mToolUnit * 5.5) ;
		int ofsx = width() / 2 - ( num ) / 2 ;
		return ofsx ;
	}
	// ツールアイコンの矩形
	private Rect toolRect( int x, int y )
	{
		// Cells are one unit square below a half-unit top margin: with a unit of 40 and an offset
		// of 90, cell (1, 1) spans 130 to 170 across and 60 to 100 down.
		int ofsx = toolOfsCenter() + x * mToolUnit ;
		int ofsy = mToolUnit / 2 + y * mToolUnit ;
		return new Rect( ofsx, ofsy, ofsx + mToolUnit, ofsy + mToolUnit ) ;
	}
	
	// ステータスアイコンの矩形
	private Rect statusRect( int y )
	{
		// The status column starts 4.5 units in, half a unit past the last tool column: 90 + 180 =
		// 270 in the example above.
		int x = toolOfsCenter() + (int)( mToolUnit * 4.5 ) ;
		
		int ofsy = mToolUnit / 2 + y * mToolUnit ;
		return new Rect( x, ofsy, x + mToolUnit, ofsy + mToolUnit ) ;
	}
	
	public void updatePanel()
	{
		// mView is created in resize(), so this must not run before it.
		mView.eraseColor( PhoneBottom.BG_COLOR ) ;
		Canvas	canvas	= new Canvas( mView ) ;
		
		Paint	paint	= new Paint() ;
		// Frames use the theme colour; each rectangle is inset by one pixel on every side, which
		// leaves a two-pixel gap between neighbouring cells.
		paint.setColor( mParent.colorTheme() ) ;
		
		// ツールアイコン
		for( int y = 0 ; y < 2 ; y++ ){
		for( int x = 0 ; x < 4 ; x++ ){
			// Alpha is reset for every cell because the previous cell may have left it at 64, and
			// each frame must be drawn opaque.
			paint.setAlpha(255) ;
			int index = y * 4 + x ;
			Bitmap bitmap = toolIcon( index ) ;
			
			Rect rect = toolRect( x, y ) ;
			rect.left += 1 ;
			rect.top += 1 ;
			rect.right -= 1 ;
			rect.bottom -= 1 ;
			canvas.drawRect( rect, paint ) ;
			
			// Centres the icon in its cell: a 32-wide icon in a 40 cell is shifted by 20 - 16 = 4.
			int ofsx	= mToolUnit / 2 - bitmap.getWidth() / 2 ;
			int ofsy	= mToolUnit / 2 - bitmap.getHeight() / 2 ;
			Rect src	= toolRect( x, y ) ;
			// The active tool's icon is drawn at alpha 64, which dims it to mark the selection.
			if( index == mActiveTool ){
				paint.setAlpha(64) ;
			}
			canvas.drawBitmap( bitmap, src.left + ofsx, src.top + ofsy, paint ) ;
		}
		}
		// Restored so that the status frames and icons are drawn opaque after the last tool cell.
		paint.setAlpha(255) ;
		// ステータス
		for( int y = 0 ; y < 2 ; y++ ){
			Rect rect = statusRect( y ) ;
			rect.left += 1 ;
			rect.top += 1 ;
			rect.right -= 1 ;
			rect.bottom -= 1 ;
			canvas.drawRect( rect, paint ) ;
			
			// View100% / 画面に合わせる
			Bitmap bitmap = toolIcon( INDEX_VIEW_100 + y ) ;
			int ofsx	= mToolUnit / 2 - bitmap.getWidth() / 2 ;
			int ofsy	= mToolUnit / 2 - bitmap.getHeight() / 2 ;
			Rect src	= statusRect( y ) ;
			canvas.drawBitmap( bitmap, src.left + ofsx, src.top + ofsy, paint ) ;
		}
	}
	
	public void overlay( Canvas canvas )
	{
		Rect rect = rect() ;
		// Draws the panel bitmap at its rect() position on the screen canvas, with no paint.
		canvas.drawBitmap( mView, rect.left, rect.top, null ) ;
	}
	
	// 下パネルにツールアイコン設定
	public void refreshBottomTool()
	{
		// Hands the bottom panel a newly decoded resource icon, not the resized copy kept for this
		// panel.
		Bitmap bitmap	= toolIconSrc( mActiveTool ) ;
		mParent.bottom().updateToolIcon( bitmap ) ;
	}

	public void setBrushTool( int id )
	{
		// Stores id as the active tool but always sets the native tool to TOOL_BRUSH, then
		// refreshes in the same way as afterToolChanged.
		mActiveTool	= id ;
		
		CanvasActivity.nSetTool( UITab.TOOL_BRUSH ) ;
		updatePanel() ;
		refreshBottomTool() ;
		setOptionMode() ;
	}
	
	// ツールオプションのモード変更
	private void setOptionMode()
	{
		// Only brush, line and eraser switch the option panel; brush and line share the brush
		// options, and every other tool leaves the panel unchanged.
		TabOption opt	= mParent.act().mView.UI().Tab().panelOption() ;
		if( mActiveTool == INDEX_BRUSH ){
			opt.setBrush() ;
			mParent.option().updateAllSpring() ;
		}
		if( mActiveTool == INDEX_LINE ){
			opt.setBrush() ;
			mParent.option().updateAllSpring() ;
		}
		if( mActiveTool == INDEX_ERASER ){
			opt.setEraser() ;
			mParent.option().updateAllSpring() ;
		}
	}
	
	public void afterToolChanged()
	{
		updatePanel() ;
		refreshBottomTool() ;
		setOptionMode() ;
	}

	public void onTouchDown( int x, int y )
	{
		// x and y are tested against panel-local rectangles, so they must already be relative to
		// the panel's top-left corner, not to the screen.
		for( int iy = 0 ; iy < 2 ; iy++ ){
		for( int ix = 0 ; ix < 4 ; ix++ ){
			if( toolRect( ix, iy ).contains( x, y ) == true ){
				int index = iy * 4 + ix ;
				// ブラシと消しゴムはネイティブ側では同じツール
				int toolCode = UITab.TOOL_BRUSH ;
				if( index == INDEX_LINE ){
					toolCode = UITab.TOOL_LINE ;
				}
				if( index == INDEX_RECT ){
					toolCode = UITab.TOOL_FILL ;
				}
				if( index == INDEX_MOVE ){
					toolCode = UITab.TOOL_MOVE ;
				}
				if( index == INDEX_BUCKET ){
					toolCode = UITab.TOOL_BUCKET ;
				}
				if( index == INDEX_GRAD ){
					toolCode = UITab.TOOL_GRAD ;
				}
				if( index == INDEX_SELECT ){
					toolCode = UITab.TOOL_SELECT ;
				}
				
				CanvasActivity.nSetTool( toolCode ) ;
				// The index must be stored before afterToolChanged, because it redraws the panel,
				// updates the bottom icon and picks the option mode from mActiveTool.
				mActiveTool	= index ;
				afterToolChanged() ;
			}
		}
		}
		// ステータス
		for( int iy = 0 ; iy < 2 ; iy++ ){
			// Row 0 zooms the canvas to 100% and row 1 fits it to the screen.
			if( statusRect( iy ).contains( x, y ) == true ){
				if( iy == 0 ){
					mParent.act().mView.viewZoom( 1.0f ) ;
				}
				if( iy == 1 ){
					mParent.act().mView.fitAndInvalidate() ;
				}
			}
		}
	}
}
