/*
 * Renders a colour picker panel into a bitmap and turns panel touches into colour-wheel input and
 * OK or Cancel results. All sizes come from one tool unit: an 8×5-unit panel, a 4×4-unit wheel
 * drawn 2 units from the left, a current-colour swatch at top-left and two buttons on the bottom
 * row. updatePanel repaints all of it after each change.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

// ★パレット関係クラス
public class LayerColor
{
	private CanvasActivity 	mAct		 		= null; 	// ★最後で必要
	private Bitmap 	mView;								// 出力ビットマップ
	private Bitmap 	mViewWheel;							// 色相表示用
	private int 	mToolUnit			= 10;
	private ColorWheel mWheel			= null;			// 色相
	private FilterHelper mHelper		= null;			// 表示用

	// コンストラクタ
	public LayerColor(CanvasActivity act, int toolunit)
	{
		mAct = act;
		mToolUnit = toolunit;
		mHelper = new FilterHelper(mToolUnit);
		// ビットマップ作成
		mView = Bitmap.createBitmap(mToolUnit*8, mToolUnit*5, Bitmap.Config.ARGB_8888);
		mViewWheel = Bitmap.createBitmap(mToolUnit*4, mToolUnit*4, Bitmap.Config.ARGB_8888);
		// 色相操作クラス作成
		mWheel = new ColorWheel();
		mWheel.resize(mToolUnit*4, mToolUnit*4, toolunit);
		mWheel.mApplyNative = false;
		updatePanel();
	}
	
	// 表示用ビットマップ
	public Bitmap	view(){
		return mView;
	}

	public int		width(){
		return mView.getWidth();
	}
	public int		height(){
		return mView.getHeight();
	};
	// 色設定
	public void setCurrentColor(int c)
	{
		mWheel.setColor(c);
		updatePanel();
	}
	public int currentColor()
	{
		return mWheel.currentColor();
	};
	

	// 表示用の矩形範囲
	public Rect rect(int glWidth, int glHeight)
	{
		// With a tool unit of 10 the panel is 80×50, so on an 800×600 surface it spans (360,275)
		// to (440,325).
		int x = (glWidth/2)-(width()/2);
		int y = (glHeight/2)-(height()/2);
		return new Rect(x, y, x+width(), y+height());
	}
	
	public Rect cancelRect()
	{
		int y = mToolUnit*4;
		int x = 0;
		return new Rect(x, y, x+(mToolUnit*4), y+mToolUnit);
	};
	public Rect okRect()
	{
		int x = mToolUnit*4;
		int y = mToolUnit*4;
		return new Rect(x, y, x+(mToolUnit*4), y+mToolUnit);
	};

	public void recycle()
	{
		if(mWheel != null) mWheel.recycle();
	}

	// パネルの表示自体の更新
	public void updatePanel()
	{
		Canvas can = new Canvas(mViewWheel);
		mViewWheel.eraseColor(0);
		mWheel.draw(can);
		
		can = new Canvas(mView);
		mView.eraseColor(0x40000000);
		can.drawBitmap(mViewWheel, mToolUnit*2, 0, null);

		// 選択中の色
		int ofs = mToolUnit / 8;
		// A tool unit of 10 gives ofs 1 and size (10/3)*2 = 6, a swatch over pixels 1 to 6 on both
		// axes; below a unit of 3 the size is 0 and no swatch is drawn.
		int size = (mToolUnit / 3) * 2;
		int cur = mWheel.currentColor();
		for(int y = ofs; y < ofs+size; y++) for(int x = ofs; x < ofs+size; x++)
			mView.setPixel(x, y, cur);

		// キャンセルOK
		String cancel = mAct.getString(R.string.ui_cancel);
		String ok = mAct.getString(R.string.ui_ok);
		Rect rc;
		rc = cancelRect();
		mHelper.drawButton(mView, cancel, rc.left, rc.top, false);
		rc = okRect();
		mHelper.drawButton(mView, ok, rc.left, rc.top, false);
	}

	// ★タッチ
	public int onDown(int x, int y)
	{
		// Shifts x into wheel space. The result is 1 for a press on OK, 2 on Cancel and 0
		// elsewhere, tested in panel coordinates.
		mWheel.onDown(x-(mToolUnit*2), y);
		updatePanel();
		if(okRect().contains(x, y)) return 1;
		if(cancelRect().contains(x, y)) return 2;
		return 0;
	}
	public void onMove(int x, int y)
	{
		mWheel.onMove(x-(mToolUnit*2), y);
		// Repaints only while the wheel reports an HSV change.
		if(mWheel.hsvChanging()){
			updatePanel();
		}
	}
	public void onUp(int x, int y)
	{
		mWheel.onUp(x-(mToolUnit*2), y);
		updatePanel();
	}

}
