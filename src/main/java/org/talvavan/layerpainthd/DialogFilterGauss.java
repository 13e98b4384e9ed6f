/*
 * Runs the gaussian blur step of filter mode. A seek bar picks a radius, releasing the bar
 * previews the blur on the canvas, OK applies it and cancel discards it. However the dialog
 * closes, onDismiss ends the native filter mode and repaints, so OK must apply the filter before
 * dismiss is called. getRadius converts the bar's 0–100 position into a radius, with finer steps
 * at small values.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class DialogFilterGauss extends DialogFragment {

	public DialogFilterGauss() {

	}

	private View mView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No dimming and bottom placement keep the canvas visible while the preview updates.
		getDialog().getWindow().setDimAmount(0.0f);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);

		View v = inflater.inflate(R.layout.dialog_filter_gauss, container, false);
		mView = v;

		CanvasActivity me = (CanvasActivity) getActivity();
		getDialog().setTitle(me.getString(R.string.filter_gauss));


		final SeekBar sbr = (SeekBar) v.findViewById(R.id.seekBarGauss);
		sbr.setMax(100);
		// Starting at 10 gives an initial radius of 5.5.
		sbr.setProgress(10);

		final TextView tvr = (TextView) v.findViewById(R.id.textViewGaussRadiusValue);
		tvr.setText(String.format("%.1f", getRadius(sbr.getProgress())));

		sbr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// While dragging, only the label changes; the native preview runs once on release
				// in onStopTrackingTouch.
				int value = sbr.getProgress();
				float radius = getRadius(value);

				String str = String.format("%.1f", radius);
				tvr.setText(str);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = sbr.getProgress();
				float radius = getRadius(value);

				CanvasActivity.nFilterGaussPreview(radius);
				CanvasActivity me = (CanvasActivity) getActivity();
				me.mView.paintAndInvalidate();
			}
		});


		Button btnOk = (Button) v.findViewById(R.id.buttonGaussOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int value = sbr.getProgress();
				float radius = getRadius(value);

				// Apply the blur, then let afterEditCanvas handle the edited canvas, then dismiss.
				// onDismiss follows and ends filter mode.
				CanvasActivity.nFilterGauss(radius);

				CanvasActivity me = (CanvasActivity) getActivity();
				me.afterEditCanvas();

				DialogFilterGauss.this.dismiss();
			}
		});

		Button btnCancel = (Button) v.findViewById(R.id.buttonGaussCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// filter mode is ended in onDismiss
				DialogFilterGauss.this.dismiss();
			}
		});


		return v;
	}



	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		CanvasActivity.nEndFilterMode();

		CanvasActivity me = (CanvasActivity) getActivity();
		me.mView.paintAndInvalidate();
	}

	/**
	 * Worked values: 10 gives 10/2+0.5 = 5.5, and both 19 and 20 give 10.0, so the first two
	 * pieces meet. 45 gives 25/50·90+10 = 55, 70 gives 100, and 100 gives 30/30·100+100 = 200.
	 * Steps are 0.5 below 20, 1.8 up to 70 and about 3.3 above.
	 */
	private float getRadius(int value) {

		// [0, 20) -> [0.5f, 10.0f)
		// [20, 70) -> [10.0f, 100)
		// [70, 100] -> [100, 200]

		if (value < 20) {
			return (float)value / 2 + 0.5f;
		}
		else if (value < 70) {
			return (float)(value-20) / 50 * 90 + 10.0f;
		}
		else {
			return (float)(value-70) / 30 * 100 + 100.0f;
		}
	}

}
