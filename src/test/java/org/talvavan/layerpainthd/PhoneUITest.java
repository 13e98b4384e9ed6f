package org.talvavan.layerpainthd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The phone UI as this build starts: bottom bar, tool, option, colour and layer panels, floating menu. */
public class PhoneUITest extends AppTestBase {
	private UIPhone phone;
	private PhoneBottom bar;
	private int u, w, h;

	private void startPhone() {
		start();
		phone = act.mView.UI().Phone();
		bar = phone.bottom();
		u = act.mView.UI().toolUnit();
		w = act.mView.getWidth();
		h = act.mView.getHeight();
	}

	private void barButton(int i) { tap(bar.buttonWidth() * i + bar.buttonWidth() / 2, h - bar.height() / 2); }
	// top of a panel of height ph sitting on the bar
	private int above(int ph) { return h - bar.height() - ph; }

	private static int count(Bitmap s, Rect r, int color) {
		int n = 0;
		for (int p : pixels(s, r))
			if (p == color) n++;
		return n;
	}

	@Test
	public void bottomBarTogglesPanelsAndActsAtOnce() {
		startPhone();
		// landscape is side mode: the bar is a seventh of the height
		assertTrue(phone.sideMode());
		assertEquals(h / 7, bar.height());
		// colour, option and tool open one at a time; the layer panel on its own
		barButton(PhoneBottom.INDEX_COLOR);
		assertTrue(bar.colorVisible());
		barButton(PhoneBottom.INDEX_OPTION);
		assertTrue(bar.optionVisible());
		assertFalse(bar.colorVisible());
		barButton(PhoneBottom.INDEX_TOOL);
		assertTrue(bar.toolVisible());
		assertFalse(bar.optionVisible());
		barButton(PhoneBottom.INDEX_LAYER);
		assertTrue(bar.layerVisible() && bar.toolVisible());
		barButton(PhoneBottom.INDEX_TOOL);
		assertFalse(bar.toolVisible());
		assertTrue(bar.layerVisible());
		// the pixels left over at the right end are no button
		tap(w - 1, h - 2);
		assertTrue(bar.layerVisible());
		// undo, redo and mirror act at once
		drag(300, 300, 500, 300);
		assertNotEquals(Color.WHITE, screen().getPixel(400, 300));
		barButton(PhoneBottom.INDEX_UNDO);
		assertEquals(Color.WHITE, screen().getPixel(400, 300));
		barButton(PhoneBottom.INDEX_REDO);
		assertNotEquals(Color.WHITE, screen().getPixel(400, 300));
		barButton(PhoneBottom.INDEX_FLIP);
		assertTrue(CanvasActivity.nInMirror());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void portraitBarIsThreeQuartersOfAButtonHigh() {
		startPhone();
		assertFalse(phone.sideMode());
		assertEquals((int) (w / 7 * 0.75), bar.height());
		// the tool panel sits on it
		barButton(PhoneBottom.INDEX_TOOL);
		Bitmap s = screen();
		assertEquals(0xFF404040, s.getPixel(1, above(3 * u) + 1));
		assertEquals(Color.WHITE, s.getPixel(w / 2, above(3 * u) - 2));
	}

	@Test
	public void toolPanelPicksToolsShowsTheIconAndZooms() {
		startPhone();
		float fit = CanvasActivity.nViewZoom();
		barButton(PhoneBottom.INDEX_TOOL);
		int top = above(3 * u) + u / 2, left = w / 2 - (int) (u * 5.5) / 2;
		Rect toolButton = new Rect(bar.buttonWidth() * 6, h - bar.height(), bar.buttonWidth() * 7, h);
		int[] brushIcon = pixels(screen(), toolButton);
		int[] codes = {0, 0, 8, 3, 2, 4, 5, 6};
		for (int i = 0; i < 8; i++) {
			tap(left + (i % 4) * u + u / 2, top + (i / 4) * u + u / 2);
			assertEquals(codes[i], CanvasActivity.nGetTool());
			if (i == 1)	// the eraser is the brush tool with the eraser options
				assertEquals(BrushProperty.ERASER, CanvasActivity.nGetBrushMode());
		}
		assertFalse(Arrays.equals(brushIcon, pixels(screen(), toolButton)));
		tap(left + u / 2, top + u / 2);
		assertEquals(BrushProperty.PEN, CanvasActivity.nGetBrushMode());
		assertArrayEquals(brushIcon, pixels(screen(), toolButton));
		// the status column: 100%, then fit
		int sx = left + (int) (u * 4.5) + u / 2;
		tap(sx, top + u / 2);
		assertEquals(1f, CanvasActivity.nViewZoom(), 0);
		assertNotEquals(1f, fit, 0.01);
		tap(sx, top + u + u / 2);
		assertEquals(fit, CanvasActivity.nViewZoom(), 0.001);
	}

	@Test
	public void optionPanelChoosesABrushSetsWidthAndOpacityAndFlings() {
		startPhone();
		// ten more brushes in the list (adding them is TabOption's job)
		TabOption opt = act.mView.UI().Tab().panelOption();
		ArrayList<BrushProperty> list = opt.currentBrushList();
		for (int i = 1; i <= 10; i++) {
			BrushProperty b = new BrushProperty();
			b.setDefault();
			b.mName = "B" + i;
			b.mR = 10 + i;
			list.add(b);
		}
		// choosing the brush tool refreshes the list
		barButton(PhoneBottom.INDEX_TOOL);
		tap(w / 2 - (int) (u * 5.5) / 2 + u / 2, above(3 * u) + u);
		barButton(PhoneBottom.INDEX_OPTION);
		int top = above(4 * u), row = u * 2 / 3, x = w - 4 * u + u / 2;
		tap(x, top + 2 * row + row / 2);
		assertEquals(2, opt.currentBrushIndex());
		assertEquals(12f, CanvasActivity.nGetBrushSize(), 0);
		// width: the middle of the slider is about 30, past its end up to 1000
		int sw = (int) (u * 3.5), sl = (w - 4 * u) / 2 - sw / 2;
		tap(sl + sw / 2, top + u);
		assertEquals(30f, CanvasActivity.nGetBrushSize(), 1);
		drag(sl + sw / 2, top + u, sl + 3 * sw, top + u);
		assertEquals(1000f, CanvasActivity.nGetBrushSize(), 0);
		assertEquals(1000f, opt.currentBrush().mR, 0);
		// opacity: half, shown on the slider as the finger goes down, and never under 1%
		touch(MotionEvent.ACTION_DOWN, sl + sw / 2, top + 2 * u + u / 2);
		assertEquals(0xffa0a0a0, screen().getPixel(sl + sw * 3 / 4, top + 2 * u + u / 2));
		touch(MotionEvent.ACTION_UP, sl + sw / 2, top + 2 * u + u / 2);
		assertEquals(0.5f, CanvasActivity.nGetBrushOpacity(), 0.02);
		drag(sl + sw / 2, top + 2 * u + u / 2, 0, top + 2 * u + u / 2);
		assertEquals(0.01f, CanvasActivity.nGetBrushOpacity(), 0);
		// a flick of one unit up the list: the timer carries it on past the first row and a half
		int y = top + 3 * u - 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		for (int i = 1; i <= 8; i++)
			touch(MotionEvent.ACTION_MOVE, x, y - u * i / 8);
		touch(MotionEvent.ACTION_UP, x, y - u);
		for (int i = 0; i < 80; i++) {
			screen();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		}
		tap(x, top + 2);
		int flung = opt.currentBrushIndex();
		assertTrue(flung >= 3);
		// a new slow drag a little down, released after 100 ms, does not fling on at the old speed
		touch(MotionEvent.ACTION_DOWN, x, top + u);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		touch(MotionEvent.ACTION_MOVE, x, top + u + 2);
		touch(MotionEvent.ACTION_UP, x, top + u + 2);
		for (int i = 0; i < 80; i++) {
			screen();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		}
		tap(x, top + 2);
		assertTrue(opt.currentBrushIndex() <= flung);
	}

	@Test
	public void colourWheelSetsTheColourSwapsAndShowsOnTheBar() {
		startPhone();
		barButton(PhoneBottom.INDEX_COLOR);
		int top = above(4 * u), ring = (int) (u * 0.65);
		// red on the ring, then the square's top right corner
		tap(4 * u - ring / 2, top + 2 * u);
		int side = (int) ((4 * u - 2 * ring) / Math.sqrt(2)), o = 2 * u - side / 2;
		tap(o + side - 2, top + o + 1);
		int red = ShadowCanvasActivity.mFore;
		assertTrue(Color.red(red) > 200 && Color.green(red) < 40 && Color.blue(red) < 40);
		assertEquals(red, bar.mForeColor);
		Rect button = new Rect(0, h - bar.height(), bar.buttonWidth(), h);
		assertTrue(count(screen(), button, red) > 0);
		// the swap button right of the wheel
		tap(4 * u + u / 2, top + 4 * u - u / 2);
		assertEquals(Color.WHITE, ShadowCanvasActivity.mFore);
		assertEquals(red, ShadowCanvasActivity.mBack);
		assertEquals(Color.WHITE, bar.mForeColor);
		assertEquals(red, bar.mBgColor);
	}

	@Test
	public void layerPanelFollowsUndoDialogsAndOtherPanelsAndMovesTheMenu() {
		startPhone();
		barButton(PhoneBottom.INDEX_LAYER);
		int left = w - 4 * u;
		assertEquals(h - bar.height(), phone.layer().height());
		// add a layer with the panel, undo it with the bar
		tap(left + u / 2, h - bar.height() - u / 2);
		assertEquals(2, CanvasActivity.nGetLayerNum());
		assertEquals(Color.WHITE, screen().getPixel(left + u, u + u / 2));
		barButton(PhoneBottom.INDEX_UNDO);
		assertEquals(1, CanvasActivity.nGetLayerNum());
		assertNotEquals(Color.WHITE, screen().getPixel(left + u, u + u / 2));
		// rename from the popup: the phone panel shows it
		Rect name = new Rect(left + u * 3 / 2 + 4, u / 10, left + 4 * u - 2, u / 2);
		assertTrue(dark(screen(), name) > 0);
		tap(left + 2 * u, u / 2);
		tap(left + 2 * u, u + u / 2);
		DialogFragment d = dialog("DialogLayerName");
		((EditText) d.getView().findViewById(R.id.editTextLayerName)).setText("");
		d.getView().findViewById(R.id.buttonLayerNameOk).performClick();
		assertEquals(0, dark(screen(), name));
		// blend from the popup
		Rect blend = new Rect(left + u * 3 / 2 + 4, u / 2, left + 4 * u - 2, u - 2);
		int[] before = pixels(screen(), blend);
		tap(left + 2 * u, u / 2);
		tap(left + 2 * u, 2 * u + u / 2);
		((ListView) dialog("DialogBlend").getView().findViewById(R.id.listViewBlend)).performItemClick(null, 1, 1);
		assertFalse(Arrays.equals(before, pixels(screen(), blend)));
		// it ends above an open tool panel
		barButton(PhoneBottom.INDEX_TOOL);
		assertEquals(h - bar.height() - 3 * u, phone.layer().height());
		// the menu button moves left of it
		screen();
		tap(left - u - u / 4 + u / 2, u / 4 + u / 2);
		assertNotNull(dialog("DialogFullscreenMenu"));
	}

	@Test
	public void floatingMenuOpensTheMenuPicksColoursAndClearsTheSelection() {
		startPhone();
		screen();
		int c = u / 4 + u / 2;
		tap(w - u - u / 4 + u / 2, c);
		assertNotNull(dialog("DialogFullscreenMenu"));
		// the eyedropper: dragged a unit or more, it takes the colour a unit above the finger
		ShadowCanvasActivity.active().bmp.eraseColor(0xFF3366CC);
		drag(c, c, w / 2, h / 2);
		assertEquals(0xFF3366CC, ShadowCanvasActivity.mFore);
		assertEquals(0xFF3366CC, phone.color().currentColor());
		assertEquals(0xFF3366CC, bar.mForeColor);
		// a tap or a shorter drag takes nothing
		ShadowCanvasActivity.active().bmp.eraseColor(Color.GREEN);
		tap(c, c);
		drag(c, c, c + u / 2, c + u / 2);
		assertEquals(0xFF3366CC, ShadowCanvasActivity.mFore);
		// the clear-selection button shows under it while there is a selection
		CanvasActivity.nSelectAll();
		screen();
		tap(c, c + u + u / 6);
		assertFalse(CanvasActivity.nSelectExists());
		// during a transform it cancels it: the layer as the transform began, with no selection
		CanvasActivity.nSelectAll();
		act.mView.beginTransform(1);
		int[] a = CanvasActivity.nTransformAnchor();
		drag((a[0] + a[4]) / 2, (a[1] + a[5]) / 2, (a[0] + a[4]) / 2 + 100, (a[1] + a[5]) / 2);
		assertNotEquals(Color.GREEN, ShadowCanvasActivity.active().bmp.getPixel(0, 0));
		screen();
		tap(c, c + u + u / 6);
		assertFalse(CanvasActivity.nSelectTransforming());
		assertFalse(CanvasActivity.nSelectExists());
		assertEquals(Color.GREEN, ShadowCanvasActivity.active().bmp.getPixel(0, 0));
	}

	@Test
	public void strokesStayOffThePanels() {
		startPhone();
		barButton(PhoneBottom.INDEX_OPTION);
		int y = above(2 * u);
		drag(40, y, 200, y);
		assertFalse(CanvasActivity.nCanUndo());
		drag(40, 200, 200, 200);
		assertTrue(CanvasActivity.nCanUndo());
	}
}
