package org.talvavan.layerpainthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Drawing, selection, transform, view and undo on the canvas, touched as a user does. The
 * canvas (1024 px) fills the 1280x800 view at zoom 0.74, its middle at (640, 400).
 */
public class CanvasTest extends AppTestBase {
	private UI ui;
	private int u;

	private void tablet() {
		start();
		ui = act.mView.UI();
		ui.mMode = UI.MODE_TABLET;
		u = ui.toolUnit();
		act.mView.invalidate();
		screen();	// one frame: the floats place their buttons
	}

	// toolbar slot (side bar on the left): 2 brush, 3 eraser, 4 move, 5 fill, 6 bucket, 7 gradient, 8 select, 9 wand
	private void slot(int i) {
		tap(u / 2, i * u + u / 2);
	}

	// cell i of the floating option strip
	private void strip(int i) {
		tap(ui.fo().toolRect().left + i * u + u / 2, ui.fo().toolRect().top + u / 2);
	}

	private void tapRect(Rect r) {
		tap(r.centerX(), r.centerY());
	}

	// the composite the engine shows at a view pixel
	private int grey(int x, int y) {
		return CanvasActivity.nSpoitColor(x, y)[0];
	}

	private boolean black(int x, int y) {
		return grey(x, y) < 60;
	}

	// pointers at x,y pairs, of one tool type and pressure
	private void touches(int action, int tool, float pressure, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = tool;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[i * 2];
			pc[i].y = xy[i * 2 + 1];
			pc[i].pressure = pressure;
		}
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0,
			tool == MotionEvent.TOOL_TYPE_FINGER ? InputDevice.SOURCE_TOUCHSCREEN : InputDevice.SOURCE_STYLUS, 0);
		if (action == MotionEvent.ACTION_HOVER_MOVE || action == MotionEvent.ACTION_HOVER_EXIT)
			act.mView.dispatchGenericMotionEvent(e);
		else
			act.mView.dispatchTouchEvent(e);
		e.recycle();
	}

	private void stroke(int tool, float pressure, float x0, float y0, float x1, float y1) {
		touches(MotionEvent.ACTION_DOWN, tool, pressure, x0, y0);
		touches(MotionEvent.ACTION_MOVE, tool, pressure, (x0 + x1) / 2, (y0 + y1) / 2);
		touches(MotionEvent.ACTION_UP, tool, pressure, x1, y1);
	}

	private static final int SECOND = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	@Test
	public void brushStrokeSecondFingerIgnoreFingerAndEraser() {
		tablet();
		drag(400, 500, 800, 500);
		assertTrue(black(600, 500));
		assertNotEquals(Color.WHITE, screen().getPixel(600, 500));
		// a second finger cancels the stroke under way
		touch(MotionEvent.ACTION_DOWN, 400, 600);
		touch(MotionEvent.ACTION_MOVE, 500, 600);
		touches(SECOND, MotionEvent.TOOL_TYPE_FINGER, 1, 500, 600, 500, 700);
		touch(MotionEvent.ACTION_UP, 500, 600);
		assertFalse(black(450, 600));
		// with "ignore finger" a finger paints nothing, a pen does
		act.mSetting.mIgnoreFinger = true;
		stroke(MotionEvent.TOOL_TYPE_FINGER, 1, 400, 650, 800, 650);
		stroke(MotionEvent.TOOL_TYPE_STYLUS, 1, 400, 700, 800, 700);
		assertFalse(black(600, 650));
		assertTrue(black(600, 700));
		// the eraser clears
		slot(3);
		drag(600, 450, 600, 750);
		assertFalse(black(600, 500));
		assertFalse(black(600, 700));
		assertTrue(black(500, 500));
	}

	@Test
	public void penPressureNarrowsStrokeAndHoverShowsBrushCircle() {
		tablet();
		TabOption option = ui.Tab().panelOption();
		option.currentBrush().mR = 40;	// 20 image px radius, 15 on screen
		option.setCurrentBrush();
		act.mSetting.mUsePressure = true;
		act.mSetting.mPressGamma = 2;
		stroke(MotionEvent.TOOL_TYPE_STYLUS, 1, 400, 300, 800, 300);
		// 0.5 to the power of the gamma 2 is a quarter of the width
		stroke(MotionEvent.TOOL_TYPE_STYLUS, 0.5f, 400, 500, 800, 500);
		assertTrue(black(600, 310));
		assertTrue(black(600, 500));
		assertFalse(black(600, 510));
		// a hovering pen shows the brush circle round it
		touches(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 0, 640, 650);
		Bitmap s = screen();
		boolean ring = false;
		for (int x = 650; x < 660; x++)
			ring |= s.getPixel(x, 650) != Color.WHITE;
		assertTrue(ring);
		assertEquals(Color.WHITE, s.getPixel(645, 650));
		touches(MotionEvent.ACTION_HOVER_EXIT, MotionEvent.TOOL_TYPE_STYLUS, 0, 640, 650);
		s = screen();
		for (int x = 650; x < 660; x++)
			assertEquals(Color.WHITE, s.getPixel(x, 650));
	}

	@Test
	public void halfResolutionStrokeLandsUnderTheFinger() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putBoolean(MySetting.KEY_HALF, true).commit();
		start();
		// the engine draws a 640x400 view: its middle is the canvas middle
		assertEquals(512, CanvasActivity.nClientToImage(320, 200)[0], 1);
		drag(400, 500, 800, 500);
		Bitmap s = screen();
		assertNotEquals(Color.WHITE, s.getPixel(600, 500));
		assertEquals(Color.WHITE, s.getPixel(600, 300));
	}

	@Test
	public void moveRectBucketGradientAndPhoneLine() {
		tablet();
		slot(5);	// filled rectangle
		drag(500, 300, 600, 400);
		assertTrue(black(550, 350));
		assertFalse(black(650, 350));
		slot(4);	// move the layer 100 px down
		drag(550, 350, 550, 450);
		assertFalse(black(550, 330));
		assertTrue(black(550, 480));
		slot(6);	// bucket: the empty area round the rectangle
		tap(900, 700);
		assertTrue(black(900, 700));
		slot(7);	// gradient from the fore (black) to the background colour (white)
		drag(400, 650, 800, 650);
		assertTrue(black(300, 650));
		assertEquals(255, grey(900, 650));
		assertEquals(128, grey(600, 650), 8);
		// the phone's line tool: the tool panel (bottom bar button 6), its line cell
		ui.mMode = UI.MODE_PHONE;
		int bw = act.mView.getWidth() / 7;
		tap(6 * bw + bw / 2, act.mView.getHeight() - 10);
		tap(act.mView.getWidth() / 2 - u * 11 / 4 + 2 * u + u / 2, 800 - 800 / 7 - 3 * u + u);
		assertEquals(UITab.TOOL_LINE, CanvasActivity.nGetTool());
		touch(MotionEvent.ACTION_DOWN, 850, 100);
		touch(MotionEvent.ACTION_MOVE, 980, 250);
		touch(MotionEvent.ACTION_UP, 850, 400);
		assertTrue(black(850, 250));	// only the ends count
		assertFalse(black(950, 240));
	}

	@Test
	public void eyedropperPicksOneUnitAboveAfterADrag() {
		tablet();
		slot(5);
		drag(500, 300, 600, 400);
		Rect spoit = ui.fu().spoitRect();
		TabColor color = ui.Tab().panelColor();
		// a plain tap picks nothing; a drag picks the colour one unit above where it ends
		tapRect(spoit);
		assertEquals(Color.BLACK, color.currentColor());
		drag(spoit.centerX(), spoit.centerY(), 550, 600);
		assertEquals(Color.WHITE, color.currentColor());
		drag(spoit.centerX(), spoit.centerY(), 550, 400 + u / 2);
		assertEquals(Color.BLACK, color.currentColor());
		// the phone's floating menu does the same for the phone colour panel
		ui.mMode = UI.MODE_PHONE;
		screen();
		assertEquals(Color.BLACK, ui.Phone().color().currentColor());
		drag(u / 4 + u / 2, u / 4 + u / 2, 900, 600);
		assertEquals(Color.WHITE, ui.Phone().color().currentColor());
	}

	@Test
	public void undoRedoFromTheFloatAndThePhoneBar() {
		tablet();
		assertFalse(CanvasActivity.nCanUndo());
		drag(400, 500, 800, 500);
		Rect r = ui.fu().toolRect();
		tap(r.left + u + u / 2, r.centerY());	// undo
		assertFalse(black(600, 500));
		assertTrue(CanvasActivity.nCanRedo());
		tap(r.left + 2 * u + u / 2, r.centerY());	// redo
		assertTrue(black(600, 500));
		ui.mMode = UI.MODE_PHONE;
		int bw = act.mView.getWidth() / 7;
		tap(bw + bw / 2, act.mView.getHeight() - 10);
		assertFalse(black(600, 500));
		tap(2 * bw + bw / 2, act.mView.getHeight() - 10);
		assertTrue(black(600, 500));
	}

	@Test
	public void undoFloatMovesByItsHandleAndKeepsItsPlaceAfterARestart() {
		tablet();
		Rect r = ui.fu().toolRect();
		drag(r.left + u / 2, r.centerY(), r.left + u / 2 + 200, r.centerY() + 100);
		int x = ui.fu().mToolX;
		assertEquals(r.left + 200, x);
		restart();
		assertEquals(x, act.mView.UI().fu().mToolX);
	}

	@Test
	public void selectShapesAndOperationsFromTheStripClipPainting() {
		tablet();
		slot(8);
		strip(1);	// mode: rectangle -> ellipse
		assertEquals(UI.SELECT_ELLIPSE, CanvasActivity.nGetSelectMode());
		drag(500, 300, 700, 500);
		assertTrue(CanvasActivity.nSelectExists());
		tapRect(ui.fo().opSelectRect());	// new -> add
		assertEquals(1, CanvasActivity.nGetSelectOp());
		strip(1);	// lasso
		touch(MotionEvent.ACTION_DOWN, 750, 300);
		touch(MotionEvent.ACTION_MOVE, 850, 300);
		touch(MotionEvent.ACTION_MOVE, 850, 400);
		touch(MotionEvent.ACTION_UP, 750, 400);
		tapRect(ui.fo().opSelectRect());	// subtract
		strip(1);	// rectangle
		drag(580, 380, 620, 420);
		slot(5);
		drag(330, 220, 950, 600);
		assertTrue(black(560, 400));	// ellipse
		assertFalse(black(515, 315));	// its bounds' corner
		assertFalse(black(600, 400));	// subtracted
		assertTrue(black(830, 320));	// lasso
		assertFalse(black(350, 250));
	}

	@Test
	public void wandSelectsTheTouchedAreaAndTheClearButtonsDeselect() {
		tablet();
		slot(5);
		drag(500, 300, 700, 500);
		slot(9);	// wand on the empty area round the black square
		tap(900, 700);
		slot(7);	// a gradient paints only the selection
		drag(300, 400, 1000, 400);
		assertTrue(black(400, 700));
		assertTrue(black(600, 400));	// the square kept its black
		assertEquals(109, grey(600, 200), 10);
		screen();
		tapRect(ui.fu().clearSelectRect());
		assertFalse(CanvasActivity.nSelectExists());
		slot(9);
		tap(900, 700);
		ui.mMode = UI.MODE_PHONE;
		screen();
		tap(u / 4 + u / 2, u / 4 + u + u / 6 + u / 2);	// the floating menu's clear button
		assertFalse(CanvasActivity.nSelectExists());
	}

	// the selection menu from the strip's Menu button
	private void selectionRow(int row) {
		strip(2);
		clickRow("DialogSelect", R.id.listViewShare, row);
	}

	// DialogSelectExtend: px from the spinner, then OK
	private void extendBy(int px) {
		View v = dialog("DialogSelectExtend").getView();
		((Spinner) v.findViewById(R.id.spinnerSelectExtendPx)).setSelection(px - 1);
		idle();
		v.findViewById(R.id.buttonSelectExtendOk).performClick();
		idle();
	}

	@Test
	public void selectionMenuInvertsGrowsShrinksAndSetsInterpolation() {
		tablet();
		slot(8);
		strip(2);	// without a selection its rows are off
		ListView lv = dialog("DialogSelect").getView().findViewById(R.id.listViewShare);
		assertFalse(lv.getAdapter().isEnabled(0));
		lv.performItemClick(null, 3, 3);
		assertEquals(0, act.mTransformFilterIndex);
		drag(500, 300, 700, 500);	// its right edge is image x 593
		selectionRow(1);
		extendBy(20);	// to 613, view x 715
		assertEquals(19, act.mSelectExtendPx);
		slot(5);
		drag(400, 200, 800, 600);
		assertTrue(black(710, 400));
		assertFalse(black(720, 400));
		Rect r = ui.fu().toolRect();
		tap(r.left + u + u / 2, r.centerY());	// undo the fill
		slot(8);
		selectionRow(2);
		extendBy(20);	// shrinks back to 593
		selectionRow(0);	// invert
		slot(5);
		drag(400, 200, 800, 600);
		assertFalse(black(600, 400));
		assertTrue(black(705, 400));
		assertTrue(black(450, 400));
	}

	// a grey (a part-covered pixel) along the row y
	private boolean edgeGrey(int y) {
		for (int x = 470; x < 700; x++)
			if (grey(x, y) > 30 && grey(x, y) < 225)
				return true;
		return false;
	}

	@Test
	public void transformByAnchorsAppliesWithTheInterpolationOrCancels() {
		tablet();
		slot(8);	// a black square with sharp edges: filled inside a selection
		drag(500, 300, 600, 400);
		slot(5);
		drag(450, 250, 650, 450);
		slot(8);
		drag(480, 280, 620, 420);
		strip(3);	// free transform: anchors on the selection's corners
		assertTrue(CanvasActivity.nSelectTransforming());
		int[] a = CanvasActivity.nTransformAnchor();
		assertEquals(480, a[0], 2);
		assertEquals(620, a[4], 2);
		// outside the quad a drag turns it: a quarter turn brings the top-left corner to the top right
		drag(720, 350, 550, 520);
		int[] b = CanvasActivity.nTransformAnchor();
		assertEquals(a[2], b[0], 3);
		assertEquals(a[3], b[1], 3);
		drag(550, 350, 650, 350);	// inside it a drag moves it
		assertTrue(black(680, 350));
		tapRect(ui.fo().cancelRect());
		assertFalse(CanvasActivity.nSelectTransforming());
		assertFalse(black(680, 350));
		assertTrue(black(520, 350));
		// the bottom-right corner pulled out scales the square by 1.5; OK applies it
		act.mTransformFilterIndex = 0;
		strip(3);
		drag(a[4], a[5], a[4] + 70, a[5] + 70);
		tapRect(ui.fo().okRect());
		assertFalse(CanvasActivity.nSelectTransforming());
		assertTrue(black(650, 450));
		assertFalse(edgeGrey(450));	// nearest neighbour
		Rect r = ui.fu().toolRect();
		tap(r.left + u + u / 2, r.centerY());	// undo
		assertFalse(black(650, 450));
		act.mTransformFilterIndex = 1;
		strip(3);
		drag(a[4], a[5], a[4] + 70, a[5] + 70);
		tapRect(ui.fo().okRect());
		assertTrue(edgeGrey(450));	// bilinear
		// the mesh has (column + 3) x (row + 3) anchors; touching a panel cancels it
		strip(4);
		assertEquals(2, CanvasActivity.nTransformMode());
		int[] m = CanvasActivity.nTransformAnchorMesh();
		assertEquals((act.mMeshColumn + 3) * (act.mMeshRow + 3) * 2, m.length);
		drag(m[10], m[11], m[10] + 30, m[11]);	// an inner point (row 1, column 1)
		assertEquals(m[10] + 30, CanvasActivity.nTransformAnchorMesh()[10], 2);
		slot(8);
		assertFalse(CanvasActivity.nSelectTransforming());
	}

	@Test
	public void snapSettingBlocksStrokesThenSnapsToRaysOrCircles() {
		tablet();
		// the strip's handle drags it; the settings keep its place
		Rect f = ui.fo().toolRect();
		drag(f.left + u / 2, f.top + u / 2, f.left + u / 2 + 100, f.top + u / 2 + 200);
		assertEquals(f.left + 100, ui.fo().toolRect().left);
		assertEquals(f.top + 200, act.mSetting.mFloatY);
		assertFalse(black(f.left + 50, f.top + 100));
		strip(1);	// Snap: the choices open and the canvas takes no stroke
		assertTrue(ui.fo().snapSetting());
		drag(400, 600, 800, 600);
		assertFalse(black(600, 600));
		assertFalse(ui.fo().snapSetting());
		strip(1);
		strip(3);	// Radial: rays from the canvas middle (640, 400)
		assertEquals(1, CanvasActivity.nGetSnapMode());
		drag(700, 400, 800, 450);
		assertTrue(black(790, 400));
		assertFalse(black(800, 450));
		strip(1);
		strip(4);	// Circle round the middle, here of radius 100
		drag(640, 300, 780, 260);
		assertTrue(black(711, 329));
		assertFalse(black(780, 260));
	}

	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	// two fingers down on the first pair of points, moved through the others, lifted
	private void twoFingers(float... xy) {
		int f = MotionEvent.TOOL_TYPE_FINGER, n = xy.length;
		touches(MotionEvent.ACTION_DOWN, f, 1, xy[0], xy[1]);
		touches(SECOND, f, 1, xy[0], xy[1], xy[2], xy[3]);
		for (int i = 0; i < n; i += 4)
			touches(MotionEvent.ACTION_MOVE, f, 1, xy[i], xy[i + 1], xy[i + 2], xy[i + 3]);
		touches(SECOND_UP, f, 1, xy[n - 4], xy[n - 3], xy[n - 2], xy[n - 1]);
		touches(MotionEvent.ACTION_UP, f, 1, xy[n - 4], xy[n - 3]);
		idle();
	}

	@Test
	public void twoFingersZoomPanAndTurnTheViewUnlessSwitchedOff() {
		tablet();
		float z = CanvasActivity.nViewZoom();
		// spread to twice the distance, then turn a quarter clockwise with the middle 100 px lower
		twoFingers(540, 400, 740, 400, 440, 400, 840, 400, 640, 300, 640, 700);
		assertEquals(2 * z, CanvasActivity.nViewZoom(), 0.01);
		assertEquals(-Math.PI / 2, CanvasActivity.nViewRot(), 0.01);
		float[] p = CanvasActivity.nClientToImage(640, 500);
		assertEquals(512, p[0], 2);
		assertEquals(512, p[1], 2);
		assertEquals("Untitled (148%) 1024 * 1024", act.getTitle().toString());
		act.mSetting.mIgnoreRot = true;
		twoFingers(540, 400, 740, 400, 640, 300, 640, 500);
		assertEquals(-Math.PI / 2, CanvasActivity.nViewRot(), 0.01);
		act.mSetting.mIgnoreMulti = true;
		twoFingers(540, 400, 740, 400, 440, 400, 840, 400);
		assertEquals(2 * z, CanvasActivity.nViewZoom(), 0.01);
	}

	// the undo float's view pull-down: 0 100%, 1 fit, 2 mirror
	private void viewMenu(int row) {
		Rect r = ui.fu().toolRect();
		int x = r.left + 3 * u + u / 2;
		touch(MotionEvent.ACTION_DOWN, x, r.centerY());
		touch(MotionEvent.ACTION_MOVE, x, r.bottom + row * u + u / 2);
		touch(MotionEvent.ACTION_UP, x, r.bottom + row * u + u / 2);
		idle();
	}

	@Test
	public void navigatorZoomButtonsViewMenuAndRotationDial() {
		tablet();
		float z = CanvasActivity.nViewZoom();
		ui.Tab().mShowNavi = true;
		viewMenu(1);	// fit; the navigator is painted with the canvas
		assertEquals(z, CanvasActivity.nViewZoom(), 0.001);
		Rect navi = ui.Tab().naviPanelRect();
		assertEquals(Color.WHITE, screen().getPixel(navi.centerX(), navi.centerY()));
		// a tap on the navigator centres the view on that point: a quarter of the canvas
		tap(navi.left + navi.width() / 4, navi.top + navi.height() / 4);
		assertEquals(256, CanvasActivity.nClientToImage(640, 400)[0], 2);
		// zoom-in taps add up and apply half a second after the last
		Rect zoom = ui.Tab().naviPanel2Rect();
		tap(zoom.centerX(), zoom.top + u / 2);
		tap(zoom.centerX(), zoom.top + u / 2);
		assertEquals("Untitled (115%) 1024 * 1024", act.getTitle().toString());
		assertEquals(z, CanvasActivity.nViewZoom(), 0.001);
		assertTrue(ui.fastRefreshing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		screen();
		assertEquals(z * 1.5625f, CanvasActivity.nViewZoom(), 0.001);
		viewMenu(0);
		assertEquals("Untitled (100%) 1024 * 1024", act.getTitle().toString());
		viewMenu(2);
		assertTrue(CanvasActivity.nInMirror());
		// the rotation dial in the middle: a quarter turn dragged clockwise on its ring (mirrored: +90°)
		tap(zoom.centerX(), zoom.top + 2 * u + u / 2);
		assertTrue(ui.Tab().rotMode());
		assertNotEquals(Color.WHITE, screen().getPixel(640, 400 - u * 5 / 2));
		drag(640 + u * 5 / 2, 400, 640, 400 + u * 5 / 2);
		assertEquals(Math.PI / 2, CanvasActivity.nViewRot(), 0.05);
		tap(640, 400 + u / 2);	// Reset
		assertEquals(0, CanvasActivity.nViewRot(), 0.001);
		tap(640, 400 - u / 2);	// OK
		assertFalse(ui.Tab().rotMode());
	}
}
