/*
 * Base for filter panels drawn on the canvas into a bitmap. Subclasses create mView and the hit
 * rectangles, and touches come in through onDown, onMove and onUp. OK and Cancel are marked as
 * pressed on down and latched into mOnOk or mOnCancel on release. onOk and onCancel read and clear
 * those flags, so each click is reported once.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class FilterBase {

protected	int			mToolUnit = 10;
protected	CanvasActivity	mAct;
protected	FilterHelper	mHelper;
protected	boolean		mDownOk = false;
protected	boolean		mDownCancel = false;
protected	boolean		mOnOk = false;
protected	boolean		mOnCancel = false;
protected	Rect		mRectOk;
protected	Rect		mRectCancel;
protected	Bitmap		mView;


public	FilterBase(int unit, CanvasActivity a)
{
	// Multiplying by 1.f and truncating leaves the integer unit unchanged.
	mToolUnit = (int)(unit * 1.f);
	mAct = a;
	mHelper = new FilterHelper(mToolUnit);
}

/**
 * Reading clears the flag, so a second call returns false until the next release.
 */
public boolean	onOk() { boolean r = mOnOk; mOnOk = false; return r; }

public boolean	onCancel() { boolean r = mOnCancel; mOnCancel = false; return r; }

public Bitmap	view() { return mView; }

/**
 * width and height need mView, which the subclass constructor must create.
 */
public int width() { return mView.getWidth(); }

public int height() { return mView.getHeight(); }

public void recycle()
{
	if (mView != null) mView.recycle();
}

/**
 * Centres the panel in screenW and places it one and a third units above the bottom. E.g. unit
 * 30, height 60 and screenH 800 give y = 800-60-30-10 = 700.
 */
public Rect rect(int screenW, int screenH)
{
	int x = screenW / 2 - mView.getWidth() / 2;
	int y = screenH - mView.getHeight() - mToolUnit - (mToolUnit / 3);
	return new Rect(x, y, x + mView.getWidth(), y + mView.getHeight());
}

// Overridden by each panel.
public boolean valueChanging() { return false; }

public void initValue() {}

public void updatePanel() {}

public void onDown(int x, int y) {}

public void onMove(int x, int y) {}

public void onUp(int x, int y) {}

/**
 * Draws black at alpha 64 of 255 over a rectangle that reaches unit/8 past each panel edge, for
 * example 4 px for unit 32.
 */
public void drawShadow(Canvas canvas, int left, int top)
{
	Paint paint = new Paint();
	paint.setColor(Color.BLACK);
	paint.setAlpha(64);

	int px = mToolUnit / 8;
	canvas.drawRect(new Rect(left - px, top - px, left + width() + px, top + height() + px), paint);
}


}
