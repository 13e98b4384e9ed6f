package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * キャンバスのビュー。エンジンの描画結果を表示し、タッチをUIとエンジンに振り分ける。
 */
public class CanvasView extends View {
	private CanvasActivity mAct;
	private UI mUI;
	private MyMultitouch mMT;
	private UIEvent mEvent = new UIEvent();
	private Bitmap mBitmap;					// エンジンが描くビュー
	public boolean mHalfResolution = false;	// 半分の解像度で描画
	public int mWidth = 0;
	public int mHeight = 0;
	public boolean mThroughMultiTouch = false;
	private boolean mStroke = false;		// キャンバスに描画中
	private float mFirstRot = 0;			// マルチタッチ開始時の回転
	private boolean mTimerOn = false;
	private MyBench mBench = new MyBench();

	public CanvasView(CanvasActivity act, int dpi) {
		super(act);
		mAct = act;
		mMT = new MyMultitouch();
		mUI = new UI(dpi, act);
		applySetting();
	}

	// 設定の反映
	public void applySetting() {
		MySetting s = mAct.mSetting;
		mUI.mMode = s.mUISmart ? UI.MODE_PHONE : UI.MODE_TABLET;
		mHalfResolution = s.mHalfResolution;
		mUI.mShowBrushSize = s.mBrushSize;
		UITab tab = mUI.Tab();
		tab.mToolLeft = !s.mToolbarRight;
		tab.mToolAlwaysLR = s.mToolbarAlwaysLR;
		tab.mShowNavi = s.mNavi;
		tab.mShowBrushOpaque = s.mBrushOpaque;
		tab.mUseLayerFolder = s.mLayerFolder;
		tab.mWideLayerPanel = s.mLayerWide;
	}

	// 設定が変わったらUIを作り直す
	public void updateSetting() {
		applySetting();
		onSizeChanged(mWidth, mHeight, mWidth, mHeight);
		invalidate();
	}

	public UI UI() { return mUI; }
	public MyMultitouch MT() { return mMT; }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		if (mBitmap != null)
			mBitmap.recycle();
		int d = mHalfResolution ? 2 : 1;
		mBitmap = Bitmap.createBitmap(Math.max(1, w / d), Math.max(1, h / d), Bitmap.Config.ARGB_8888);
		CanvasActivity.nResizeView(mBitmap.getWidth(), mBitmap.getHeight());
		int percent = 100;
		try {
			percent = Integer.parseInt(mAct.mSetting.mUIScale);
		} catch (NumberFormatException e) {
		}
		mUI.onResize(w, h, percent);
		fitAndInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, null, new Rect(0, 0, mWidth, mHeight), null);
		mUI.onOverlay(canvas);
		// デバッグ表示: 描画時間とフレームレート
		mBench.updateCycle();
		if (mAct.mSetting.mDebugView)
			UI.drawText(canvas, mUI.toolUnit() / 2, mUI.toolUnit() * 2, 0, mBench.getString());
		if (mUI.fastRefreshing())
			startTimer();
	}

	// 画面更新タイマー
	private final Runnable mTick = new Runnable() {
		public void run() {
			mTimerOn = false;
			if (mUI.fastRefreshing()) {
				mUI.onTimer();
				invalidate();
			}
		}
	};
	private void startTimer() {
		if (mTimerOn)
			return;
		mTimerOn = true;
		postDelayed(mTick, 30);
	}

	public void paintAndInvalidate() {
		mBench.beginBench();
		CanvasActivity.nPaint(mBitmap);
		mBench.endBench();
		invalidate();
	}

	// タイトル: ファイル名 (ズーム) 幅 * 高さ
	public void updateTitle() {
		String name = mAct.getFilename() != null ? mAct.getFilename() : "Untitled";
		int zoom = (int) (CanvasActivity.nViewZoom() * 100);
		mAct.setTitle(name + " (" + zoom + "%) " + CanvasActivity.nWidth() + " * " + CanvasActivity.nHeight());
	}

	public void fitAndInvalidate() {
		CanvasActivity.nFitView();
		paintAndInvalidate();
		updateTitle();
	}
	public void viewZoom(float zoom) {
		CanvasActivity.nSetViewZoom(zoom);
		paintAndInvalidate();
		updateTitle();
	}
	public void viewZoomMul(float mul) {
		viewZoom(CanvasActivity.nViewZoom() * mul);
	}
	public void viewFlip() {
		CanvasActivity.nSetMirror(!CanvasActivity.nInMirror());
		paintAndInvalidate();
	}
	public double rot() {
		return CanvasActivity.nViewRot();
	}
	public void cancelTransform() {
	}

	public void doUndo() {
		CanvasActivity.nUndo();
		paintAndInvalidate();
		mUI.afterUndoRedo(0);
	}
	public void doRedo() {
		CanvasActivity.nRedo();
		paintAndInvalidate();
		mUI.afterUndoRedo(1);
	}

	public void newCanvas(int w, int h, int dpi, boolean checker) {
		CanvasActivity.nNewCanvas(w, h, dpi, checker);
		mAct.setFilename(null);
		// 次の新規作成の初期値
		MySetting s = mAct.mSetting;
		s.mNewWidth = w;
		s.mNewHeight = h;
		s.mNewDpi = dpi;
		s.mNewChecker = checker;
		s.saveState();
		mAct.afterEditCanvas();
		fitAndInvalidate();
	}
	// 保存フォルダに保存して、パスを返す。失敗したら null
	public String saveMdp(String fileName, boolean b) {
		String path = AppMisc.getSaveFolder(mAct) + fileName;
		return CanvasActivity.nSaveMDP(path) ? path : null;
	}
	public String getBrushScriptFolder() {
		return AppMisc.getSaveFolder(mAct) + "bs";
	}

	// 描画座標 (半分の解像度では半分)
	private float cx(MotionEvent e) {
		return mHalfResolution ? e.getX() / 2 : e.getX();
	}
	private float cy(MotionEvent e) {
		return mHalfResolution ? e.getY() / 2 : e.getY();
	}
	private float pressure(MotionEvent e) {
		if (!mAct.mSetting.mUsePressure)
			return 1;
		return (float) Math.pow(Math.min(1, e.getPressure()), mAct.mSetting.mPressGamma);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean finger = e.getToolType(e.getActionIndex()) == MotionEvent.TOOL_TYPE_FINGER;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMT.onDown(e, mMT.fingerOnly(e));
			mEvent.onUndo = false;
			mEvent.onRedo = false;
			boolean inside = mUI.insideCanvas(e);
			mUI.onDown(e, finger, mEvent);
			if (mEvent.onUndo)
				doUndo();
			if (mEvent.onRedo)
				doRedo();
			mStroke = inside && mUI.canBrush() && !(finger && mAct.mSetting.mIgnoreFinger);
			if (mStroke) {
				CanvasActivity.nTouchDown(cx(e), cy(e), pressure(e));
				paintAndInvalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (mAct.mSetting.mIgnoreMulti || !mUI.canMultiTouch())
				break;
			mMT.onDown(e, mMT.fingerOnly(e));
			mThroughMultiTouch = true;
			mFirstRot = CanvasActivity.nViewRot();
			// 2本目の指で描画を取り消し
			if (mStroke) {
				CanvasActivity.nTouchCancel();
				mStroke = false;
				paintAndInvalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMT.multiTouch()) {
				mMT.onMove(e, mHalfResolution, !mAct.mSetting.mIgnoreRot);
				if (!mAct.mSetting.mIgnoreRot && mMT.mMx2 != 0) {
					CanvasActivity.nSetViewRot(mFirstRot + (float) Math.toRadians(mMT.rotateDeg()));
					CanvasActivity.nSetViewAt(mMT.mMxImg, mMT.mMyImg, mMT.mMx2, mMT.mMy2, CanvasActivity.nViewZoom(), 0);
				}
				paintAndInvalidate();
				updateTitle();
				break;
			}
			mUI.onMove(e);
			if (mStroke) {
				CanvasActivity.nTouchMove(cx(e), cy(e), pressure(e));
				paintAndInvalidate();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mMT.onUp(false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mUI.onUp(e);
			if (mStroke) {
				CanvasActivity.nTouchUp(cx(e), cy(e), pressure(e));
				mStroke = false;
				paintAndInvalidate();
				mUI.afterUndoRedo(0);
			}
			mMT.onUp(true);
			mThroughMultiTouch = false;
			invalidate();
			break;
		}
		startTimer();
		return true;
	}
}
