/*
 * Lists the image filters for the active layer, disables those that do not apply to its bit depth,
 * and starts the chosen one through CanvasActivity. Rows 0–2 call begin-prefixed methods, while
 * rows 3–6 call filter methods directly. Disabling depends on nGetLayerBpp of the active layer,
 * read once when the dialog is built.
 */
package org.talvavan.layerpainthd;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class DialogFilter extends DialogFragment {

	public DialogFilter() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_share, container, false);

		Activity me = getActivity();

		getDialog().setTitle(me.getString(R.string.menu_filter));


		DisableAdapter adapter = new DisableAdapter(getActivity(), android.R.layout.simple_list_item_1);

		adapter.add(me.getString(R.string.filter_hue_sat_bright));
		adapter.add(me.getString(R.string.filter_gauss));
		adapter.add(me.getString(R.string.filter_mosaic));
		adapter.add(me.getString(R.string.filter_mono));

		adapter.add(me.getString(R.string.filter_lines));
		adapter.add(me.getString(R.string.filter_cloud));
		adapter.add(me.getString(R.string.filter_sand));

		// 1bit, 8bitレイヤには無効にする
		int bpp = CanvasActivity.nGetLayerBpp(CanvasActivity.nGetActiveLayer());
		if (bpp == UI.BPP_FOLDER || bpp == UI.BPP_1) {
			adapter.addDisable(0);
			adapter.addDisable(1);
			adapter.addDisable(2);
			adapter.addDisable(3);
			adapter.addDisable(4);
			adapter.addDisable(5);
			adapter.addDisable(6);
		}

		// 8-bit layers keep gaussian blur, mosaic, cloud and sand (rows 1, 2, 5 and 6) but lose
		// hue/saturation/brightness, mono and lines. Depths not named here leave every row
		// enabled.
		if (bpp == UI.BPP_8) {
			adapter.addDisable(0);
			adapter.addDisable(3);
			adapter.addDisable(4);
		}

		ListView lv = (ListView) v.findViewById(R.id.listViewShare);
		lv.setAdapter(adapter);


		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				CanvasActivity me = (CanvasActivity) getActivity();

				// Indices must stay aligned with the add order above; for example, position 3 is
				// mono and position 6 is sand.
				if (position == 0)
					me.beginFilterHue();
				if (position == 1)
					me.beginFilterGauss();
				if (position == 2)
					me.beginFilterMosaic();
				if (position == 3)
					me.filterMono();

				if (position == 4)
					me.filterLines();
				if (position == 5)
					me.filterCloud();
				if (position == 6)
					me.filterSand();


				DialogFilter.this.dismiss();
			}
		});

		return v;
	}

}
