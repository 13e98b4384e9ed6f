package org.talvavan.layerpainthd;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * ブラシ・消しゴムのオプションパネル。ブラシの一覧は設定に保存される。
 */
public class TabOption {
	private static final String PROFILE_BRUSH = "brush";
	private static final String PROFILE_ERASER = "eraser";

	private int mToolUnit;
	private CanvasActivity mAct;
	private Bitmap mView;
	private ArrayList<BrushProperty> mBrushes = new ArrayList<BrushProperty>();
	private ArrayList<BrushProperty> mErasers = new ArrayList<BrushProperty>();
	private int mBrushIndex = 0;
	private int mEraserIndex = 0;
	private boolean mEraser = false;
	private boolean mBrushChanged = false;

	public TabOption(int unit, CanvasActivity act) {
		mToolUnit = unit;
		mAct = act;
		mView = Bitmap.createBitmap(unit * 4, unit * 4, Bitmap.Config.ARGB_8888);
		loadBrush();
		updatePanel();
	}

	// 一覧の読み込み。保存がなければ既定のブラシ
	private void loadBrush() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mAct);
		loadList(pref, PROFILE_BRUSH, mBrushes, BrushProperty.PEN, "Pen");
		loadList(pref, PROFILE_ERASER, mErasers, BrushProperty.ERASER, "Eraser");
		mBrushIndex = Math.min(pref.getInt(PROFILE_BRUSH + "Index", 0), mBrushes.size() - 1);
		mEraserIndex = Math.min(pref.getInt(PROFILE_ERASER + "Index", 0), mErasers.size() - 1);
		mEraser = pref.getBoolean(PROFILE_ERASER + "Active", false);
	}
	private void loadList(SharedPreferences pref, String profile, ArrayList<BrushProperty> list, int type, String name) {
		int num = pref.getInt(profile + "Num", 0);
		for (int i = 0; i < num; i++) {
			BrushProperty b = new BrushProperty();
			b.loadProperty(mAct, profile, i);
			list.add(b);
		}
		if (list.isEmpty()) {
			BrushProperty b = new BrushProperty();
			b.mType = type;
			b.mName = name;
			b.setDefault();
			list.add(b);
		}
	}
	public void saveBrush() {
		saveList(PROFILE_BRUSH, mBrushes);
		saveList(PROFILE_ERASER, mErasers);
		PreferenceManager.getDefaultSharedPreferences(mAct).edit()
				.putInt(PROFILE_BRUSH + "Index", mBrushIndex)
				.putInt(PROFILE_ERASER + "Index", mEraserIndex)
				.putBoolean(PROFILE_ERASER + "Active", mEraser).commit();
	}
	private void saveList(String profile, ArrayList<BrushProperty> list) {
		for (int i = 0; i < list.size(); i++)
			list.get(i).saveProperty(mAct, profile, i);
		PreferenceManager.getDefaultSharedPreferences(mAct).edit().putInt(profile + "Num", list.size()).commit();
	}

	public void recycle() {
		mView.recycle();
	}
	public Bitmap view() { return mView; }
	public int width() { return mView.getWidth(); }
	public int height() { return mView.getHeight(); }

	public ArrayList<BrushProperty> currentBrushList() {
		return mEraser ? mErasers : mBrushes;
	}
	public int currentBrushIndex() {
		return mEraser ? mEraserIndex : mBrushIndex;
	}
	public BrushProperty currentBrush() {
		ArrayList<BrushProperty> list = currentBrushList();
		int i = currentBrushIndex();
		return (i >= 0 && i < list.size()) ? list.get(i) : null;
	}
	public void setIndex(int index) {
		if (mEraser)
			mEraserIndex = index;
		else
			mBrushIndex = index;
	}
	// 現在のブラシをエンジンへ
	public void setCurrentBrush() {
		BrushProperty b = currentBrush();
		if (b != null)
			b.setNative();
		mBrushChanged = true;
		updatePanel();
	}
	public boolean isBrush() { return !mEraser; }
	public boolean isEraser() { return mEraser; }
	public void setBrush() {
		mEraser = false;
		setCurrentBrush();
	}
	public void setEraser() {
		mEraser = true;
		setCurrentBrush();
	}

	public void addBrush(int kind) {
	}
	public void removeCurrentBrushCaution() {
	}
	public void removeCurrentBrush() {
	}
	public void currentBrushUpper() {
	}
	public void currentBrushLower() {
	}
	public boolean cantBrushRemove() { return currentBrushList().size() <= 1; }
	public boolean cantBrushUpper() { return currentBrushIndex() <= 0; }
	public boolean cantBrushLower() { return currentBrushIndex() >= currentBrushList().size() - 1; }

	public boolean sizeDragging() { return false; }
	public boolean opaqueDragging() { return false; }
	public boolean brushChanged() {
		boolean b = mBrushChanged;
		mBrushChanged = false;
		return b;
	}

	public void updatePanel() {
		mView.eraseColor(UI.PanelBG);
		Canvas c = new Canvas(mView);
		Paint p = new Paint();
		int rowH = mToolUnit * 2 / 3;
		ArrayList<BrushProperty> list = currentBrushList();
		for (int i = 0; i < list.size(); i++) {
			if (i == currentBrushIndex()) {
				p.setColor(UI.Hilight);
				c.drawRect(0, i * rowH, width(), (i + 1) * rowH, p);
			}
			UI.drawText(c, rowH / 2, rowH / 4, i * rowH + rowH / 4, list.get(i).mName);
		}
	}
	public void onDown(int x, int y) {
		int i = y / (mToolUnit * 2 / 3);
		if (i < currentBrushList().size()) {
			setIndex(i);
			setCurrentBrush();
		}
	}
	public void onMove(int x, int y) {
	}
	public void onUp(int x, int y) {
	}
	public void onTimer() {
	}
}
