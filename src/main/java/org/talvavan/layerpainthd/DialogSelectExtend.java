/*
 * Lets the user pick a pixel amount from 1 to 50 and a round option, then extends or shrinks the
 * native selection and repaints. The spinner position is stored in the activity's mSelectExtendPx
 * as a zero-based index, so the amount applied is that index plus one. The caller sets mType
 * before showing the dialog: 0 extends and 1 shrinks. Any other value applies nothing but still
 * repaints.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

public class DialogSelectExtend extends DialogFragment {

	private View mView = null;

	/**
	 * Picks the operation run on OK. The caller must set it before the dialog is shown.
	 */
	public int mType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_select_extend, container, false);
		mView = view;

		final CanvasActivity	act = (CanvasActivity) getActivity();

		getDialog().setTitle(act.getString(R.string.title_select_extend));

		ArrayAdapter<String> adapterPx = new ArrayAdapter<>(act, android.R.layout.simple_spinner_item);
		adapterPx.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		int i;
		// The entry for i sits at position i-1, so position 9 shows "10".
		for (i = 1; i <= 50; ++i) {
			adapterPx.add(String.valueOf(i));
		}
		final Spinner spinnerPx = (Spinner) view.findViewById(R.id.spinnerSelectExtendPx);
		spinnerPx.setAdapter(adapterPx);
		// mSelectExtendPx is used directly as a spinner position, so it must stay within 0..49.
		spinnerPx.setSelection(act.mSelectExtendPx);

		spinnerPx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The value is saved as soon as the spinner changes, so Cancel keeps the new pixel
				// amount. The round checkbox is saved only on OK.
				act.mSelectExtendPx = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxSelectExtendRound);
		checkBox.setChecked(act.mSelectRound);

		Button btn;

		btn = (Button) view.findViewById(R.id.buttonSelectExtendOk);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogSelectExtend.this.dismiss();
				// Turns the zero-based position back into pixels, so position 9 gives 10 px.
				int px = act.mSelectExtendPx + 1;
				act.mSelectRound = checkBox.isChecked();
				if (mType == 0) {
					CanvasActivity.nSelectExtend(px, act.mSelectRound);
				}
				if (mType == 1) {
					CanvasActivity.nSelectShrink(px, act.mSelectRound);
				}
				act.mView.paintAndInvalidate();
			}
		});

		btn = (Button) view.findViewById(R.id.buttonSelectExtendCancel);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogSelectExtend.this.dismiss();
			}
		});

		return view;
	}

}
