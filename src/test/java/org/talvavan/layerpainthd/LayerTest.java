/*
 * Drives the layer panel, its popup and the layer menu with taps on the rendered screen, then
 * checks the result in screen pixels and in the layer state read back through CanvasActivity. The
 * tablet tests must call startTablet first, because it fills panel and u, the geometry every tap
 * and pixel helper builds its coordinates from. The menu tests open the layer dialog from the main
 * menu and click its rows. The phone test opens the panel from the bottom bar and reads its own
 * unit.
 */
package org.talvavan.layerpainthd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LayerTest extends AppTestBase {
	private Rect panel;	// the tablet layer panel on screen
	/**
	 * one tool unit in pixels; rows are this tall, and the helpers place their taps in fractions
	 * of it
	 */
	private int u;

	private void startTablet(boolean folders) {
		// the folder setting is written before start() so the activity reads it when it builds the
		// panel; the tests tap four bottom buttons without folders and five with them
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putBoolean(MySetting.KEY_LAYER_FOLDER, folders).commit();
		start();
		act.mView.UI().mMode = UI.MODE_TABLET;
		act.mView.invalidate();
		// idle lets the tablet layout run, so layerPanelRect below is measured in tablet mode
		idle();
		panel = act.mView.UI().Tab().layerPanelRect();
		u = act.mView.UI().toolUnit();
	}

	// button b of n along the panel's bottom row; row r from the top
	private void tapButton(int b, int n) { tap(panel.left + panel.width() / n * b + u / 2, panel.bottom - u / 2); }
	/**
	 * two units in is past the visibility box and the thumbnail, on the name area; e.g. r = 1 taps
	 * at panel.top + 1.5 u
	 */
	private void tapRow(int r) { tap(panel.left + 2 * u, panel.top + r * u + u / 2); }
	/**
	 * three pixels in from the panel's right edge, where the active row's highlight colour shows
	 */
	private int rowPixel(Bitmap s, int r) { return s.getPixel(panel.right - 3, panel.top + r * u + u / 2); }

	private ListView layerMenu() {
		menuRow(8);
		return dialog("DialogLayer").getView().findViewById(R.id.listViewShare);
	}

	private void layerMenuRow(int row) {
		// the position doubles as the id; idle lets the click's work and the redraw finish before
		// the caller asserts
		layerMenu().performItemClick(null, row, row);
		idle();
	}

	// pixel of layer i at a fraction of the canvas, read from its thumbnail
	private static int layerPixel(int i, float fx, float fy) {
		// the size comes from the thumbnail itself, so fractions map to pixels at any scale; fx
		// 0.75 on a 100 wide thumbnail reads column 75, so fractions must stay below 1
		int[] s = CanvasActivity.nGetLayerThumbSize(i);
		Bitmap t = Bitmap.createBitmap(s[0], s[1], Bitmap.Config.ARGB_8888);
		CanvasActivity.nGetLayerThumb(i, t);
		return t.getPixel((int) (s[0] * fx), (int) (s[1] * fy));
	}

	@Test
	public void panelShowsLayersTopFirstAndFollowsStrokesAndUndo() {
		startTablet(false);
		// button 0 of 4 is tapped at panel.left + u / 2, since panel.width() / 4 * 0 is 0; it adds
		// a layer
		tapButton(0, 4);
		assertEquals(2, CanvasActivity.nGetLayerNum());
		Bitmap s = screen();
		// row 4 lies below both layers, so it gives the colour of an empty row for the check after
		// undo
		int empty = rowPixel(s, 4);
		// the new layer is on top and highlighted
		assertEquals(TabLayer.HILIGHT, rowPixel(s, 0));
		assertNotEquals(TabLayer.HILIGHT, rowPixel(s, 1));
		// a stroke shows in the active row's thumbnail only
		Rect thumb0 = new Rect(panel.left + u / 2, panel.top, panel.left + u * 3 / 2, panel.top + u);
		// the stroke goes to the new top layer in row 0, so row 1's thumbnail must stay the same
		// pixel for pixel
		Rect thumb1 = new Rect(thumb0.left, thumb0.top + u, thumb0.right, thumb0.bottom + u);
		drag(600, 400, 700, 500);
		Bitmap s2 = screen();
		assertFalse(Arrays.equals(pixels(s, thumb0), pixels(s2, thumb0)));
		assertArrayEquals(pixels(s, thumb1), pixels(s2, thumb1));
		// undoing the stroke and the new layer leaves one row
		act.mView.doUndo();
		act.mView.doUndo();
		s = screen();
		assertEquals(1, CanvasActivity.nGetLayerNum());
		assertEquals(TabLayer.HILIGHT, rowPixel(s, 0));
		assertEquals(empty, rowPixel(s, 1));
	}

	@Test
	public void tappingARowSelectsItsLayer() {
		startTablet(false);
		tapButton(0, 4);
		// rows list the top layer first, so row 1 is the bottom layer, index 0
		tapRow(1);
		assertEquals(0, CanvasActivity.nGetActiveLayer());
		Bitmap s = screen();
		assertEquals(TabLayer.HILIGHT, rowPixel(s, 1));
		assertNotEquals(TabLayer.HILIGHT, rowPixel(s, 0));
	}

	@Test
	public void buttonsAddFolderDeleteMoveAndRowsToggleVisibility() {
		startTablet(true);
		// with folders, button 0 adds a layer, 1 a folder, which reports 0 bpp, and 2 deletes the
		// active one
		tapButton(0, 5);
		tapButton(1, 5);
		assertEquals(3, CanvasActivity.nGetLayerNum());
		assertEquals(0, CanvasActivity.nGetLayerBpp(2));
		tapButton(2, 5);
		assertEquals(2, CanvasActivity.nGetLayerNum());
		// move the active top layer down and up again
		tapButton(4, 5);
		// the active layer is still the one that moved, now at index 0
		assertEquals(0, CanvasActivity.nGetActiveLayer());
		assertEquals("Layer 2", CanvasActivity.nGetLayerName(0));
		tapButton(3, 5);
		assertEquals("Layer 2", CanvasActivity.nGetLayerName(1));
		// the last layer stays
		tapButton(2, 5);
		tapButton(2, 5);
		assertEquals(1, CanvasActivity.nGetLayerNum());
		// the box at the row's left hides the layer; undo shows it again
		int box = screen().getPixel(panel.left + u / 4, panel.top + u / 2);
		tap(panel.left + u / 4, panel.top + u / 2);
		assertFalse(CanvasActivity.nGetLayerVisible(0));
		assertNotEquals(box, screen().getPixel(panel.left + u / 4, panel.top + u / 2));
		act.mView.doUndo();
		assertTrue(CanvasActivity.nGetLayerVisible(0));
		assertEquals(box, screen().getPixel(panel.left + u / 4, panel.top + u / 2));
	}

	@Test
	public void popupRenamesSetsBlendEffectAndLayerColour() {
		startTablet(true);
		// right of the thumbnail, the upper half of row 0 shows the name and the lower half the
		// blend
		Rect name = new Rect(panel.left + u * 3 / 2 + 4, panel.top + 2, panel.right - 2, panel.top + u / 2);
		Rect blend = new Rect(name.left, panel.top + u / 2, name.right, panel.top + u - 2);
		int px = panel.left + u;	// popup items sit below the active row
		tapRow(0);
		// a tap on the row that is already active opens the popup; its white background starts
		// just under the row
		assertEquals(Color.WHITE, screen().getPixel(px, panel.top + u + 3));
		// an empty name is accepted
		assertTrue(dark(screen(), name) > 0);
		// popup items are one unit tall from row 1 down: name, blend, effect, layer colour
		tap(px, panel.top + u + u / 2);
		DialogFragment d = dialog("DialogLayerName");
		((EditText) d.getView().findViewById(R.id.editTextLayerName)).setText("");
		d.getView().findViewById(R.id.buttonLayerNameOk).performClick();
		assertEquals("", CanvasActivity.nGetLayerName(0));
		assertEquals(0, dark(screen(), name));
		// blend: multiply
		int[] before = pixels(screen(), blend);
		tapRow(0);
		tap(px, panel.top + 2 * u + u / 2);
		((ListView) dialog("DialogBlend").getView().findViewById(R.id.listViewBlend)).performItemClick(null, 1, 1);
		// list position 1 is stored as blend code 2, so positions and codes differ
		assertEquals(2, CanvasActivity.nGetLayerBlend(0));
		assertFalse(Arrays.equals(before, pixels(screen(), blend)));
		// effect: outline, 5 px
		tapRow(0);
		tap(px, panel.top + 3 * u + u / 2);
		d = dialog("DialogLayerEffect");
		((Spinner) d.getView().findViewById(R.id.spinner_layer_effect)).setSelection(2);
		((SeekBar) d.getView().findViewById(R.id.seekBarLayerEffect)).setProgress(4);
		// seek bar progress 4 gives 5 px, one more than the progress
		d.getView().findViewById(R.id.buttonLayerEffectOk).performClick();
		assertEquals(2, CanvasActivity.nGetLayerEffectType(0));
		assertEquals(5, CanvasActivity.nGetLayerEffectPx(0));
		// layer colour: the wheel panel opens; a tap on the wheel, then OK
		tapRow(0);
		tap(px, panel.top + 4 * u + u / 2);
		assertTrue(act.mView.UI().layerColorMode());
		// the wheel is centred half a unit above the view's centre; the second tap, two units
		// right and two and a half down, is OK
		int cx = act.mView.getWidth() / 2, cy = act.mView.getHeight() / 2 - u / 2;
		tap(cx, cy);
		tap(cx + 2 * u, cy + 2 * u + u / 2);
		assertFalse(act.mView.UI().layerColorMode());
		assertNotEquals(0xFF000000, CanvasActivity.nGetLayerColor(0));
		// a folder gets the list with "through"
		tapButton(1, 5);
		tapRow(0);
		tap(px, panel.top + 2 * u + u / 2);
		((ListView) dialog("DialogBlendFolder").getView().findViewById(R.id.listViewBlend)).performItemClick(null, 0, 0);
		assertEquals(0, CanvasActivity.nGetLayerBlend(1));
	}

	@Test
	public void layerMenuImportsFlipsDuplicatesAndMerges() throws Exception {
		start();
		// the picture covers a quarter of the canvas area, so after import the canvas's top left
		// quarter is red
		Bitmap quarter = Bitmap.createBitmap(CanvasActivity.nWidth() / 2, CanvasActivity.nHeight() / 2, Bitmap.Config.ARGB_8888);
		quarter.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		quarter.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri image = Uri.parse("content://pick/red.png"), text = Uri.parse("content://pick/a.txt");
		// the resolver hands back these streams for the two URIs, so the pick result can be fed in
		// without a picker
		shadowOf(act.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(act.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("text".getBytes()));
		// import: a picture becomes a new layer, anything else is ignored
		layerMenuRow(6);
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// the text does not decode as an image, so no layer is added
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(text));
		assertEquals(1, CanvasActivity.nGetLayerNum());
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(2, CanvasActivity.nGetLayerNum());
		assertEquals(Color.RED, layerPixel(1, 0.25f, 0.25f));
		// flip vertically, then horizontally
		layerMenuRow(0);
		// the vertical flip moves the red from the top left quarter to the bottom left; the top
		// left reads 0, fully transparent
		assertEquals(0, layerPixel(1, 0.25f, 0.25f));
		assertEquals(Color.RED, layerPixel(1, 0.25f, 0.75f));
		layerMenuRow(1);
		// the horizontal flip then moves it to the bottom right
		assertEquals(Color.RED, layerPixel(1, 0.75f, 0.75f));
		// duplicate, merge down, merge all
		layerMenuRow(5);
		// duplicate gives three layers; merge down (2) then leaves two and merge all (4) one,
		// still red at the bottom right
		assertEquals(3, CanvasActivity.nGetLayerNum());
		layerMenuRow(2);
		assertEquals(2, CanvasActivity.nGetLayerNum());
		layerMenuRow(4);
		assertEquals(1, CanvasActivity.nGetLayerNum());
		assertEquals(Color.RED, layerPixel(0, 0.75f, 0.75f));
		// nothing below: merge down is disabled, and folder merge for a layer
		ListView lv = layerMenu();
		// row 0, the vertical flip, stays on for a plain layer
		assertTrue(lv.getAdapter().isEnabled(0));
		assertFalse(lv.getAdapter().isEnabled(2));
		assertFalse(lv.getAdapter().isEnabled(3));
	}

	@Test
	public void layerMenuForAFolderOffersOnlyFolderMerge() {
		startTablet(true);
		tapButton(1, 5);
		ListView lv = layerMenu();
		// for a folder rows 0 to 2 are off; row 3 merges it into one 32 bit layer beside the
		// background
		assertFalse(lv.getAdapter().isEnabled(0));
		assertFalse(lv.getAdapter().isEnabled(1));
		assertFalse(lv.getAdapter().isEnabled(2));
		assertTrue(lv.getAdapter().isEnabled(3));
		lv.performItemClick(null, 3, 3);
		assertEquals(2, CanvasActivity.nGetLayerNum());
		assertEquals(32, CanvasActivity.nGetLayerBpp(CanvasActivity.nGetActiveLayer()));
	}

	@Test
	public void phonePanelSitsAboveTheBottomBarAndOpenPanels() {
		start();
		// startTablet is not called here, so u is read directly and panel is left unset; the
		// tablet helpers do not apply
		u = act.mView.UI().toolUnit();
		int w = act.mView.getWidth(), h = act.mView.getHeight();
		UIPhone phone = act.mView.UI().Phone();
		PhoneBottom bar = phone.bottom();
		// 5 px into the layer button and 5 px above the view's bottom
		tap(bar.buttonWidth() * PhoneBottom.INDEX_LAYER + 5, h - 5);
		// the phone panel is four units wide at the right edge, and its button row sits half a
		// unit above the bar
		int left = w - 4 * u, buttonsY = h - bar.height() - u / 2;
		assertEquals(TabLayer.BUTTON, screen().getPixel(left + 3, buttonsY));
		tap(left + u / 2, buttonsY);
		assertEquals(2, CanvasActivity.nGetLayerNum());
		// the option panel opens under it
		tap(bar.buttonWidth() * PhoneBottom.INDEX_OPTION + 5, h - 5);
		// opening the option panel raises the layer panel's buttons by the option panel's height
		assertEquals(TabLayer.BUTTON, screen().getPixel(left + 3, buttonsY - phone.option().height()));
	}
}
