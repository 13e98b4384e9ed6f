/*
 * Builds the main menu as a list dialog. Its title holds the file name (or 'Untitled'), the zoom
 * percent and the canvas size. A tapped row is forwarded to the matching menu method on
 * CanvasActivity, and then the dialog closes. Rows are matched only by position, so the order of
 * the adapter.add calls and the order of the pos checks must stay in step.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class DialogFullscreenMenu extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_share, container, false);

		final CanvasActivity activity = (CanvasActivity)getActivity();

		// nViewZoom is scaled to a percent and truncated by the int cast: 1.5 gives 150, and 0.333
		// gives 33.
		final int zoom = (int)(CanvasActivity.nViewZoom()*100);
		final String fname =  (activity.getFilename() != null) ? activity.getFilename() : "Untitled";
		final String fpath = fname  +" ("+ String.valueOf(zoom)+ "%) ";
		// For example, an unsaved 1024 by 768 canvas at zoom 1.5 gives the title 'Untitled (150%)
		// 1024 * 768'.
		final String title = fpath + String.valueOf(CanvasActivity.nWidth()) + " * " + String.valueOf(CanvasActivity.nHeight());
		getDialog().setTitle(title);


		// addDisable is never called on this adapter, so each row is shown as it was added.
		final DisableAdapter adapter = new DisableAdapter(getActivity(), android.R.layout.simple_list_item_1);
		adapter.add(activity.getString(R.string.menu_clear));
		adapter.add(activity.getString(R.string.menu_new));
		adapter.add(activity.getString(R.string.menu_save));
		adapter.add(activity.getString(R.string.menu_saveas));
		adapter.add(activity.getString(R.string.menu_open));
		adapter.add(activity.getString(R.string.menu_import_export));
		adapter.add(activity.getString(R.string.menu_share));
		
		adapter.add(activity.getString(R.string.menu_canvas));
		adapter.add(activity.getString(R.string.menu_layer));
		adapter.add(activity.getString(R.string.menu_filter));
		adapter.add(activity.getString(R.string.menu_bg));
		adapter.add(activity.getString(R.string.menu_ui));
		
		adapter.add(activity.getString(R.string.menu_others));
		adapter.add(activity.getString(R.string.menu_settings));
		

		final ListView lv = (ListView)v.findViewById(R.id.listViewShare);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				CanvasActivity activity = (CanvasActivity)getActivity();

				// Positions 0 to 13 follow the fourteen rows added above, in the same order. A
				// position that matches none of them calls nothing, and the dialog still closes.
				if (pos == 0)
					activity.menuClear();
				if (pos == 1)
					activity.menuNew();
				if (pos == 2)
					activity.menuSave();
				if (pos == 3)
					activity.menuSaveAs();
				if (pos == 4)
					activity.menuOpen();
				if (pos == 5)
					activity.menuImportExport();
				if (pos == 6)
					activity.menuShare();
				if (pos == 7)
					activity.menuCanvas();
				if (pos == 8)
					activity.menuLayer();
				if (pos == 9)
					activity.menuFilter();
				if (pos == 10)
					activity.menuBg();
				if (pos == 11)
					activity.menuUI();
				if (pos == 12)
					activity.menuOthers();
				if (pos == 13)
					activity.menuSettings();
				
				DialogFullscreenMenu.this.dismiss();
			}
		});
		return v;
	}
}
