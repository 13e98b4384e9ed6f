package org.talvavan.layerpainthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;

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
}
