/*
 * Loads the painting app's options from the default SharedPreferences into public fields, and
 * writes them back. The constructor sets hard-coded values and then calls openState, which
 * overwrites almost all of them with stored values or its own defaults. On the first run it also
 * applies presets for some tablet models, detected by substrings of Build.MODEL, and shows a toast
 * naming the matched model. Callers read and change the public fields directly, then call
 * saveState to persist them. Only the fields that openState reads are written back.
 */
package org.talvavan.layerpainthd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Holds the settings as plain public fields, so a change only reaches storage when saveState runs.
 */
public class MySetting
{
	/**
	 * Used to reach the default SharedPreferences and, on the first run, cast to Activity for the
	 * toast.
	 */
	private Context mContext;
	/**
	 * True when no value is stored under KEY_PRESSURE. Since saveState always writes that key,
	 * this means saveState has never completed. It is not saved itself.
	 */
	public boolean mFirstExec;
	public boolean mUsePressure;
	public boolean mInterpolate;
	public boolean mBrushSize;
	public boolean mDebugView;
	public boolean mIgnoreFinger;
	public boolean mIgnoreUI;
	public boolean mIgnoreMulti;
	public boolean mIgnoreRot;
	public boolean mVolumeUndo;
	public boolean mHalfResolution;
	public boolean mToolbarRight;
	public boolean mToolbarAlwaysLR;
	public boolean mNavi;
	public boolean mPixelGrid;
	public boolean mBrushOpaque;
	public boolean mLayerFolder;
	public boolean mLayerWide;
	public boolean mHideTitlebar;
	public boolean mHideBrushQuick;
	public boolean mOldScroll;
	public boolean mUISmart;
	public String mUIScale;
	public String mLayerExtend;
	/**
	 * mHistorical and mViewAA, like the palette components, are neither read by openState nor
	 * written by saveState, so they reset to these initial values each time an instance is
	 * created.
	 */
	public boolean mHistorical = true;
	public boolean mViewAA = true;
	public boolean mFirst = true;
	public int mFloatX;
	public int mFloatY;
	public int mUndoX;
	public int mUndoY;
	public String mPassname;
	public int mNewWidth;
	public int mNewHeight;
	public int mNewDpi;
	public boolean mNewChecker;
	public int mPaletteR;
	public int mPaletteG;
	public int mPaletteB;
	public boolean mTmpUsing;
	public String mEditname;
	public boolean mBadInit;
	public boolean mForceNew;
	public float mPressGamma;
	public int mBrushCorrection;
	/**
	 * Set by openState on every call from Build.MODEL, not only on the first run, and never
	 * persisted.
	 */
	private boolean mIsDeviceSHIELD = false;
	/**
	 * Most assignments here are replaced by openState straight after. For example, mNewWidth ends
	 * up as the stored value or 1024, not 512.
	 */
	public MySetting(Context ctx)
	{
		mFirstExec = false;
		mUsePressure = false;
		mInterpolate = true;
		mBrushSize = true;
		mDebugView = false;
		mIgnoreFinger = false;
		mIgnoreUI = false;
		mIgnoreMulti = false;
		mIgnoreRot = false;
		mVolumeUndo = false;
		mHalfResolution = false;
		mToolbarRight = false;
		mToolbarAlwaysLR = false;
		mNavi = false;
		mPixelGrid = false;
		mBrushOpaque = true;
		mLayerFolder = false;
		mLayerWide = false;
		mHideTitlebar = false;
		mHideBrushQuick = false;
		mOldScroll = false;
		mUISmart = false;
		mFloatX = 0;
		mFloatY = 0;
		mUndoX = 0;
		mUndoY = 0;
		mNewWidth = 512;
		mNewHeight = 512;
		mNewDpi = 600;
		mNewChecker = false;
		mPaletteR = 0;
		mPaletteG = 0;
		mPaletteB = 0;
		mTmpUsing = false;
		mBadInit = false;
		mForceNew = false;
		mPressGamma = 1.0f;
		mBrushCorrection = 0;
		mContext = ctx;

		// Must run last, because openState needs mContext to be set.
		openState();
	}
	public boolean isDeviceSHIELD()
	{
		return mIsDeviceSHIELD;
	}
	/**
	 * Each getter supplies its own default for a missing key. These defaults decide what a fresh
	 * install sees, so keep them in step with any preference screen that uses the same keys.
	 */
	public void openState()
	{
		SharedPreferences pref;
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Evaluated before any reads, so that it reflects only whether saveState has ever stored
		// this key.
		mFirstExec = !pref.contains(KEY_PRESSURE);
		mUsePressure = pref.getBoolean(KEY_PRESSURE, false);
		mInterpolate = pref.getBoolean(KEY_INTERPOLATE, true);
		mBrushSize = pref.getBoolean(KEY_BRUSHSIZE, true);
		mDebugView = pref.getBoolean(KEY_DEBUGVIEW, false);
		mIgnoreFinger = pref.getBoolean(KEY_IGNORE_FINGER, false);
		mIgnoreUI = pref.getBoolean(KEY_IGNORE_UI, false);
		mIgnoreMulti = pref.getBoolean(KEY_IGNORE_MULTI, false);
		mIgnoreRot = pref.getBoolean(KEY_IGNORE_ROT, false);
		mVolumeUndo = pref.getBoolean(KEY_VOLUME, false);
		mHalfResolution = pref.getBoolean(KEY_HALF, false);
		mToolbarRight = pref.getBoolean(KEY_TOOLBAR, false);
		mToolbarAlwaysLR = pref.getBoolean(KEY_ALWAYS_LR, false);
		mNavi = pref.getBoolean(KEY_NAVI, false);
		mPixelGrid = pref.getBoolean(KEY_PIXELGRID, false);
		mBrushOpaque = pref.getBoolean(KEY_BRUSH_OPAQUE, true);
		mLayerFolder = pref.getBoolean(KEY_LAYER_FOLDER, false);
		mLayerWide = pref.getBoolean(KEY_LAYER_WIDE, false);
		mHideTitlebar = pref.getBoolean(KEY_HIDE_TITLEBAR, false);
		mHideBrushQuick = pref.getBoolean(KEY_HIDE_BRUSH_QUICK, false);
		mOldScroll = pref.getBoolean(KEY_OLDSCROLL, false);
		mUISmart = pref.getBoolean(KEY_UI_MODE, false);
		mUIScale = pref.getString(KEY_UISCALE, "100");
		mLayerExtend = pref.getString(KEY_LAYER_EXTEND, "0");
		mFirst = pref.getBoolean(KEY_FIRST, true);
		mFloatX = pref.getInt(KEY_FLOATX, 0);
		mFloatY = pref.getInt(KEY_FLOATY, 0);
		mUndoX = pref.getInt(KEY_UNDOX, 0);
		mUndoY = pref.getInt(KEY_UNDOY, 0);
		// The default is null, so callers of mPassname and mEditname must handle a missing name.
		mPassname = pref.getString(KEY_PASSNAME, null);
		mNewWidth = pref.getInt(KEY_NEWWIDTH, 1024);
		mNewHeight = pref.getInt(KEY_NEWHEIGHT, 1024);
		mNewDpi = pref.getInt(KEY_NEWDPI, 600);
		mNewChecker = pref.getBoolean(KEY_NEWCHECKER, false);
		mTmpUsing = pref.getBoolean(KEY_TMP_USING, false);
		mEditname = pref.getString(KEY_EDITNAME, null);
		mBadInit = pref.getBoolean(KEY_BADINIT, false);
		mForceNew = pref.getBoolean(KEY_FORCENEW, false);
		mPressGamma = pref.getFloat(KEY_PRESSGAMMA, 1f);
		// Clamps the stored gamma to at least 0.01, so a stored value of 0 or below becomes 0.01.
		if (mPressGamma < 0.01f) mPressGamma = 0.01f;
		mBrushCorrection = pref.getInt(KEY_BRUSH_CORRECTION, 0);
		String name = Build.MODEL;
		// Presets run only on the first run. Because every branch is checked, a model string
		// matching several patterns gets the settings of each match in order, and deviceName keeps
		// the last match for the toast.
		if (mFirstExec && name != null)
		{
			String deviceName = null;
			if (name.indexOf("Cintiq") >= 0 && name.indexOf("Hybrid") >= 0)
			{
				mUsePressure = true;
				mNavi = true;
				deviceName = "Cintiq Companion Hybrid";
			}
			if (name.indexOf("SHIELD") >= 0 && name.indexOf("Tablet") >= 0)
			{
				mUsePressure = true;
				mUIScale = "75";
				mBrushCorrection = 2;
				deviceName = "NVIDIA SHIELD Tablet";
			}
			if (name.indexOf("Nexus 7") >= 0)
			{
				mUsePressure = true;
				mUIScale = "85";
				deviceName = "Nexus 7 Series";
			}
			boolean galaxyNote = false;
			if (name.indexOf("GT-N") >= 0) galaxyNote = true;
			if (name.indexOf("SM-N") >= 0) galaxyNote = true;
			if (name.indexOf("SM-P") >= 0) galaxyNote = true;
			if (galaxyNote)
			{
				mUsePressure = true;
				deviceName = "GALAXY Note Series";
			}
			if (deviceName != null)
			{
				// The cast requires mContext to be an Activity whenever a preset matches; any
				// other Context throws ClassCastException here.
				Toast.makeText((Activity)mContext, deviceName, Toast.LENGTH_LONG).show();
			}
		}
		// Repeats the substring test outside the first-run block, so that isDeviceSHIELD answers
		// correctly on every run.
		if (name != null && name.indexOf("SHIELD") >= 0 && name.indexOf("Tablet") >= 0)
		{
			mIsDeviceSHIELD = true;
		}
		// Overrides the stored title bar and UI mode values whenever AppFlavor.freeVersion() is
		// true. A later saveState then stores these forced values.
		if(AppFlavor.freeVersion()) {
			mHideTitlebar = true;
			mUISmart = true;
		}
	}
	/**
	 * Writes back every value that openState reads. commit() writes synchronously on the calling
	 * thread; its boolean result is ignored.
	 */
	public void saveState()
	{
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = pref.edit();
		editor.putBoolean(KEY_PRESSURE, mUsePressure);
		editor.putBoolean(KEY_INTERPOLATE, mInterpolate);
		editor.putBoolean(KEY_BRUSHSIZE, mBrushSize);
		editor.putBoolean(KEY_DEBUGVIEW, mDebugView);
		editor.putBoolean(KEY_IGNORE_FINGER, mIgnoreFinger);
		editor.putBoolean(KEY_IGNORE_UI, mIgnoreUI);
		editor.putBoolean(KEY_IGNORE_MULTI, mIgnoreMulti);
		editor.putBoolean(KEY_IGNORE_ROT, mIgnoreRot);
		editor.putBoolean(KEY_VOLUME, mVolumeUndo);
		editor.putBoolean(KEY_HALF, mHalfResolution);
		editor.putBoolean(KEY_TOOLBAR, mToolbarRight);
		editor.putBoolean(KEY_ALWAYS_LR, mToolbarAlwaysLR);
		editor.putBoolean(KEY_NAVI, mNavi);
		editor.putBoolean(KEY_PIXELGRID, mPixelGrid);
		editor.putBoolean(KEY_BRUSH_OPAQUE, mBrushOpaque);
		editor.putBoolean(KEY_LAYER_FOLDER, mLayerFolder);
		editor.putBoolean(KEY_LAYER_WIDE, mLayerWide);
		editor.putBoolean(KEY_HIDE_TITLEBAR, mHideTitlebar);
		editor.putBoolean(KEY_HIDE_BRUSH_QUICK, mHideBrushQuick);
		editor.putBoolean(KEY_OLDSCROLL, mOldScroll);
		editor.putBoolean(KEY_UI_MODE, mUISmart);
		editor.putString(KEY_UISCALE, mUIScale);
		editor.putString(KEY_LAYER_EXTEND, mLayerExtend);
		editor.putBoolean(KEY_FIRST, mFirst);
		editor.putInt(KEY_FLOATX, mFloatX);
		editor.putInt(KEY_FLOATY, mFloatY);
		editor.putInt(KEY_UNDOX, mUndoX);
		editor.putInt(KEY_UNDOY, mUndoY);
		// A null mPassname or mEditname passed to putString removes that key, so openState's null
		// default comes back on the next load.
		editor.putString(KEY_PASSNAME, mPassname);
		editor.putInt(KEY_NEWWIDTH, mNewWidth);
		editor.putInt(KEY_NEWHEIGHT, mNewHeight);
		editor.putInt(KEY_NEWDPI, mNewDpi);
		editor.putBoolean(KEY_NEWCHECKER, mNewChecker);
		editor.putBoolean(KEY_TMP_USING, mTmpUsing);
		editor.putString(KEY_EDITNAME, mEditname);
		editor.putBoolean(KEY_BADINIT, mBadInit);
		editor.putBoolean(KEY_FORCENEW, mForceNew);
		editor.putFloat(KEY_PRESSGAMMA, mPressGamma);
		editor.putInt(KEY_BRUSH_CORRECTION, mBrushCorrection);
		editor.commit();
	}
	public static final String KEY_PRESSURE = "pref_pressure";
	public static final String KEY_INTERPOLATE = "pref_interpolate";
	public static final String KEY_BRUSHSIZE = "pref_bs";
	public static final String KEY_DEBUGVIEW = "pref_debug";
	public static final String KEY_IGNORE_FINGER = "pref_ignore";
	public static final String KEY_IGNORE_UI = "pref_ignore_ui";
	public static final String KEY_IGNORE_MULTI = "pref_ignore_multi";
	public static final String KEY_IGNORE_ROT = "pref_ignore_rot";
	public static final String KEY_VOLUME = "pref_volume";
	public static final String KEY_HALF = "pref_half";
	public static final String KEY_TOOLBAR = "pref_toolbar";
	public static final String KEY_ALWAYS_LR = "pref_always_lr";
	public static final String KEY_NAVI = "pref_navi";
	public static final String KEY_PIXELGRID = "pref_pixel_grid";
	public static final String KEY_BRUSH_OPAQUE = "pref_brush_opaque";
	public static final String KEY_LAYER_FOLDER = "pref_layer_folder";
	public static final String KEY_LAYER_WIDE = "pref_layer_wide";
	public static final String KEY_HIDE_TITLEBAR = "pref_hide_titlebar";
	public static final String KEY_HIDE_BRUSH_QUICK = "pref_hide_brush_quick";
	public static final String KEY_OLDSCROLL = "pref_oldscroll";
	public static final String KEY_UI_MODE = "pref_ui_mode";
	public static final String KEY_UISCALE = "pref_uiscale";
	public static final String KEY_FIRST = "FIRST";
	public static final String KEY_FLOATX = "FLOATX";
	public static final String KEY_FLOATY = "FLOATY";
	public static final String KEY_UNDOX = "UNDOX";
	public static final String KEY_UNDOY = "UNDOY";
	public static final String KEY_PASSNAME = "PASSNAME";
	public static final String KEY_NEWWIDTH = "NEWWIDTH";
	public static final String KEY_NEWHEIGHT = "NEWHEIGHT";
	public static final String KEY_NEWDPI = "NEWDPI";
	public static final String KEY_NEWCHECKER = "NEWCHECKER";
	public static final String KEY_TMP_USING = "TMPUSING";
	public static final String KEY_EDITNAME = "EDITNAME";
	public static final String KEY_BADINIT = "BADINIT";
	public static final String KEY_FORCENEW = "FORCENEW";
	public static final String KEY_PRESSGAMMA = "PRESSGAMMA";
	public static final String KEY_BRUSH_CORRECTION = "BRUSHCORRECTION";
	public static final String KEY_LAYER_EXTEND = "pref_layer_extend";
}
