/*
 * Lets the user rename the layer that was active when the dialog opened. The field is filled with
 * the layer's current name, and OK writes the edited text back with nSetLayerName before
 * refreshing the layer panel.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

// アクティブなレイヤーの名前を変更するダイアログ
public class DialogLayerName extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_layer_name, container, false);

		final CanvasActivity activity = (CanvasActivity)getActivity();
		getDialog().setTitle(activity.getString(R.string.ui_layer_name));

		final EditText nameText = (EditText)v.findViewById(R.id.editTextLayerName);

		// Captured once, so the rename targets this layer even if the active layer changes before
		// OK is pressed.
		final int layerIndex = CanvasActivity.nGetActiveLayer();
		nameText.setText(CanvasActivity.nGetLayerName(layerIndex));
		
		final Button ok = (Button)v.findViewById(R.id.buttonLayerNameOk);
		ok.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				// The text is passed exactly as typed. No trimming or empty check is done here, so
				// an empty field sets an empty name.
				final String name = nameText.getText().toString();
				CanvasActivity.nSetLayerName(layerIndex, name);

				final CanvasActivity activity = (CanvasActivity) getActivity();
				// The layer panel of the current mode is refreshed so the new name shows. The canvas
				// is only invalidated, not repainted.
				if (activity.mView.UI().ModeTab()) activity.mView.UI().Tab().panelLayer().updateAll();
				if (activity.mView.UI().ModePhone()) activity.mView.UI().Phone().layer().updateAll();
				activity.mView.invalidate();
				
				DialogLayerName.this.dismiss();
			}
		});
		final Button cancel = (Button)v.findViewById(R.id.buttonLayerNameCancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				// Cancel changes nothing, because the name is only written in the OK handler.
				DialogLayerName.this.dismiss();
			}
		});

		return v;
	}
}
