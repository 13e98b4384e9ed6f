/*
 * Holds the settings of one painting brush and moves them between three places: other
 * BrushProperty instances, the app's default SharedPreferences, and the native brush state reached
 * through static CanvasActivity calls. The value in mType steers most of the logic. It picks the
 * defaults in setDefault and setDefaultOption, decides which mOption slot each named setter
 * writes, and decides whether bitmap and script names are copied, saved, loaded or pushed. Ten
 * generic int option slots carry type-specific values, so one slot means different things for
 * different types. setNative pushes the fields to the native side and getNative reads them back.
 */
package org.talvavan.layerpainthd;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

public class BrushProperty {

    /**
     * Type codes are stored as plain ints under the "type" preference key and passed to
     * nSetBrushMode, so renumbering a constant would make saved profiles load as a different type.
     */
    public static final int PEN            = 0;
    public static final int WC             = 1;
    public static final int AIR            = 2;
    public static final int BITMAP         = 3;
    public static final int SCATTER        = 4;
    public static final int ERASER         = 5;
    public static final int SCATTER_WC     = 6;
    public static final int FINGER         = 7;
    public static final int PROGRAM        = 8;
    public static final int BLUR           = 9;
    public static final int BITMAP_WC      = 10;
    public static final int MIX            = 11;
    public static final int EDGE           = 12;
    public static final int EDGE2          = 13;
    public static final int ROLLER         = 14;
    public static final int SCATTER_MIX    = 15;
    public static final int PATTERN        = 16;

    public int mType = PEN;		// one of the brush type constants above
    public String mName;

    public boolean mPressWidth = true;
    public boolean mPressTrans = true;
    public boolean mSoftEdge = true;
    public boolean mIriNuki = false;

    /**
     * Sent unchanged to nSetBrushBlend; both constructors and loadProperty's fallback use 1.
     */
    public int mBlend = 1;

    /**
     * Base size that sizeInClient and largeBrush multiply by the view zoom; setParams and the
     * PROGRAM branch of setNative can overwrite it.
     */
    public float mR = 5.0f;
    public float mMinR = 0.0f;

    public float mOpacity = 1.0f;

    public String mBitmapName;
    /**
     * Only mBitmapName is written to preferences, never this Bitmap object, and setNative sends it
     * to the native side only when it is non-null.
     */
    public Bitmap mBitmap;
    public String mScriptName;

    /**
     * Texture name, op and effect are copied, saved, loaded and pushed for every type, unlike the
     * bitmap and script names, which depend on mType.
     */
    public String mTextureName;
    public int mTextureOp;
    public float mTextureEffect;

    /**
     * Generic slots whose meaning depends on mType; for example mOption1 is rotate-along for
     * BITMAP but particle size for SCATTER. setDefaultOption and the named setters define each
     * mapping, and setNative sends only as many slots as nGetBrushOptionNum reports.
     */
    public int mOption0;
    public int mOption1;
    public int mOption2;
    public int mOption3;
    public int mOption4;
    public int mOption5;
    public int mOption6;
    public int mOption7;
    public int mOption8;
    public int mOption9;

    /**
     * Leaves every option slot at 0 because setDefaultOption is not called here; for PEN that
     * method would set nothing anyway.
     */
    public BrushProperty () {
		mType = PEN;
		mName = "Noname";
		mBlend = 1;
        mTextureOp = 1;
        mTextureEffect = 1.0f;
    }

    /**
     * Unlike the no-argument constructor, this one finishes with setDefaultOption so the type's
     * option slots get their defaults; for PROGRAM that reads them from the native side through
     * CanvasActivity.
     */
    public BrushProperty (
    		int type, 
    		boolean pressWidth, boolean pressTrans,
    		boolean softEdge,
    		float size, float minR,
    		float opacity,
    		String name) {
		mType = type;
		mName = name;
		mBlend = 1;
        mTextureOp = 1;
        mTextureEffect = 1.0f;
	
		mPressWidth = pressWidth;
		mPressTrans = pressTrans;
		mSoftEdge = softEdge;

		mR = size;
		mMinR = minR;
		mOpacity = opacity;
		setDefaultOption();
    }

	/**
	 * Example: mR of 5 at a view zoom of 2.0 gives 10.
	 */
	public float sizeInClient() {
		float zoom = CanvasActivity.nViewZoom();
		return mR * zoom;
	}

	/**
	 * Zoom below 1 is clamped up, so zooming out never makes a brush count as large. Example: mR
	 * 100 at zoom 2 gives 200 > 150, true; at zoom 0.5 it is treated as zoom 1, giving 100, false.
	 */
	public boolean largeBrush() {
		float zoom = CanvasActivity.nViewZoom();
		if (zoom < 1.0f)
			zoom = 1.0f;
		return mR * zoom > 150;
	}

	/**
	 * PEN has no branch of its own, so it shares the final fallback value with any code not listed
	 * here.
	 */
	public int viewColor() {
		if (mType == WC) {
			return 0xff83e6ff;
		} else if (mType == AIR) {
			return 0xffd0d0d0;
		} else if (mType == BITMAP) {
			return 0xffeee323;
		} else if (mType == SCATTER) {
			return 0xff3a59f8;
		} else if (mType == ERASER) {
			return 0xffffffff;
		} else if (mType == SCATTER_WC) {
			return 0xffbe22ff;
		} else if (mType == SCATTER_MIX) {
			return 0xff8976ff;
		} else if (mType == FINGER) {
			return 0xffffe4cf;
		} else if (mType == PROGRAM) {
			return 0xffff3a3a;
		} else if (mType == BLUR) {
			return 0xffffb4fe;
		} else if (mType == BITMAP_WC) {
			return 0xffc6ed74;
		} else if (mType == MIX) {
			return 0xffc0b5ff;
		} else if (mType == EDGE) {
			return 0xff1bbb00;
		} else if (mType == EDGE2) {
			return 0xff107300;
		} else if (mType == ROLLER) {
			return 0xffc7aa72;
		} else if (mType == PATTERN) {
			return 0xffffAC00;
		} else {
			return 0xff303030;
		}
	}


    /**
     * Changes only the type and the bitmap; sizes and options are not recomputed, so call
     * setDefault afterwards to get the new type's values.
     */
    public void setType(int typeId, Bitmap bitmap) {
        mType = typeId;
        mBitmap = bitmap;
	}

	/**
	 * mType is copied first, so the typeBitmap and PROGRAM checks below test src's type, not this
	 * instance's old one.
	 */
	public void getProperty(BrushProperty src) {
		mType = src.mType;
		mName = src.mName;
		
		mPressWidth = src.mPressWidth;
		mPressTrans = src.mPressTrans;
		
		mR = src.mR;
		mMinR = src.mMinR;
		mOpacity = src.mOpacity;
		
		mSoftEdge = src.mSoftEdge;
		mIriNuki = src.mIriNuki;
		
		mBlend = src.mBlend;

        // For non-bitmap types, mBitmap and mBitmapName keep this instance's previous values
        // instead of taking src's.
        if (typeBitmap()) {
            mBitmap = src.mBitmap;
            mBitmapName = src.mBitmapName;
        }
		// For any other type, mScriptName keeps its previous value.
		if (mType == PROGRAM) {
            mScriptName = src.mScriptName;
		}
        mTextureName = src.mTextureName;
        mTextureOp = src.mTextureOp;
        mTextureEffect = src.mTextureEffect;
		
		mOption0 = src.mOption0;
		mOption1 = src.mOption1;
		mOption2 = src.mOption2;
		mOption3 = src.mOption3;
		mOption4 = src.mOption4;
		mOption5 = src.mOption5;
		mOption6 = src.mOption6;
		mOption7 = src.mOption7;
		mOption8 = src.mOption8;
		mOption9 = src.mOption9;
	}

	/**
	 * Helper for setDefault; opacity, edge flags and options are left to the caller.
	 */
	private void setParams(boolean pressWidth, boolean pressTrans,
							float r, float minR) {
		mPressWidth = pressWidth;
		mPressTrans = pressTrans;
		mR = r;
		mMinR = minR;
	}

	/**
	 * Resets opacity to 1 and both edge flags to false, then applies the size values for the
	 * current type; only one branch can match because mType is not changed in between. PROGRAM
	 * gets no setParams call, so its mR and mMinR keep their values.
	 */
	public void setDefault() {
		mOpacity = 1;
		mSoftEdge = false;
		mIriNuki = false;

		if (mType == PEN) {
			setParams(true, false, 5, 0);
		}
		if (mType == ERASER) {
			setParams(true, false, 5, 0);
		}
		if (mType == WC) {
			setParams(true, true, 50, 0.5f);
		}
		if (mType == AIR) {
			setParams(true, true, 50, 0.6f);
			// Overrides the opacity reset at the top of the method, so AIR ends with r 50, minR
			// 0.6 and opacity 0.25.
			mOpacity = 0.25f;
		}
		if (mType == FINGER) {
			setParams(true, false, 50, 0);
		}
		if (mType == BLUR) {
			setParams(true, true, 50, 0.7f);
		}
		if (mType == MIX) {
			setParams(true, true, 80, 0.7f);
		}
		if (mType == BITMAP) {
			setParams(true, false, 40, 0.6f);
		}
		if (mType == BITMAP_WC) {
			setParams(true, true, 60, 0.6f);
		}
		if (mType == SCATTER) {
			setParams(true, true, 60, 0.6f);
		}
		if (mType == SCATTER_WC) {
			setParams(true, true, 60, 0.6f);
		}
		if (mType == SCATTER_MIX) {
			setParams(true, true, 60, 0.6f);
		}
		if (mType == ROLLER) {
			setParams(true, false, 60, 0.6f);
		}
		if (mType == PATTERN) {
			setParams(true, false, 80, 0.6f);
		}
		if (mType == EDGE) {
			setParams(true, false, 10, 0f);
		}
		if (mType == EDGE2) {
			setParams(true, false, 10, 0f);
		}
		if (mType == PROGRAM) {
			// Runs before setDefaultOption below, which for PROGRAM reads all ten options back
			// from the native side.
			CanvasActivity.nSetBrushScriptParam(true);
		}
		setDefaultOption();
	}
	
	/**
	 * For types other than BITMAP and BITMAP_WC, this does nothing.
	 */
	public void setInterval(int value) {
		if (mType == BITMAP || mType == BITMAP_WC) {
			mOption0 = value;
		}
	}
	
	/**
	 * The slot depends on the type: BITMAP uses mOption5 and SCATTER uses mOption7, matching
	 * setDefaultOption. Other types ignore the value.
	 */
	public void setColorJitter(int value) {
		if (mType == BITMAP) mOption5 = value;
		if (mType == SCATTER) mOption7 = value;
	}
	
	public void setHueJitter(int value) {
		if (mType == BITMAP) mOption6 = value;
		if (mType == SCATTER) mOption8 = value;
	}

	/**
	 * All three scatter types keep particle size in the same slot, mOption1.
	 */
	public void setParticleSize(int value) {
		if (mType == SCATTER) mOption1 = value;
        if (mType == SCATTER_WC) mOption1 = value;
		if (mType == SCATTER_MIX) mOption1 = value;
	}
	
	public void setParticleSizeRandom(int value) {
		if (mType == SCATTER) mOption2 = value;
        if (mType == SCATTER_WC) mOption2 = value;
		if (mType == SCATTER_MIX) mOption2 = value;
	}

	public void setApplyColor(int value) {
		if (mType == BITMAP) mOption4 = value;
		if (mType == SCATTER) mOption6 = value;
	}

	/**
	 * Example: BITMAP and BITMAP_WC store into mOption1, but the three scatter types store into
	 * mOption3; any other type is left untouched.
	 */
	public void setRotateAlong(int value) {
		if (mType == BITMAP) mOption1 = value;
		if (mType == BITMAP_WC) mOption1 = value;
		if (mType == SCATTER) mOption3 = value;
        if (mType == SCATTER_WC) mOption3 = value;
		if (mType == SCATTER_MIX) mOption3 = value;
	}
	
	public void setRotateRandom(int value) {
		if (mType == BITMAP) mOption3 = value;
		if (mType == BITMAP_WC) mOption3 = value;
		if (mType == SCATTER) mOption5 = value;
        if (mType == SCATTER_WC) mOption5 = value;
		if (mType == SCATTER_MIX) mOption5 = value;
	}

	/**
	 * Writes only the slots listed for the current type. Unlisted slots keep whatever they held,
	 * and PEN, AIR, ERASER, FINGER and MIX have no branch at all. The PROGRAM branch takes all ten
	 * values from CanvasActivity instead of constants.
	 */
	public void setDefaultOption() {
		if (mType == WC) {
			mOption0 = 70;		// splash
			mOption1 = 30; 		// thickness
		}
		if (mType == BLUR) {
			mOption0 = 40;
		}
		if (mType == BITMAP) {
			mOption0 = 50;
			mOption1 = 1;
			mOption2 = 50;
			mOption3 = 0;
			mOption4 = 1;
			mOption5 = 30;
			mOption6 = 0;
		}
		if (mType == BITMAP_WC) {
			mOption0 = 20;
			mOption1 = 1;
			mOption2 = 50;
			mOption3 = 100;
			mOption4 = 70;
			mOption5 = 30;
		}
		if (mType == SCATTER) {
			mOption0 = 20;		// density
			mOption1 = 30;		// size
			mOption2 = 20;		// size random
			mOption3 = 1; 		// rotate along
			mOption4 = 50;		// spread
			mOption5 = 100;		// rotate random
			mOption6 = 1;		// apply color
			mOption7 = 30;		// color jitter
			mOption8 = 0;		// hue jitter
		}
		if (mType == SCATTER_WC) {
			mOption0 = 80;		// density
			mOption1 = 50;		// size
			mOption2 = 20;		// size random
			mOption3 = 1; 		// rotate along
			mOption4 = 50;		// spread
			mOption5 = 100;		// rotate random
			mOption6 = 70;		// splash
			mOption7 = 30;		// color jitter
		}
		if (mType == SCATTER_MIX) {
			mOption0 = 80;		// density
			mOption1 = 50;		// size
			mOption2 = 20;		// size random
			mOption3 = 1; 		// rotate along
			mOption4 = 50;		// spread
			mOption5 = 100;		// rotate random
		}
		if (mType == ROLLER) {
			mOption0 = 1;		// mixable
			mOption1 = 0;		// broken ratio
			mOption2 = 0;		// broken size
			mOption3 = 0;		// apply color
			mOption4 = 1;		// comb ratio
			mOption5 = 0;		// comb length
		}
		if (mType == PATTERN) {
			mOption0 = 0;		// rotate along
			mOption1 = 0;		// rotate free
		}
		if (mType == PROGRAM) {
			mOption0 = CanvasActivity.nGetBrushOption(0);
			mOption1 = CanvasActivity.nGetBrushOption(1);
			mOption2 = CanvasActivity.nGetBrushOption(2);
			mOption3 = CanvasActivity.nGetBrushOption(3);
			mOption4 = CanvasActivity.nGetBrushOption(4);
			mOption5 = CanvasActivity.nGetBrushOption(5);
			mOption6 = CanvasActivity.nGetBrushOption(6);
			mOption7 = CanvasActivity.nGetBrushOption(7);
			mOption8 = CanvasActivity.nGetBrushOption(8);
			mOption9 = CanvasActivity.nGetBrushOption(9);
		}
		if (mType == EDGE) {
			mOption0 = 30;
		}
		if (mType == EDGE2) {
			mOption0 = 2;
		}
	}

	/**
	 * These seven types are the ones for which bitmap fields are copied, saved, loaded and pushed
	 * to native.
	 */
	private boolean typeBitmap() {
		return (mType == BITMAP || mType == BITMAP_WC ||
				mType == SCATTER || mType == SCATTER_WC ||
				mType == SCATTER_MIX ||
				mType == ROLLER || mType == PATTERN);
	}
	
	/**
	 * Used by save and load to decide whether mScriptName is handled; getProperty and setNative
	 * test mType == PROGRAM directly, to the same effect.
	 */
	private boolean typeProgram() {
		return (mType == PROGRAM);
	}

	/**
	 * Each key is the profile name, then the id, then a field suffix. For example, profile "brush"
	 * with id 3 writes "brush3type", "brush3r" and so on. commit writes synchronously, and its
	 * result is ignored.
	 */
	public void saveProperty(Context context, String profileName, int id) {
		SharedPreferences groupBase =
			PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = groupBase.edit();
		profileName = profileName + String.valueOf(id);
		editor.putInt(profileName + "type", mType);
		editor.putString(profileName + "name", mName);
		editor.putBoolean(profileName + "pressWidth", mPressWidth);
		editor.putBoolean(profileName + "pressTrans", mPressTrans);
		editor.putFloat(profileName + "r", mR);
		editor.putFloat(profileName + "minR", mMinR);
		editor.putFloat(profileName + "opaque", mOpacity);
		editor.putBoolean(profileName + "softEdge", mSoftEdge);
		editor.putBoolean(profileName + "iriNuki", mIriNuki);
		editor.putInt(profileName + "blend", mBlend);
		editor.putString(profileName + "textureName", mTextureName);
		editor.putInt(profileName + "textureOp", mTextureOp);
		editor.putFloat(profileName + "textureEffect", mTextureEffect);

        // Skipped when the type does not match or the name is null, so any value stored earlier
        // under that key stays in place.
        if (typeBitmap())
            if (mBitmapName != null)
                editor.putString(profileName + "bitmapName", mBitmapName);
		if (typeProgram())
            if (mScriptName != null)
                editor.putString(profileName + "scriptName", mScriptName);
		editor.putInt(profileName + "opt0", mOption0);
		editor.putInt(profileName + "opt1", mOption1);
		editor.putInt(profileName + "opt2", mOption2);
		editor.putInt(profileName + "opt3", mOption3);
		editor.putInt(profileName + "opt4", mOption4);
		editor.putInt(profileName + "opt5", mOption5);
		editor.putInt(profileName + "opt6", mOption6);
		editor.putInt(profileName + "opt7", mOption7);
		editor.putInt(profileName + "opt8", mOption8);
		editor.putInt(profileName + "opt9", mOption9);
        editor.commit();
	}

	/**
	 * Uses saveProperty's key scheme; each read falls back to a fixed default when its key is
	 * absent.
	 */
	public void loadProperty(Context context, String profileName, int id) {
		SharedPreferences groupBase =
			PreferenceManager.getDefaultSharedPreferences(context);
		profileName = profileName + String.valueOf(id);
		mType = groupBase.getInt(profileName + "type", PEN);
		mName = groupBase.getString(profileName + "name", "Noname");
		mPressWidth = groupBase.getBoolean(profileName + "pressWidth", true);
		mPressTrans = groupBase.getBoolean(profileName + "pressTrans", false);
		mR = groupBase.getFloat(profileName + "r", 5);
		mMinR = groupBase.getFloat(profileName + "minR", 0.5f);
		mOpacity = groupBase.getFloat(profileName + "opaque", 1);
		mSoftEdge = groupBase.getBoolean(profileName + "softEdge", false);
		mIriNuki = groupBase.getBoolean(profileName + "iriNuki", false);
		mBlend = groupBase.getInt(profileName + "blend", 1);
		mTextureName = groupBase.getString(profileName + "textureName", null);
		mTextureOp = groupBase.getInt(profileName + "textureOp", 1);
		mTextureEffect = groupBase.getFloat(profileName + "textureEffect", 1.0f);

        // For other types, mBitmapName is left as it was, not cleared.
        if (typeBitmap())
            mBitmapName = groupBase.getString(profileName + "bitmapName", null);
		if (typeProgram())
            mScriptName = groupBase.getString(profileName + "scriptName", null);
		// Runs after mType is loaded and before the option reads. A missing optN key therefore
		// leaves that slot at the loaded type's default instead of getInt's fallback of 0.
		setDefaultOption();
		if (groupBase.contains(profileName + "opt0"))
			mOption0 = groupBase.getInt(profileName + "opt0", 0);
		if (groupBase.contains(profileName + "opt1"))
			mOption1 = groupBase.getInt(profileName + "opt1", 0);
		if (groupBase.contains(profileName + "opt2"))
			mOption2 = groupBase.getInt(profileName + "opt2", 0);
		if (groupBase.contains(profileName + "opt3"))
			mOption3 = groupBase.getInt(profileName + "opt3", 0);
		if (groupBase.contains(profileName + "opt4"))
			mOption4 = groupBase.getInt(profileName + "opt4", 0);
		if (groupBase.contains(profileName + "opt5"))
			mOption5 = groupBase.getInt(profileName + "opt5", 0);
		if (groupBase.contains(profileName + "opt6"))
			mOption6 = groupBase.getInt(profileName + "opt6", 0);
		if (groupBase.contains(profileName + "opt7"))
			mOption7 = groupBase.getInt(profileName + "opt7", 0);
		if (groupBase.contains(profileName + "opt8"))
			mOption8 = groupBase.getInt(profileName + "opt8", 0);
		if (groupBase.contains(profileName + "opt9"))
			mOption9 = groupBase.getInt(profileName + "opt9", 0);
		if (typeProgram()) {
			// legacy "bs" keys override the options and are removed once read
			if (groupBase.contains(profileName + "bs0"))
				mOption0 = groupBase.getInt(profileName + "bs0", 0);
			if (groupBase.contains(profileName + "bs1"))
				mOption1 = groupBase.getInt(profileName + "bs1", 0);
			if (groupBase.contains(profileName + "bs2"))
				mOption2 = groupBase.getInt(profileName + "bs2", 0);
			if (groupBase.contains(profileName + "bs3"))
				mOption3 = groupBase.getInt(profileName + "bs3", 0);
			if (groupBase.contains(profileName + "bs4"))
				mOption4 = groupBase.getInt(profileName + "bs4", 0);
			if (groupBase.contains(profileName + "bs5"))
				mOption5 = groupBase.getInt(profileName + "bs5", 0);
			if (groupBase.contains(profileName + "bs6"))
				mOption6 = groupBase.getInt(profileName + "bs6", 0);
			if (groupBase.contains(profileName + "bs7"))
				mOption7 = groupBase.getInt(profileName + "bs7", 0);
			if (groupBase.contains(profileName + "bs8"))
				mOption8 = groupBase.getInt(profileName + "bs8", 0);
			if (groupBase.contains(profileName + "bs9"))
				mOption9 = groupBase.getInt(profileName + "bs9", 0);
			// This removal is committed on every PROGRAM load, even when no "bs" key existed.
			SharedPreferences.Editor editor = groupBase.edit();
			editor.remove(profileName + "bs0");
			editor.remove(profileName + "bs1");
			editor.remove(profileName + "bs2");
			editor.remove(profileName + "bs3");
			editor.remove(profileName + "bs4");
			editor.remove(profileName + "bs5");
			editor.remove(profileName + "bs6");
			editor.remove(profileName + "bs7");
			editor.remove(profileName + "bs8");
			editor.remove(profileName + "bs9");
			editor.commit();
		}

	}

    /**
     * Returns true for every instance, whatever its type.
     */
    public boolean historicalBrush() {
        return true;
    }

	/**
	 * Same as setNative(false): the native script is not asked for fresh size values.
	 */
	public void setNative() {
        setNative(false);
	}

	/**
	 * Sends mode first, then blend, size, opacity and the flags. The texture, bitmap and script
	 * steps follow, and the option slots come last.
	 */
	public void setNative(boolean resetSize) {
		CanvasActivity.nSetBrushMode(mType);
		CanvasActivity.nSetBrushBlend(mBlend);
		CanvasActivity.nSetBrushSize(mR);
		CanvasActivity.nSetBrushMinR(mMinR);
		CanvasActivity.nSetBrushOpacity(mOpacity);
		CanvasActivity.nSetBrushPressWidth(mPressWidth);
		CanvasActivity.nSetBrushPressTrans(mPressTrans);
		CanvasActivity.nSetBrushSoftEdge(mSoftEdge);
		CanvasActivity.nSetBrushIriNuki(mIriNuki);

        // A null name is sent as the empty string; nSetBrushTexture is called only after the name
        // has been set.
        if (mTextureName != null)
            CanvasActivity.nSetBrushTextureName(mTextureName);
        else
            CanvasActivity.nSetBrushTextureName("");

		CanvasActivity.nSetBrushTexture();
        CanvasActivity.nSetBrushTextureOp(mTextureOp);
        CanvasActivity.nSetBrushTextureEffect(mTextureEffect);

        // The bitmap name goes first, the Bitmap only when non-null, and nSetBrushBitmapMDP after
        // both.
        if (typeBitmap()) {
            CanvasActivity.nSetBrushBitmapName(mBitmapName);
            if (mBitmap != null)
                CanvasActivity.nSetBrushBitmap(mBitmap);
            CanvasActivity.nSetBrushBitmapMDP();
        }

		if (mType == PROGRAM) {
            if (mScriptName != null)
                CanvasActivity.nSetBrushScript(mScriptName);

			// With resetSize true, mR and mMinR are read back from the native side, and
			// setDefaultOption pulls the native options. The loop below then sends those native
			// values, not the ones held before this call.
			CanvasActivity.nSetBrushScriptParam(resetSize);
			if (resetSize) {
				mR = CanvasActivity.nGetBrushSize();
				mMinR = CanvasActivity.nGetBrushMinR();
				setDefaultOption();
			}
		}
		// Only the first optNum slots are sent, up to ten. Example: an optNum of 3 sends mOption0
		// through mOption2, and 0 or less sends none.
		int optNum = CanvasActivity.nGetBrushOptionNum();
		if (optNum >= 1)
			CanvasActivity.nSetBrushOption(0, mOption0);
		if (optNum >= 2)
			CanvasActivity.nSetBrushOption(1, mOption1);
		if (optNum >= 3)
			CanvasActivity.nSetBrushOption(2, mOption2);
		if (optNum >= 4)
			CanvasActivity.nSetBrushOption(3, mOption3);
		if (optNum >= 5)
			CanvasActivity.nSetBrushOption(4, mOption4);
		if (optNum >= 6)
			CanvasActivity.nSetBrushOption(5, mOption5);
		if (optNum >= 7)
			CanvasActivity.nSetBrushOption(6, mOption6);
		if (optNum >= 8)
			CanvasActivity.nSetBrushOption(7, mOption7);
		if (optNum >= 9)
			CanvasActivity.nSetBrushOption(8, mOption8);
		if (optNum >= 10)
			CanvasActivity.nSetBrushOption(9, mOption9);
		CanvasActivity.nForceBrushOptionValue();
	}

	/**
	 * Reads the native brush state back into the fields. mName, mSoftEdge, mIriNuki and mBitmap
	 * are not read and keep their values, while all ten options are read whatever
	 * nGetBrushOptionNum reports.
	 */
	public void getNative() {
		mType = CanvasActivity.nGetBrushMode();
		mBlend = CanvasActivity.nGetBrushBlend();
		mR = CanvasActivity.nGetBrushSize();
		mMinR = CanvasActivity.nGetBrushMinR();
		mOpacity = CanvasActivity.nGetBrushOpacity();
		mPressWidth = CanvasActivity.nGetBrushPressWidth();
		mPressTrans = CanvasActivity.nGetBrushPressTrans();
		mBitmapName = CanvasActivity.nGetBrushBitmapName();
		mScriptName = CanvasActivity.nGetBrushScriptName();
        mTextureName = CanvasActivity.nGetBrushTextureName();
        mTextureOp = CanvasActivity.nGetBrushTextureOp();
        mTextureEffect = CanvasActivity.nGetBrushTextureEffect();

		mOption0 = CanvasActivity.nGetBrushOption(0);
		mOption1 = CanvasActivity.nGetBrushOption(1);
		mOption2 = CanvasActivity.nGetBrushOption(2);
		mOption3 = CanvasActivity.nGetBrushOption(3);
		mOption4 = CanvasActivity.nGetBrushOption(4);
		mOption5 = CanvasActivity.nGetBrushOption(5);
		mOption6 = CanvasActivity.nGetBrushOption(6);
		mOption7 = CanvasActivity.nGetBrushOption(7);
		mOption8 = CanvasActivity.nGetBrushOption(8);
		mOption9 = CanvasActivity.nGetBrushOption(9);
	}
}
