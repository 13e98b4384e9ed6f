/*
 * Robolectric tests that work the brush and eraser lists through taps at screen points computed
 * from the phone panels' geometry. They check the results through CanvasActivity's static brush
 * getters and the names in the current list. Helpers turn list rows, the list buttons, bottom-bar
 * buttons and tool cells into screen points, find dialogs by their class's simple name, and press
 * a dialog's positive button. Several tests restart the activity with the engine reset, to show
 * that lists, sizes, picture brushes and the pressure gamma come back from the saved preferences.
 */
package org.talvavan.layerpainthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

/** The brush and eraser lists on the phone's option panel, the brush dialogs and the Others rows. */
public class BrushTest extends AppTestBase {
	/**
	 * The phone tests also read brush state from the Tab UI's option panel.
	 */
	private TabOption option() { return act.mView.UI().Tab().panelOption(); }
	private int u() { return act.mView.UI().Phone().toolUnitOption(); }
	private ArrayList<String> names() {
		ArrayList<String> s = new ArrayList<>();
		// Joined by toString, a list reads like "[Pen, Airbrush]", which the assertions compare
		// directly.
		for (BrushProperty b : option().currentBrushList()) s.add(b.mName);
		return s;
	}
	private void bottom(int n) {
		PhoneBottom b = act.mView.UI().Phone().bottom();
		// Bottom buttons are equal-width cells from the left edge; with 100-pixel buttons, button
		// 2 is tapped at x = 250.
		tap(b.buttonWidth() * n + b.buttonWidth() / 2, b.rect().centerY());
	}
	private void tapOption(int x, int y) {
		Rect r = act.mView.UI().Phone().option().rect();
		tap(r.left + x, r.top + y);
	}
	/**
	 * The brush list takes the rightmost four units of the option panel.
	 */
	private int listLeft() { return act.mView.UI().Phone().option().rect().width() - 4 * u(); }
	/**
	 * Rows are two thirds of a unit tall; with a 60-pixel unit, row 1 is tapped at y = 40 + 20 =
	 * 60 inside the panel.
	 */
	private void row(int i) { tapOption(listLeft() + u() / 2, i * (u() * 2 / 3) + u() / 3); }
	// 0 add, 1 remove, 2 upper, 3 lower
	private void button(int n) { tapOption(listLeft() + n * u() + u() / 2, 3 * u() + u() / 2); }
	// PhoneTool cell: 0 brush, 1 eraser
	private void tool(int cell) {
		bottom(PhoneBottom.INDEX_TOOL);
		Rect r = act.mView.UI().Phone().bottom().rect();
		int w = r.width(), tu = act.mView.UI().Phone().toolUnitTool();
		// The tool panel is 5.5 units wide, centred, and starts three units above the bottom bar;
		// tapping one unit lower hits its first row. With w 1280 and tu 60, cell 1 is at x = 640 -
		// 165 + 60 + 30 = 565.
		tap(w / 2 - (int) (tu * 5.5) / 2 + cell * tu + tu / 2, r.top - tu * 3 + tu);
		// The option panel is reopened so that later row and button taps reach the list.
		bottom(PhoneBottom.INDEX_OPTION);
	}
	private <T extends DialogFragment> T dialog(Class<T> c) {
		idle();
		// Yields null when no dialog with that tag is showing; the eraser test relies on this.
		return c.cast(act.getFragmentManager().findFragmentByTag(c.getSimpleName()));
	}
	private void addRow(int kind) {
		button(0);
		clickRow("DialogAddBrush", R.id.listViewShare, kind);
	}
	private void ok(DialogFragment d) {
		((AlertDialog) d.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
	private static <T> void find(View v, Class<T> c, ArrayList<T> out) {
		// Depth first, so views come out in layout order; the field indices used in the edit test
		// depend on it.
		if (c.isInstance(v)) out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), c, out);
	}
	/**
	 * This test uses a threshold of 128, not the base class's 100.
	 */
	private boolean dark(int x, int y) { return Color.red(screen().getPixel(x, y)) < 128; }

	@Test
	public void brushListChooseSizeOpacityOrderDeleteSurvivesRestart() {
		start();
		bottom(PhoneBottom.INDEX_OPTION);
		// Each added brush becomes the selected one, so Watercolor is active right after it is
		// added.
		addRow(DialogAddBrush.IDX_AIR);
		addRow(DialogAddBrush.IDX_WC);
		assertEquals(BrushProperty.WC, CanvasActivity.nGetBrushMode());
		row(0);
		assertEquals(BrushProperty.PEN, CanvasActivity.nGetBrushMode());
		// The built-in pen starts at size 5.
		assertEquals(5f, CanvasActivity.nGetBrushSize(), 0);
		// Lowering moves the selected Pen from index 0 to index 1.
		button(3);
		assertEquals("[Airbrush, Pen, Watercolor]", names().toString());
		row(2);
		button(1);
		ok(dialog(DialogDeleteBrush.class));
		assertEquals("[Airbrush, Pen]", names().toString());
		assertEquals(BrushProperty.PEN, CanvasActivity.nGetBrushMode());
		// the sliders: width at its middle (about 30), opacity at a quarter
		int sw = (int) (u() * 3.5), sl = (act.mView.UI().Phone().option().rect().width() - 4 * u()) / 2 - sw / 2;
		// The width slider is at one unit down; the opacity slider is at 2.5 units.
		tapOption(sl + sw / 2, u());
		tapOption(sl + sw / 4, u() * 5 / 2);
		float size = option().currentBrush().mR;
		assertTrue(size > 20 && size < 40);
		assertEquals(size, CanvasActivity.nGetBrushSize(), 0);
		assertEquals(0.25f, CanvasActivity.nGetBrushOpacity(), 0.02f);

		restart();
		assertEquals("[Airbrush, Pen]", names().toString());
		// The selected index is restored along with the list.
		assertEquals(1, option().currentBrushIndex());
		assertEquals(size, CanvasActivity.nGetBrushSize(), 0);
		assertEquals(0.25f, CanvasActivity.nGetBrushOpacity(), 0.02f);
	}

	@Test
	public void tabletOptionPanelAddChooseDragSizeOrderDelete() {
		start();
		// Switches to the tablet layout in place and redraws before reading its panel rectangle.
		act.mView.UI().mMode = UI.MODE_TABLET;
		act.mView.invalidate();
		idle();
		Rect o = act.mView.UI().Tab().optionPanelRect();
		int tu = act.mView.UI().toolUnit();
		tap(o.left + tu / 2, o.top + tu * 7 / 2);
		clickRow("DialogAddBrush", R.id.listViewShare, DialogAddBrush.IDX_AIR);
		// On the tablet the new brush is appended after Pen and selected.
		assertEquals("[Pen, Airbrush]", names().toString());
		assertEquals(BrushProperty.AIR, CanvasActivity.nGetBrushMode());
		tap(o.left + tu, o.top + tu + tu / 3);
		assertEquals(BrushProperty.PEN, CanvasActivity.nGetBrushMode());
		// the size slider is dragged to its middle: a quarter of the largest size, 150
		touch(MotionEvent.ACTION_DOWN, o.left + 2, o.top + tu / 4);
		touch(MotionEvent.ACTION_MOVE, o.left + o.width() / 2, o.top + tu / 4);
		assertTrue(option().sizeDragging());
		touch(MotionEvent.ACTION_UP, o.left + o.width() / 2, o.top + tu / 4);
		idle();
		// 37.5 is 150 / 4; the half-pixel tolerance covers where the drag lands.
		assertEquals(37.5f, CanvasActivity.nGetBrushSize(), 0.5f);
		assertTrue(act.mView.UI().Tab().brushPreviewShowing());
		// lower, then delete the pen
		tap(o.left + tu * 7 / 2, o.top + tu * 7 / 2);
		assertEquals("[Airbrush, Pen]", names().toString());
		tap(o.left + tu * 3 / 2, o.top + tu * 7 / 2);
		ok(dialog(DialogDeleteBrush.class));
		assertEquals("[Airbrush]", names().toString());
		assertEquals(BrushProperty.AIR, CanvasActivity.nGetBrushMode());
	}

	@Test
	public void eraserHasItsOwnListErasesAndKeepsItsLastOne() {
		start();
		// A horizontal pen line across x = 400 to 900 at y = 200.
		drag(400, 200, 900, 200);
		assertTrue(dark(650, 200));
		tool(1);
		assertTrue(option().isEraser());
		assertEquals("[Eraser]", names().toString());
		assertEquals(BrushProperty.ERASER, CanvasActivity.nGetBrushMode());
		// A vertical eraser stroke crosses the line only at x = 650, so x = 500 must still be
		// dark.
		drag(650, 120, 650, 280);
		assertEquals(Color.WHITE, screen().getPixel(650, 200));
		assertTrue(dark(500, 200));
		// the last eraser cannot be removed: no question is asked
		button(1);
		assertNull(dialog(DialogDeleteBrush.class));
		assertEquals(1, option().currentBrushList().size());
		tool(0);
		assertEquals(BrushProperty.PEN, CanvasActivity.nGetBrushMode());
	}

	@Test
	public void addBrushKindsPicturesScriptsAndErasers() throws Exception {
		start();
		bottom(PhoneBottom.INDEX_OPTION);
		// A blur brush starts at size 50 with option 0 set to 40.
		addRow(DialogAddBrush.IDX_BLUR);
		assertEquals(BrushProperty.BLUR, CanvasActivity.nGetBrushMode());
		assertEquals(50f, CanvasActivity.nGetBrushSize(), 0);
		assertEquals(40, CanvasActivity.nGetBrushOption(0));
		// the phone list shows the new row in the blur colour
		Rect r = act.mView.UI().Phone().option().rect();
		int rowH = u() * 2 / 3;
		// Samples the middle of the second row (the new Blur row), one row height down.
		assertEquals(0xffffb4fe, screen().getPixel(r.left + listLeft() + rowH / 2, r.top + rowH + rowH / 2));
		// a picture kind asks for an image, which becomes the brush bitmap
		addRow(DialogAddBrush.IDX_SCATTER);
		// A picture kind launches an image picker instead of adding the brush at once.
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		File png = File.createTempFile("dab", ".png");
		png.deleteOnExit();
		Bitmap dab = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) { dab.compress(Bitmap.CompressFormat.PNG, 100, out); }
		// Returns the PNG's file URI as the picker's result.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		idle();
		assertEquals("[Pen, Blur, Scatter]", names().toString());
		assertEquals(BrushProperty.SCATTER, CanvasActivity.nGetBrushMode());
		// The engine received the 8-by-6 picture as the brush bitmap.
		assertEquals(8, ShadowCanvasActivity.mBrushBitmap.getWidth());
		assertEquals(png.getName(), CanvasActivity.nGetBrushBitmapName());
		// a file that is no picture adds nothing
		addRow(DialogAddBrush.IDX_ROLLER);
		File txt = File.createTempFile("notes", ".txt");
		txt.deleteOnExit();
		Files.write(txt.toPath(), "no image".getBytes());
		// A text file returned from the picker leaves the list at three brushes.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
		idle();
		assertEquals(3, names().size());
		// the picture brush still has its picture after a restart
		restart();
		assertEquals(BrushProperty.SCATTER, CanvasActivity.nGetBrushMode());
		assertEquals(8, ShadowCanvasActivity.mBrushBitmap.getWidth());
		bottom(PhoneBottom.INDEX_OPTION);
		// script: only the .bs files of the brush script folder are listed
		File bs = new File(act.mView.getBrushScriptFolder());
		bs.mkdirs();
		Files.write(new File(bs, "soft.bs").toPath(), "x".getBytes());
		Files.write(new File(bs, "readme.txt").toPath(), "x".getBytes());
		addRow(DialogAddBrush.IDX_SCRIPT);
		ListView lv = dialog(DialogBs.class).getView().findViewById(R.id.listViewShare);
		// Of the two files, only soft.bs is listed.
		assertEquals(1, lv.getAdapter().getCount());
		clickRow("DialogBs", R.id.listViewShare, 0);
		assertEquals("soft", option().currentBrush().mName);
		assertEquals(BrushProperty.PROGRAM, CanvasActivity.nGetBrushMode());
		// The engine gets the script's full path, while the list row shows the name without its
		// extension.
		assertEquals(new File(bs, "soft.bs").getPath(), CanvasActivity.nGetBrushScriptName());
		// in the eraser list the kind gives the sizes of an eraser
		tool(1);
		// In the eraser list, choosing Airbrush still yields eraser mode, with an eraser's size 50
		// and opacity 0.25.
		addRow(DialogAddBrush.IDX_AIR);
		assertEquals("[Eraser, Airbrush]", names().toString());
		assertEquals(BrushProperty.ERASER, CanvasActivity.nGetBrushMode());
		assertEquals(50f, CanvasActivity.nGetBrushSize(), 0);
		assertEquals(0.25f, CanvasActivity.nGetBrushOpacity(), 0);
	}

	@Test
	public void storeDownloadAddsTheBrush() throws Exception {
		File root = Files.createTempDirectory("store").toFile();
		File brush = new File(root, "brush/7");
		root.deleteOnExit();
		brush.getParentFile().mkdirs();
		brush.getParentFile().deleteOnExit();
		// The store file holds key=value lines; opt1 is left out on purpose for the default check
		// below.
		Files.write(brush.toPath(), "type=1\nname=Store WC\nr=33.5\nopaque=0.5\npressWidth=false\nopt0=12\n".getBytes("UTF-8"));
		brush.deleteOnExit();
		BrushStoreServer server = new BrushStoreServer(root);
		try {
			start();
			act.mBrushStoreUrl = server.url();
			bottom(PhoneBottom.INDEX_OPTION);
			addRow(DialogAddBrush.IDX_STORE);
			DialogBrushStore store = dialog(DialogBrushStore.class);
			WebView page = store.getView().findViewById(R.id.webViewBrushStore);
			assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "/material/?lang="));
			// an id the store does not have adds nothing
			store.new dialogStore().brush_dl(8);
			store.new dialogStore().brush_dl(7);
			// The download finishes asynchronously, so this polls for up to 200 * 20 ms = 4
			// seconds.
			for (int i = 0; i < 200 && names().size() < 2; i++) {
				Thread.sleep(20);
				idle();
			}
			// The extra wait gives a late second addition the chance to show up in the list check.
			Thread.sleep(200);
			idle();
			assertEquals("[Pen, Store WC]", names().toString());
			assertEquals(BrushProperty.WC, CanvasActivity.nGetBrushMode());
			assertEquals(33.5f, CanvasActivity.nGetBrushSize(), 0);
			assertEquals(0.5f, CanvasActivity.nGetBrushOpacity(), 0);
			assertEquals(false, CanvasActivity.nGetBrushPressWidth());
			assertEquals(12, CanvasActivity.nGetBrushOption(0));
			// a key the file leaves out gets the type's default
			assertEquals(30, CanvasActivity.nGetBrushOption(1));
		} finally {
			server.stop();
		}
	}

	@Test
	public void editBrushValuesAndTheOptionsOfItsType() {
		start();
		bottom(PhoneBottom.INDEX_OPTION);
		// the property icon on the chosen row
		tapOption(act.mView.UI().Phone().option().rect().width() - PhoneOption.SCR_M - 2, u() / 3);
		DialogBrushEdit d = dialog(DialogBrushEdit.class);
		ArrayList<EditText> e = new ArrayList<>();
		ArrayList<CheckBox> c = new ArrayList<>();
		find(d.getDialog().getWindow().getDecorView(), EditText.class, e);
		find(d.getDialog().getWindow().getDecorView(), CheckBox.class, c);
		// Size, width and opacity fields only, with no option fields.
		assertEquals(3, e.size());	// a pen has no options
		e.get(0).setText("42");
		e.get(2).setText("half");	// does not parse: the opacity stays
		c.get(0).setChecked(false);
		// The third checkbox controls soft edge, as the mSoftEdge assertion below shows.
		c.get(2).setChecked(true);
		ok(d);
		assertEquals(42f, CanvasActivity.nGetBrushSize(), 0);
		assertEquals(1f, CanvasActivity.nGetBrushOpacity(), 0);
		assertEquals(false, CanvasActivity.nGetBrushPressWidth());
		assertTrue(option().currentBrush().mSoftEdge);
		// a scatter brush shows the seven option setters it uses; particle size is the sixth field
		option().currentBrush().mType = BrushProperty.SCATTER;
		// Changing the type and resetting to its defaults makes the dialog show the scatter
		// options.
		option().currentBrush().setDefault();
		tapOption(act.mView.UI().Phone().option().rect().width() - PhoneOption.SCR_M - 2, u() / 3);
		d = dialog(DialogBrushEdit.class);
		e.clear();
		find(d.getDialog().getWindow().getDecorView(), EditText.class, e);
		// The 3 common fields plus the 7 option fields of a scatter brush.
		assertEquals(10, e.size());
		assertEquals("30", e.get(5).getText().toString());
		e.get(5).setText("77");
		ok(d);
		// The sixth field sets option 1; option 2 keeps its default of 20.
		assertEquals(77, CanvasActivity.nGetBrushOption(1));
		assertEquals(20, CanvasActivity.nGetBrushOption(2));
	}

	private void others(int row) {
		// Row 12 of the main menu opens the Others dialog.
		menuRow(12);
		clickRow("DialogEtc", R.id.listViewShare, row);
	}
	// a stroke with the given pen pressure; returns how many pixels of a crossing column it inked
	private int pressedStroke(int y, float pressure) {
		long t = android.os.SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// Down, move and up at x = 400, 650 and 900 with one pressure value, so the stroke
			// crosses column 650.
			MotionEvent ev = MotionEvent.obtain(t, t, actions[i], 400 + i * 250, y, pressure, 1, 0, 1, 1, 0, 0);
			act.mView.dispatchTouchEvent(ev);
			ev.recycle();
		}
		idle();
		int n = 0;
		// Counts the dark pixels of column 650 within 120 pixels of the stroke; the strokes at y
		// 150 and 400 give windows that do not overlap.
		for (int yy = y - 120; yy < y + 120; yy++) if (dark(650, yy)) n++;
		return n;
	}

	@Test
	public void othersResetDuplicateAndPressureGamma() {
		start();
		bottom(PhoneBottom.INDEX_OPTION);
		addRow(DialogAddBrush.IDX_AIR);
		others(1);
		// Cleared so the check after OK sees only an invalidation caused by the reset.
		shadowOf(act.mView).clearWasInvalidated();
		ok(dialog(DialogInitBrush.class));
		assertEquals("[Pen]", names().toString());
		assertTrue(shadowOf(act.mView).wasInvalidated());	// the panel shows it at once
		assertEquals(BrushProperty.PEN, CanvasActivity.nGetBrushMode());
		// the widest pen, then duplicated
		int sw = (int) (u() * 3.5), sl = (act.mView.UI().Phone().option().rect().width() - 4 * u()) / 2 - sw / 2;
		// The right end of the width slider gives the pen its largest width.
		tapOption(sl + sw - 1, u());
		others(2);
		assertEquals("[Pen, Pen]", names().toString());
		// The copy is placed after the original and selected.
		assertEquals(1, option().currentBrushIndex());
		assertEquals(option().currentBrushList().get(0).mR, CanvasActivity.nGetBrushSize(), 0);
		// gamma 3 (slider at 75) thins a half-pressure stroke
		bottom(PhoneBottom.INDEX_OPTION);
		// Pressure is switched on directly so the half-pressure strokes are affected by the gamma.
		act.mSetting.mUsePressure = true;
		int before = pressedStroke(150, 0.5f);
		others(3);
		DialogPressureGamma g = dialog(DialogPressureGamma.class);
		((SeekBar) g.getView().findViewById(R.id.seekBarPressureGamma)).setProgress(75);
		g.getView().findViewById(R.id.buttonPressureGammaOk).performClick();
		idle();
		assertEquals(3f, act.mSetting.mPressGamma, 0.001f);
		int after = pressedStroke(400, 0.5f);
		// The message prints both counts when the stroke is not thinned to under half.
		assertTrue(before + " > " + after, after < before / 2);
		restart();
		assertEquals(3f, act.mSetting.mPressGamma, 0.001f);
	}
}
