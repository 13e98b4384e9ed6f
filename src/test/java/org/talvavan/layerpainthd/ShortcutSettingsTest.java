package org.talvavan.layerpainthd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Keyboard shortcuts, the settings screen, help, the UI row and the debug readout. */
public class ShortcutSettingsTest extends AppTestBase {
	private boolean key(int code, int meta) {
		boolean r = act.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
		idle();
		return r;
	}

	@Test
	public void shortcutsActOnTheCanvasToolsAndColours() {
		start();
		int ctrl = KeyEvent.META_CTRL_ON;
		// select all, copy and paste: a new layer holding the copied pixels
		key(KeyEvent.KEYCODE_A, ctrl);
		assertTrue(CanvasActivity.nSelectExists());
		key(KeyEvent.KEYCODE_C, ctrl);
		key(KeyEvent.KEYCODE_V, ctrl);
		assertEquals(2, CanvasActivity.nGetLayerNum());
		// undo takes the paste back, redo brings it again; deselect
		key(KeyEvent.KEYCODE_Z, ctrl);
		assertEquals(1, CanvasActivity.nGetLayerNum());
		key(KeyEvent.KEYCODE_Z, ctrl | KeyEvent.META_SHIFT_ON);
		assertEquals(2, CanvasActivity.nGetLayerNum());
		key(KeyEvent.KEYCODE_D, ctrl);
		assertFalse(CanvasActivity.nSelectExists());
		// tools, on the phone's tool panel and the bar's tool button too
		PhoneBottom bottom = act.mView.UI().Phone().bottom();
		key(KeyEvent.KEYCODE_W, 0);
		assertEquals(UITab.TOOL_WAND, CanvasActivity.nGetTool());
		int toolX = bottom.buttonWidth() * PhoneBottom.INDEX_TOOL + bottom.buttonWidth() / 2;
		assertEquals(0xff1e63c8, screen().getPixel(toolX, bottom.rect().centerY() - bottom.height() / 4));
		key(KeyEvent.KEYCODE_V, 0);
		assertEquals(UITab.TOOL_MOVE, CanvasActivity.nGetTool());
		assertEquals(PhoneTool.INDEX_MOVE, act.mView.UI().Phone().tool().activeTool());
		key(KeyEvent.KEYCODE_E, 0);
		assertEquals(UITab.TOOL_ERASER, act.mView.UI().Tab().getTool());
		assertEquals(PhoneTool.INDEX_ERASER, act.mView.UI().Phone().tool().activeTool());
		// colours: swap, then init back to black on white, on the phone's colour panel and bar
		TabColor color = act.mView.UI().Phone().color();
		key(KeyEvent.KEYCODE_X, 0);
		assertEquals(0xffffffff, color.currentColor());
		assertEquals(0xff000000, bottom.mBgColor);
		key(KeyEvent.KEYCODE_D, 0);
		assertEquals(0xff000000, color.currentColor());
		assertEquals(0xff000000, bottom.mForeColor);
		// in the tablet UI the keys act on its colour panel
		act.mView.UI().mMode = UI.MODE_TABLET;
		key(KeyEvent.KEYCODE_X, 0);
		assertEquals(0xffffffff, act.mView.UI().Tab().panelColor().currentColor());
		// the view mirror
		key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		assertTrue(CanvasActivity.nInMirror());
		// Shift+Z matches nothing and is left to Android
		assertFalse(key(KeyEvent.KEYCODE_Z, KeyEvent.META_SHIFT_ON));
		assertEquals(2, CanvasActivity.nGetLayerNum());
		// transform
		key(KeyEvent.KEYCODE_T, ctrl);
		assertTrue(CanvasActivity.nSelectTransforming());
	}

	@Test
	public void volumeKeysUndoOnlyWithTheSetting() {
		start();
		CanvasActivity.nAddLayer();
		assertFalse(key(KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		assertEquals(2, CanvasActivity.nGetLayerNum());
		act.mSetting.mVolumeUndo = true;
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		assertEquals(1, CanvasActivity.nGetLayerNum());
		key(KeyEvent.KEYCODE_VOLUME_UP, 0);
		assertEquals(2, CanvasActivity.nGetLayerNum());
	}

	@Test
	public void settingsScreenStoresEveryKeyAndTakesEffectBehindTheFreeFlavor() {
		start();
		menuRow(13);
		Intent i = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
		// the screen holds one preference per stored pref_ key
		PreferenceActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (java.lang.reflect.Field f : MySetting.class.getFields()) {
			if (!f.getName().startsWith("KEY_"))
				continue;
			try {
				String k = (String) f.get(null);
				if (k.startsWith("pref_"))
					assertNotNull(k, screen.findPreference(k));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		int unit = act.mView.UI().toolUnit();
		key(KeyEvent.KEYCODE_X, 0);
		int toasts = ShadowToast.shownToastCount();
		// the user turns off the phone UI and the hidden title bar, halves the UI and shows the navigator
		PreferenceManager.getDefaultSharedPreferences(act).edit()
				.putBoolean(MySetting.KEY_UI_MODE, false).putBoolean(MySetting.KEY_HIDE_TITLEBAR, false)
				.putString(MySetting.KEY_UISCALE, "50").putBoolean(MySetting.KEY_NAVI, true).commit();
		shadowOf(act).receiveResult(i, Activity.RESULT_OK, null);
		idle();
		assertEquals(unit / 2, act.mView.UI().toolUnit());
		assertTrue(act.mView.UI().Tab().mShowNavi);
		// the swapped colours stay in the engine, the rebuilt panels and the bar; the size did not change: no screen toast
		assertEquals(0xffffffff, ShadowCanvasActivity.mFore);
		assertEquals(0xff000000, ShadowCanvasActivity.mBack);
		assertEquals(0xffffffff, act.mView.UI().Phone().color().currentColor());
		assertEquals(0xff000000, act.mView.UI().Tab().panelColor().bgColor());
		assertEquals(0xffffffff, act.mView.UI().Phone().bottom().mForeColor);
		assertEquals(toasts, ShadowToast.shownToastCount());
		// the free flavor keeps the phone UI and the hidden title bar
		assertTrue(act.mView.UI().ModePhone());
		assertTrue(act.mSetting.mHideTitlebar);
	}

	@Test
	public void helpFromTheOthersMenuOpensTheShippedPage() throws Exception {
		start();
		menuRow(12);
		clickRow("DialogEtc", R.id.listViewShare, 4);
		DialogFragment d = dialog("DialogHelp");
		WebView wv = d.getView().findViewById(R.id.webViewHelp);
		assertEquals("file:///android_asset/help.html", shadowOf(wv).getLastLoadedUrl());
		assertTrue(act.getAssets().open("help.html").available() > 0);
	}

	@Test
	public void uiRowHidesThePanels() {
		start();
		// phone: the colour panel opened from the bottom bar is closed by the UI row
		PhoneBottom bottom = act.mView.UI().Phone().bottom();
		tap(bottom.buttonWidth() / 2, act.mView.getHeight() - bottom.height() / 2);
		assertTrue(bottom.colorVisible());
		menuRow(11);
		assertFalse(bottom.colorVisible());
		// tablet: the row switches the panel groups
		act.mView.UI().mMode = UI.MODE_TABLET;
		boolean color = act.mView.UI().Tab().openingColor();
		menuRow(11);
		assertNotEquals(color, act.mView.UI().Tab().openingColor());
	}

	@Test
	public void debugViewDrawsTheReadout() {
		start();
		Bitmap plain = screen();
		act.mSetting.mDebugView = true;
		Bitmap debug = screen();
		int u = act.mView.UI().toolUnit();
		boolean differs = false;
		for (int x = 2 * u; x < 6 * u; x++)
			for (int y = 0; y < u; y++)
				differs |= plain.getPixel(x, y) != debug.getPixel(x, y);
		assertTrue(differs);
	}
}
