/*
 * Asks for confirmation before deleting the current brush. The message is that brush's name, read
 * from the option panel of the Tab() layout, and OK removes it through removeCurrentBrush. Cancel
 * has no listener, so it only closes the dialog and nothing is deleted.
 */
package org.talvavan.layerpainthd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogDeleteBrush extends DialogFragment {

	public DialogDeleteBrush() {

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		CanvasActivity me = (CanvasActivity) getActivity();

		AlertDialog.Builder dlg = new AlertDialog.Builder(me);
		dlg.setTitle(me.getString(R.string.caution_brush_delete));
		dlg.setMessage(me.mView.UI().Tab().panelOption().currentBrush().mName);
		dlg.setPositiveButton(me.getString(R.string.ui_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CanvasActivity me = (CanvasActivity) getActivity();
				me.mView.UI().Tab().panelOption().removeCurrentBrush();
			}
		});
		dlg.setNegativeButton(me.getString(R.string.ui_cancel), null);
		return dlg.create();
	}

}
