/*
 * Builds a scrollable form for the option panel's current brush, with labels, text fields and
 * check boxes created in code. For each setter in OPTIONS it probes which of the brush's ten
 * option slots that setter writes for this brush type, and it shows a field only for slots in use,
 * keeping the slot index in mSlots. On OK the listener clamps size and opacity, writes the flags
 * and each shown option back through its setter, then calls brushListChanged. Cancel leaves the
 * brush untouched.
 */
package org.talvavan.layerpainthd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Edits the current brush of the option panel: size, minimum size, opacity, the pressure and
 * soft edge flags, and the options whose setters its type uses. OK sends it to the engine and
 * saves; a value that does not parse keeps the old one.
 */
public class DialogBrushEdit extends DialogFragment {
	interface Option {
		void set(BrushProperty b, int value);
	}
	/**
	 * Parallel to OPTIONS: entry i labels the field for setter i, so both arrays must keep the
	 * same length and order.
	 */
	static final int[] OPTION_NAMES = { R.string.brush_interval, R.string.brush_color_jitter,
			R.string.brush_hue_jitter, R.string.brush_particle_size, R.string.brush_particle_size_random,
			R.string.brush_apply_color, R.string.brush_rotate_along, R.string.brush_rotate_random };
	static final Option[] OPTIONS = { (b, v) -> b.setInterval(v), (b, v) -> b.setColorJitter(v),
			(b, v) -> b.setHueJitter(v), (b, v) -> b.setParticleSize(v), (b, v) -> b.setParticleSizeRandom(v),
			(b, v) -> b.setApplyColor(v), (b, v) -> b.setRotateAlong(v), (b, v) -> b.setRotateRandom(v) };

	private EditText mSize, mMinSize, mOpacity;
	private CheckBox mPressWidth, mPressTrans, mSoftEdge;
	/**
	 * Indexed like OPTIONS; an entry stays null when the brush type does not use that option, and
	 * the OK handler relies on that to skip it.
	 */
	private EditText[] mOptions = new EditText[OPTIONS.length];
	private int[] mSlots = new int[OPTIONS.length];

	/**
	 * Collects the ten option fields in slot order 0..9, the index space that slot() returns and
	 * mSlots stores.
	 */
	static int[] options(BrushProperty b) {
		return new int[] { b.mOption0, b.mOption1, b.mOption2, b.mOption3, b.mOption4,
				b.mOption5, b.mOption6, b.mOption7, b.mOption8, b.mOption9 };
	}
	// setter が書くスロット。この種類で使わなければ -1
	static int slot(int type, Option o) {
		BrushProperty t = new BrushProperty();	// オプションはすべて 0
		t.mType = type;
		// Writing 1 marks the slot, so the first field that reads 1 afterwards is the one this
		// setter touched for the given type; for example, a setter that stores into mOption2
		// yields 2.
		o.set(t, 1);
		int[] opt = options(t);
		for (int i = 0; i < opt.length; i++)
			if (opt[i] == 1)
				return i;
		return -1;
	}

	private EditText field(LinearLayout l, int label, String value) {
		TextView t = new TextView(getActivity());
		t.setText(label);
		l.addView(t);
		EditText e = new EditText(getActivity());
		e.setText(value);
		l.addView(e);
		return e;
	}
	private CheckBox check(LinearLayout l, int label, boolean value) {
		CheckBox c = new CheckBox(getActivity());
		c.setText(label);
		c.setChecked(value);
		l.addView(c);
		return c;
	}
	/**
	 * Parses the whole field as a float; empty or non-numeric text falls back to old, so a cleared
	 * field leaves the value unchanged.
	 */
	private static float number(EditText e, float old) {
		try {
			return Float.parseFloat(e.getText().toString());
		} catch (NumberFormatException ex) {
			return old;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CanvasActivity me = (CanvasActivity) getActivity();
		final BrushProperty b = me.mView.UI().Tab().panelOption().currentBrush();
		LinearLayout l = new LinearLayout(me);
		l.setOrientation(LinearLayout.VERTICAL);
		mSize = field(l, R.string.brush_size, String.valueOf(b.mR));
		mMinSize = field(l, R.string.brush_min_size, String.valueOf(b.mMinR));
		// Opacity is stored as 0..1 but edited as a whole percent, so 0.35 shows as 35.
		mOpacity = field(l, R.string.brush_opacity, String.valueOf(Math.round(b.mOpacity * 100)));
		mPressWidth = check(l, R.string.brush_press_width, b.mPressWidth);
		mPressTrans = check(l, R.string.brush_press_trans, b.mPressTrans);
		mSoftEdge = check(l, R.string.brush_soft_edge, b.mSoftEdge);
		for (int i = 0; i < OPTIONS.length; i++) {
			// Slots are probed from the brush type each time the dialog is created, so the type
			// alone decides which option fields appear.
			mSlots[i] = slot(b.mType, OPTIONS[i]);
			if (mSlots[i] >= 0)
				mOptions[i] = field(l, OPTION_NAMES[i], String.valueOf(options(b)[mSlots[i]]));
		}
		ScrollView sv = new ScrollView(me);
		sv.addView(l);

		AlertDialog.Builder dlg = new AlertDialog.Builder(me);
		dlg.setTitle(b.mName);
		dlg.setView(sv);
		dlg.setPositiveButton(me.getString(R.string.ui_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// サイズと不透明度は PhoneOption のスライダーと同じ範囲
				b.mR = Math.max(0.5f, Math.min(1000f, number(mSize, b.mR)));
				b.mMinR = number(mMinSize, b.mMinR);
				// The fallback is the old value times 100, so it passes through the same /100 as
				// typed input; a typed 150 clamps to 1.0, and a typed 0 clamps to 0.01.
				b.mOpacity = Math.max(0.01f, Math.min(1f, number(mOpacity, b.mOpacity * 100) / 100));
				b.mPressWidth = mPressWidth.isChecked();
				b.mPressTrans = mPressTrans.isChecked();
				b.mSoftEdge = mSoftEdge.isChecked();
				for (int i = 0; i < OPTIONS.length; i++)
					if (mOptions[i] != null)
						OPTIONS[i].set(b, (int) number(mOptions[i], options(b)[mSlots[i]]));
				CanvasActivity me = (CanvasActivity) getActivity();
				// brushListChanged sends the edited brush to the engine, saves both lists and
				// refreshes the tab preview and the phone panel.
				me.mView.UI().Tab().panelOption().brushListChanged();
			}
		});
		dlg.setNegativeButton(me.getString(R.string.ui_cancel), null);
		return dlg.create();
	}
}
