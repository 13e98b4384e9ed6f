/*
 * Asks for confirmation before the brush is initialised. OK calls etcBrushInitExec on the
 * CanvasActivity. Cancel has no listener and only closes the dialog.
 */
package org.talvavan.layerpainthd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogInitBrush extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.caution_brush_init));
		builder.setPositiveButton(activity.getString(R.string.ui_ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The activity is fetched again at click time and cast, because the outer variable
				// is typed as a plain Activity.
				CanvasActivity activity = (CanvasActivity)getActivity();
				activity.etcBrushInitExec();
			}
		});
		builder.setNegativeButton(activity.getString(R.string.ui_cancel), null);
		return builder.create();
	}
}
