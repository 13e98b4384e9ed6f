package org.talvavan.layerpainthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.Test;

public class FilterTest extends AppTestBase {
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	// a 64 x 64 picture: red left half, blue right half
	private void startWithPicture() {
		start();
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(RED);
		for (int y = 0; y < 64; y++)
			for (int x = 32; x < 64; x++) b.setPixel(x, y, BLUE);
		CanvasActivity.nOpenBitmap(b);
		act.afterEditCanvas();
	}

	private int px(int x, int y) {
		return ShadowCanvasActivity.active().bmp.getPixel(x, y);
	}

	private ListView filterMenu() {
		menuRow(9);
		return dialog("DialogFilter").getView().findViewById(R.id.listViewShare);
	}

	private void filterRow(int row) {
		menuRow(9);
		clickRow("DialogFilter", R.id.listViewShare, row);
	}

	// slide and release, as a finger does
	private void slide(DialogFragment d, int id, int progress) {
		SeekBar sb = d.getView().findViewById(id);
		sb.setProgress(progress);
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		idle();
	}

	// tap on a panel at (ux, uy) tool units from its top left
	private void tapPanel(FilterBase p, float ux, float uy) {
		UI ui = act.mView.UI();
		Rect r = p.rect(ui.getWidth(), ui.getHeight());
		int u = ui.toolUnit();
		tap(r.left + ux * u, r.top + uy * u);
	}

	// the top row (the only layer's thumbnail) of the layer panel of the current mode
	private int[] layerRow() {
		UI ui = act.mView.UI();
		Bitmap v = (ui.ModeTab() ? ui.Tab().panelLayer() : ui.Phone().layer()).view();
		return pixels(v, new Rect(0, 0, v.getWidth(), ui.toolUnit()));
	}

	// red turned about 120 degrees
	private static boolean greenish(int c) {
		return Color.green(c) == 255 && Color.red(c) < 64 && Color.blue(c) == 0;
	}

	private static boolean grey(int c) {
		return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && Color.alpha(c) == 255;
	}

	@Test
	public void rowsDisabledByLayerBpp() {
		startWithPicture();
		ListAdapter a = filterMenu().getAdapter();
		assertEquals(7, a.getCount());
		for (int i = 0; i < 7; i++) assertTrue(a.isEnabled(i));
		dialog("DialogFilter").dismiss();
		// an 8-bit layer: hue, mono and lines off
		ShadowCanvasActivity.active().bpp = 8;
		a = filterMenu().getAdapter();
		boolean[] on8 = {false, true, true, false, false, true, true};
		for (int i = 0; i < 7; i++) assertEquals(on8[i], a.isEnabled(i));
		dialog("DialogFilter").dismiss();
		// a folder: all off
		CanvasActivity.nAddFolder();
		a = filterMenu().getAdapter();
		for (int i = 0; i < 7; i++) assertFalse(a.isEnabled(i));
	}

	@Test
	public void hueDialogPreviewsCancelsAndApplies() {
		startWithPicture();
		filterRow(0);
		DialogFragment d = dialog("DialogFilterHue");
		// hue +120: red previews as green, cancel restores red
		slide(d, R.id.seekBarHueHue, 300);
		assertEquals(Color.GREEN, px(5, 5));
		click(d, R.id.buttonHueCancel);
		assertNull(dialog("DialogFilterHue"));
		assertEquals(RED, px(5, 5));
		assertFalse(CanvasActivity.nCanUndo());
		// saturation 0 (-100): grey, kept by OK and shown in the layer panel, undone by undo
		int[] row = layerRow();
		filterRow(0);
		d = dialog("DialogFilterHue");
		slide(d, R.id.seekBarHueSat, 0);
		click(d, R.id.buttonHueOk);
		assertTrue(grey(px(5, 5)));
		assertFalse(Arrays.equals(row, layerRow()));
		act.mView.doUndo();
		assertEquals(RED, px(5, 5));
	}

	@Test
	public void gaussDialogPreviewsCancelsAndApplies() {
		startWithPicture();
		filterRow(1);
		DialogFragment d = dialog("DialogFilterGauss");
		slide(d, R.id.seekBarGauss, 10);	// radius 5.5
		int edge = px(30, 5);
		assertTrue(Color.blue(edge) > 0 && Color.red(edge) < 255);
		d.getDialog().cancel();		// back key
		idle();
		assertEquals(RED, px(30, 5));
		filterRow(1);
		click(dialog("DialogFilterGauss"), R.id.buttonGaussOk);
		assertEquals(edge, px(30, 5));
		assertEquals(RED, px(5, 5));
		assertTrue(CanvasActivity.nCanUndo());
	}

	@Test
	public void mosaicDialogPreviewsCancelsAndApplies() {
		startWithPicture();
		filterRow(2);
		DialogFragment d = dialog("DialogFilterMosaic");
		// size 5: the block 30..34 averages red and blue
		slide(d, R.id.seekBarMosaic, 3);
		int block = px(30, 0);
		assertEquals(block, px(34, 4));
		assertNotEquals(RED, block);
		click(d, R.id.buttonMosaicCancel);
		assertEquals(RED, px(30, 0));
		filterRow(2);
		d = dialog("DialogFilterMosaic");
		slide(d, R.id.seekBarMosaic, 3);
		click(d, R.id.buttonMosaicOk);
		assertEquals(block, px(30, 0));
		assertEquals(BLUE, px(40, 0));
	}

	@Test
	public void tabletPanelsPreviewAndApply() {
		startWithPicture();
		UI ui = act.mView.UI();
		ui.mMode = UI.MODE_TABLET;
		act.mView.invalidate();
		idle();
		// hue panel: the slider at a third is +120 with saturation and brightness at 100
		filterRow(0);
		assertEquals(UI.FILTER_HUE, ui.filterMode());
		assertNull(dialog("DialogFilterHue"));
		tapPanel(ui.mFilterHue, 2 + 5 / 3f, 0.5f);
		int green = px(5, 5);
		assertTrue(greenish(green));
		int[] row = layerRow();
		tapPanel(ui.mFilterHue, 6, 3.5f);	// OK
		assertEquals(UI.FILTER_NONE, ui.filterMode());
		assertEquals(green, px(5, 5));
		assertFalse(Arrays.equals(row, layerRow()));
		// gauss panel: OK goes through filterGaussExecute
		filterRow(1);
		tapPanel(ui.mFilterGauss, 3, 0.5f);
		int edge = px(30, 5);
		assertNotEquals(green, edge);
		tapPanel(ui.mFilterGauss, 6, 1.5f);
		assertEquals(edge, px(30, 5));
		// mosaic panel: cancel leaves the pixels
		filterRow(2);
		tapPanel(ui.mFilterMosaic, 6, 0.5f);
		assertNotEquals(edge, px(30, 5));
		tapPanel(ui.mFilterMosaic, 2, 1.5f);	// Cancel
		assertEquals(UI.FILTER_NONE, ui.filterMode());
		assertEquals(edge, px(30, 5));
	}

	@Test
	public void linesPanelMapsBrightnessToBlackAndWhite() {
		startWithPicture();
		UI ui = act.mView.UI();
		filterRow(4);
		assertEquals(UI.FILTER_LINES, ui.filterMode());
		// max handle (at 7 units) pulled to the middle: red's brightness 76 turns light grey
		Rect r = ui.mFilterLines.rect(ui.getWidth(), ui.getHeight());
		int u = ui.toolUnit();
		drag(r.left + 7 * u - 3, r.top + u / 2, r.left + 4 * u, r.top + u / 2);
		int c = px(5, 5);
		assertTrue(grey(c) && Color.red(c) > 76);
		tapPanel(ui.mFilterLines, 2, 2.5f);	// Cancel
		assertEquals(RED, px(5, 5));
		filterRow(4);
		drag(r.left + 7 * u - 3, r.top + u / 2, r.left + 4 * u, r.top + u / 2);
		tapPanel(ui.mFilterLines, 6, 2.5f);	// OK
		assertEquals(c, px(5, 5));
		assertEquals(UI.FILTER_NONE, ui.filterMode());
	}

	@Test
	public void monoCloudsAndSandApplyAtOnceAndUndo() {
		startWithPicture();
		filterRow(3);
		assertEquals(Color.rgb(76, 76, 76), px(5, 5));
		assertEquals(Color.rgb(29, 29, 29), px(40, 5));
		act.mView.doUndo();
		assertEquals(RED, px(5, 5));
		// clouds and sand: opaque greys between the black foreground and the white background
		for (int row : new int[] {5, 6}) {
			filterRow(row);
			assertTrue(grey(px(5, 5)) && grey(px(40, 40)));
			assertNotEquals(px(0, 0), px(63, 63));
			act.mView.doUndo();
			assertEquals(RED, px(5, 5));
		}
	}

	@Test
	public void samplePanelShiftsHueOnly() {
		startWithPicture();
		UI ui = act.mView.UI();
		// the panel's mode, as UI names it; no menu row opens it
		ui.setFilterMode(UI.FILTER_SAMPLE);
		tapPanel(ui.mFilterSample, 2 + 5 / 3f, 0.5f);
		int green = px(5, 5);
		assertTrue(greenish(green));
		tapPanel(ui.mFilterSample, 6, 2.5f);	// OK
		assertEquals(UI.FILTER_NONE, ui.filterMode());
		assertEquals(green, px(5, 5));
		assertTrue(Color.red(px(40, 5)) == 255 && Color.blue(px(40, 5)) < 64);
	}
}
