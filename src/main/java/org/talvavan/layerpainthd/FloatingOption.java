/*
 * Draws a floating strip of square tool buttons over the canvas and handles touches on it, with a
 * second group of buttons set a quarter unit to the right of the strip. The buttons shown are
 * recomputed on every call from the engine's transform state and current tool, so layout, hit
 * testing and drawing use the same list. The UI passes each touch to onTouchDown first; a true
 * result means the strip took the touch, and the following move and up calls drag the strip or
 * finish an OK/Cancel press. The strip position in mToolX/mToolY starts from the saved setting and
 * is written back after a drag.
 */
package org.talvavan.layerpainthd;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * フローティングのツールオプション (選択範囲の演算・変形・スナップ)
 * 1 ユニット角のボタンを横に並べる。0 番はドラッグで移動。並びはツールと変形中かで変わる。
 */
public class FloatingOption {
	private static final int B_MOVE = 0;	// 移動
	private static final int B_MODE = 1;	// 選択モード: 矩形・楕円・投げ縄
	private static final int B_OP = 2;		// 選択範囲の演算 (UI が切り替える)
	private static final int B_MENU = 3;	// 選択メニュー
	private static final int B_FREE = 4;	// 自由変形
	private static final int B_MESH = 5;	// メッシュ変形
	private static final int B_OK = 6;
	private static final int B_CANCEL = 7;
	private static final int B_SNAP = 8;	// スナップ設定を開く・閉じる
	private static final int B_SNAP0 = 9;	// スナップ: なし・放射・同心円 (9..11)
	/**
	 * Indexed by the engine's select mode, select op and snap mode respectively, so each table
	 * needs one label per value those calls return.
	 */
	private static final String[] MODE = {"Rect", "Oval", "Lasso"};
	private static final String[] OP = {"New", "Add", "Sub"};
	private static final String[] SNAP = {"Off", "Radial", "Circle"};

	private CanvasActivity mAct;
	private int mToolUnit;
	/**
	 * While false, extraRect returns an empty rect and visible() reports false.
	 */
	private boolean mEnabled = false;
	private boolean mTouching = false;
	private boolean mDragging = false;
	private boolean mSnapSetting = false;
	/**
	 * Holds OK or Cancel when the touch went down on one of them, else -1; the up handler acts
	 * only if the finger lifts on that same button.
	 */
	private int mDownButton = -1;
	/**
	 * Offset from the strip's top-left corner to the touch point, kept during a drag so the strip
	 * does not jump under the finger.
	 */
	private int mTouchOfsX = 0;
	private int mTouchOfsY = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	public int mToolX = 0;
	public int mToolY = 0;

	public FloatingOption(CanvasActivity act, int toolUnit) {
		mAct = act;
		mToolUnit = toolUnit;
		mToolX = act.mSetting.mFloatX;
		mToolY = act.mSetting.mFloatY;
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
		// 位置が未設定 (0, 0) なら上端の中央
		if (mToolX == 0 && mToolY == 0)
			mToolX = w / 2 - mToolUnit * 3;
	}

	// 帯のボタン (toolRect の中)
	private int[] buttons() {
		if (CanvasActivity.nSelectTransforming())
			return new int[] {B_MOVE};
		int tool = CanvasActivity.nGetTool();
		if (tool == UITab.TOOL_SELECT)
			return new int[] {B_MOVE, B_MODE, B_MENU, B_FREE, B_MESH};
		if (tool == UITab.TOOL_WAND)
			return new int[] {B_MOVE, B_MENU, B_FREE, B_MESH};
		if (tool == UITab.TOOL_BRUSH && mSnapSetting)
			return new int[] {B_MOVE, B_SNAP, B_SNAP0, B_SNAP0 + 1, B_SNAP0 + 2};
		if (tool == UITab.TOOL_BRUSH)
			return new int[] {B_MOVE, B_SNAP};
		return new int[0];
	}
	// 帯の右に離して置くボタン (UI が toolRect と別に判定する)
	private int[] extras() {
		if (CanvasActivity.nSelectTransforming())
			return new int[] {B_OK, B_CANCEL};
		int tool = CanvasActivity.nGetTool();
		if (tool == UITab.TOOL_SELECT || tool == UITab.TOOL_WAND)
			return new int[] {B_OP};
		return new int[0];
	}
	public boolean visible() {
		return mEnabled && buttons().length > 0;
	}
	private Rect cellRect(int x) {
		return new Rect(x, mToolY, x + mToolUnit, mToolY + mToolUnit);
	}
	private int extraX(int i) {
		// Extra button i starts a quarter unit right of the strip, so a strip ending at 500 with
		// unit 100 places the extras at 525, 625 and so on.
		return toolRect().right + mToolUnit / 4 + i * mToolUnit;
	}
	// 見えていなければ空
	private Rect extraRect(int b) {
		int[] bs = extras();
		for (int i = 0; i < bs.length; i++)
			if (bs[i] == b && mEnabled)
				return cellRect(extraX(i));
		return new Rect();
	}
	public Rect toolRect() {
		return new Rect(mToolX, mToolY, mToolX + mToolUnit * buttons().length, mToolY + mToolUnit);
	}
	public Rect opSelectRect() { return extraRect(B_OP); }
	public Rect okRect() { return extraRect(B_OK); }
	public Rect cancelRect() { return extraRect(B_CANCEL); }
	public boolean insideOkCancel(int x, int y) {
		return okRect().contains(x, y) || cancelRect().contains(x, y);
	}
	// スナップ設定中はキャンバスに描かない
	public boolean snapSetting() {
		return mSnapSetting && CanvasActivity.nGetTool() == UITab.TOOL_BRUSH;
	}
	public boolean touching() { return mTouching; }

	private void forceToolPos() {
		// The width includes the extras, because extraX(count) is the right edge of the last extra
		// button; this keeps the whole group inside the view.
		int w = extraX(extras().length) - mToolX;
		if (mToolX > mWidth - w) mToolX = mWidth - w;
		if (mToolY > mHeight - mToolUnit) mToolY = mHeight - mToolUnit;
		if (mToolX < 0) mToolX = 0;
		if (mToolY < 0) mToolY = 0;
	}

	// UI はすべてのタッチをまずここに渡す。帯のボタンは押したとき、OK・キャンセルは離したときに働く
	// (押したときに変形を終えると、同じ場所に出る演算ボタンを UI が続けて押してしまう)
	public boolean onTouchDown(float fx, float fy) {
		int x = (int) fx;
		int y = (int) fy;
		mDownButton = -1;
		// OK and Cancel are recorded before the strip test returns false, so a press on them
		// outside the strip still reaches onTouchUp.
		if (okRect().contains(x, y))
			mDownButton = B_OK;
		if (cancelRect().contains(x, y))
			mDownButton = B_CANCEL;
		Rect r = toolRect();
		if (!r.contains(x, y)) {
			// 外に触れたらスナップ設定を閉じる
			mSnapSetting = false;
			return false;
		}
		mTouching = true;
		// Column from touch x; r contains x, so the index lies in range. Example: left 300, unit
		// 100, x = 455 gives column 1.
		int b = buttons()[(x - r.left) / mToolUnit];
		// Only the drag handle starts dragging; other buttons act at once through onButton, and
		// later moves leave the strip in place.
		mDragging = b == B_MOVE;
		mTouchOfsX = x - mToolX;
		mTouchOfsY = y - mToolY;
		onButton(b);
		return true;
	}
	public boolean onTouchMove(float fx, float fy) {
		if (mDragging) {
			mToolX = (int) fx - mTouchOfsX;
			mToolY = (int) fy - mTouchOfsY;
			forceToolPos();
		}
		return true;
	}
	public boolean onTouchUp(float fx, float fy) {
		int x = (int) fx;
		int y = (int) fy;
		if (mDownButton == B_OK && okRect().contains(x, y))
			mAct.mView.endTransform();
		if (mDownButton == B_CANCEL && cancelRect().contains(x, y))
			mAct.mView.cancelTransform();
		mDownButton = -1;
		// Only a finished drag is saved to the setting, so taps do not overwrite the stored
		// position.
		if (mDragging) {
			mAct.mSetting.mFloatX = mToolX;
			mAct.mSetting.mFloatY = mToolY;
		}
		mTouching = false;
		mDragging = false;
		return true;
	}
	private void onButton(int b) {
		CanvasView v = mAct.mView;
		if (b == B_MODE)
			CanvasActivity.nSetSelectMode((CanvasActivity.nGetSelectMode() + 1) % 3);
		if (b == B_MENU)
			mAct.menuSelection();
		if (b == B_FREE)
			v.beginTransform(1);
		if (b == B_MESH)
			v.beginTransform(2);
		if (b == B_SNAP)
			mSnapSetting = !mSnapSetting;
		// B_SNAP0..B_SNAP0+2 map to snap modes 0..2; picking one closes the snap row and repaints,
		// since the canvas skips drawing while snap settings are open.
		if (b >= B_SNAP0) {
			CanvasActivity.nSetSnapMode(b - B_SNAP0);
			mSnapSetting = false;
			v.paintAndInvalidate();
		}
	}

	private String label(int b) {
		if (b == B_MOVE) return "Drag";
		if (b == B_MODE) return MODE[CanvasActivity.nGetSelectMode()];
		if (b == B_OP) return OP[CanvasActivity.nGetSelectOp()];
		if (b == B_MENU) return "Menu";
		if (b == B_FREE) return "Free";
		if (b == B_MESH) return "Mesh";
		if (b == B_OK) return "OK";
		if (b == B_CANCEL) return "Cancel";
		if (b == B_SNAP) return "Snap";
		if (b >= B_SNAP0) return SNAP[b - B_SNAP0];
		return "";
	}
	// 選ばれている状態は青
	private boolean active(int b) {
		if (b == B_SNAP) return mSnapSetting || CanvasActivity.nGetSnapMode() != 0;
		if (b >= B_SNAP0) return CanvasActivity.nGetSnapMode() == b - B_SNAP0;
		return false;
	}

	private void drawButton(Canvas canvas, Paint p, int x, int b) {
		Rect r = cellRect(x);
		// The drag handle gets UI.OpBG with white text; every other button switches between the
		// highlight and UI.PanelBG, with black text.
		p.setColor(b == B_MOVE ? UI.OpBG : active(b) ? 0xFF80B0FF : UI.PanelBG);
		canvas.drawRect(r.left + 1, r.top + 1, r.right - 1, r.bottom - 1, p);
		p.setColor(b == B_MOVE ? Color.WHITE : Color.BLACK);
		// drawText takes the baseline as y, so shifting it down a tenth of a unit brings the text
		// roughly to the cell's centre.
		canvas.drawText(label(b), r.centerX(), r.centerY() + mToolUnit * 0.1f, p);
	}
	public void onOverlay(Canvas canvas) {
		if (!visible())
			return;
		// Clamped again before each draw, since the view size or the number of buttons may have
		// changed since the last drag.
		forceToolPos();
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(mToolUnit * 0.28f);
		int[] bs = buttons();
		for (int i = 0; i < bs.length; i++)
			drawButton(canvas, p, mToolX + i * mToolUnit, bs[i]);
		bs = extras();
		for (int i = 0; i < bs.length; i++)
			drawButton(canvas, p, extraX(i), bs[i]);
	}
}
