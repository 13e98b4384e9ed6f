package org.talvavan.layerpainthd;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.app.DialogFragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts CanvasActivity as the launcher does and drives it as a user: touches on the view,
 * screenshots of what it draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public abstract class AppTestBase {
	protected CanvasActivity act;
	protected ActivityController<CanvasActivity> ctrl;

	@Before
	public void resetEngine() {
		ShadowCanvasActivity.reset();
	}

	protected CanvasActivity start() {
		ctrl = Robolectric.buildActivity(CanvasActivity.class).setup();
		act = ctrl.get();
		idle();
		return act;
	}

	/** A new process: the activity ends, the engine starts over, the preferences stay. */
	protected void restart() {
		ctrl.pause().stop().destroy();
		ShadowCanvasActivity.reset();
		start();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		act.mView.dispatchTouchEvent(e);
		e.recycle();
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	protected void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 8; i++)
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
		touch(MotionEvent.ACTION_UP, x1, y1);
		idle();
	}

	/**
	 * Opens the main menu and clicks its row: in the phone UI by tapping the floating menu button
	 * (the free flavor hides the title bar), in the tablet UI by the title bar's menu item.
	 */
	protected void menuRow(int row) {
		if (act.mView.UI().ModePhone()) {
			screen();
			int u = act.mView.UI().toolUnit();
			tap(act.mView.getWidth() - u - u / 4 + u / 2, u / 4 + u / 2);
		} else {
			act.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(0));
			idle();
		}
		clickRow("DialogFullscreenMenu", R.id.listViewShare, row);
	}

	/** Clicks row pos of the list with id listId in the dialog shown with that tag. */
	protected void clickRow(String tag, int listId, int pos) {
		ListView lv = dialog(tag).getView().findViewById(listId);
		lv.performItemClick(null, pos, pos);
		idle();
	}

	/** The dialog shown with that tag (CanvasActivity tags each with its class's simple name). */
	protected DialogFragment dialog(String tag) {
		idle();
		return (DialogFragment) act.getFragmentManager().findFragmentByTag(tag);
	}

	/** Clicks the view with that id in the dialog. */
	protected void click(DialogFragment d, int id) {
		d.getView().findViewById(id).performClick();
		idle();
	}

	protected static int[] pixels(Bitmap s, Rect r) {
		int[] px = new int[r.width() * r.height()];
		s.getPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
		return px;
	}

	/** How many pixels of r are dark (red below 100). */
	protected static int dark(Bitmap s, Rect r) {
		int n = 0;
		for (int p : pixels(s, r))
			if (Color.red(p) < 100) n++;
		return n;
	}

	/** What the canvas view shows now. */
	protected Bitmap screen() {
		Bitmap bmp = Bitmap.createBitmap(act.mView.getWidth(), act.mView.getHeight(), Bitmap.Config.ARGB_8888);
		act.mView.draw(new Canvas(bmp));
		return bmp;
	}
}
