/*
 * Shows an undimmed dialog at the bottom of the screen with one slider for the mosaic cell size.
 * The size is the slider progress plus 2, so the range is 2..256 and the dialog opens at 4. The
 * label follows every change. nFilterMosaicPreview runs, and the canvas repaints, only when the
 * finger lifts. OK applies the size with nFilterMosaic. Any dismissal, including Cancel, ends
 * filter mode in onDismiss and repaints.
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

public class DialogFilterMosaic extends DialogFragment {

	private View mView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

	    getDialog().getWindow().setDimAmount(0.0f); //オーバーレイを透明に
	    getDialog().getWindow().setGravity(Gravity.BOTTOM); //下に配置
		
		
		View v = inflater.inflate(R.layout.dialog_filter_mosaic, container, false);
		mView = v;

		final CanvasActivity activity = (CanvasActivity)getActivity();
		getDialog().setTitle(activity.getString(R.string.filter_mosaic));

		final SeekBar sbr = (SeekBar)v.findViewById(R.id.seekBarMosaic);
		// A maximum of 254 plus the offset of 2 caps the size at 256. Progress 0 gives the
		// smallest size, 2.
		sbr.setMax(254);
		sbr.setProgress(2);

		final TextView tvr = (TextView)v.findViewById(R.id.textViewMosaicValue);
		// The label is set by hand because setProgress ran before the listener was attached.
		tvr.setText(String.valueOf(sbr.getProgress() + 2));

		sbr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				// The same offset of 2 is added here, in the label update and in OK, so all three
				// must change together.
				final int r = sbr.getProgress() + 2;
				CanvasActivity.nFilterMosaicPreview(r);
				CanvasActivity activity = (CanvasActivity)getActivity();
				activity.mView.paintAndInvalidate();
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				final String str = String.valueOf(sbr.getProgress() + 2);
				tvr.setText(str);
				
			}
		});
		
		final Button ok = (Button)v.findViewById(R.id.buttonMosaicOk);
		ok.setOnClickListener(new OnClickListener() {
				@Override 
				public void onClick(View v) {
					final int r = sbr.getProgress() + 2;
					// OK calls afterEditCanvas before dismissing. onDismiss then ends filter mode.
					CanvasActivity.nFilterMosaic(r);
					final CanvasActivity activity = (CanvasActivity)getActivity(); 
					activity.afterEditCanvas();
					DialogFilterMosaic.this.dismiss();
				}
		});
		final Button cancel = (Button)v.findViewById(R.id.buttonMosaicCancel);
		cancel.setOnClickListener(new OnClickListener() {
				@Override 
				public void onClick(View v) {
					// Cancel makes no final filter call. Only the calls in onDismiss run.
					DialogFilterMosaic.this.dismiss();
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
}
