/*
 * Edits the effect of the layer that is active when the dialog opens. A spinner picks one of three
 * effect types, and a slider picks a width of 1 to 10 px. Both controls start from the layer's
 * current values. Nothing is sent to the canvas until OK, which passes the type and width to
 * nSetLayerEffect for that layer and repaints. Cancel closes the dialog without sending any of the
 * edits.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class DialogLayerEffect extends DialogFragment {

	private View mView = null;

	/**
	 * Enables the width slider and its label only for effect types other than 0. It finds the
	 * views through mView, so it can only run after onCreateView has stored the inflated view.
	 */
	private void updateEdgePx () {
		final Spinner spin = (Spinner)mView.findViewById(R.id.spinner_layer_effect);
		final SeekBar sbr = (SeekBar)mView.findViewById(R.id.seekBarLayerEffect);
		final TextView tvr = (TextView)mView.findViewById(R.id.textViewLayerEffectPxPx);
		sbr.setEnabled(spin.getSelectedItemPosition() != 0);
		tvr.setEnabled(spin.getSelectedItemPosition() != 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_layer_effect, container, false);
		mView = v;

		final CanvasActivity activity = (CanvasActivity)getActivity();
		getDialog().setTitle(activity.getString(R.string.ui_layer_effect));

		// The layer index is captured once, so OK writes to this layer even if the active layer
		// changes while the dialog is open.
		final int layerIndex = CanvasActivity.nGetActiveLayer();
		final int idx =  CanvasActivity.nGetLayerEffectType(layerIndex);
		final int px =  CanvasActivity.nGetLayerEffectPx(layerIndex);


		final Spinner spin = (Spinner)v.findViewById(R.id.spinner_layer_effect);
		final SeekBar sbr = (SeekBar)v.findViewById(R.id.seekBarLayerEffect);
		final TextView tvr = (TextView)v.findViewById(R.id.textViewLayerEffectPxPx);
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.xml.my_spinner_item);
		adapter.add(activity.getString(R.string.ui_layer_effect0));
		adapter.add(activity.getString(R.string.ui_layer_effect1));
		adapter.add(activity.getString(R.string.ui_layer_effect2));
		spin.setAdapter(adapter);
		// idx is used directly as the spinner row, so it has to be 0, 1 or 2 to match the three
		// entries added above.
		spin.setSelection(idx);

		// Width is progress plus 1, so a maximum of 9 gives 1..10 px. A stored width of 3 sets
		// progress 2, and the label reads '3 px'.
		sbr.setMax(9);
		sbr.setProgress(px-1);
		tvr.setText(String.valueOf(sbr.getProgress()+1) + " px");

		// Called once by hand so the enabled state matches the selection set above without waiting
		// for a selection event.
		updateEdgePx();

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				updateEdgePx();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		sbr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				final int px = sbr.getProgress()+1;
				tvr.setText(String.valueOf(px) + " px");
			}
		});

		final Button ok = (Button)v.findViewById(R.id.buttonLayerEffectOk);
		ok.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				// The width is sent even when type 0 is chosen and the slider is disabled. It then
				// holds whatever the slider last showed.
				final int idx = spin.getSelectedItemPosition();
				final int px = sbr.getProgress()+1;
				CanvasActivity.nSetLayerEffect(layerIndex, idx, px);
				
				CanvasActivity activity = (CanvasActivity)getActivity(); 
				activity.mView.paintAndInvalidate();
				
				DialogLayerEffect.this.dismiss();
			}
		});
		final Button cancel = (Button)v.findViewById(R.id.buttonLayerEffectCancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				DialogLayerEffect.this.dismiss();
			}
		});

		return v;
	}
}
