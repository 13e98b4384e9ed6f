/*
 * Shows a save-as dialog that offers the current time in milliseconds as the default file name. On
 * OK it adds the ".mdp" extension and asks the activity's canvas view to save under that name. The
 * file name, title and last-save time are updated only when saveMdp returns a non-null path. OK
 * dismisses the dialog whether or not anything was saved.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DialogSaveAs extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_saveas, container, false);

		CanvasActivity	act = (CanvasActivity) getActivity();

		getDialog().setTitle(act.getString(R.string.menu_saveas));

		// The default name is the epoch milliseconds, for example "1700000000000", and selectAll
		// below lets typing replace it at once.
		String fname = String.valueOf(System.currentTimeMillis());
		final EditText et = (EditText) view.findViewById(R.id.editTextSaveAs);
		et.setText(fname);
		et.selectAll();

		TextView tv = (TextView) view.findViewById(R.id.textViewSaveAs);
		tv.setText(".mdp");

		Button btn;

		btn = (Button) view.findViewById(R.id.buttonSaveAsOk);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = et.getText().toString();
				// An empty field skips saving, but the dialog is still dismissed below.
				if (!s.equals("")) {
					s = s + ".mdp";
					CanvasActivity act = (CanvasActivity) getActivity();
					String path = act.mView.saveMdp(s, true);
					// A null path means the save did not happen, so the stored file name, title
					// and last-save time keep their earlier values.
					if (path != null) {
						act.setFilename(s);
						act.mView.updateTitle();
						act.mLastSaveMilisec = System.currentTimeMillis();
					}
				}
				DialogSaveAs.this.dismiss();
			}
		});

		btn = (Button) view.findViewById(R.id.buttonSaveAsCancel);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogSaveAs.this.dismiss();
			}
		});

		return view;
	}

}
