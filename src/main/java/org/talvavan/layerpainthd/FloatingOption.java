package org.talvavan.layerpainthd;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * フローティングのツールオプション (選択範囲の演算・変形・スナップ)
 */
public class FloatingOption {
	private CanvasActivity mAct;
	private int mToolUnit;
	private boolean mEnabled = false;
	private boolean mTouching = false;
	private boolean mSnapSetting = false;
	private int mWidth = 0;
	private int mHeight = 0;
	private Rect mToolRect = new Rect();
	private Rect mOpSelectRect = new Rect();
	private Rect mOkRect = new Rect();
	private Rect mCancelRect = new Rect();

	public FloatingOption(CanvasActivity act, int toolUnit) {
		mAct = act;
		mToolUnit = toolUnit;
	}
	public void doResize(int toolUnit) {
		mToolUnit = toolUnit;
	}
	public void setEnabled(boolean b) {
		mEnabled = b;
	}
	public void onSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}
	public boolean visible() {
		return mEnabled;
	}
	public Rect toolRect() { return mToolRect; }
	public Rect opSelectRect() { return mOpSelectRect; }
	public Rect okRect() { return mOkRect; }
	public Rect cancelRect() { return mCancelRect; }
	public boolean insideOkCancel(int x, int y) {
		return mOkRect.contains(x, y) || mCancelRect.contains(x, y);
	}
	public boolean snapSetting() { return mSnapSetting; }
	public boolean touching() { return mTouching; }
	public boolean onTouchDown(float x, float y) {
		return true;
	}
	public boolean onTouchMove(float x, float y) {
		return true;
	}
	public boolean onTouchUp(float x, float y) {
		mTouching = false;
		return true;
	}
	public void onOverlay(Canvas canvas) {
	}
}
