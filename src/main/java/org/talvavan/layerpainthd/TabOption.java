/*
 * Owns two brush lists, brushes and erasers, with a selected index for each; mEraser picks which
 * one every current* method and the drawing use. The lists load from and save to the default
 * SharedPreferences under a profile prefix, with Num and Index keys. updatePanel redraws the whole
 * 4x4-unit bitmap from this state, the touch handlers change size, opacity, selection or order,
 * and setCurrentBrush pushes the chosen brush to the engine and raises a flag that brushChanged
 * hands out once. brushListChanged is the common step after any list edit.
 */
package org.talvavan.layerpainthd;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ブラシ・消しゴムのオプションパネル (4 x 4 ユニット): サイズと不透明度のスライダー、ブラシ一覧、
 * 追加・削除・上へ・下へのボタン。一覧は設定に保存され、PhoneOption もこの一覧を使う。
 */
public class TabOption {
	private static final String PROFILE_BRUSH = "brush";
	private static final String PROFILE_ERASER = "eraser";
	/**
	 * Full scale of the size slider; a larger size shows a full bar but keeps its value.
	 */
	private static final float MAX_SIZE = 150;	// サイズスライダーの右端

	// DialogAddBrush の位置ごとのブラシの種類と名前
	public static final int[] KIND_TYPES = { -1, BrushProperty.PEN, BrushProperty.AIR, BrushProperty.WC,
			BrushProperty.FINGER, BrushProperty.BLUR, BrushProperty.MIX, BrushProperty.EDGE, BrushProperty.EDGE2,
			BrushProperty.BITMAP, BrushProperty.BITMAP_WC, BrushProperty.SCATTER, BrushProperty.SCATTER_WC,
			BrushProperty.SCATTER_MIX, BrushProperty.ROLLER, BrushProperty.PROGRAM };
	public static final int[] KIND_NAMES = { R.string.bn_store, R.string.bn_pen, R.string.bn_air, R.string.bn_wc,
			R.string.bn_finger, R.string.bn_blur, R.string.bn_mix, R.string.bn_edge, R.string.bn_edge2,
			R.string.bn_bitmap, R.string.bn_bitmap_wc, R.string.bn_scatter, R.string.bn_scatter_wc,
			R.string.bn_scatter_mix, R.string.bn_roller, R.string.bn_script };

	private int mToolUnit;
	private CanvasActivity mAct;
	private Bitmap mView;
	private Bitmap mProp;
	private Bitmap[] mIcons = new Bitmap[4];	// 追加、削除、上へ、下へ
	private ArrayList<BrushProperty> mBrushes = new ArrayList<BrushProperty>();
	private ArrayList<BrushProperty> mErasers = new ArrayList<BrushProperty>();
	private int mBrushIndex = 0;
	private int mEraserIndex = 0;
	private boolean mEraser = false;
	private boolean mBrushChanged = false;
	private SpringScroll mSpring = new SpringScroll();
	private boolean mSizeDragging = false;
	private boolean mOpaqueDragging = false;
	private boolean mScrolling = false;
	private boolean mMoved = false;
	private int mDownX, mDownY;

	public TabOption(int unit, CanvasActivity act) {
		mToolUnit = unit;
		mAct = act;
		mView = Bitmap.createBitmap(unit * 4, unit * 4, Bitmap.Config.ARGB_8888);
		int[] icons = { R.drawable.op_add, R.drawable.op_remove, R.drawable.op_upper, R.drawable.op_lower };
		for (int i = 0; i < 4; i++)
			mIcons[i] = AppMisc.fitHeight(BitmapFactory.decodeResource(act.getResources(), icons[i]), unit);
		mProp = AppMisc.fitHeight(BitmapFactory.decodeResource(act.getResources(), R.drawable.brush_prop), rowHeight());
		mSpring.onResize(width(), unit * 2);
		// 作り直す前のパネルの消しゴム状態を引き継ぐ (ツールはそのまま)
		TabOption old = act.mView.UI().Tab().panelOption();
		// old is null when no panel existed yet, which starts in brush mode.
		mEraser = old != null && old.isEraser();
		loadBrush();
		updatePanel();
	}

	// 一覧の読み込み。保存がなければ既定のブラシ
	private void loadBrush() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mAct);
		loadList(pref, PROFILE_BRUSH, mBrushes, BrushProperty.PEN, "Pen");
		loadList(pref, PROFILE_ERASER, mErasers, BrushProperty.ERASER, "Eraser");
		// A stored index past the end falls back to the last brush; the lists are not empty here,
		// because loadList adds a default to an empty one.
		mBrushIndex = Math.min(pref.getInt(PROFILE_BRUSH + "Index", 0), mBrushes.size() - 1);
		mEraserIndex = Math.min(pref.getInt(PROFILE_ERASER + "Index", 0), mErasers.size() - 1);
	}
	private void loadList(SharedPreferences pref, String profile, ArrayList<BrushProperty> list, int type, String name) {
		int num = pref.getInt(profile + "Num", 0);
		// Brush i is read by loadProperty from the profile and position i, for each i below the
		// stored count.
		for (int i = 0; i < num; i++) {
			BrushProperty b = new BrushProperty();
			b.loadProperty(mAct, profile, i);
			list.add(b);
		}
		if (list.isEmpty())
			defaultBrush(list, type, name);
	}
	private void defaultBrush(ArrayList<BrushProperty> list, int type, String name) {
		BrushProperty b = new BrushProperty();
		b.mType = type;
		b.mName = name;
		b.setDefault();
		list.add(b);
	}
	public void saveBrush() {
		saveList(PROFILE_BRUSH, mBrushes);
		saveList(PROFILE_ERASER, mErasers);
		PreferenceManager.getDefaultSharedPreferences(mAct).edit()
				.putInt(PROFILE_BRUSH + "Index", mBrushIndex)
				.putInt(PROFILE_ERASER + "Index", mEraserIndex).commit();
	}
	private void saveList(String profile, ArrayList<BrushProperty> list) {
		for (int i = 0; i < list.size(); i++)
			list.get(i).saveProperty(mAct, profile, i);
		// Only the count is rewritten; entries past a shrunk list stay in preferences but are not
		// read back, since loading stops at Num.
		PreferenceManager.getDefaultSharedPreferences(mAct).edit().putInt(profile + "Num", list.size()).commit();
	}

	public void recycle() {
		mView.recycle();
	}
	public Bitmap view() { return mView; }
	public int width() { return mView.getWidth(); }
	public int height() { return mView.getHeight(); }
	private int rowHeight() { return mToolUnit * 2 / 3; }

	public ArrayList<BrushProperty> currentBrushList() {
		return mEraser ? mErasers : mBrushes;
	}
	public int currentBrushIndex() {
		return mEraser ? mEraserIndex : mBrushIndex;
	}
	public BrushProperty currentBrush() {
		ArrayList<BrushProperty> list = currentBrushList();
		int i = currentBrushIndex();
		// Gives null when the index lies outside the current list.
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
		// Set even when there is no brush; brushChanged() returns it once and clears it.
		mBrushChanged = true;
		updatePanel();
	}
	public boolean isBrush() { return !mEraser; }
	public boolean isEraser() { return mEraser; }
	public void setBrush() {
		mEraser = false;
		mSpring.init();
		setCurrentBrush();
	}
	public void setEraser() {
		mEraser = true;
		mSpring.init();
		setCurrentBrush();
	}

	// 一覧が変わったあと: エンジンへ送り、保存して、タブのプレビューと電話のパネルを更新 (ダイアログからも)
	public void brushListChanged() {
		// The scroll extent follows the new list size before the brush is sent and saved.
		mSpring.setItemSize(rowHeight(), currentBrushList().size());
		mSpring.forceOfs();
		setCurrentBrush();
		saveBrush();
		mAct.mView.UI().Tab().afterAddBrush();
		mAct.mView.UI().Phone().option().updateAllSpring();
		mAct.mView.invalidate();
	}
	// 種類 (DialogAddBrush の位置 1..8) の既定値で追加
	public void addBrush(int kind) {
		BrushProperty b = new BrushProperty();
		b.mType = KIND_TYPES[kind];
		b.mName = mAct.getString(KIND_NAMES[kind]);
		b.setDefault();
		addBrush(b);
	}
	/**
	 * Adds below the current brush and selects it. The engine erases by the brush type, so a
	 * brush added to the eraser list becomes an ERASER that keeps the size values of its kind.
	 */
	public void addBrush(BrushProperty b) {
		if (mEraser)
			b.mType = BrushProperty.ERASER;
		// Inserted right after the current brush: current index 2 puts the new brush at 3 and
		// selects it.
		int i = currentBrushIndex() + 1;
		currentBrushList().add(i, b);
		setIndex(i);
		brushListChanged();
	}
	// 既定のブラシと消しゴムだけに戻す
	public void initBrush() {
		mBrushes.clear();
		mErasers.clear();
		defaultBrush(mBrushes, BrushProperty.PEN, "Pen");
		defaultBrush(mErasers, BrushProperty.ERASER, "Eraser");
		mBrushIndex = 0;
		mEraserIndex = 0;
		brushListChanged();
	}
	// 最後の1本は消せない
	public void removeCurrentBrushCaution() {
		if (cantBrushRemove())
			return;
		new DialogDeleteBrush().show(mAct.getFragmentManager(), "DialogDeleteBrush");
	}
	public void removeCurrentBrush() {
		if (cantBrushRemove())
			return;
		ArrayList<BrushProperty> list = currentBrushList();
		int i = currentBrushIndex();
		list.remove(i);
		// The selection stays at the same position, or moves to the new last item: with size 3,
		// removing index 2 selects 1.
		setIndex(Math.min(i, list.size() - 1));
		brushListChanged();
	}
	public void currentBrushUpper() {
		if (!cantBrushUpper())
			moveCurrentBrush(-1);
	}
	public void currentBrushLower() {
		if (!cantBrushLower())
			moveCurrentBrush(1);
	}
	private void moveCurrentBrush(int d) {
		int i = currentBrushIndex();
		// The guards in currentBrushUpper and currentBrushLower keep i + d in range; the selected
		// brush moves with the index, so it is saved and redrawn but not resent to the engine.
		Collections.swap(currentBrushList(), i, i + d);
		setIndex(i + d);
		saveBrush();
		updatePanel();
	}
	public boolean cantBrushRemove() { return currentBrushList().size() <= 1; }
	public boolean cantBrushUpper() { return currentBrushIndex() <= 0; }
	public boolean cantBrushLower() { return currentBrushIndex() >= currentBrushList().size() - 1; }

	public boolean sizeDragging() { return mSizeDragging; }
	public boolean opaqueDragging() { return mOpaqueDragging; }
	public boolean brushChanged() {
		boolean b = mBrushChanged;
		mBrushChanged = false;
		return b;
	}

	// サイズは二乗の目盛り (小さいサイズほど細かく)
	private int sizeToPos(float r) {
		// Square-root mapping: with MAX_SIZE 150 and width 400, size 37.5 sits at sqrt(0.25) * 400
		// = 200, half way.
		return (int) (Math.sqrt(Math.min(r, MAX_SIZE) / MAX_SIZE) * width());
	}
	private float posToSize(int x) {
		// Inverse of sizeToPos, clamped to the bar: x = 200 of 400 gives 150 * 0.25 = 37.5, and
		// the result never drops below 0.5.
		float ratio = Math.max(0, Math.min(1, (float) x / width()));
		return Math.max(0.5f, MAX_SIZE * ratio * ratio);
	}
	private boolean showOpaque() { return mAct.mView.UI().Tab().mShowBrushOpaque; }

	public void updatePanel() {
		mView.eraseColor(UI.PanelBG);
		Canvas c = new Canvas(mView);
		Paint p = new Paint();
		final int u = mToolUnit;
		final int h2 = u / 2;
		final int rowH = rowHeight();
		final int txt = u / 3;
		BrushProperty cur = currentBrush();
		ArrayList<BrushProperty> list = currentBrushList();
		mSpring.setItemSize(rowH, list.size());
		// スライダー: サイズ、不透明度
		p.setColor(0xffa0a0a0);
		// The slider background is one unit tall with the opacity bar, half a unit without it.
		c.drawRect(0, 0, width(), showOpaque() ? u : h2, p);
		p.setColor(Color.WHITE);
		c.drawRect(2, 2, sizeToPos(cur.mR) - 2, h2 - 2, p);
		// Sizes below 10 show one decimal; larger ones are truncated to whole numbers.
		UI.drawText(c, txt, txt / 2, h2 / 2 - txt / 2, cur.mR < 10 ? String.format("%.1f", cur.mR) : String.valueOf((int) cur.mR));
		if (showOpaque()) {
			c.drawRect(2, h2 + 2, width() * cur.mOpacity - 2, u - 2, p);
			UI.drawText(c, txt, txt / 2, h2 + h2 / 2 - txt / 2, (int) (cur.mOpacity * 100) + " %");
		}
		// ブラシ一覧 (2 ユニット、スクロールする)
		c.save();
		// The list occupies units 1 to 3 of the panel; rows scrolled outside that band are
		// clipped.
		c.clipRect(0, u, width(), u * 3);
		for (int i = 0; i < list.size(); i++) {
			BrushProperty b = list.get(i);
			int top = u + i * rowH + mSpring.ofsy();
			p.setColor(Color.WHITE);
			c.drawRect(1, top + 1, width() - 1, top + rowH - 1, p);
			if (i == currentBrushIndex()) {
				p.setColor(UI.Hilight);
				c.drawRect(1, top + 1, width() - 1, top + rowH - 1, p);
				c.drawBitmap(mProp, width() - mProp.getWidth(), top, null);
			}
			p.setColor(b.viewColor());
			c.drawRect(rowH / 5, top + rowH / 5, rowH * 4 / 5, top + rowH * 4 / 5, p);
			UI.drawText(c, txt, rowH, top + rowH / 2 - txt / 2, (int) b.mR + "  " + b.mName);
		}
		c.restore();
		// ボタン (できないものは薄く)
		boolean[] cant = { false, cantBrushRemove(), cantBrushUpper(), cantBrushLower() };
		for (int i = 0; i < 4; i++) {
			p.setColor(0xff606060);
			c.drawRect(i * u + 2, u * 3 + 2, (i + 1) * u - 2, u * 4 - 2, p);
			// setAlpha comes after setColor, so only the icon draw is dimmed; the next loop resets
			// the color.
			p.setAlpha(cant[i] ? 0x30 : 0xff);
			c.drawBitmap(mIcons[i], i * u + (u - mIcons[i].getWidth()) / 2, u * 3, p);
		}
	}
	// 一覧の行 (範囲外もそのまま返す)
	private int rowAt(int y) {
		// floorDiv keeps points above the first row negative instead of rounding to 0: y just
		// above the list, with offset 0, gives -1.
		return Math.floorDiv(y - mToolUnit - mSpring.ofsy(), rowHeight());
	}
	public void onDown(int x, int y) {
		final int u = mToolUnit;
		mDownX = x;
		mDownY = y;
		mMoved = false;
		// Bands from the top: the size slider takes half a unit, the opacity slider runs to one
		// unit, the list to three units, and the buttons lie below.
		if (y < u / 2) {
			mSizeDragging = true;
		} else if (y < u) {
			// The opacity band drags only while the opacity slider is shown.
			mOpaqueDragging = showOpaque();
		} else if (y < u * 3) {
			// 選択中の行の右端はブラシの編集
			if (x >= width() - mProp.getWidth() && rowAt(y) == currentBrushIndex()) {
				mAct.showBrushEdit(false);
			} else {
				// SpringScroll works in list-relative y, so a unit is subtracted here and in
				// onMove and onUp.
				mSpring.onDown(x, y - u);
				mScrolling = true;
			}
		} else {
			int i = x / u;
			if (i == 0) {
				if (isBrush()) mAct.showAddBrushDialog();
				if (isEraser()) mAct.showAddEraserDialog();
			}
			if (i == 1) removeCurrentBrushCaution();
			if (i == 2) currentBrushUpper();
			if (i == 3) currentBrushLower();
		}
		// Passing the down point to onMove applies a slider tap at once, without waiting for a
		// drag.
		onMove(x, y);
	}
	public void onMove(int x, int y) {
		if (mSizeDragging)
			currentBrush().mR = posToSize(x);
		if (mOpaqueDragging)
			currentBrush().mOpacity = Math.max(0.01f, Math.min(1f, (float) x / width()));
		if (mScrolling) {
			mSpring.onMove(x, y - mToolUnit, true);
			// 1/3 ユニット動いたらタップではない
			if (Math.hypot(x - mDownX, y - mDownY) >= mToolUnit / 3)
				mMoved = true;
		}
		if (mSizeDragging || mOpaqueDragging || mScrolling)
			updatePanel();
	}
	public void onUp(int x, int y) {
		if (mScrolling) {
			mSpring.onUp(x, y - mToolUnit);
			int i = rowAt(y);
			// A tap selects the row under the up point; moved touches and points outside the list
			// only scroll.
			if (!mMoved && i >= 0 && i < currentBrushList().size()) {
				setIndex(i);
				setCurrentBrush();
			}
			mScrolling = false;
			updatePanel();
		}
		if (mSizeDragging || mOpaqueDragging) {
			mSizeDragging = false;
			mOpaqueDragging = false;
			// The brush goes to the engine once on release, not on every move, while the panel
			// redraws throughout the drag.
			setCurrentBrush();
		}
	}
	public void onTimer() {
		mSpring.onTimer();
	}
}
