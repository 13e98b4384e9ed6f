/*
 * Shows a miscellaneous menu of five actions: gallery manager, brush init, brush duplicate,
 * pressure gamma and help. The tapped row is dispatched to the matching CanvasActivity call, and
 * then the dialog closes itself.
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

public class DialogEtc extends DialogFragment {

	public DialogEtc() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_share, container, false);

		Activity me = getActivity();

		getDialog().setTitle(me.getString(R.string.menu_others));

		DisableAdapter adapter = new DisableAdapter(getActivity(), android.R.layout.simple_list_item_1);
		adapter.add(me.getString(R.string.etc_manager));
		adapter.add(me.getString(R.string.etc_brush_init));
		adapter.add(me.getString(R.string.dup_brush));
		adapter.add(me.getString(R.string.menu_pressure_gamma));
		adapter.add(me.getString(R.string.menu_help));

		ListView lv = (ListView) v.findViewById(R.id.listViewShare);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {

				CanvasActivity me = (CanvasActivity) getActivity();

				// Each position triggers exactly one action. Every tap ends with this dialog
				// dismissed, including position 4, which first shows DialogHelp; the help dialog
				// then stays up on its own. Position 0 passes the activity itself to
				// goGalleryManageActivity.
				if (position == 0) {
					me.goGalleryManageActivity(me);
				}

				if (position == 1)
					me.etcBrushInit();
				if (position == 2)
					me.etcBrushDuplicate();
				if (position == 3)
					me.etcBrushPressureGamma();
				if (position == 4)
					me.showDialog(new DialogHelp());

				DialogEtc.this.dismiss();
			}
		});

		return v;
	}

}
