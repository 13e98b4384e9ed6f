package org.talvavan.layerpainthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.EditText;

import org.junit.Test;

/** The tablet colour panels: the wheel, fore/background swap, transparent painting and the palette. */
public class ColorTest extends AppTestBase {
	private void tablet() {
		start();
		act.mView.UI().mMode = UI.MODE_TABLET;
		act.mView.invalidate();
		idle();
	}
	private UITab tab() { return act.mView.UI().Tab(); }
	private int u() { return act.mView.UI().toolUnit(); }
	// TabColor2: 0 colour (swap), 1 transparent, 2 add to the palette, 3 remove from it
	private void band(int i) {
		Rect r = tab().colorPanel2Rect();
		tap(r.centerX(), r.top + i * u() + u() / 2);
	}
	private int px(int x, int y) { return screen().getPixel(x, y); }
	// palette cell i (8 to a row) on screen
	private int cellX(int i) { return tab().palettePanelRect().left + (i % 8) * (u() / 2) + u() / 4; }
	private int cellY(int i) { return tab().palettePanelRect().top + (i / 8) * (u() / 2) + u() / 4; }
	private void addColor(String r, String g, String b) {
		band(2);
		DialogFragment d = dialog("DialogPaletteAdd");
		((EditText) d.getView().findViewById(R.id.editTextPaletteR)).setText(r);
		((EditText) d.getView().findViewById(R.id.editTextPaletteG)).setText(g);
		((EditText) d.getView().findViewById(R.id.editTextPaletteB)).setText(b);
		shadowOf(act.mView).clearWasInvalidated();
		click(d, R.id.buttonPaletteAddOk);
	}

	@Test
	public void wheelSwapAndTransparentPainting() {
		tablet();
		// from the middle of the ramp to its top right: the pure hue
		Rect c = tab().colorPanelRect();
		drag(c.centerX(), c.centerY(), c.right + c.width(), c.top - c.width());
		drag(500, 300, 1000, 300);
		int red = px(750, 300);
		assertTrue(Integer.toHexString(red), Color.red(red) > 200 && Color.green(red) < 60 && Color.blue(red) < 60);
		// swap: the white background colour paints
		band(0);
		drag(700, 200, 700, 400);
		assertEquals(Color.WHITE, px(700, 300));
		// swap back, then transparent painting erases instead of painting red
		band(0);
		band(1);
		drag(800, 200, 800, 400);
		assertEquals(Color.WHITE, px(800, 300));
		assertEquals(Color.WHITE, px(800, 250));
		assertEquals(red, px(750, 300));
		// the swatch returns to painting
		band(0);
		drag(850, 200, 850, 400);
		assertEquals(red, px(850, 250));
		// a wheel wider than tall takes touches where it is drawn, at its left
		ColorWheel w = new ColorWheel();
		w.mApplyNative = false;
		w.resize(200, 100, 20);
		w.onDown(50, 6);	// top of the ring: hue 270
		w.onUp(50, 6);
		w.onDown(50, 50);	// middle of the square
		float[] hsv = new float[3];
		Color.colorToHSV(w.currentColor(), hsv);
		assertEquals(270, hsv[0], 5);
	}

	@Test
	public void paletteAddPickRemoveSurvivesRestart() {
		tablet();
		int empty = px(cellX(0), cellY(0));
		// channels are clamped to 0..255; the added colour is chosen and becomes the current one
		addColor("300", "128", "-5");
		assertEquals(0xffff8000, px(cellX(0), cellY(0)));
		// at once on screen, in the toolbar's colour slot too
		assertTrue(shadowOf(act.mView).wasInvalidated());
		Rect bar = tab().toolRect();
		assertEquals(0xffff8000, px(bar.left + u() * 3 / 10, bar.top + u() * 3 / 10));
		drag(500, 300, 1000, 300);
		assertEquals(0xffff8000, px(750, 300));
		// a value that does not parse adds nothing
		addColor("0", "x", "0");
		assertEquals(empty, px(cellX(1), cellY(1)));
		addColor("0", "0", "255");
		assertEquals(0xff0000ff, px(cellX(1), cellY(1)));
		// a tap on a swatch makes it the current colour
		tap(cellX(0), cellY(0));
		drag(500, 400, 1000, 400);
		assertEquals(0xffff8000, px(750, 400));
		// remove takes the chosen colour; with none chosen it does nothing
		band(3);
		assertEquals(0xff0000ff, px(cellX(0), cellY(0)));
		band(3);
		assertEquals(0xff0000ff, px(cellX(0), cellY(0)));
		assertNotEquals(0xff0000ff, px(cellX(1), cellY(1)));

		ctrl.pause().stop().destroy();
		tablet();
		assertEquals(0xff0000ff, px(cellX(0), cellY(0)));
		assertEquals(empty, px(cellX(1), cellY(1)));
	}
}
