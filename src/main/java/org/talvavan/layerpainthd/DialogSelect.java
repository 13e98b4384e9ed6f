/*
 * Shows selection commands and transform filter choices in one list, with a check mark on the
 * filter now in use. The first three commands are greyed out when no selection exists. A tap maps
 * the list position either to an activity call or to a new mTransformFilterIndex, then dismisses
 * the dialog. Positions 0 to 2 are commands and positions 3 to 5 are filter indices 0 to 2, so the
 * order of the adds must match the branches in the click listener.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class DialogSelect extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the share dialog's layout and its list view.
		View view = inflater.inflate(R.layout.dialog_share, container, false);

		CanvasActivity	act = (CanvasActivity) getActivity();

		getDialog().setTitle(act.getString(R.string.menu_selection));

		final DisableAdapter ad = new DisableAdapter(getActivity(),
				android.R.layout.simple_list_item_1);

		ad.add(act.getString(R.string.select_invert));
		ad.add(act.getString(R.string.select_extend));
		ad.add(act.getString(R.string.select_shrink));

		String s0 = act.getString(R.string.select_nearest);
		String s1 = act.getString(R.string.select_bilinear);
		String s2 = act.getString(R.string.select_bicubic);
		// Only the entry that matches the current index gets the check prefix, so a value outside
		// 0..2 marks none.
		if (act.mTransformFilterIndex == 0) s0 = "✓ " + s0;
		if (act.mTransformFilterIndex == 1) s1 = "✓ " + s1;
		if (act.mTransformFilterIndex == 2) s2 = "✓ " + s2;

		ad.add(s0);
		ad.add(s1);
		ad.add(s2);

		ListView lv = (ListView) view.findViewById(R.id.listViewShare);
		lv.setAdapter(ad);
		// Disabled rows report isEnabled false through DisableAdapter, so ListView does not
		// deliver clicks on them to the listener.
		if (!CanvasActivity.nSelectExists()) {
			ad.addDisable(0);
			ad.addDisable(1);
			ad.addDisable(2);
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CanvasActivity act = (CanvasActivity) DialogSelect.this.getActivity();
				if (position == 0) {
					act.selectInvert();
				}
				if (position == 1) {
					act.selectExtend(10, true);
				}
				if (position == 2) {
					act.selectShrink(10, true);
				}
				// Positions 3, 4 and 5 map to filter index position minus 3.
				if (position == 3) {
					act.mTransformFilterIndex = 0;
				}
				if (position == 4) {
					act.mTransformFilterIndex = 1;
				}
				if (position == 5) {
					act.mTransformFilterIndex = 2;
				}
				DialogSelect.this.dismiss();
			}
		});

		return view;
	}

}
