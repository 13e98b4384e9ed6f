/*
 * Keeps a list of swatch colours, draws them into a bitmap as eight columns of half-unit cells,
 * and saves them in the default shared preferences as a count plus one entry per index. The
 * constructor loads the list and draws it. addColor and removeColor change the list, save it and
 * redraw. onDown maps a touch to a cell and leaves the chosen colour in mTouchColor for the caller
 * to read. mActiveIndex is -1 while no swatch is selected.
 */
package org.talvavan.layerpainthd;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * カラーパレット (カラーホイールの下)。半ユニットの色見本が 8 x 2 並び、設定に保存される。
 */
public class TabPalette {
	private static final int COLUMNS = 8;
	private static final int ROWS = 2;
	private static final String KEY = "palette";

	private int mToolUnit;
	private CanvasActivity mAct;
	private Bitmap mView;
	private ArrayList<Integer> mColors = new ArrayList<Integer>();
	private int mActiveIndex = -1;
	public int mTouchColor = 0xff000000;	// タップされた色 (UITab が現在の色にする)

	public TabPalette(int unit, CanvasActivity act) {
		mToolUnit = unit;
		mAct = act;
		// Four units wide by one unit high holds 8 by 2 half-unit cells; with a unit of 64 that is
		// 256 by 64 pixels and 32-pixel cells.
		mView = Bitmap.createBitmap(unit * 4, unit, Bitmap.Config.ARGB_8888);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(act);
		// With no saved count the loop runs zero times and the palette starts empty.
		int num = pref.getInt(KEY + "Num", 0);
		for (int i = 0; i < num; i++)
			mColors.add(pref.getInt(KEY + i, 0xff000000));
		updatePanel();
	}
	private void save() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mAct).edit();
		editor.putInt(KEY + "Num", mColors.size());
		for (int i = 0; i < mColors.size(); i++)
			editor.putInt(KEY + i, mColors.get(i));
		editor.commit();
	}
	public void recycle() {
		mView.recycle();
	}
	public Bitmap view() { return mView; }
	public int width() { return mView.getWidth(); }
	public int height() { return mView.getHeight(); }
	private int cell() { return mToolUnit / 2; }

	public void updatePanel() {
		mView.eraseColor(UI.PanelBG);
		Canvas c = new Canvas(mView);
		Paint p = new Paint();
		int s = cell();
		for (int i = 0; i < mColors.size(); i++) {
			// Index 9 with 32-pixel cells lands in column 1, row 1: x = 32, y = 32.
			int x = i % COLUMNS * s;
			int y = i / COLUMNS * s;
			p.setStyle(Paint.Style.FILL);
			p.setColor(mColors.get(i));
			// The fill is inset by 2 pixels so the 2-pixel frame drawn next sits around it without
			// covering it.
			c.drawRect(x + 2, y + 2, x + s - 2, y + s - 2, p);
			// 選択中の色は赤枠
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(2);
			p.setColor(i == mActiveIndex ? 0xffff4e4e : 0xff404040);
			c.drawRect(x + 1, y + 1, x + s - 1, y + s - 1, p);
		}
	}
	public int activeIndex() { return mActiveIndex; }
	public void setActiveIndex(int index) {
		mActiveIndex = index;
		updatePanel();
	}
	public void clearActiveIndex() {
		setActiveIndex(-1);
	}
	public void addColorDialog() {
		new DialogPaletteAdd().show(mAct.getFragmentManager(), "DialogPaletteAdd");
	}
	// 末尾に追加して選択する。いっぱいなら一番古い色を消す
	public void addColor(int argb) {
		// Only addColor enforces the 16-swatch cap; dropping index 0 shifts every other swatch
		// down one cell.
		if (mColors.size() >= COLUMNS * ROWS)
			mColors.remove(0);
		mColors.add(argb);
		mActiveIndex = mColors.size() - 1;
		save();
		updatePanel();
	}
	public void removeColor() {
		if (mActiveIndex == -1)
			return;
		// mActiveIndex is an int, so this removes by position, not by colour value.
		mColors.remove(mActiveIndex);
		mActiveIndex = -1;
		save();
		updatePanel();
	}
	// 色見本のタップで選択。空のマスなら今の色のまま
	public void onDown(int x, int y) {
		// Row times eight plus column: with 32-pixel cells, a touch at (70, 40) gives 1 * 8 + 2 =
		// 10; an empty cell keeps the current colour.
		int i = y / cell() * COLUMNS + x / cell();
		if (i < mColors.size()) {
			mActiveIndex = i;
			mTouchColor = mColors.get(i);
		} else {
			mTouchColor = mAct.mView.UI().Tab().panelColor().currentColor();
		}
		updatePanel();
	}
}
