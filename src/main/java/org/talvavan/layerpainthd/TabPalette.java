package org.talvavan.layerpainthd;

import android.graphics.Bitmap;

/**
 * カラーパレット (カラーホイールの下)
 */
public class TabPalette {
	private int mToolUnit;
	private CanvasActivity mAct;
	private Bitmap mView;
	private int mActiveIndex = -1;
	public int mTouchColor = 0xff000000;

	public TabPalette(int unit, CanvasActivity act) {
		mToolUnit = unit;
		mAct = act;
		mView = Bitmap.createBitmap(unit * 4, unit, Bitmap.Config.ARGB_8888);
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
	public int activeIndex() { return mActiveIndex; }
	public void setActiveIndex(int index) { mActiveIndex = index; }
	public void clearActiveIndex() { mActiveIndex = -1; }
	public void addColorDialog() {
	}
	public void addColor(int argb) {
	}
	public void removeColor() {
	}
	public void onDown(int x, int y) {
	}
}
