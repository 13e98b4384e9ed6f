/*
 * Robolectric tests that drive the canvas screen through its menu rows and dialogs, then check the
 * engine's static canvas state, the files in the save folder, the intents started and pixels read
 * back from the rendered screen. The helpers turn image coordinates into view coordinates with the
 * engine's zoom, so taps and pixel checks land on the same image point as long as the view is
 * neither turned nor mirrored. Tests that leave for a gallery activity pause the controller, build
 * the next started activity from its intent, act there, then resume so the canvas picks up what
 * was chosen.
 */
package org.talvavan.layerpainthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Canvas and file jobs: clear, new, save, open, file manager, canvas menu, background, import/export, share, resume. */
public class CanvasFileTest extends AppTestBase {
	void text(DialogFragment d, int id, String s) {
		((TextView) d.getView().findViewById(id)).setText(s);
	}


	// client point of an image point (no rotation or mirror)
	float[] at(float ix, float iy) {
		// The view centre stands for the canvas centre, and offsets from it scale by the zoom:
		// image x 100 on a 300 wide canvas in a 1280 wide view at zoom 2 gives 640 + (100 - 150) *
		// 2 = 540.
		float z = CanvasActivity.nViewZoom();
		return new float[] {act.mView.mWidth / 2f + (ix - CanvasActivity.nWidth() / 2f) * z,
			act.mView.mHeight / 2f + (iy - CanvasActivity.nHeight() / 2f) * z};
	}

	int px(float ix, float iy) {
		// Adding 0.5 samples the middle of the image pixel rather than its corner, which could
		// truncate into a neighbour at zoom above 1.
		float[] c = at(ix + 0.5f, iy + 0.5f);
		return screen().getPixel((int) c[0], (int) c[1]);
	}

	// the brush's black (the screen may filter the canvas's pixels)
	boolean dark(float ix, float iy) {
		// Only the red channel is compared against a threshold, because the screen need not show
		// the brush's exact black.
		return Color.red(px(ix, iy)) < 64;
	}

	void dot(float ix, float iy) {
		float[] c = at(ix, iy);
		tap(c[0], c[1]);
	}

	void canvas(int w, int h) {
		// Refitting after the new canvas keeps at() in step with the new size and zoom.
		CanvasActivity.nNewCanvas(w, h, 72, false);
		act.mView.fitAndInvalidate();
	}

	String folder() {
		return AppMisc.getSaveFolder(act);
	}

	Activity next(Class<? extends Activity> c) {
		// Each call takes the next started intent, so calls must follow the order in which
		// activities were started.
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void clearErasesTheLayerUndoably() {
		start();
		dot(100, 100);
		assertTrue(dark(100, 100));
		menuRow(0);
		assertFalse(dark(100, 100));
		// Clearing counts as one undo step, so a single undo brings the dot back.
		act.mView.doUndo();
		assertTrue(dark(100, 100));
	}

	@Test
	public void newCanvasTakesTheDialogValuesAsNextDefaults() {
		start();
		menuRow(1);
		DialogFragment d = dialog("DialogNew");
		text(d, R.id.editTextNewWidth, "640");
		text(d, R.id.editTextNewHeight, "480");
		text(d, R.id.editTextNewDpi, "300");
		click(d, R.id.checkBoxBG);
		click(d, R.id.buttonNewOk);
		assertEquals(640, CanvasActivity.nWidth());
		assertEquals(480, CanvasActivity.nHeight());
		assertEquals(300, CanvasActivity.nDpi());
		assertTrue(CanvasActivity.nGetCheckerBG());
		// The entered size is stored in the settings, which is what the next dialog is filled
		// from.
		assertEquals(640, new MySetting(act).mNewWidth);
		// the next dialog starts from them; an unparsable field creates nothing
		menuRow(1);
		d = dialog("DialogNew");
		assertEquals("480", ((TextView) d.getView().findViewById(R.id.editTextNewHeight)).getText().toString());
		// With an unparsable width the dialog still closes, but the 640 wide canvas stays.
		text(d, R.id.editTextNewWidth, "6x");
		click(d, R.id.buttonNewOk);
		assertNull(dialog("DialogNew"));
		assertEquals(640, CanvasActivity.nWidth());
	}

	@Test
	public void saveAsksForANameThenSavesUnderIt() {
		start();
		menuRow(2);
		DialogFragment d = dialog("DialogSaveAs");
		// An empty name saves nothing, so no filename is set.
		text(d, R.id.editTextSaveAs, "");
		click(d, R.id.buttonSaveAsOk);
		assertNull(act.getFilename());
		menuRow(2);
		d = dialog("DialogSaveAs");
		text(d, R.id.editTextSaveAs, "pic");
		click(d, R.id.buttonSaveAsOk);
		File f = new File(folder() + "pic.mdp");
		assertTrue(act.getTitle().toString().startsWith("pic.mdp ("));
		// Once the canvas has a filename, saving skips the dialog and overwrites the file, so the
		// length taken before drawing must change.
		long len = f.length();
		dot(100, 100);
		menuRow(2);
		assertNull(dialog("DialogSaveAs"));
		assertEquals(f.getPath(), ShadowToast.getTextOfLatestToast());
		assertNotEquals(len, f.length());
		// Reopening the file shows that the dot drawn after the first save was written.
		CanvasActivity.nOpenMDP(f.getPath());
		act.mView.fitAndInvalidate();
		assertTrue(dark(100, 100));
	}

	@Test
	public void openListsMdpFilesAndOpensTheTappedOne() throws Exception {
		start();
		canvas(300, 200);
		CanvasActivity.nSaveMDP(folder() + "a.mdp");
		// Only the .mdp file may appear in the gallery; the PNG beside it is left out, which gives
		// a count of 1.
		CanvasActivity.nSavePNG(folder() + "b.png", false);
		canvas(50, 50);
		menuRow(4);
		ctrl.pause();
		Activity g = next(GalleryActivity.class);
		ListView lv = g.findViewById(R.id.listViewGallery);
		assertEquals(1, lv.getAdapter().getCount());
		TextView size = lv.getAdapter().getView(0, null, lv).findViewById(R.id.textViewGallerySize);
		assertEquals("300 * 200 px", size.getText().toString());
		lv.performItemClick(null, 0, 0);
		assertTrue(g.isFinishing());
		ctrl.resume();
		assertEquals(300, CanvasActivity.nWidth());
		assertTrue(act.getTitle().toString().startsWith("a.mdp ("));
		// After the resume the settings' mPassname is null again.
		assertNull(new MySetting(act).mPassname);
	}

	AlertDialog choose(ListView lv, String name, int op) {
		// Tapping the matching row opens the file's item dialog; op then picks an item, 1 for
		// rename and 0 for delete as used below.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((MyGalleryFile) lv.getAdapter().getItem(i)).mFilename.equals(name))
				lv.performItemClick(null, i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(op);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void rename(ListView lv, String from, String to) {
		AlertDialog d = choose(lv, from, 1);
		((EditText) shadowOf(d).getView()).setText(to);
		// idle() runs the work the positive button posts, before the file system is checked.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	ListView manager() {
		// Row 12 opens DialogEtc, whose first row starts the file manager activity.
		menuRow(12);
		clickRow("DialogEtc", R.id.listViewShare, 0);
		ctrl.pause();
		return next(GalleryManageActivity.class).findViewById(R.id.listViewGallery);
	}

	@Test
	public void fileManagerRenamesAndDeletesTheEditedFile() {
		start();
		canvas(300, 200);
		act.mView.saveMdp("a.mdp", true);
		act.setFilename("a.mdp");
		// b.mdp already exists, so renaming a.mdp to "b" must fail with the duplicate error and
		// leave a.mdp in place.
		act.mView.saveMdp("b.mdp", true);
		ListView lv = manager();
		rename(lv, "a.mdp", "b");
		assertEquals(act.getString(R.string.error_file_dup), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(folder() + "a.mdp").exists());
		rename(lv, "a.mdp", "c");
		assertFalse(new File(folder() + "a.mdp").exists());
		ctrl.resume();
		// Renaming the edited file carries over to the canvas: after the resume the title names
		// c.mdp.
		assertTrue(act.getTitle().toString().startsWith("c.mdp ("));
		AlertDialog d = choose(manager(), "c.mdp", 0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(folder() + "c.mdp").exists());
		// the edited file is gone: back on the canvas a new one starts, and what is drawn on it is kept
		ctrl.resume();
		assertEquals(act.mSetting.mNewWidth, CanvasActivity.nWidth());
		assertTrue(act.getTitle().toString().startsWith("Untitled ("));
		CanvasActivity.nAddLayer();
		// Across the restart the added layer survives and no filename comes back.
		restart();
		assertEquals(2, CanvasActivity.nGetLayerNum());
		assertNull(act.getFilename());
	}

	@Test
	public void canvasMenuRotatesFlipsResizesResamplesAndCrops() {
		start();
		canvas(400, 300);
		dot(50, 50);
		menuRow(7);
		DialogFragment d = dialog("DialogCanvas");
		assertFalse(((ListView) d.getView().findViewById(R.id.listViewShare)).getAdapter().isEnabled(0));
		// Turning right maps (x, y) to (299 - y... ) for a 300 tall canvas, image x 299 - 50 =
		// 249, so the dot at (50, 50) lands at (249, 50).
		clickRow("DialogCanvas", R.id.listViewShare, 4);	// right
		assertEquals(300, CanvasActivity.nWidth());
		assertTrue(dark(249, 50));
		menuRow(7);
		// A horizontal flip maps x to 299 - x, bringing 249 back to 50.
		clickRow("DialogCanvas", R.id.listViewShare, 5);	// horizontally
		assertTrue(dark(50, 50));
		menuRow(7);
		// Turning left on the 300 wide canvas maps x 50 to y 299 - 50 = 249.
		clickRow("DialogCanvas", R.id.listViewShare, 3);	// left
		assertEquals(400, CanvasActivity.nWidth());
		assertTrue(dark(50, 249));
		menuRow(7);
		clickRow("DialogCanvas", R.id.listViewShare, 6);	// vertically
		assertTrue(dark(50, 50));
		menuRow(7);
		// Widening from 400 to 600 centres the content, moving the dot from x 50 to 50 + 100 =
		// 150.
		clickRow("DialogCanvas", R.id.listViewShare, 2);
		d = dialog("DialogResize");
		text(d, R.id.editTextResizeWidth, "600");
		click(d, R.id.buttonResizeOk);
		assertEquals(600, CanvasActivity.nWidth());
		assertEquals(300, CanvasActivity.nHeight());
		assertTrue(dark(150, 50));
		menuRow(7);
		clickRow("DialogCanvas", R.id.listViewShare, 1);
		d = dialog("DialogResolution");
		text(d, R.id.editTextResolutionWidth, "300");
		text(d, R.id.editTextResolutionHeight, "150");
		text(d, R.id.editTextResolutionDpi, "150");
		// Resampling 600x300 to 300x150 halves every coordinate, so (150, 50) becomes (75, 25).
		click(d, R.id.buttonResolutionOk);
		assertEquals(150, CanvasActivity.nHeight());
		assertEquals(150, CanvasActivity.nDpi());
		assertTrue(dark(75, 25));
		// crop to a selection made with the select tool
		CanvasActivity.nSetTool(UITab.TOOL_SELECT);
		float[] a = at(60, 10), b = at(110, 60);
		// The selection covers image (60, 10) to (110, 60), 50 px each way, so the crop moves the
		// dot from (75, 25) to (15, 15).
		drag(a[0], a[1], b[0], b[1]);
		menuRow(7);
		clickRow("DialogCanvas", R.id.listViewShare, 0);
		assertEquals(50, CanvasActivity.nWidth());
		assertEquals(50, CanvasActivity.nHeight());
		assertTrue(dark(15, 15));
		act.mView.doUndo();
		assertEquals(300, CanvasActivity.nWidth());
	}

	@Test
	public void backgroundSwitchesBetweenWhiteAndChecker() {
		start();
		// For a 1280 wide view x is 1280 / 32 * 16 + 2 = 642, just right of the middle, where the
		// checker must not show white.
		int x = act.mView.mWidth / 32 * 16 + 2, y = act.mView.mHeight / 32 * 16 + 2;
		// The first press turns the checker on, the second turns it off again.
		menuRow(10);
		assertTrue(CanvasActivity.nGetCheckerBG());
		assertNotEquals(Color.WHITE, screen().getPixel(x, y));
		menuRow(10);
		assertFalse(CanvasActivity.nGetCheckerBG());
		assertEquals(Color.WHITE, screen().getPixel(x, y));
	}

	String export(int pos) {
		menuRow(5);
		clickRow("DialogImportExport", R.id.listViewImportExport, pos);
		// The toast shows the written path, which must lie in the save folder.
		String path = ShadowToast.getTextOfLatestToast();
		assertTrue(path.startsWith(folder()));
		return path;
	}

	@Test
	public void exportsWritePsdPngAndJpegIntoTheSaveFolder() {
		start();
		canvas(300, 200);
		assertTrue(export(1).endsWith(".psd"));
		// Row 2 writes opaque white at the corner, row 3 a fully transparent pixel (0), and row 4
		// a JPEG of the canvas size.
		assertEquals(Color.WHITE, BitmapFactory.decodeFile(export(2)).getPixel(0, 0));
		assertEquals(0, BitmapFactory.decodeFile(export(3)).getPixel(0, 0));
		Bitmap jpeg = BitmapFactory.decodeFile(export(4));
		assertEquals(300, jpeg.getWidth());
		assertEquals(200, jpeg.getHeight());
	}

	@Test
	public void importsAPsdAndAPictureFromTheDeviceGallery() throws Exception {
		start();
		canvas(300, 200);
		// The PSD is exported from a 300x200 canvas first, so the import can be told from the
		// 50x50 canvas it replaces.
		String psd = export(1);
		canvas(50, 50);
		menuRow(5);
		clickRow("DialogImportExport", R.id.listViewImportExport, 0);
		ctrl.pause();
		ListView lv = next(GalleryPsdActivity.class).findViewById(R.id.listViewGallery);
		lv.performItemClick(null, 0, 0);
		ctrl.resume();
		assertEquals(300, CanvasActivity.nWidth());
		assertTrue(act.getTitle().toString().startsWith(new File(psd).getName()));
		// from the device gallery
		menuRow(5);
		clickRow("DialogImportExport", R.id.listViewImportExport, 5);
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 120x80 PNG written to the cache stands in for the picture the picker returns, and the
		// canvas takes its size without a filename.
		File png = new File(act.getCacheDir(), "picked.png");
		try (FileOutputStream o = new FileOutputStream(png)) {
			Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertEquals(120, CanvasActivity.nWidth());
		assertEquals(80, CanvasActivity.nHeight());
		assertNull(act.getFilename());
	}

	@Test
	public void shareSendsTheWrittenFileThroughTheAppsProvider() throws Exception {
		start();
		canvas(300, 200);
		menuRow(6);
		clickRow("DialogShare", R.id.listViewShare, 0);
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// Decoding through the content resolver shows the shared URI points to a readable PNG of
		// the canvas size.
		Bitmap b = BitmapFactory.decodeStream(act.getContentResolver().openInputStream(uri));
		assertEquals(300, b.getWidth());
		menuRow(6);
		clickRow("DialogShare", R.id.listViewShare, 3);
		// Row 3 shares with a generic binary type.
		send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/octet-stream", send.getType());
	}

	@Test
	public void theNextStartShowsTheKeptDrawingOrTheFilePickedMeanwhile() {
		start();
		canvas(120, 80);
		CanvasActivity.nSaveMDP(folder() + "a.mdp");
		canvas(300, 200);
		dot(50, 50);
		restart();	// the engine is gone with the process
		assertEquals(300, CanvasActivity.nWidth());
		assertTrue(dark(50, 50));
		// the app is closed while the gallery is open: the next start shows the picked file
		menuRow(4);
		ctrl.pause();
		((ListView) next(GalleryActivity.class).findViewById(R.id.listViewGallery)).performItemClick(null, 0, 0);
		// Stopping and destroying before any resume means only the next start can load the picked
		// file.
		ctrl.stop().destroy();
		start();
		assertEquals(120, CanvasActivity.nWidth());
		assertTrue(act.getTitle().toString().startsWith("a.mdp ("));
	}
}
