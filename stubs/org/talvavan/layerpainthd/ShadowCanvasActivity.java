// Stand-in for the native painting engine (the library CanvasActivity loads), which has no source
// here and is not rebuilt. A Robolectric shadow of CanvasActivity: it keeps the engine's state in
// static fields and does the work in plain Java on android.graphics. Its .mdp file is this stand-in's
// own simple container, not the real format.
package org.talvavan.layerpainthd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Painting-engine natives run on one shared document, mDoc, whose layers are full-canvas bitmaps
 * and whose selection is an alpha mask. Before changing it, editing calls such as layer, selection
 * and canvas operations push a deep copy onto an undo stack capped at 20, and undo and redo swap
 * whole documents. A touch runs as down, moves, then up or cancel: down takes the snapshot and
 * copies the active layer, each move redraws the stroke and lays it over that copy, and cancel
 * pops the snapshot back. Between nBeginTransform and nEndTransform or nCancelTransform, touches
 * move anchors instead. Filter previews keep the starting pixels and put them back before each
 * run.
 */
@Implements(CanvasActivity.class)
public class ShadowCanvasActivity extends org.robolectric.shadows.ShadowActivity {

	// レイヤー (bpp 32 = pixels, bpp 0 = folder without pixels)
	static class Layer {
		Bitmap bmp;
		String name;
		int blend = 1, bpp = 32, color = 0xFF000000, effType, effPx = 1;
		boolean visible = true;
		Layer parent;	// folder that holds this layer

		Layer(Bitmap bmp, String name) { this.bmp = bmp; this.name = name; }

		Layer copy() {
			Layer c = new Layer(bmp == null ? null : bmp.copy(Bitmap.Config.ARGB_8888, true), name);
			c.blend = blend; c.bpp = bpp; c.color = color; c.effType = effType; c.effPx = effPx;
			c.visible = visible; c.parent = parent;
			return c;
		}
	}

	// 文書: canvas size, layers, active layer and selection (one undo snapshot)
	static class Doc {
		int w, h, dpi, active;
		boolean checker;	// only used when a document is loaded
		ArrayList<Layer> layers = new ArrayList<>();
		Bitmap sel;			// selection mask (alpha), null = none

		Doc(int w, int h, int dpi, boolean checker) { this.w = w; this.h = h; this.dpi = dpi; this.checker = checker; }

		Doc copy() {
			Doc d = new Doc(w, h, dpi, checker);
			d.active = active;
			d.sel = sel == null ? null : sel.copy(Bitmap.Config.ARGB_8888, true);
			for (Layer l : layers) d.layers.add(l.copy());
			for (Layer l : d.layers)
				if (l.parent != null) l.parent = d.layers.get(layers.indexOf(l.parent));
			return d;
		}
	}

	static final int OUTSIDE = 0xFF707070, UNDO_MAX = 20, OPTION_NUM = 10;
	static final int MDP_MAGIC = 0x4C504D31, PSD_MAGIC = 0x38425053;	// "LPM1", "8BPS"
	// blend code -> mode (codes as DialogBlend writes them; 4 subtract and 6 divide draw as normal)
	static final BlendMode[] BLENDS = {null, null, BlendMode.MULTIPLY, BlendMode.PLUS, null,
		BlendMode.OVERLAY, null, BlendMode.OVERLAY, BlendMode.SCREEN, BlendMode.LIGHTEN,
		BlendMode.DARKEN, BlendMode.DIFFERENCE, BlendMode.EXCLUSION, BlendMode.COLOR_DODGE,
		BlendMode.COLOR_BURN, BlendMode.SOFT_LIGHT, BlendMode.HARD_LIGHT, BlendMode.HUE,
		BlendMode.SATURATION, BlendMode.COLOR, BlendMode.LUMINOSITY};

	static Doc mDoc;
	static boolean mChecker;
	static ArrayDeque<Doc> mUndo, mRedo;
	// view
	static float mZoom, mCx, mCy, mRot;
	static boolean mMirror, mFitPending;
	static int mVw, mVh, mNaviW, mNaviH, mCurveBarH;
	static HashMap<Integer, Bitmap> mCurveIcons;
	// tools, colours
	static int mTool, mSelectMode, mSelectOp, mDraw, mFore, mBack;
	static int mSnap;	// 0 off, 1 radial, 2 concentric (about the canvas centre, brush strokes only)
	// brush
	static int mBrushMode, mBrushBlend, mTextureOp;
	static float mBrushSize, mBrushMinR, mBrushOpacity, mTextureEffect;
	static boolean mPressWidth, mPressTrans, mSoftEdge, mIriNuki;
	static String mTextureName, mBitmapName, mScriptName;
	static Bitmap mBrushBitmap;
	static int[] mOptions;
	// touch and filter state
	static boolean mTouching, mMoving;
	static float mDownX, mDownY, mLastX, mLastY;
	static Bitmap mBase, mBaseSel, mStroke, mFilterBase;
	static Random mRandom;	// clouds and sand (seeded: the same noise after each reset)
	static Path mLasso;
	static Bitmap mClip;	// clipboard: copied pixels at their canvas position
	// transform (mode 1 free, 2 mesh): the selected pixels (the layer without a selection) drawn onto
	// a grid of cols x rows anchors in image px, row by row; the rest of the layer stays as mTrHole
	static int mTrMode, mTrCols, mTrRows, mTrGrab;
	static float[] mTrPts, mTrStart;
	static float mTrDownX, mTrDownY;
	static Bitmap mTrFloat, mTrSel, mTrHole;
	static Doc mTrBegin;	// the undo snapshot nBeginTransform pushed
	// documents of the files last asked for a thumbnail
	static Doc mThumbMdp, mThumbPsd;

	static {
		reset();
	}

	// start state (Robolectric keeps these statics between tests of one sandbox; a test may call this first)
	public static void reset() {
		mUndo = new ArrayDeque<>(); mRedo = new ArrayDeque<>();
		mVw = mVh = mNaviW = mNaviH = mCurveBarH = 0;
		mRot = 0; mMirror = false;
		mCurveIcons = new HashMap<>();
		mTool = mSelectMode = mSelectOp = mDraw = mSnap = mTrMode = 0;
		mFore = Color.BLACK; mBack = Color.WHITE;
		mBrushMode = 0; mBrushBlend = 1; mTextureOp = 0;
		mBrushSize = 10; mBrushMinR = 0; mBrushOpacity = 1; mTextureEffect = 0;
		mPressWidth = true; mPressTrans = mSoftEdge = mIriNuki = false;
		mTextureName = mBitmapName = mScriptName = "";
		mBrushBitmap = null;
		mOptions = new int[OPTION_NUM];
		mTouching = mMoving = false;
		mBase = mBaseSel = mStroke = mFilterBase = null;
		mRandom = new Random(1);
		mThumbMdp = mThumbPsd = null;
		mClip = null;
		// placeholder until nNewCanvas: no bitmap is made before the host's graphics are up
		mDoc = new Doc(1, 1, 72, false);
		mDoc.layers.add(new Layer(null, "Layer 1"));
		mChecker = false;
		fit();
	}

	// ---- helpers ----

	static Bitmap blank(int w, int h) { return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); }
	static Layer active() { return mDoc.layers.get(mDoc.active); }
	static Layer layer(int i) { return mDoc.layers.get(i); }
	static String nextName(String s) { return s + (mDoc.layers.size() + 1); }

	static Paint xfer(PorterDuff.Mode m) {
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(m));
		return p;
	}

	static int[] pixels(Bitmap b) {
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		return px;
	}

	// a new document of one layer holding bmp (blank when null)
	static Doc single(int w, int h, int dpi, boolean checker, Bitmap bmp) {
		Doc d = new Doc(w, h, dpi, checker);
		d.layers.add(new Layer(blank(w, h), "Layer 1"));
		if (bmp != null) new Canvas(d.layers.get(0).bmp).drawBitmap(bmp, 0, 0, null);
		return d;
	}

	// 新しい文書にする (履歴と選択範囲はクリア、ビューはフィット)
	static void load(Doc d) {
		mDoc = d;
		mChecker = d.checker;
		mUndo.clear(); mRedo.clear();
		mTouching = false; mFilterBase = null; mTrMode = 0;
		fit();
	}

	static void pushUndo() {
		mUndo.push(mDoc.copy());
		while (mUndo.size() > UNDO_MAX) mUndo.removeLast();
		mRedo.clear();
	}

	static void restore(Doc d) {
		boolean resized = d.w != mDoc.w || d.h != mDoc.h;
		mDoc = d;
		mTouching = false; mFilterBase = null; mTrMode = 0;
		if (resized) fit();
	}

	// snapshot first, then the layer to change
	static Layer edit(int i) {
		pushUndo();
		return layer(i);
	}

	// a layer shows when it and every folder above it (up to top) are visible
	static boolean shown(Layer l, Layer top) {
		for (Layer p = l; p != null && p != top; p = p.parent)
			if (!p.visible) return false;
		return true;
	}

	static Paint blendPaint(int blend) {
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (blend >= 0 && blend < BLENDS.length && BLENDS[blend] != null) p.setBlendMode(BLENDS[blend]);
		return p;
	}

	static void drawLayers(Canvas c, List<Layer> ls, Layer top) {
		for (Layer l : ls)
			if (l.bmp != null && shown(l, top)) c.drawBitmap(l.bmp, 0, 0, blendPaint(l.blend));
	}

	// bg: 0 none, 1 white, 2 checker
	static int bg(boolean checker) { return checker ? 2 : 1; }

	static Paint bgPaint(int bg) {
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		if (bg != 2) return p;
		Bitmap t = blank(16, 16);
		t.eraseColor(Color.WHITE);
		Canvas c = new Canvas(t);
		Paint g = new Paint();
		g.setColor(0xFFC0C0C0);
		c.drawRect(0, 0, 8, 8, g);
		c.drawRect(8, 8, 16, 16, g);
		p.setShader(new BitmapShader(t, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		return p;
	}

	// 合成画像を dst に収めて描く (centred, aspect kept)
	static void drawFit(Bitmap dst, List<Layer> ls, int w, int h, int bg) {
		Canvas c = new Canvas(dst);
		float s = Math.min(dst.getWidth() / (float) w, dst.getHeight() / (float) h);
		c.translate((dst.getWidth() - w * s) / 2, (dst.getHeight() - h * s) / 2);
		c.scale(s, s);
		if (bg != 0) c.drawRect(0, 0, w, h, bgPaint(bg));
		drawLayers(c, ls, null);
	}

	static Bitmap composite(int bg) {
		Bitmap b = blank(mDoc.w, mDoc.h);
		drawFit(b, mDoc.layers, mDoc.w, mDoc.h, bg);
		return b;
	}

	static int[] fitSize(int w, int h, int maxW, int maxH) {
		float s = Math.min(maxW / (float) w, maxH / (float) h);
		return new int[] {Math.max(1, Math.round(w * s)), Math.max(1, Math.round(h * s))};
	}

	// ---- view: client = viewCentre + M(mirror)·R(rot)·(img - centre)·zoom ----
	// rot turns the image counter-clockwise on screen and the mirror flips the turned image, as
	// UI.updateRotUI draws the dial

	static Matrix viewMatrix() {
		Matrix m = new Matrix();
		m.setTranslate(-mCx, -mCy);
		m.postScale(mZoom, mZoom);
		m.postRotate((float) -Math.toDegrees(mRot));
		if (mMirror) m.postScale(-1, 1);
		m.postTranslate(mVw / 2f, mVh / 2f);
		return m;
	}

	static float[] toImage(float x, float y) {
		Matrix inv = new Matrix();
		viewMatrix().invert(inv);
		float[] p = {x, y};
		inv.mapPoints(p);
		return p;
	}

	// whole canvas in the client with a small margin (done on the first nResizeView when there is no client yet)
	static void fit() {
		mCx = mDoc.w / 2f; mCy = mDoc.h / 2f; mRot = 0;
		mFitPending = mVw <= 0 || mVh <= 0;
		mZoom = mFitPending ? 1 : 0.95f * Math.min(mVw / (float) mDoc.w, mVh / (float) mDoc.h);
	}

	// ---- canvas / view natives ----

	@Implementation protected static int nWidth() { return mDoc.w; }
	@Implementation protected static int nHeight() { return mDoc.h; }
	@Implementation protected static int nDpi() { return mDoc.dpi; }
	@Implementation protected static void nNewCanvas(int w, int h, int dpi, boolean checker) {
		if (w > 0 && h > 0) load(single(w, h, dpi, checker, null));
	}
	@Implementation protected static void nClear() {
		Layer l = active();
		if (l.bmp == null) return;
		pushUndo();
		if (mDoc.sel == null) l.bmp.eraseColor(0);
		else new Canvas(l.bmp).drawBitmap(mDoc.sel, 0, 0, xfer(PorterDuff.Mode.DST_OUT));
	}
	@Implementation protected static boolean nGetCheckerBG() { return mChecker; }
	@Implementation protected static void nSetCheckerBG(boolean checker) { mChecker = checker; }

	static Bitmap moved(Bitmap src, int w, int h, Matrix m) {
		Bitmap b = blank(w, h);
		new Canvas(b).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return b;
	}

	// 全レイヤーと選択範囲に同じ変換 (undoable)
	static void canvasOp(int w, int h, Matrix m) {
		if (w <= 0 || h <= 0) return;
		pushUndo();
		for (Layer l : mDoc.layers)
			if (l.bmp != null) l.bmp = moved(l.bmp, w, h, m);
		if (mDoc.sel != null) mDoc.sel = moved(mDoc.sel, w, h, m);
		mDoc.w = w; mDoc.h = h;
		fit();
	}

	static Matrix matrix(float sx, float sy, float deg, float tx, float ty) {
		Matrix m = new Matrix();
		m.setScale(sx, sy);
		m.postRotate(deg);
		m.postTranslate(tx, ty);
		return m;
	}

	static Matrix flip(boolean horizon) {
		return horizon ? matrix(-1, 1, 0, mDoc.w, 0) : matrix(1, -1, 0, 0, mDoc.h);
	}

	// anchor = row*3+col: the old image keeps that corner, edge or centre
	@Implementation protected static void nCanvasResize(int w, int h, int anchor) {
		canvasOp(w, h, matrix(1, 1, 0, (anchor % 3) * (w - mDoc.w) / 2, (anchor / 3) * (h - mDoc.h) / 2));
	}
	@Implementation protected static void nCanvasResolution(int w, int h, int dpi) {
		canvasOp(w, h, matrix(w / (float) mDoc.w, h / (float) mDoc.h, 0, 0, 0));
		if (w > 0 && h > 0) mDoc.dpi = dpi;
	}
	@Implementation protected static void nCanvasRotate(boolean right) {
		canvasOp(mDoc.h, mDoc.w, right ? matrix(1, 1, 90, mDoc.h, 0) : matrix(1, 1, -90, 0, mDoc.w));
	}
	@Implementation protected static void nCanvasFlip(boolean horizon) { canvasOp(mDoc.w, mDoc.h, flip(horizon)); }
	@Implementation protected static void nCanvasCrop() {
		Rect r = selBounds();
		if (r != null) canvasOp(r.width(), r.height(), matrix(1, 1, 0, -r.left, -r.top));
	}
	@Implementation protected static void nResizeView(int w, int h) {
		mVw = w; mVh = h;
		if (mFitPending) fit();
	}
	@Implementation protected static void nPaint(Bitmap dst) {
		Canvas c = new Canvas(dst);
		c.drawColor(OUTSIDE);
		Matrix m = viewMatrix();
		// background in client px, clipped to the canvas area
		Path q = new Path();
		q.addRect(0, 0, mDoc.w, mDoc.h, Path.Direction.CW);
		q.transform(m);
		c.save();
		c.clipPath(q);
		c.drawPaint(bgPaint(bg(mChecker)));
		c.restore();
		c.concat(m);
		drawLayers(c, mDoc.layers, null);
		if (mDoc.sel != null) {	// the selection, tinted blue
			Paint t = new Paint();
			t.setColorFilter(new PorterDuffColorFilter(0x300095FF, PorterDuff.Mode.SRC_IN));
			c.drawBitmap(mDoc.sel, 0, 0, t);
		}
		if (mSnap != 0 && mTool == 0) {	// snap centre
			Paint g = new Paint();
			g.setColor(Color.RED);
			float r = 8 / mZoom, x = mDoc.w / 2f, y = mDoc.h / 2f;
			c.drawLine(x - r, y, x + r, y, g);
			c.drawLine(x, y - r, x, y + r, g);
		}
	}
	@Implementation protected static void nFitView() { fit(); }
	@Implementation protected static float nViewZoom() { return mZoom; }
	@Implementation protected static void nSetViewZoom(float zoom) { if (zoom > 0) mZoom = zoom; }
	@Implementation protected static float nViewRot() { return mRot; }
	@Implementation protected static void nSetViewRot(float radian) { mRot = radian; }
	@Implementation protected static boolean nInMirror() { return mMirror; }
	@Implementation protected static void nSetMirror(boolean mirror) { mMirror = mirror; }
	@Implementation protected static float[] nClientToImage(float x, float y) { return toImage(x, y); }
	// rot: the callers always pass 0; the rotation is kept
	@Implementation protected static void nSetViewAt(float imgX, float imgY, float clientX, float clientY, float zoom, int rot) {
		if (zoom > 0) mZoom = zoom;
		float[] p = toImage(clientX, clientY);
		mCx += imgX - p[0];
		mCy += imgY - p[1];
	}
	@Implementation protected static void nSetViewCenter(float imgX, float imgY) { mCx = imgX; mCy = imgY; }
	@Implementation protected static float[] nGetViewCacheSize(int maxW, int maxH) {
		int[] s = fitSize(mDoc.w, mDoc.h, maxW, maxH);
		return new float[] {s[0], s[1], s[0] / (float) mDoc.w};
	}
	@Implementation protected static void nGetViewCache(Bitmap dst) { drawFit(dst, mDoc.layers, mDoc.w, mDoc.h, bg(mChecker)); }
	@Implementation protected static void nNaviResize(int w, int h) { mNaviW = w; mNaviH = h; }
	// the canvas and a frame round the part the view shows
	@Implementation protected static void nNaviPaint(Bitmap dst) {
		drawFit(dst, mDoc.layers, mDoc.w, mDoc.h, bg(mChecker));
		float s = Math.min(dst.getWidth() / (float) mDoc.w, dst.getHeight() / (float) mDoc.h);
		Matrix m = new Matrix();
		viewMatrix().invert(m);
		m.postScale(s, s);
		m.postTranslate((dst.getWidth() - mDoc.w * s) / 2, (dst.getHeight() - mDoc.h * s) / 2);
		Path q = new Path();
		q.addRect(0, 0, mVw, mVh, Path.Direction.CW);
		q.transform(m);
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.RED);
		new Canvas(dst).drawPath(q, p);
	}
	@Implementation protected static float[] nNaviClientToImage(int x, int y) {
		float s = Math.min(mNaviW / (float) mDoc.w, mNaviH / (float) mDoc.h);
		if (s <= 0) return new float[] {0, 0};
		return new float[] {(x - (mNaviW - mDoc.w * s) / 2) / s, (y - (mNaviH - mDoc.h * s) / 2) / s};
	}
	@Implementation protected static void nSetCurveBarHeight(int px) { mCurveBarH = px; }
	@Implementation protected static void nSetCurveBarIcon(int idx, Bitmap icon) { mCurveIcons.put(idx, icon); }

	// ---- undo ----

	@Implementation protected static boolean nCanUndo() { return !mUndo.isEmpty(); }
	@Implementation protected static boolean nCanRedo() { return !mRedo.isEmpty(); }
	@Implementation protected static void nUndo() {
		if (mUndo.isEmpty()) return;
		mRedo.push(mDoc);
		restore(mUndo.pop());
	}
	@Implementation protected static void nRedo() {
		if (mRedo.isEmpty()) return;
		mUndo.push(mDoc);
		restore(mRedo.pop());
	}

	// ---- files ----

	static DataInputStream in(String path) throws IOException {
		return new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
	}

	static DataOutputStream out(String path) throws IOException {
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
	}

	// own container: header, then each layer's properties and its pixels as PNG
	static Doc readMdp(String path) {
		try (DataInputStream in = in(path)) {
			if (in.readInt() != MDP_MAGIC) return null;
			Doc d = new Doc(in.readInt(), in.readInt(), in.readInt(), in.readBoolean());
			int n = in.readInt();
			int[] parents = new int[n];
			for (int i = 0; i < n; i++) {
				Layer l = new Layer(null, in.readUTF());
				l.blend = in.readInt(); l.visible = in.readBoolean(); l.bpp = in.readInt();
				l.color = in.readInt(); l.effType = in.readInt(); l.effPx = in.readInt();
				parents[i] = in.readInt();
				if (l.bpp != 0) {
					byte[] b = new byte[in.readInt()];
					in.readFully(b);
					l.bmp = blank(d.w, d.h);
					new Canvas(l.bmp).drawBitmap(BitmapFactory.decodeByteArray(b, 0, b.length), 0, 0, null);
				}
				d.layers.add(l);
			}
			for (int i = 0; i < n; i++)
				if (parents[i] >= 0) d.layers.get(i).parent = d.layers.get(parents[i]);
			return n > 0 ? d : null;
		} catch (Exception e) {
			return null;
		}
	}
	@Implementation protected static boolean nSaveMDP(String fullPath) {
		try (DataOutputStream o = out(fullPath)) {
			o.writeInt(MDP_MAGIC);
			o.writeInt(mDoc.w); o.writeInt(mDoc.h); o.writeInt(mDoc.dpi); o.writeBoolean(mChecker);
			o.writeInt(mDoc.layers.size());
			for (Layer l : mDoc.layers) {
				o.writeUTF(l.name == null ? "" : l.name);
				o.writeInt(l.blend); o.writeBoolean(l.visible); o.writeInt(l.bpp);
				o.writeInt(l.color); o.writeInt(l.effType); o.writeInt(l.effPx);
				o.writeInt(mDoc.layers.indexOf(l.parent));
				if (l.bmp == null) continue;
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				l.bmp.compress(Bitmap.CompressFormat.PNG, 100, b);
				o.writeInt(b.size());
				b.writeTo(o);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	@Implementation protected static void nOpenMDP(String fullPath) {
		Doc d = readMdp(fullPath);
		if (d != null) load(d);
	}

	static void skip(DataInputStream in, long n) throws IOException {
		for (long k; n > 0; n -= k)
			if ((k = in.skip(n)) <= 0) throw new IOException("short file");
	}

	// PackBits row
	static void unpackBits(DataInputStream in, byte[] dst, int off, int w) throws IOException {
		for (int n = 0; n < w; ) {
			int c = in.readByte();
			if (c >= 0) {
				in.readFully(dst, off + n, c + 1);
				n += c + 1;
			} else if (c != -128) {
				Arrays.fill(dst, off + n, off + n + 1 - c, in.readByte());
				n += 1 - c;
			}
		}
	}

	// flattened composite of an 8-bit RGB PSD (raw or PackBits)
	static Doc readPsd(String path) {
		try (DataInputStream in = in(path)) {
			if (in.readInt() != PSD_MAGIC || in.readShort() != 1) return null;
			skip(in, 6);
			int ch = in.readShort(), h = in.readInt(), w = in.readInt(), depth = in.readShort(), mode = in.readShort();
			if (ch < 3 || depth != 8 || mode != 3 || w <= 0 || h <= 0) return null;
			for (int i = 0; i < 3; i++) skip(in, in.readInt() & 0xFFFFFFFFL);	// colour mode, resources, layers
			int comp = in.readShort(), n = Math.min(ch, 4);
			byte[][] pl = new byte[ch][];
			for (int c = 0; c < ch; c++) pl[c] = new byte[c < n ? w * h : w];	// extra channels: one scratch row
			if (comp == 1) {
				skip(in, 2L * ch * h);	// row byte counts
				for (int c = 0; c < ch; c++)
					for (int y = 0; y < h; y++) unpackBits(in, pl[c], c < n ? y * w : 0, w);
			} else if (comp == 0) {
				for (int c = 0; c < n; c++) in.readFully(pl[c]);
			} else return null;
			int[] px = new int[w * h];
			for (int i = 0; i < px.length; i++)
				px[i] = (n == 4 ? pl[3][i] & 255 : 255) << 24 | (pl[0][i] & 255) << 16 | (pl[1][i] & 255) << 8 | pl[2][i] & 255;
			Doc d = single(w, h, mDoc.dpi, mChecker, null);
			d.layers.get(0).bmp.setPixels(px, 0, w, 0, 0, w, h);
			return d;
		} catch (Exception e) {
			return null;
		}
	}
	@Implementation protected static void nOpenPSD(String fullPath) {
		Doc d = readPsd(fullPath);
		if (d != null) load(d);
	}
	@Implementation protected static void nOpenBitmap(Bitmap bmp) {
		load(single(bmp.getWidth(), bmp.getHeight(), mDoc.dpi, mChecker, bmp));
	}
	@Implementation protected static boolean nSavePSD(String fullPath) {
		int[] px = pixels(composite(0));
		try (DataOutputStream o = out(fullPath)) {
			o.writeInt(PSD_MAGIC); o.writeShort(1); o.write(new byte[6]);
			o.writeShort(4); o.writeInt(mDoc.h); o.writeInt(mDoc.w); o.writeShort(8); o.writeShort(3);
			o.writeInt(0); o.writeInt(0); o.writeInt(0);	// colour mode, resources, layers: empty
			o.writeShort(0);	// raw, planar R G B A
			for (int shift : new int[] {16, 8, 0, 24})
				for (int p : px) o.writeByte(p >> shift);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static boolean saveImage(String path, Bitmap b, Bitmap.CompressFormat f) {
		try (OutputStream o = new BufferedOutputStream(new FileOutputStream(path))) {
			return b.compress(f, 95, o);
		} catch (IOException e) {
			return false;
		}
	}
	@Implementation protected static boolean nSavePNG(String fullPath, boolean transparent) {
		return saveImage(fullPath, composite(transparent ? 0 : 1), Bitmap.CompressFormat.PNG);
	}
	@Implementation protected static boolean nSaveJPEG(String fullPath) {
		return saveImage(fullPath, composite(1), Bitmap.CompressFormat.JPEG);
	}

	static int[] thumbSize(Doc d) {
		if (d == null) return null;
		int[] s = fitSize(d.w, d.h, 196, 196);
		return new int[] {s[0], s[1], d.w, d.h};
	}

	static void thumb(Doc d, Bitmap dst) { if (d != null) drawFit(dst, d.layers, d.w, d.h, bg(d.checker)); }
	@Implementation protected static int[] nGetThumbSizeMDP(String fullPath) { return thumbSize(mThumbMdp = readMdp(fullPath)); }
	@Implementation protected static void nGetThumbMDP(Bitmap dst) { thumb(mThumbMdp, dst); }
	@Implementation protected static int[] nGetThumbSizePSD(String fullPath) { return thumbSize(mThumbPsd = readPsd(fullPath)); }
	@Implementation protected static void nGetThumbPSD(Bitmap dst) { thumb(mThumbPsd, dst); }

	// ---- layers (index 0 is the bottom) ----

	@Implementation protected static int nGetLayerNum() { return mDoc.layers.size(); }
	@Implementation protected static int nGetActiveLayer() { return mDoc.active; }
	@Implementation protected static void nSetActiveLayer(int layer) {
		if (layer >= 0 && layer < mDoc.layers.size()) mDoc.active = layer;
	}

	// above the active layer; inside the folder when a folder (or one of its layers) is active
	static void addAbove(Layer l) {
		pushUndo();
		Layer a = active();
		l.parent = a.bpp == 0 ? a : a.parent;
		mDoc.layers.add(++mDoc.active, l);
	}
	@Implementation protected static void nAddLayer() { addAbove(new Layer(blank(mDoc.w, mDoc.h), nextName("Layer "))); }
	@Implementation protected static void nAddFolder() {
		Layer l = new Layer(null, nextName("Folder "));
		l.bpp = 0;
		addAbove(l);
	}
	@Implementation protected static void nDeleteLayer() {
		if (mDoc.layers.size() <= 1) return;
		pushUndo();
		Layer l = mDoc.layers.remove(mDoc.active);
		for (Layer c : mDoc.layers)
			if (c.parent == l) c.parent = l.parent;
		mDoc.active = Math.max(0, mDoc.active - 1);
	}
	@Implementation protected static void nMoveLayer(boolean up) {
		int a = mDoc.active, b = up ? a + 1 : a - 1;
		if (b < 0 || b >= mDoc.layers.size()) return;
		pushUndo();
		mDoc.layers.set(a, mDoc.layers.set(b, mDoc.layers.get(a)));
		mDoc.active = b;
	}
	@Implementation protected static boolean nGetLayerVisible(int layer) { return layer(layer).visible; }
	@Implementation protected static void nSetLayerVisible(int layer, boolean visible) {
		if (layer(layer).visible != visible) edit(layer).visible = visible;
	}
	@Implementation protected static int nGetLayerBlend(int layer) { return layer(layer).blend; }
	@Implementation protected static void nSetLayerBlend(int layer, int blend) {
		if (layer(layer).blend != blend) edit(layer).blend = blend;
	}
	@Implementation protected static int nGetLayerBpp(int layer) { return layer(layer).bpp; }
	@Implementation protected static int nGetLayerColor(int layer) { return layer(layer).color; }
	@Implementation protected static void nSetLayerColor(int layer, int color) {
		if (layer(layer).color != color) edit(layer).color = color;
	}
	@Implementation protected static int nGetLayerEffectType(int layer) { return layer(layer).effType; }
	@Implementation protected static int nGetLayerEffectPx(int layer) { return layer(layer).effPx; }
	@Implementation protected static void nSetLayerEffect(int layer, int type, int px) {
		Layer l = edit(layer);
		l.effType = type;
		l.effPx = px;
	}
	@Implementation protected static String nGetLayerName(int layer) { return layer(layer).name; }
	@Implementation protected static void nSetLayerName(int layer, String name) {
		if (!Objects.equals(layer(layer).name, name)) edit(layer).name = name;
	}
	@Implementation protected static int[] nGetLayerThumbSize(int layer) { return fitSize(mDoc.w, mDoc.h, 64, 64); }
	@Implementation protected static void nGetLayerThumb(int layer, Bitmap dst) {
		dst.eraseColor(0);
		Layer l = layer(layer);
		if (l.bmp == null) return;
		// halved step by step (2 x 2 averages), so thin lines still show
		Bitmap b = l.bmp;
		while (b.getWidth() >= dst.getWidth() * 2 && b.getHeight() >= dst.getHeight() * 2)
			b = Bitmap.createScaledBitmap(b, b.getWidth() / 2, b.getHeight() / 2, true);
		Canvas c = new Canvas(dst);
		c.scale(dst.getWidth() / (float) b.getWidth(), dst.getHeight() / (float) b.getHeight());
		c.drawBitmap(b, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
	}
	@Implementation protected static boolean nCanLayerLower() { return mDoc.active > 0; }
	@Implementation protected static boolean nCanLayerMerge() { return mDoc.active > 0 && layer(mDoc.active - 1).bpp == 32; }
	@Implementation protected static void nLayerFlip(boolean vert) {
		Layer l = active();
		if (l.bmp == null) return;
		pushUndo();
		l.bmp = moved(l.bmp, mDoc.w, mDoc.h, flip(!vert));
	}
	// 下のレイヤーに結合
	@Implementation protected static void nLayerMerge() {
		Layer l = active();
		if (l.bmp == null || !nCanLayerMerge()) return;
		pushUndo();
		new Canvas(layer(mDoc.active - 1).bmp).drawBitmap(l.bmp, 0, 0, blendPaint(l.blend));
		mDoc.layers.remove(mDoc.active--);
	}
	// フォルダの中身を 1 枚に結合してフォルダと置き換える
	@Implementation protected static void nLayerMergeFolder() {
		Layer f = active();
		if (f.bpp != 0) return;
		pushUndo();
		ArrayList<Layer> in = new ArrayList<>();
		for (Layer l : mDoc.layers)
			for (Layer p = l.parent; p != null; p = p.parent)
				if (p == f) { in.add(l); break; }
		Layer m = new Layer(blank(mDoc.w, mDoc.h), f.name);
		drawLayers(new Canvas(m.bmp), in, f);
		m.visible = f.visible;
		m.parent = f.parent;
		mDoc.layers.set(mDoc.active, m);
		mDoc.layers.removeAll(in);
		mDoc.active = mDoc.layers.indexOf(m);
	}
	@Implementation protected static void nLayerMergeAll() {
		pushUndo();
		Layer m = new Layer(blank(mDoc.w, mDoc.h), layer(0).name);
		drawLayers(new Canvas(m.bmp), mDoc.layers, null);
		mDoc.layers.clear();
		mDoc.layers.add(m);
		mDoc.active = 0;
	}
	@Implementation protected static void nLayerDuplicate() {
		pushUndo();
		mDoc.layers.add(mDoc.active + 1, active().copy());
		mDoc.active++;
	}
	@Implementation protected static void nLayerImport(Bitmap bmp) {
		Layer l = new Layer(blank(mDoc.w, mDoc.h), nextName("Layer "));
		new Canvas(l.bmp).drawBitmap(bmp, 0, 0, null);
		addAbove(l);
	}

	// ---- brush ----

	@Implementation protected static void nSetBrushMode(int type) { mBrushMode = type; }
	@Implementation protected static int nGetBrushMode() { return mBrushMode; }
	@Implementation protected static void nSetBrushBlend(int blend) { mBrushBlend = blend; }
	@Implementation protected static int nGetBrushBlend() { return mBrushBlend; }
	@Implementation protected static void nSetBrushSize(float r) { mBrushSize = r; }
	@Implementation protected static float nGetBrushSize() { return mBrushSize; }
	@Implementation protected static void nSetBrushMinR(float r) { mBrushMinR = r; }
	@Implementation protected static float nGetBrushMinR() { return mBrushMinR; }
	@Implementation protected static void nSetBrushOpacity(float opacity) { mBrushOpacity = opacity; }
	@Implementation protected static float nGetBrushOpacity() { return mBrushOpacity; }
	@Implementation protected static void nSetBrushPressWidth(boolean b) { mPressWidth = b; }
	@Implementation protected static boolean nGetBrushPressWidth() { return mPressWidth; }
	@Implementation protected static void nSetBrushPressTrans(boolean b) { mPressTrans = b; }
	@Implementation protected static boolean nGetBrushPressTrans() { return mPressTrans; }
	@Implementation protected static void nSetBrushSoftEdge(boolean b) { mSoftEdge = b; }
	@Implementation protected static void nSetBrushIriNuki(boolean b) { mIriNuki = b; }
	@Implementation protected static void nSetBrushTextureName(String name) { mTextureName = name; }
	@Implementation protected static void nSetBrushTexture() { }	// the name is all the stand-in keeps
	@Implementation protected static void nSetBrushTextureOp(int op) { mTextureOp = op; }
	@Implementation protected static void nSetBrushTextureEffect(float effect) { mTextureEffect = effect; }
	@Implementation protected static String nGetBrushTextureName() { return mTextureName; }
	@Implementation protected static int nGetBrushTextureOp() { return mTextureOp; }
	@Implementation protected static float nGetBrushTextureEffect() { return mTextureEffect; }
	// 画像ブラシ: each picture given is kept under its name in the app's files, so a later start that
	// sends only the name gets it back
	static File brushFile(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "brush_" + name + ".png");
	}
	@Implementation protected static void nSetBrushBitmapName(String name) {
		mBitmapName = name;
		mBrushBitmap = BitmapFactory.decodeFile(brushFile(name).getPath());
	}
	@Implementation protected static void nSetBrushBitmap(Bitmap bmp) {
		mBrushBitmap = bmp;
		try (OutputStream out = new FileOutputStream(brushFile(mBitmapName))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
		}
	}
	@Implementation protected static void nSetBrushBitmapMDP() { }	// name and bitmap are already kept
	@Implementation protected static String nGetBrushBitmapName() { return mBitmapName; }
	@Implementation protected static void nSetBrushScript(String name) { mScriptName = name; }
	@Implementation protected static void nSetBrushScriptParam(boolean resetSize) { }	// no script runs here
	@Implementation protected static String nGetBrushScriptName() { return mScriptName; }
	// option slots per brush mode: those BrushProperty.setDefaultOption fills (a script has all ten)
	static final int[] OPTION_COUNT = {0, 2, 0, 7, 9, 0, 8, 0, 10, 1, 6, 0, 1, 1, 6, 6, 2};
	@Implementation protected static int nGetBrushOptionNum() {
		return mBrushMode >= 0 && mBrushMode < OPTION_COUNT.length ? OPTION_COUNT[mBrushMode] : 0;
	}
	@Implementation protected static void nSetBrushOption(int slot, int value) { if (slot >= 0 && slot < OPTION_NUM) mOptions[slot] = value; }
	@Implementation protected static int nGetBrushOption(int slot) { return slot >= 0 && slot < OPTION_NUM ? mOptions[slot] : 0; }
	@Implementation protected static void nForceBrushOptionValue() { }	// options are stored as set

	static int opacity255() { return Math.round(Math.max(0, Math.min(1, mBrushOpacity)) * 255); }

	static Paint fore() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(mFore | 0xFF000000);
		return p;
	}

	// サンプルストローク: circles in the current colour, size and opacity along the width, with the
	// pressure rising and falling (width from min size up with pressWidth, alpha with pressTrans)
	@Implementation protected static void nGetBrushPreview(Bitmap dst) {
		dst.eraseColor(0);
		int w = dst.getWidth(), h = dst.getHeight();
		float r = Math.max(0.5f, Math.min(mBrushSize / 2, h / 2f - 1));
		Canvas c = new Canvas(dst);
		c.saveLayerAlpha(null, opacity255());
		Paint p = fore();
		for (float x = r; x <= w - r; x += Math.max(1, r / 4)) {
			float pressure = (float) Math.sin(Math.PI * x / w);
			if (mPressTrans) p.setAlpha(Math.round(255 * pressure));
			c.drawCircle(x, h / 2f, Math.max(0.5f, mPressWidth ? r * (mBrushMinR + (1 - mBrushMinR) * pressure) : r), p);
		}
		c.restore();
	}
	@Implementation protected static void nSetBrushDraw(int mode) { mDraw = mode; }

	// ---- colour ----

	@Implementation protected static void nSetColor(int r, int g, int b) { mFore = Color.rgb(r, g, b); }
	@Implementation protected static void nSetColorBG(int r, int g, int b) { mBack = Color.rgb(r, g, b); }
	// client px -> composite over white at that image px
	@Implementation protected static int[] nSpoitColor(int x, int y) {
		float[] q = toImage(x, y);
		int ix = (int) Math.floor(q[0]), iy = (int) Math.floor(q[1]);
		if (ix < 0 || iy < 0 || ix >= mDoc.w || iy >= mDoc.h) return new int[] {255, 255, 255};
		Bitmap one = blank(1, 1);
		one.eraseColor(Color.WHITE);
		Canvas c = new Canvas(one);
		c.translate(-ix, -iy);
		drawLayers(c, mDoc.layers, null);
		int p = one.getPixel(0, 0);
		return new int[] {Color.red(p), Color.green(p), Color.blue(p)};
	}

	// ---- tools and touch (client px in, image px on the active layer) ----

	@Implementation protected static void nSetTool(int code) { mTool = code; }
	@Implementation protected static int nGetTool() { return mTool; }
	@Implementation protected static int nGetSnapMode() { return mSnap; }
	@Implementation protected static void nSetSnapMode(int mode) { mSnap = mode; }

	// 塗りつぶし領域: pixels of src 4-connected to (x,y) with its exact colour get color
	static Bitmap flood(Bitmap src, int x, int y, int color) {
		int w = src.getWidth(), h = src.getHeight();
		Bitmap b = blank(w, h);
		if (x < 0 || y < 0 || x >= w || y >= h) return b;
		int[] px = pixels(src), out = new int[w * h], st = new int[w * h];
		boolean[] done = new boolean[w * h];
		int t = px[y * w + x], n = 0;
		st[n++] = y * w + x;
		done[y * w + x] = true;
		while (n > 0) {
			int i = st[--n], xx = i % w;
			out[i] = color;
			for (int k = 0; k < 4; k++) {
				int j = k == 0 ? (xx > 0 ? i - 1 : -1) : k == 1 ? (xx < w - 1 ? i + 1 : -1) : k == 2 ? i - w : i + w;
				if (j >= 0 && j < px.length && !done[j] && px[j] == t) {
					done[j] = true;
					st[n++] = j;
				}
			}
		}
		b.setPixels(out, 0, w, 0, 0, w, h);
		return b;
	}

	// stroke circles from (x0,y0) to (x1,y1), radius brushSize/2 (times pressure with pressWidth)
	static void dabs(float x0, float y0, float x1, float y1, float pressure) {
		float r = Math.max(0.5f, mBrushSize / 2 * (mPressWidth ? pressure : 1));
		Paint p = fore();
		if (mPressTrans) p.setAlpha(Math.round(255 * Math.max(0, Math.min(1, pressure))));
		Canvas c = new Canvas(mStroke);
		float d = (float) Math.hypot(x1 - x0, y1 - y0), step = Math.max(1, r / 4);
		int n = Math.max(1, (int) Math.ceil(d / step));
		for (int i = 1; i <= n; i++) c.drawCircle(x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n, r, p);
	}

	// a stroke erases in drawing mode 1 (transparent painting) and, for the brush and line tools,
	// with an eraser brush
	static boolean erasing() {
		return mDraw == 1 || mBrushMode == BrushProperty.ERASER && (mTool == 0 || mTool == 8);
	}

	// layer = touch-down pixels + stroke at brush opacity (or erased), inside the selection
	static void compose() {
		Canvas c = new Canvas(active().bmp);
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		c.drawBitmap(mBase, 0, 0, null);
		Paint p = erasing() ? xfer(PorterDuff.Mode.DST_OUT) : new Paint();
		p.setAlpha(opacity255());
		c.saveLayer(null, p);
		c.drawBitmap(mStroke, 0, 0, null);
		if (mDoc.sel != null) c.drawBitmap(mDoc.sel, 0, 0, xfer(PorterDuff.Mode.DST_IN));
		c.restore();
	}

	// 移動ツール: the layer (or, with a selection, its selected part and the selection) follows the finger
	static void move(float fx, float fy) {
		float dx = Math.round(fx), dy = Math.round(fy);
		Canvas c = new Canvas(active().bmp);
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		if (mBaseSel == null) {
			c.drawBitmap(mBase, dx, dy, null);
			return;
		}
		mMoving = true;
		c.drawBitmap(mBase, 0, 0, null);
		c.drawBitmap(mBaseSel, 0, 0, xfer(PorterDuff.Mode.DST_OUT));
		c.saveLayer(null, null);
		c.drawBitmap(mBase, dx, dy, null);
		c.drawBitmap(mBaseSel, dx, dy, xfer(PorterDuff.Mode.DST_IN));
		c.restore();
		mDoc.sel = blank(mDoc.w, mDoc.h);
		new Canvas(mDoc.sel).drawBitmap(mBaseSel, dx, dy, null);
	}

	// select tool shape from touch-down to (x,y): rect (mode 0), ellipse (1) or lasso (2)
	static Bitmap shape(float x, float y) {
		Bitmap b = blank(mDoc.w, mDoc.h);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		RectF r = new RectF(Math.round(Math.min(mDownX, x)), Math.round(Math.min(mDownY, y)),
			Math.round(Math.max(mDownX, x)), Math.round(Math.max(mDownY, y)));
		if (mSelectMode == 1) c.drawOval(r, p);
		else if (mSelectMode == 2) {
			Path q = new Path(mLasso);
			q.close();
			c.drawPath(q, p);
		} else c.drawRect(r, p);
		return b;
	}

	// select op 0 new, 1 add, 2 subtract
	static void combineSel(Bitmap shape) {
		mDoc.sel = blank(mDoc.w, mDoc.h);
		Canvas c = new Canvas(mDoc.sel);
		if (mSelectOp != 0 && mBaseSel != null) c.drawBitmap(mBaseSel, 0, 0, null);
		c.drawBitmap(shape, 0, 0, mSelectOp == 2 ? xfer(PorterDuff.Mode.DST_OUT) : null);
	}

	// a brush point moved onto the snap line through the touch-down point: the ray from the canvas
	// centre (1) or the circle round it (2)
	static float[] snap(float x, float y) {
		float cx = mDoc.w / 2f, cy = mDoc.h / 2f;
		double ux = mDownX - cx, uy = mDownY - cy, len = Math.hypot(ux, uy), d = Math.hypot(x - cx, y - cy);
		if (len == 0 || d == 0) return new float[] {mDownX, mDownY};
		double t = mSnap == 1 ? ((x - cx) * ux + (y - cy) * uy) / len / len : len / d;
		return mSnap == 1 ? new float[] {(float) (cx + ux * t), (float) (cy + uy * t)}
			: new float[] {(float) (cx + (x - cx) * t), (float) (cy + (y - cy) * t)};
	}

	// 現在の指の位置で描き直す
	static void touch(float x, float y, float pressure) {
		if (mTool == 0 && mSnap != 0) {
			float[] p = snap(x, y);
			x = p[0];
			y = p[1];
		}
		if (mTool == 3 || mTool == 5 || mTool == 8) mStroke.eraseColor(0);
		Canvas c = new Canvas(mStroke);
		switch (mTool) {
		case 0:	// brush, eraser
			dabs(mLastX, mLastY, x, y, pressure);
			compose();
			break;
		case 8:	// line
			dabs(mDownX, mDownY, x, y, pressure);
			compose();
			break;
		case 3:	// fill rect
			c.drawRect(Math.min(mDownX, x), Math.min(mDownY, y), Math.max(mDownX, x), Math.max(mDownY, y), fore());
			compose();
			break;
		case 5: {	// gradient, foreground to background colour
			Paint p = new Paint();
			p.setShader(new LinearGradient(mDownX, mDownY, x, y, mFore | 0xFF000000, mBack | 0xFF000000, Shader.TileMode.CLAMP));
			c.drawPaint(p);
			compose();
			break;
		}
		case 2:	// move
			move(x - mDownX, y - mDownY);
			break;
		case 6:	// select
			mLasso.lineTo(x, y);
			combineSel(shape(x, y));
			break;
		}
		mLastX = x;
		mLastY = y;
	}

	// one undo snapshot per stroke; tools 6 and 7 (select, wand) also work on a folder
	@Implementation protected static void nTouchDown(float x, float y, float pressure) {
		if (mTrMode != 0) {
			trDown(toImage(x, y));
			return;
		}
		Layer l = active();
		if (l.bmp == null && mTool != 6 && mTool != 7) return;
		float[] q = toImage(x, y);
		pushUndo();
		mTouching = true;
		mDownX = mLastX = q[0];
		mDownY = mLastY = q[1];
		mBase = l.bmp == null ? null : l.bmp.copy(Bitmap.Config.ARGB_8888, true);
		mBaseSel = mDoc.sel == null ? null : mDoc.sel.copy(Bitmap.Config.ARGB_8888, true);
		mStroke = blank(mDoc.w, mDoc.h);
		mLasso = new Path();
		mLasso.moveTo(q[0], q[1]);
		int ix = (int) Math.floor(q[0]), iy = (int) Math.floor(q[1]);
		if (mTool == 4) {	// bucket
			mStroke = flood(mBase, ix, iy, mFore | 0xFF000000);
			compose();
		} else if (mTool == 7)	// wand
			combineSel(flood(l.bmp != null ? l.bmp : composite(0), ix, iy, Color.BLACK));
		else touch(q[0], q[1], pressure);
	}
	@Implementation protected static void nTouchMove(float x, float y, float pressure) {
		if (mTrMode != 0 && mTrStart != null) trMove(toImage(x, y));
		if (!mTouching) return;
		float[] q = toImage(x, y);
		touch(q[0], q[1], pressure);
	}
	@Implementation protected static void nTouchUp(float x, float y, float pressure) {
		nTouchMove(x, y, pressure);
		mTrStart = null;
		if (!mTouching) return;
		if (selBounds() == null) mDoc.sel = null;
		mTouching = mMoving = false;
		mBase = mBaseSel = mStroke = null;
	}
	@Implementation protected static void nTouchCancel() {
		if (mTrMode != 0 && mTrStart != null) {	// the anchors go back to where the drag began
			mTrPts = mTrStart;
			mTrStart = null;
			trRender(true);
		}
		if (!mTouching) return;
		restore(mUndo.pop());
		mMoving = false;
		mBase = mBaseSel = mStroke = null;
	}

	// ---- selection ----

	static Rect selBounds() {
		if (mDoc.sel == null) return null;
		int w = mDoc.w;
		int[] px = pixels(mDoc.sel);
		Rect r = null;
		for (int i = 0; i < px.length; i++)
			if (px[i] >>> 24 != 0) {
				if (r == null) r = new Rect(i % w, i / w, i % w + 1, i / w + 1);
				else r.union(i % w, i / w, i % w + 1, i / w + 1);
			}
		return r;
	}

	@Implementation protected static int nGetSelectMode() { return mSelectMode; }
	@Implementation protected static void nSetSelectMode(int mode) { mSelectMode = mode; }
	@Implementation protected static int nGetSelectOp() { return mSelectOp; }
	@Implementation protected static void nSetSelectOp(int op) { mSelectOp = op; }
	@Implementation protected static boolean nSelectExists() { return mDoc.sel != null; }
	@Implementation protected static boolean nSelectMoving() { return mMoving; }
	@Implementation protected static boolean nSelectTransforming() { return mTrMode != 0; }
	@Implementation protected static void nSelectClear() {
		if (mDoc.sel == null) return;
		pushUndo();
		mDoc.sel = null;
	}
	@Implementation protected static void nSelectAll() {
		pushUndo();
		mDoc.sel = blank(mDoc.w, mDoc.h);
		mDoc.sel.eraseColor(Color.BLACK);
	}
	// copy: the active layer's pixels inside the selection (all of them without one)
	@Implementation protected static void nCopy() {
		Layer l = active();
		if (l.bmp == null) return;
		mClip = l.bmp.copy(Bitmap.Config.ARGB_8888, true);
		if (mDoc.sel != null) new Canvas(mClip).drawBitmap(mDoc.sel, 0, 0, xfer(PorterDuff.Mode.DST_IN));
	}
	@Implementation protected static void nCut() {
		nCopy();
		nClear();
	}
	// paste: a new layer above the active one, with the pixels where they were copied
	@Implementation protected static void nPaste() {
		if (mClip == null) return;
		Bitmap b = blank(mDoc.w, mDoc.h);
		new Canvas(b).drawBitmap(mClip, 0, 0, null);
		addAbove(new Layer(b, nextName("Layer ")));
	}
	@Implementation protected static void nSelectInvert() {
		pushUndo();
		Bitmap s = blank(mDoc.w, mDoc.h);
		s.eraseColor(Color.BLACK);
		if (mDoc.sel != null) new Canvas(s).drawBitmap(mDoc.sel, 0, 0, xfer(PorterDuff.Mode.DST_OUT));
		mDoc.sel = s;
		if (selBounds() == null) mDoc.sel = null;
	}

	static boolean in(int[] a, int w, int h, int x, int y, boolean outside) {
		if (x < 0 || y < 0 || x >= w || y >= h) return outside;
		return a[y * w + x] >>> 24 >= 128;
	}

	// 拡張・縮小: a circle (or square) of px around every edge pixel is added or removed
	static void morph(int px, boolean round, boolean grow) {
		if (mDoc.sel == null || px <= 0) return;
		pushUndo();
		int w = mDoc.w, h = mDoc.h;
		int[] a = pixels(mDoc.sel);
		Canvas c = new Canvas(mDoc.sel);
		Paint p = grow ? new Paint() : xfer(PorterDuff.Mode.CLEAR);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				if (!in(a, w, h, x, y, grow) || in(a, w, h, x - 1, y, grow) && in(a, w, h, x + 1, y, grow)
					&& in(a, w, h, x, y - 1, grow) && in(a, w, h, x, y + 1, grow)) continue;
				if (round) c.drawCircle(x + 0.5f, y + 0.5f, px, p);
				else c.drawRect(x - px, y - px, x + px + 1, y + px + 1, p);
			}
		if (selBounds() == null) mDoc.sel = null;
	}

	@Implementation protected static void nSelectExtend(int px, boolean round) { morph(px, round, true); }
	@Implementation protected static void nSelectShrink(int px, boolean round) { morph(px, round, false); }
	// ---- transform ----

	@Implementation protected static int nTransformMode() { return mTrMode; }

	static Bitmap crop(Bitmap b, Rect r) {
		Bitmap c = blank(r.width(), r.height());
		new Canvas(c).drawBitmap(b, -r.left, -r.top, null);
		return c;
	}

	// one undo snapshot; the anchors start on a grid over the selection bounds (the canvas without one)
	@Implementation protected static void nBeginTransform(int mode, int meshColumn, int meshRow) {
		Layer l = active();
		if (l.bmp == null || mTrMode != 0 || mode < 1 || mode > 2) return;
		pushUndo();
		mTrBegin = mUndo.peek();
		Rect r = selBounds();
		if (r == null) r = new Rect(0, 0, mDoc.w, mDoc.h);
		mTrFloat = crop(l.bmp, r);
		mTrHole = l.bmp.copy(Bitmap.Config.ARGB_8888, true);
		mTrSel = mDoc.sel == null ? null : crop(mDoc.sel, r);
		if (mTrSel == null) mTrHole.eraseColor(0);
		else {
			new Canvas(mTrFloat).drawBitmap(mTrSel, 0, 0, xfer(PorterDuff.Mode.DST_IN));
			new Canvas(mTrHole).drawBitmap(mDoc.sel, 0, 0, xfer(PorterDuff.Mode.DST_OUT));
		}
		mTrCols = mode == 2 ? meshColumn + 3 : 2;
		mTrRows = mode == 2 ? meshRow + 3 : 2;
		mTrPts = new float[mTrCols * mTrRows * 2];
		for (int i = 0; i < mTrCols * mTrRows; i++) {
			mTrPts[i * 2] = r.left + r.width() * (i % mTrCols) / (float) (mTrCols - 1);
			mTrPts[i * 2 + 1] = r.top + r.height() * (i / mTrCols) / (float) (mTrRows - 1);
		}
		mTrStart = null;
		mTrMode = mode;
	}

	// free: the corners map the pixels with a perspective matrix; mesh: drawn over the grid
	static void warp(Canvas c, Bitmap b, Paint p) {
		if (mTrMode == 2) {
			c.drawBitmapMesh(b, mTrCols - 1, mTrRows - 1, mTrPts, 0, null, 0, p);
			return;
		}
		Matrix m = new Matrix();
		float w = b.getWidth(), h = b.getHeight();
		m.setPolyToPoly(new float[] {0, 0, w, 0, 0, h, w, h}, 0, mTrPts, 0, 4);
		c.drawBitmap(b, m, p);
	}

	// filter false: nearest neighbour; true: bilinear (the stand-in also draws bicubic this way)
	static void trRender(boolean filter) {
		Paint p = new Paint();
		p.setFilterBitmap(filter);	// a new Paint filters by default
		Bitmap b = active().bmp;
		Canvas c = new Canvas(b);
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		c.drawBitmap(mTrHole, 0, 0, null);
		warp(c, mTrFloat, p);
		if (mTrSel == null) return;
		mDoc.sel = blank(mDoc.w, mDoc.h);
		warp(new Canvas(mDoc.sel), mTrSel, p);
	}

	// a drag grabs the anchor within 20 client px (a free corner scales, a mesh point moves); else it
	// moves all (inside the free quad or on a mesh) or turns all round their centre (outside the quad)
	static void trDown(float[] q) {
		mTrDownX = q[0];
		mTrDownY = q[1];
		mTrStart = mTrPts.clone();
		mTrGrab = -1;
		float best = 20 / mZoom;
		for (int i = 0; i < mTrPts.length / 2; i++) {
			float d = (float) Math.hypot(mTrPts[i * 2] - q[0], mTrPts[i * 2 + 1] - q[1]);
			if (d < best) {
				best = d;
				mTrGrab = i;
			}
		}
		if (mTrGrab >= 0 || mTrMode == 2) return;
		Path quad = new Path();
		int[] k = {0, 1, 3, 2};
		quad.moveTo(mTrPts[0], mTrPts[1]);
		for (int i = 1; i < 4; i++) quad.lineTo(mTrPts[k[i] * 2], mTrPts[k[i] * 2 + 1]);
		RectF b = new RectF();
		quad.computeBounds(b, true);
		Region rg = new Region();
		rg.setPath(quad, new Region((int) b.left - 1, (int) b.top - 1, (int) b.right + 1, (int) b.bottom + 1));
		if (!rg.contains((int) q[0], (int) q[1])) mTrGrab = -2;
	}

	static void trMove(float[] q) {
		float dx = q[0] - mTrDownX, dy = q[1] - mTrDownY;
		mTrPts = mTrStart.clone();
		if (mTrGrab >= 0 && mTrMode == 1) {	// a corner scales about the opposite one along the sides
			float[] s = mTrStart;
			int g = mTrGrab * 2, o = (3 - mTrGrab) * 2;
			double ux = s[2] - s[0], uy = s[3] - s[1], vx = s[4] - s[0], vy = s[5] - s[1];
			double lu = Math.hypot(ux, uy), lv = Math.hypot(vx, vy);
			ux /= lu; uy /= lu; vx /= lv; vy /= lv;
			double ga = (s[g] - s[o]) * ux + (s[g + 1] - s[o + 1]) * uy, gb = (s[g] - s[o]) * vx + (s[g + 1] - s[o + 1]) * vy;
			double sa = 1 + (dx * ux + dy * uy) / ga, sb = 1 + (dx * vx + dy * vy) / gb;
			for (int i = 0; i < 8; i += 2) {
				double a = (s[i] - s[o]) * ux + (s[i + 1] - s[o + 1]) * uy, b = (s[i] - s[o]) * vx + (s[i + 1] - s[o + 1]) * vy;
				mTrPts[i] = (float) (s[o] + ux * a * sa + vx * b * sb);
				mTrPts[i + 1] = (float) (s[o + 1] + uy * a * sa + vy * b * sb);
			}
		} else if (mTrGrab >= 0) {
			mTrPts[mTrGrab * 2] += dx;
			mTrPts[mTrGrab * 2 + 1] += dy;
		} else if (mTrGrab == -1) {
			for (int i = 0; i < mTrPts.length; i += 2) {
				mTrPts[i] += dx;
				mTrPts[i + 1] += dy;
			}
		} else {
			float cx = 0, cy = 0, n = mTrPts.length / 2f;
			for (int i = 0; i < mTrPts.length; i += 2) {
				cx += mTrPts[i] / n;
				cy += mTrPts[i + 1] / n;
			}
			double a = Math.atan2(q[1] - cy, q[0] - cx) - Math.atan2(mTrDownY - cy, mTrDownX - cx);
			Matrix m = new Matrix();
			m.setRotate((float) Math.toDegrees(a), cx, cy);
			m.mapPoints(mTrPts);
		}
		trRender(true);
	}

	@Implementation protected static void nEndTransform(int filter) {
		if (mTrMode == 0) return;
		trRender(filter != 0);
		mTrMode = 0;
		mTrFloat = mTrSel = mTrHole = null;
		if (selBounds() == null) mDoc.sel = null;
	}
	// back to the document as the transform began, dropping the snapshots pushed since (a Desel during
	// the transform pushes one); a selection cleared meanwhile stays cleared
	@Implementation protected static void nCancelTransform() {
		if (mTrMode == 0) return;
		boolean cleared = mDoc.sel == null;
		while (mUndo.contains(mTrBegin) && mUndo.pop() != mTrBegin) { }
		restore(mTrBegin);
		if (cleared) mDoc.sel = null;
	}

	// anchors in client px
	static int[] client(float[] pts) {
		float[] p = pts.clone();
		viewMatrix().mapPoints(p);
		int[] out = new int[p.length];
		for (int i = 0; i < p.length; i++) out[i] = Math.round(p[i]);
		return out;
	}

	// clockwise from top-left
	@Implementation protected static int[] nTransformAnchor() {
		int[] g = client(mTrPts);
		return new int[] {g[0], g[1], g[2], g[3], g[6], g[7], g[4], g[5]};
	}
	// (meshColumn + 3) x (meshRow + 3) points, row by row
	@Implementation protected static int[] nTransformAnchorMesh() { return client(mTrPts); }

	// ---- filters (on the active layer, inside the selection) ----

	interface Fx {
		void run(int[] px, int w, int h);
	}

	// preview: from the pixels at the start of filter mode; final: undoable, ends filter mode
	static void filter(boolean preview, Fx fx) {
		Bitmap b = active().bmp;
		if (b == null) return;
		nEndFilterMode();
		if (preview) mFilterBase = b.copy(Bitmap.Config.ARGB_8888, true);
		else pushUndo();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = pixels(b);
		fx.run(px, w, h);
		Bitmap out = blank(w, h);
		out.setPixels(px, 0, w, 0, 0, w, h);
		Canvas c = new Canvas(b);
		if (mDoc.sel == null) c.drawColor(0, PorterDuff.Mode.CLEAR);
		else {
			c.drawBitmap(mDoc.sel, 0, 0, xfer(PorterDuff.Mode.DST_OUT));
			c.saveLayer(null, null);
		}
		c.drawBitmap(out, 0, 0, null);
		if (mDoc.sel == null) return;
		c.drawBitmap(mDoc.sel, 0, 0, xfer(PorterDuff.Mode.DST_IN));
		c.restore();
	}

	@Implementation protected static void nEndFilterMode() {
		if (mFilterBase == null) return;
		Canvas c = new Canvas(active().bmp);
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		c.drawBitmap(mFilterBase, 0, 0, null);
		mFilterBase = null;
	}

	// hue in degrees, sat and bright 0..200 with 100 neutral
	static void hue(int[] px, int hue, int sat, int bright) {
		float[] hsv = new float[3];
		for (int i = 0; i < px.length; i++) {
			int a = px[i] >>> 24;
			if (a == 0) continue;
			Color.colorToHSV(px[i], hsv);
			hsv[0] = ((hsv[0] + hue) % 360 + 360) % 360;
			hsv[1] = Math.min(1, hsv[1] * sat / 100f);
			hsv[2] = Math.min(1, hsv[2] * bright / 100f);
			px[i] = Color.HSVToColor(a, hsv);
		}
	}

	// premultiplied channel c (0 alpha, 1 red, 2 green, 3 blue) of p
	static float pre(int p, int c) {
		float a = p >>> 24;
		return c == 0 ? a : (p >> (24 - 8 * c) & 255) * a / 255;
	}

	static int argb(float a, float r, float g, float b) {
		if (a < 0.5f) return 0;
		return Math.min(255, Math.round(a)) << 24 | Math.min(255, Math.round(r * 255 / a)) << 16
			| Math.min(255, Math.round(g * 255 / a)) << 8 | Math.min(255, Math.round(b * 255 / a));
	}

	// separable gaussian on premultiplied channels, sigma = radius / 2
	static void gauss(int[] px, int w, int h, float radius) {
		int r = (int) Math.ceil(radius);
		if (r < 1) return;
		float[] k = new float[2 * r + 1];
		float sum = 0, sg = Math.max(radius / 2, 0.5f);
		for (int i = -r; i <= r; i++) sum += k[i + r] = (float) Math.exp(-i * i / (2 * sg * sg));
		for (int i = 0; i < k.length; i++) k[i] /= sum;
		float[][] ch = new float[4][px.length], tmp = new float[4][px.length];
		for (int i = 0; i < px.length; i++)
			for (int c = 0; c < 4; c++) ch[c][i] = pre(px[i], c);
		for (int pass = 0; pass < 2; pass++) {
			float[][] src = pass == 0 ? ch : tmp, dst = pass == 0 ? tmp : ch;
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					for (int c = 0; c < 4; c++) {
						float v = 0;
						for (int i = -r; i <= r; i++)
							v += k[i + r] * (pass == 0 ? src[c][y * w + Math.max(0, Math.min(w - 1, x + i))]
								: src[c][Math.max(0, Math.min(h - 1, y + i)) * w + x]);
						dst[c][y * w + x] = v;
					}
		}
		for (int i = 0; i < px.length; i++) px[i] = argb(ch[0][i], ch[1][i], ch[2][i], ch[3][i]);
	}

	// each size x size block gets its average colour
	static void mosaic(int[] px, int w, int h, int size) {
		if (size < 2) return;
		for (int by = 0; by < h; by += size)
			for (int bx = 0; bx < w; bx += size) {
				int ey = Math.min(h, by + size), ex = Math.min(w, bx + size), n = (ey - by) * (ex - bx);
				float[] s = new float[4];
				for (int y = by; y < ey; y++)
					for (int x = bx; x < ex; x++)
						for (int c = 0; c < 4; c++) s[c] += pre(px[y * w + x], c);
				int v = argb(s[0] / n, s[1] / n, s[2] / n, s[3] / n);
				for (int y = by; y < ey; y++) Arrays.fill(px, y * w + bx, y * w + ex, v);
			}
	}

	// 線画: brightness min..max stretched to black..white, mid mapped to the middle grey
	static void levels(int[] px, int min, int mid, int max) {
		if (max <= min) return;
		double m = Math.max(0.01, Math.min(0.99, (mid - min) / (double) (max - min)));
		double g = Math.log(0.5) / Math.log(m);
		int[] lut = new int[256];
		for (int v = 0; v < 256; v++)
			lut[v] = (int) Math.round(255 * Math.pow(Math.max(0, Math.min(1, (v - min) / (double) (max - min))), g));
		mono(px);
		for (int i = 0; i < px.length; i++)
			px[i] = px[i] & 0xFF000000 | lut[px[i] & 255] * 0x010101;
	}

	// brightness as grey, alpha kept
	static void mono(int[] px) {
		for (int i = 0; i < px.length; i++) {
			int p = px[i], v = ((p >> 16 & 255) * 299 + (p >> 8 & 255) * 587 + (p & 255) * 114) / 1000;
			px[i] = p & 0xFF000000 | v * 0x010101;
		}
	}

	// foreground (t = 0) to background (t = 1), opaque
	static int mix(float t) {
		int r = Math.round(Color.red(mFore) + (Color.red(mBack) - Color.red(mFore)) * t);
		int g = Math.round(Color.green(mFore) + (Color.green(mBack) - Color.green(mFore)) * t);
		int b = Math.round(Color.blue(mFore) + (Color.blue(mBack) - Color.blue(mFore)) * t);
		return Color.rgb(r, g, b);
	}

	// 雲: octaves of smoothed value noise, cells from a quarter of the canvas down to 2 px
	static void cloud(int[] px, int w, int h) {
		float[] v = new float[px.length];
		float amp = 1, sum = 0;
		for (int cell = Math.max(2, Math.max(w, h) / 4); cell >= 2; cell /= 2, amp /= 2) {
			int gw = w / cell + 2, gh = h / cell + 2;
			float[] g = new float[gw * gh];
			for (int i = 0; i < g.length; i++) g[i] = mRandom.nextFloat();
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					float fx = x / (float) cell, fy = y / (float) cell;
					int ix = (int) fx, iy = (int) fy;
					float tx = fx - ix, ty = fy - iy;
					tx = tx * tx * (3 - 2 * tx); ty = ty * ty * (3 - 2 * ty);
					float a = g[iy * gw + ix] + (g[iy * gw + ix + 1] - g[iy * gw + ix]) * tx;
					float b = g[(iy + 1) * gw + ix] + (g[(iy + 1) * gw + ix + 1] - g[(iy + 1) * gw + ix]) * tx;
					v[y * w + x] += amp * (a + (b - a) * ty);
				}
			sum += amp;
		}
		for (int i = 0; i < px.length; i++) px[i] = mix(v[i] / sum);
	}

	// 砂: each pixel a random mix of the two colours
	static void sand(int[] px) {
		for (int i = 0; i < px.length; i++) px[i] = mix(mRandom.nextFloat());
	}

	@Implementation protected static void nFilterHuePreview(int hue, int sat, int bright) { filter(true, (px, w, h) -> hue(px, hue, sat, bright)); }
	@Implementation protected static void nFilterHue(int hue, int sat, int bright) { filter(false, (px, w, h) -> hue(px, hue, sat, bright)); }
	@Implementation protected static void nFilterGaussPreview(float radius) { filter(true, (px, w, h) -> gauss(px, w, h, radius)); }
	@Implementation protected static void nFilterGauss(float radius) { filter(false, (px, w, h) -> gauss(px, w, h, radius)); }
	@Implementation protected static void nFilterMosaicPreview(int size) { filter(true, (px, w, h) -> mosaic(px, w, h, size)); }
	@Implementation protected static void nFilterMosaic(int size) { filter(false, (px, w, h) -> mosaic(px, w, h, size)); }
	@Implementation protected static void nFilterLinesPreview(int min, int mid, int max) { filter(true, (px, w, h) -> levels(px, min, mid, max)); }
	@Implementation protected static void nFilterLines(int min, int mid, int max) { filter(false, (px, w, h) -> levels(px, min, mid, max)); }
	@Implementation protected static void nFilterMono() { filter(false, (px, w, h) -> mono(px)); }
	@Implementation protected static void nFilterCloud() { filter(false, ShadowCanvasActivity::cloud); }
	@Implementation protected static void nFilterSand() { filter(false, (px, w, h) -> sand(px)); }
}
