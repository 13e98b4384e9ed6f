/*
 * A filter panel with one strength slider above Cancel and OK buttons. Slider travel from 0 to 1
 * maps to strength in two linear pieces. The first 30% of travel covers about 0.5 to 10.5 and the
 * rest covers 10 to 63.5. A press on the slider sets the value from the touch x, clamped to 0..1,
 * and every touch event redraws the panel.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class FilterGauss extends FilterBase {

public	static	final	int		MAX	= 64;

private		boolean		mDownStrength = false;
private		float		mValueStrength = 0.f;
private		Rect		mRectStrength;

public float	getStrength()
{
	// For example, 0.05 (the initValue default) gives 0.05/0.3*10+0.5 ≈ 2.17. A value of 0.65
	// gives (0.35/0.7)*53.5+10 = 36.75, and 1 gives 63.5.
	if (mValueStrength < 0.3f) {
		return (mValueStrength / 0.3f) * 10.f + 0.5f;
	}
	return ((mValueStrength - 0.3f) / 0.7f) * 53.5f + 10;
}

public boolean		valueChanging()
{
	if (mDownStrength) return true;
	return false;
}

public void		initValue()
{
	mValueStrength = 0.05f;
	updatePanel();
}

public			FilterGauss(int unit, CanvasActivity a)
{
	super(unit, a);
	// The panel is 8 units wide and 2 tall, with Cancel on the left and OK on the right of the
	// bottom row. The bitmap takes its size from the OK rectangle's right and bottom edges.
	mRectOk = new Rect(mToolUnit * 4, mToolUnit * 1, mToolUnit * 8, mToolUnit * 2);
	mRectCancel = new Rect(mToolUnit * 0, mToolUnit * 1, mToolUnit * 4, mToolUnit * 2);
	// This hit area matches the bar drawn by drawSlider, which starts 2 units in and is 5 units
	// wide, inset by BM = 2 px on each side.
	mRectStrength = new Rect(mToolUnit * 2 + 2, mToolUnit * 0 + 2, mToolUnit * 7 - 2, mToolUnit * 1 - 2);
	mView = Bitmap.createBitmap(mRectOk.right, mRectOk.bottom, Bitmap.Config.ARGB_8888);
	updatePanel();
}

private	void	forceStrength()
{
	if (mValueStrength < 0.f) mValueStrength = 0.f;
	if (mValueStrength > 1.f) mValueStrength = 1.f;
}

public void updatePanel()
{
	mView.eraseColor(FilterHelper.ColorBG);

	// drawSlider expects the fill as a percentage from 0 to 100.
	float f = mValueStrength * 100.f;
	float fs = getStrength();
	String s = String.format("%.1f", fs);
	// Values from 10 up are shown truncated to integers, so 36.75 shows "36". Smaller values keep
	// one decimal, for example "2.2".
	if (fs >= 10.f) s = "" + (int)fs;

	mHelper.drawSlider(mView, mAct.getString(R.string.filter_strength), s,
		f, mToolUnit * 0, mToolUnit * 0);

	mHelper.drawButton(mView, mAct.getString(R.string.ui_cancel), mToolUnit * 0, mToolUnit * 1, mDownCancel);
	mHelper.drawButton(mView, mAct.getString(R.string.ui_ok), mToolUnit * 4, mToolUnit * 1, mDownOk);
}

public void	onDown(int x, int y)
{
	if (mRectOk.contains(x, y)) mDownOk = true;
	if (mRectCancel.contains(x, y)) mDownCancel = true;
	if (mRectStrength.contains(x, y)) {
		mDownStrength = true;
		// With unit 32 the bar spans 66..222, 156 px wide, so a touch at x = 144 gives 78/156 =
		// 0.5.
		mValueStrength = (float)(x - mRectStrength.left) / (float)mRectStrength.width();
		forceStrength();
	}
	updatePanel();
}

public void	onMove(int x, int y)
{
	// Dragging outside the bar still changes the value while the press that began on it lasts, and
	// the value is clamped to 0..1.
	if (mDownStrength) {
		mValueStrength = (float)(x - mRectStrength.left) / (float)mRectStrength.width();
		forceStrength();
	}
	updatePanel();
}

public void	onUp(int x, int y)
{
	if (mDownOk) {
		// OK fires only if the release is still inside the button, so sliding off it drops the
		// click.
		if (mRectOk.contains(x, y)) mOnOk = true;
		mDownOk = false;
	}
	if (mDownCancel) {
		if (mRectCancel.contains(x, y)) mOnCancel = true;
		mDownCancel = false;
	}
	// Releasing the slider needs no hit test and always ends the drag.
	mDownStrength = false;
	updatePanel();
}

}
