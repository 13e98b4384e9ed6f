/*
 * Draws and handles a panel four buttons tall and one button wide. From the top, its rows are a
 * foreground/background swatch, a transparent (erase) mode button, an add-to-palette button and a
 * remove-from-palette button. A tap in onDown picks the row from its vertical position, then
 * either changes the mode or calls the palette panel, and always redraws through updatePanel.
 * mType holds the current mode, and both the red outline and the tap handling read it. updatePanel
 * reads the colors and the palette selection again on every call, so it has to run after those
 * change for the panel to show them.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * カラーパネル（前景色/背景色、透明、パレット追加、削除）
 * 
 * @see CanvasActivity
 * @see CanvasView
 * @see UI
 * @see UITab
 * @see UITab#panelColor()
 */
public class TabColor2
{
	/** キャンバスアクティビティ */
	private CanvasActivity	mAct;

	/** 
	 * ボタン１つ分のサイズ
	 */
	private int	mToolUnit	= 10;
	
	/** 
	 * 着色モード種別
	 * <pre>
	 * 0 : 色
	 * 1 : 消し
	 * </pre>
	 */
	private int	mType		= 0;
	
	/** 透明モードボタンに描くチェッカー模様 */
	private Bitmap	mChecker;
	/**
	 * Add and remove icons, scaled in the constructor to the button height and drawn at the left
	 * edge of their rows.
	 */
	private Bitmap	mAdd;
	private Bitmap	mRemove;
	/**
	 * Output bitmap, one unit wide and four units tall, redrawn in place by updatePanel and
	 * returned by view().
	 */
	private Bitmap	mView;
	
	/**
	 * コンストラクタ
	 * @param toolUnit
	 * @param activity
	 */
	public TabColor2(int toolUnit, CanvasActivity activity)
	{
		mAct		= activity;
		mToolUnit	= toolUnit;
		
		// チェッカー模様のマス目の大きさ
		int cellSize = mAct.isHighDpi() ? 16 : 8;
		// The checker is 60% of a button, and the int cast truncates: a unit of 100 gives a 60x60
		// bitmap.
		mChecker = Bitmap.createBitmap(
				(int)(mToolUnit * 0.6), (int)(mToolUnit * 0.6), Bitmap.Config.ARGB_8888);
		AppMisc.fillChecker(mChecker, 0xffffffff, 0xffc0c0c0, cellSize);

		// パレットに色を追加
		mAdd	= AppMisc.fitHeight(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.op_add), mToolUnit);
		// パレットから色を削除
		mRemove	= AppMisc.fitHeight(BitmapFactory.decodeResource(mAct.getResources(), R.drawable.op_remove), mToolUnit);
		// ４ボタン分のパネル
		mView	= Bitmap.createBitmap(mToolUnit, mToolUnit * 4, Bitmap.Config.ARGB_8888);
		
		// 描画
		updatePanel();
	}
	
	/** ビューの表示を変更 */
	public void updatePanel()
	{
		final int col0 = 0xfff0f0f0;
		final int col1 = 0xffff4e4e;	// 有効な項目を赤で縁取り
		final int col3 = 0xff606060;
		
		mView.eraseColor(col0);
		Paint fill		= new Paint();
		Paint stroke	= new Paint();
		stroke.setStyle(Paint.Style.STROKE);
		final Canvas can = new Canvas(mView);
		
		// Outline width for the active mode, thicker on high-density screens.
		final int size	= mAct.isHighDpi() ? 3 : 2;

		// ---- 色
		{
			// Colors come from the color panel on each redraw, so the swatch shows whatever
			// initColor or swapColor left there.
			final TabColor clr = mAct.mView.UI().Tab().panelColor();
			final int fore = clr.currentColor();
			final int bg   = clr.bgColor();
			
			// Only left and top are used; the swatch size passed is mToolUnit.
			final Rect area = new Rect(2, 2, 0+mToolUnit-2, 0+mToolUnit-2);
			UI.drawForeBG(fore, bg, can, area.left, area.top, mToolUnit);
			if( mType==0 ) {
				stroke.setStrokeWidth(size);
				stroke.setColor(col1);
				can.drawRect(new Rect(1, 1, 0+mToolUnit-1, 0+mToolUnit-1), stroke);
			}
		}
		
		// ---- 消しゴム
		{
			// Centers the checker in the second row: a unit of 100 and a checker of 60 give a gap
			// of 20, so the checker covers x 20..80 and y 120..180.
			final int gap = mToolUnit/2 - mChecker.getWidth()/2;
			final Rect area = new Rect(
					0+gap,				0+mToolUnit+gap,
					0+gap+mChecker.getWidth(),	0+mToolUnit+gap+mChecker.getHeight()
					);
			
			can.drawBitmap(mChecker, area.left, area.top, null);// 消しゴムの地模様
			stroke.setStrokeWidth(1);
			stroke.setColor(0xff404040);
			can.drawRect(area, stroke);
			
			if( mType==1 ) {
				stroke.setStrokeWidth(size);
				stroke.setColor(col1);
				can.drawRect(new Rect(1, 1+mToolUnit, 0+mToolUnit-1, mToolUnit*2-1), stroke);
			}
		}
		
		// ---- パレット追加、削除
		{
			// 色追加
			fill.setColor(col3);
			// Row n covers y from n*unit to (n+1)*unit, and the gray fill is inset by 1 px on each
			// side.
			can.drawRect(new Rect(1, 1+mToolUnit*2, 0+mToolUnit-1, mToolUnit*3-1), fill);
			// Drawn without a paint, so the add icon is always fully opaque.
			can.drawBitmap(mAdd, 0, mToolUnit*2, null);
			// 色削除
			can.drawRect(new Rect(1, 1+mToolUnit*3, 0+mToolUnit-1, mToolUnit*4-1), fill);
			// パレットで色が選択されていなければ薄く表示
			if( mAct.mView.UI().Tab().panelPalette().activeIndex()==-1 )
				fill.setAlpha(UI.DisableOpaque);
			// Bitmaps drawn with a paint use its alpha, so DisableOpaque makes the remove icon faint
			// while no palette entry is selected.
			can.drawBitmap(mRemove, 0, mToolUnit*3, fill);
		}
	}
	
	/**
	 * 前景色と背景色を初期化
	 */
	public void onInit()
	{
		final UITab ui = mAct.mView.UI().Tab();
		ui.panelColor().initColor();
		// Index -1 means no palette entry is selected; the next updatePanel then draws the remove
		// icon faded.
		ui.panelPalette().setActiveIndex(-1);
	}
	
	/**
	 * 前景色と背景色を入れ替え
	 */
	public void onSwap()
	{
		final UITab ui = mAct.mView.UI().Tab();
		ui.panelColor().swapColor();
		ui.panelPalette().setActiveIndex(-1);
	}

	/**
	 * Sets the mode locally and in native brush code with the same value; it does not redraw, and
	 * onDown redraws afterwards.
	 */
	public void setColorMode()
	{
		mType = 0;
		CanvasActivity.nSetBrushDraw(0);
	}
	
	public void setTransMode()
	{
		mType = 1;
		CanvasActivity.nSetBrushDraw(1);
	}

	/**
	 * Only relY is used, in bands of one unit. Example: with a unit of 100, relY 250 falls in the
	 * add band and opens the add-color dialog. A tap on the color row swaps the colors only when
	 * already in color mode; otherwise it switches back to color mode. A relY outside 0..4*unit
	 * matches no band but still triggers a redraw.
	 */
	public void onDown(int relX, int relY)
	{
		final UITab ui = mAct.mView.UI().Tab();
		// 色ボタン
		if( relY<mToolUnit ) {
			if( mType==0 )
				onSwap();
			else
				setColorMode();				// モード変更
		}
		if( relY>=mToolUnit && relY<mToolUnit*2 ) {
			setTransMode();
		}
		if( relY>=mToolUnit*2 && relY<mToolUnit*3 ) {
			ui.panelPalette().addColorDialog();
		}
		if( relY>=mToolUnit*3 && relY<mToolUnit*4 ) {
			ui.panelPalette().removeColor();
		}
		updatePanel();
	}

	public void onUp(int relX, int relY)
	{

	}
	
	public void recycle()
	{
		// Frees only the panel bitmap; view() must not be drawn after this.
		mView.recycle();
	}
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
}
