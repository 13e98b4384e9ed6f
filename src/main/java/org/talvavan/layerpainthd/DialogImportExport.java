/*
 * Lists import and export actions. On a tap, it calls the matching CanvasActivity method by row
 * position, then repaints the canvas, refreshes the tablet layer panel and dismisses.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DialogImportExport extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_import_export, container, false);

		final CanvasActivity activity = (CanvasActivity)getActivity();
		getDialog().setTitle(activity.getString(R.string.menu_import_export));

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_list_item_1);
		adapter.add(activity.getString(R.string.import_psd));
		adapter.add(activity.getString(R.string.export_psd));
		adapter.add(activity.getString(R.string.export_png));
		adapter.add(activity.getString(R.string.export_png_trans));
		adapter.add(activity.getString(R.string.export_jpeg));
		adapter.add(activity.getString(R.string.import_from_gallery));

		final ListView lv = (ListView)v.findViewById(R.id.listViewImportExport);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				final CanvasActivity activity = (CanvasActivity)getActivity();
				// Rows 2 and 3 share exportPng. true is passed only for the row labelled with the
				// transparent PNG string.
				if (pos == 0)
					activity.importPsd();
				if (pos == 1)
					activity.exportPsd();
				if (pos == 2)
					activity.exportPng(false);
				if (pos == 3)
					activity.exportPng(true);
				if (pos == 4)
					activity.exportJpeg();
				if (pos == 5)
					activity.openGallery(100);
				
				// These calls run after whichever action was chosen, and even when the position
				// matched none, so the canvas and the layer panel are refreshed on every tap.
				activity.mView.paintAndInvalidate();
				activity.mView.UI().Tab().panelLayer().updatePanel();
				DialogImportExport.this.dismiss();
			}
		});
		return v;
	}
}
