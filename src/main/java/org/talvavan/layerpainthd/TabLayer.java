package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * レイヤーパネル
 */
public class TabLayer {
	private int mToolUnit;
	private CanvasActivity mAct;
	private Bitmap mView;

	public TabLayer(int unit, CanvasActivity act) {
		mToolUnit = unit;
		mAct = act;
		resizeUI();
	}
	// 幅はナビと同じ
	public int widthUnit() {
		return mAct.mView.UI().Tab().mWideLayerPanel ? 6 : 4;
	}
	public void resizeUI() {
		if (mView != null)
			mView.recycle();
		mView = Bitmap.createBitmap(mToolUnit * widthUnit(), mToolUnit * 6, Bitmap.Config.ARGB_8888);
		updatePanel();
	}
	public void recycle() {
		mView.recycle();
	}
	public Bitmap view() { return mView; }
	public int width() { return mView.getWidth(); }
	public int height() { return mView.getHeight(); }

	public void updatePanel() {
		mView.eraseColor(UI.PanelBG);
	}
	public void updateAll() {
		updatePanel();
	}
	public void afterUndoRedo(int mode) {
		updatePanel();
	}
	public void afterEditLayer() {
		updatePanel();
	}
	public void overlayPopup(Canvas canvas, int left, int top) {
	}
	public void onDown(int x, int y) {
	}
	public void onMove(int x, int y) {
	}
	public void onUp(int x, int y) {
	}
	public void onTimer() {
	}
}
