/*
 * Shows an undimmed dialog at the bottom of the screen with three sliders for a hue, saturation
 * and brightness filter on the canvas. Moving a slider only updates its signed label. Lifting the
 * finger sends the current values of all three sliders to nFilterHuePreview and repaints the
 * canvas view. OK applies the values with nFilterHue, lets the activity run afterEditCanvas, then
 * dismisses. Cancel just dismisses. Every dismissal goes through onDismiss, which calls
 * nEndFilterMode and repaints, so after OK filter mode ends only once nFilterHue has run.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class DialogFilterHue extends DialogFragment {

	private View mView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

	    getDialog().getWindow().setDimAmount(0.0f); //オーバーレイを透明に
	    getDialog().getWindow().setGravity(Gravity.BOTTOM); //下に配置

		View v = inflater.inflate(R.layout.dialog_filter_hue, container, false);
		mView = v;

		final CanvasActivity activity = (CanvasActivity)getActivity();
		getDialog().setTitle(activity.getString(R.string.filter_hue_sat_bright));

		final SeekBar sbh = (SeekBar)v.findViewById(R.id.seekBarHueHue);
		final SeekBar sbs = (SeekBar)v.findViewById(R.id.seekBarHueSat);
		final SeekBar sbb = (SeekBar)v.findViewById(R.id.seekBarHueBri);
		
		final TextView tvh = (TextView)v.findViewById(R.id.textViewHueHueValue);
		final TextView tvs = (TextView)v.findViewById(R.id.textViewHueSatValue);
		final TextView tvb = (TextView)v.findViewById(R.id.textViewHueBriValue);
		// Each slider starts at its midpoint, which the labels show as 0. Hue spans progress
		// 0..360 and is sent as -180..+180. Saturation and brightness span 0..200 and are sent as
		// the raw progress, with 100 as the midpoint.
		sbh.setMax(360);
		sbh.setProgress(180);
		sbs.setMax(200);
		sbs.setProgress(100);
		sbb.setMax(200);
		sbb.setProgress(100);
		
		// The labels are set by hand because the progress values above were set before any
		// listener was attached, so onProgressChanged did not run for them.
		tvh.setText("0");
		tvs.setText("0");
		tvb.setText("0");
		
		sbh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Each of the three stop-tracking handlers reads every slider, not just the one that
			// moved, so each preview call carries the full current setting.
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				final int h = sbh.getProgress();
				final int s = sbs.getProgress();
				final int b = sbb.getProgress();
				CanvasActivity.nFilterHuePreview(getHue(h),s,b);
				CanvasActivity activity = (CanvasActivity)getActivity();
				activity.mView.paintAndInvalidate();
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				final int h = sbh.getProgress();
				tvh.setText(getHueStr(h));
			}
		});

		sbs.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				final int h = sbh.getProgress();
				final int s = sbs.getProgress();
				final int b = sbb.getProgress();
				CanvasActivity.nFilterHuePreview(getHue(h),s,b);
				CanvasActivity activity = (CanvasActivity)getActivity();
				activity.mView.paintAndInvalidate();
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				final int s = sbs.getProgress();
				tvs.setText(getSVStr(s));
			}
		});

		sbb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				final int h = sbh.getProgress();
				final int s = sbs.getProgress();
				final int b = sbb.getProgress();
				CanvasActivity.nFilterHuePreview(getHue(h),s,b);
				CanvasActivity activity = (CanvasActivity)getActivity();
				activity.mView.paintAndInvalidate();
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				final int b = sbb.getProgress();
				tvb.setText(getSVStr(b));
			}
		});


		final Button ok = (Button)v.findViewById(R.id.buttonHueOk);
		ok.setOnClickListener(new OnClickListener() {
				@Override 
				public void onClick(View v) {
					// The final values are read from the sliders at click time, so OK applies
					// whatever is set now, even if no preview was run for it.
					final int h = sbh.getProgress();
					final int s = sbs.getProgress();
					final int b = sbb.getProgress();
					CanvasActivity.nFilterHue(getHue(h),s,b);
					((CanvasActivity)getActivity()).afterEditCanvas();
					DialogFilterHue.this.dismiss();
				}
		});
		final Button cancel = (Button)v.findViewById(R.id.buttonHueCancel);
		cancel.setOnClickListener(new OnClickListener() {
				@Override 
				public void onClick(View v) {
					DialogFilterHue.this.dismiss();
				}
		});

		return v;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		CanvasActivity.nEndFilterMode();
		CanvasActivity activity = (CanvasActivity)getActivity();
		activity.mView.paintAndInvalidate();
	}
	/**
	 * Turns progress into a signed hue shift: 180 gives 0, 200 gives +20, 0 gives -180 and 360
	 * gives +180.
	 */
	private int getHue(int progress) {
		return progress - 180;
	}
	private String getHueStr(int progress) {
		final int p = getHue(progress);
		// Only positive values get a '+'. Zero prints as '0', and negative values carry their own
		// minus sign, so progress 150 reads '-30'.
		if (p > 0)
			return "+" + String.valueOf(p);
		else
			return String.valueOf(p);
	}
	private String getSVStr(int progress) {
		// Uses the same signed format around the midpoint 100: progress 130 shows '+30' and 70
		// shows '-30'. The value sent to the filter is still the raw progress.
		final int p = progress-100;
		if (p > 0)
			return "+" + String.valueOf(p);
		else
			return String.valueOf(p);
	}
}
