/*
 * Renders the layer list into an offscreen bitmap that the UI draws, and maps touches on that
 * bitmap to engine layer calls. updatePanel pulls the layer count, names, blends, visibility and
 * thumbnails from the engine into mRows, then draw() paints the rows from the top layer down,
 * using SpringScroll's offset, with a button bar underneath. A touch counts as a tap or a scroll
 * by how far it moved; tapping the active row opens a popup that overlayPopup draws separately,
 * and the next touch down goes to that popup. Edits go to the engine and then through
 * afterEditCanvas or updatePanel to refresh.
 */
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * レイヤーパネル
 * 行は上のレイヤーから: 表示チェック、サムネイル、名前とブレンド。下端にボタン (追加、フォルダ追加、削除、上へ、下へ)。
 * アクティブな行をもう一度タップするとポップアップ (名前、ブレンド、効果、レイヤーカラー)。
 */
public class TabLayer {
	private int mToolUnit;
	private CanvasActivity mAct;
	private Bitmap mView;
	private Bitmap mAdd;
	private Bitmap mRemove;
	private Bitmap mUpper;
	private Bitmap mLower;
	// 行のデータ (index 0 が一番下のレイヤー)
	private ArrayList<LayerProperty> mRows = new ArrayList<LayerProperty>();
	private SpringScroll mSpring = new SpringScroll();
	private boolean mListTouch = false;
	private boolean mMoved = false;
	private int mDownY = 0;
	/**
	 * While true, the next touch down goes to onPopup, which closes the popup whether or not an
	 * item was hit.
	 */
	private boolean mPopup = false;

	static final int HILIGHT = 0xFFB0D0FF;	// アクティブな行
	static final int FOLDER = 0xFFE0B040;	// フォルダのサムネイル
	static final int BUTTON = 0xFF606060;
	static final int POPUP_ITEMS = 4;
	// ブレンドコード → 名前 (5 は LayerProperty.BLEND_OVERLAY)
	static final int[] BLEND_NAMES = {R.string.blend_through, R.string.blend_normal, R.string.blend_mul,
		R.string.blend_add, R.string.blend_sub, R.string.blend_overlay, R.string.blend_div,
		R.string.blend_overlay, R.string.blend_screen, R.string.blend_lighten, R.string.blend_darken,
		R.string.blend_difference, R.string.blend_exclusion, R.string.blend_dodge, R.string.blend_burn,
		R.string.blend_softlight, R.string.blend_hardlight, R.string.blend_hue, R.string.blend_saturation,
		R.string.blend_color, R.string.blend_luminosity};

	public TabLayer(int unit, CanvasActivity act) {
		mToolUnit = unit;
		mAct = act;
		mAdd = icon(R.drawable.op_add);
		mRemove = icon(R.drawable.op_remove);
		mUpper = icon(R.drawable.op_upper);
		mLower = icon(R.drawable.op_lower);
		resizeUI();
	}
	private Bitmap icon(int id) {
		// Icons are scaled to four fifths of a unit so they fit inside the button row.
		return AppMisc.fitHeight(BitmapFactory.decodeResource(mAct.getResources(), id), mToolUnit * 4 / 5);
	}
	// 幅はナビと同じ
	public int widthUnit() {
		return mAct.mView.UI().Tab().mWideLayerPanel ? 6 : 4;
	}
	// スマホでは右端、下パネルと開いているパネルの上まで
	public void resizeUI() {
		// The old bitmap is recycled first, so a bitmap returned earlier by view() must not be
		// drawn after a resize.
		if (mView != null)
			mView.recycle();
		// Six units tall unless the phone UI shows this panel, in which case the phone decides the
		// height.
		int h = mToolUnit * 6;
		UIPhone phone = mAct.mView.UI().Phone();
		if (phone.layer() == this)
			h = phone.layerPanelHeight();
		mView = Bitmap.createBitmap(mToolUnit * widthUnit(), h, Bitmap.Config.ARGB_8888);
		// Scroll limits are reset to the list area, which is the bitmap minus one unit of buttons.
		mSpring.onResize(width(), listHeight());
		updatePanel();
	}
	public void recycle() {
		mView.recycle();
		for (LayerProperty p : mRows)
			p.clearThumb();
	}
	public Bitmap view() { return mView; }
	public int width() { return mView.getWidth(); }
	public int height() { return mView.getHeight(); }
	private int listHeight() { return height() - mToolUnit; }
	/**
	 * Five buttons when layer folders are in use, four without.
	 */
	private int buttonNum() { return mAct.mView.UI().Tab().mUseLayerFolder ? 5 : 4; }
	private boolean isFolder(int layer) { return CanvasActivity.nGetLayerBpp(layer) == UI.BPP_FOLDER; }

	// エンジンから行を読み直して描く
	public void updatePanel() {
		int n = CanvasActivity.nGetLayerNum();
		// Rows are reused by index: surplus rows release their thumbnails and missing ones are
		// appended, so mRows matches the engine's layer count.
		while (mRows.size() > n)
			mRows.remove(mRows.size() - 1).clearThumb();
		while (mRows.size() < n)
			mRows.add(new LayerProperty());
		for (int i = 0; i < n; i++) {
			LayerProperty p = mRows.get(i);
			p.mName = CanvasActivity.nGetLayerName(i);
			p.mBlend = CanvasActivity.nGetLayerBlend(i);
			p.mVisible = CanvasActivity.nGetLayerVisible(i);
			p.updateThumb(i);
		}
		mSpring.setItemSize(mToolUnit, n);
		mSpring.forceOfs();
		draw();
	}
	public void updateAll() {
		updatePanel();
	}
	// UI.afterUndoRedo は続けて afterEditLayer を呼ぶので、行の読み直しはそちらで
	public void afterUndoRedo(int mode) {
		mPopup = false;
	}
	public void afterEditLayer() {
		updatePanel();
	}

	private void draw() {
		final int u = mToolUnit;
		mView.eraseColor(UI.PanelBG);
		Canvas c = new Canvas(mView);
		Paint p = new Paint();
		int n = mRows.size();
		int active = CanvasActivity.nGetActiveLayer();
		c.save();
		c.clipRect(0, 0, width(), listHeight());
		for (int r = 0; r < n; r++) {
			// r counts rows from the top, so the highest layer is drawn first; with n = 3, r = 0
			// shows layer 2.
			int i = n - 1 - r;
			LayerProperty lp = mRows.get(i);
			int top = r * u + mSpring.ofsy();
			if (i == active) {
				p.setColor(HILIGHT);
				c.drawRect(0, top, width(), top + u, p);
			}
			// 表示チェック: 表示なら塗り、非表示なら枠だけ
			p.setColor(0xFF202020);
			p.setStyle(lp.mVisible ? Paint.Style.FILL : Paint.Style.STROKE);
			c.drawRect(u / 8, top + u * 3 / 8, u * 3 / 8, top + u * 5 / 8, p);
			p.setStyle(Paint.Style.FILL);
			// サムネイル (フォルダは塗りだけ)
			Rect box = new Rect(u / 2 + 2, top + 2, u * 3 / 2 - 2, top + u - 2);
			if (isFolder(i)) {
				p.setColor(FOLDER);
				c.drawRect(box, p);
			} else {
				// Fits the thumbnail into the box, keeping its aspect ratio, and centres it; a
				// 200x100 thumb in an 80x80 box scales by 0.4 to 80x40.
				float s = Math.min(box.width() / (float) lp.mThumb.getWidth(), box.height() / (float) lp.mThumb.getHeight());
				int tw = (int) (lp.mThumb.getWidth() * s), th = (int) (lp.mThumb.getHeight() * s);
				Rect dst = new Rect(box.centerX() - tw / 2, box.centerY() - th / 2, box.centerX() - tw / 2 + tw, box.centerY() - th / 2 + th);
				p.setColor(0xFFFFFFFF);
				c.drawRect(dst, p);
				c.drawBitmap(lp.mThumb, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
			}
			// 名前 (上半分) とブレンド (下半分)
			UI.drawText(c, u / 3, u * 3 / 2 + 4, top + u / 10, lp.mName);
			// Blend codes outside the table draw no blend name.
			if (lp.mBlend >= 0 && lp.mBlend < BLEND_NAMES.length)
				UI.drawText(c, u / 4, u * 3 / 2 + 4, top + u / 2 + u / 10, mAct.getString(BLEND_NAMES[lp.mBlend]));
			p.setColor(0xFF808080);
			c.drawLine(0, top + u - 1, width(), top + u - 1, p);
		}
		c.restore();
		// ボタン
		int bn = buttonNum(), bw = width() / bn, y = listHeight();
		for (int b = 0; b < bn; b++) {
			p.setColor(BUTTON);
			c.drawRect(b * bw + 1, y + 1, (b + 1) * bw - 1, y + u - 1, p);
		}
		Bitmap[] icons = {mAdd, mRemove, mUpper, mLower};
		int b = 0;
		for (int k = 0; k < icons.length; k++, b++) {
			// With five buttons the folder button goes in after Add, and b is bumped so Remove, Up
			// and Down shift one place right.
			if (k == 1 && bn == 5) {
				// フォルダ追加: フォルダ色のボタンに小さな追加アイコン
				p.setColor(FOLDER);
				c.drawRect(b * bw + 1, y + 1, (b + 1) * bw - 1, y + u - 1, p);
				c.drawBitmap(mAdd, null, new Rect(b * bw + bw / 4, y + u / 4, b * bw + bw * 3 / 4, y + u * 3 / 4), null);
				b++;
			}
			// 最後の1枚は削除できないので薄く
			Paint ip = new Paint();
			// Matches onButton, which ignores Remove while only one layer exists.
			if (k == 1 && n <= 1)
				ip.setAlpha(UI.DisableOpaque);
			c.drawBitmap(icons[k], b * bw + (bw - icons[k].getWidth()) / 2, y + (u - icons[k].getHeight()) / 2, ip);
		}
	}

	// ポップアップの位置: アクティブな行の下 (パネルからはみ出さない)
	private Rect popupRect() {
		int n = mRows.size();
		// Layer L is drawn at row n-1-L, so n-L rows down is the line just under the active row; n
		// = 5, active 3 and unit 100 give 200 plus the scroll offset.
		int top = (n - CanvasActivity.nGetActiveLayer()) * mToolUnit + mSpring.ofsy();
		// Clamped so all four items fit inside the panel height.
		top = Math.max(0, Math.min(top, height() - mToolUnit * POPUP_ITEMS));
		return new Rect(mToolUnit / 4, top, width() - mToolUnit / 4, top + mToolUnit * POPUP_ITEMS);
	}
	public void overlayPopup(Canvas canvas, int left, int top) {
		if (!mPopup)
			return;
		Rect r = popupRect();
		// popupRect is in panel coordinates; left and top give where the panel bitmap sits on the
		// canvas.
		r.offset(left, top);
		Paint p = new Paint();
		p.setColor(0xFFFFFFFF);
		canvas.drawRect(r, p);
		p.setColor(0xFF404040);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawRect(r, p);
		int[] items = {R.string.ui_layer_name, R.string.blend_mode, R.string.ui_layer_effect, R.string.ui_layer_color};
		for (int k = 0; k < POPUP_ITEMS; k++) {
			int y = r.top + k * mToolUnit;
			if (k > 0)
				canvas.drawLine(r.left, y, r.right, y, p);
			UI.drawText(canvas, mToolUnit / 3, r.left + mToolUnit / 4, y + mToolUnit / 3, mAct.getString(items[k]));
		}
	}
	// ポップアップの項目: 名前、ブレンド (フォルダは通過あり)、効果、レイヤーカラー
	private void onPopup(int x, int y) {
		mPopup = false;
		Rect r = popupRect();
		if (!r.contains(x, y))
			return;
		// Item index by unit-high bands from the popup's top edge.
		int k = (y - r.top) / mToolUnit;
		if (k == 0)
			mAct.showDialog(new DialogLayerName());
		if (k == 1)
			mAct.showDialog(isFolder(CanvasActivity.nGetActiveLayer()) ? new DialogBlendFolder() : new DialogBlend());
		if (k == 2)
			mAct.showDialog(new DialogLayerEffect());
		if (k == 3) {
			mAct.mView.UI().setLayerColorMode(true);
			mAct.mView.invalidate();
		}
	}

	// 下端のボタン
	private void onButton(int x) {
		// Turns x into a slot; with four buttons, slots 1 and up shift by one so indexes keep the
		// five-button meaning (0 add, 1 folder, 2 delete, 3 up, 4 down).
		int b = x / (width() / buttonNum());
		if (buttonNum() == 4 && b >= 1)
			b++;
		if (b == 0)
			CanvasActivity.nAddLayer();
		if (b == 1)
			CanvasActivity.nAddFolder();
		if (b == 2 && CanvasActivity.nGetLayerNum() > 1)
			CanvasActivity.nDeleteLayer();
		if (b == 3)
			CanvasActivity.nMoveLayer(true);
		if (b == 4)
			CanvasActivity.nMoveLayer(false);
		// Runs after every button press, including a delete skipped because only one layer
		// remains.
		mAct.afterEditCanvas();
	}

	// 行のタップ: 左端で表示切り替え、ほかは選択 (アクティブな行ならポップアップ)
	private void onRow(int x, int y) {
		// Inverts the drawing order: y minus the scroll offset gives the row from the top, which
		// maps to layer n-1-row; rows below the last layer give a negative index and are ignored.
		int i = mRows.size() - 1 - (y - mSpring.ofsy()) / mToolUnit;
		if (i < 0)
			return;
		if (x < mToolUnit / 2) {
			CanvasActivity.nSetLayerVisible(i, !CanvasActivity.nGetLayerVisible(i));
			mAct.afterEditCanvas();
			return;
		}
		// Whether to open the popup is decided before the active layer changes, so only a second
		// tap on an already active row opens it.
		if (i == CanvasActivity.nGetActiveLayer())
			mPopup = true;
		CanvasActivity.nSetActiveLayer(i);
		updatePanel();
	}

	public void onDown(int x, int y) {
		if (mPopup) {
			onPopup(x, y);
			return;
		}
		if (y >= listHeight()) {
			onButton(x);
			return;
		}
		mListTouch = true;
		mMoved = false;
		// The down point is kept so onMove can tell a scroll from a tap, and onUp can pick the
		// row.
		mDownY = y;
		mSpring.onDown(x, y);
	}
	public void onMove(int x, int y) {
		if (!mListTouch)
			return;
		mSpring.onMove(x, y, true);
		// A third of a unit of vertical travel makes this a scroll, and onUp then skips the row
		// tap.
		if (Math.abs(y - mDownY) >= mToolUnit / 3)
			mMoved = true;
		draw();
	}
	public void onUp(int x, int y) {
		if (!mListTouch)
			return;
		mListTouch = false;
		mSpring.onUp(x, y);
		if (!mMoved)
			onRow(x, mDownY);
		draw();
	}
	// 慣性スクロール。動いた間は true
	public boolean onTimer() {
		if (!mSpring.onTimer())
			return false;
		draw();
		return true;
	}
}
