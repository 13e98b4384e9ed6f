/*
 * Shows a list of layer blend modes, highlights the one the active layer uses, and on a tap writes
 * the chosen mode to the active layer through CanvasActivity's native calls. List rows and stored
 * blend values use two numberings: rows 0–4 equal values 0–4, while rows 5–19 stand for values
 * 6–20. The selection code and the click handler must therefore apply the same shift. After a
 * change the canvas is repainted and the layer panel of the active UI layout is refreshed before
 * the dialog closes.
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

public class DialogBlendFolder extends DialogFragment {

	public DialogBlendFolder() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_blend, container, false);

		CanvasActivity me = (CanvasActivity) getActivity();

		getDialog().setTitle(me.getString(R.string.blend_mode));

		// Rows are added in the order that the row-to-value mapping below relies on. Inserting or
		// reordering an entry means updating both the selection chain and the click handler.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);

		adapter.add(me.getString(R.string.blend_through));
		adapter.add(me.getString(R.string.blend_normal));
		adapter.add(me.getString(R.string.blend_mul));
		adapter.add(me.getString(R.string.blend_add));

		adapter.add(me.getString(R.string.blend_sub));
		adapter.add(me.getString(R.string.blend_div));
		adapter.add(me.getString(R.string.blend_overlay));
		adapter.add(me.getString(R.string.blend_screen));

		adapter.add(me.getString(R.string.blend_lighten));
		adapter.add(me.getString(R.string.blend_darken));
		adapter.add(me.getString(R.string.blend_difference));
		adapter.add(me.getString(R.string.blend_exclusion));

		adapter.add(me.getString(R.string.blend_dodge));
		adapter.add(me.getString(R.string.blend_burn));
		adapter.add(me.getString(R.string.blend_softlight));
		adapter.add(me.getString(R.string.blend_hardlight));

		adapter.add(me.getString(R.string.blend_hue));
		adapter.add(me.getString(R.string.blend_saturation));
		adapter.add(me.getString(R.string.blend_color));
		adapter.add(me.getString(R.string.blend_luminosity));

		ListView lv = (ListView) v.findViewById(R.id.listViewBlend);
		lv.setAdapter(adapter);



		// blend value 5 has no list entry, so later values are shifted by one
		int blend = CanvasActivity.nGetLayerBlend(CanvasActivity.nGetActiveLayer());
		// Example: a layer with blend 7 selects row 6. A value that matches no branch, such as 5
		// or anything outside 0–20, calls setSelection nowhere and leaves the list where it
		// starts.
		if (blend == 0)
			lv.setSelection(0);
		if (blend == 1)
			lv.setSelection(1);
		if (blend == 2)
			lv.setSelection(2);
		if (blend == 3)
			lv.setSelection(3);
		if (blend == 4)
			lv.setSelection(4);
		if (blend == 6)
			lv.setSelection(5);
		if (blend == 7)
			lv.setSelection(6);
		if (blend == 8)
			lv.setSelection(7);
		if (blend == 9)
			lv.setSelection(8);
		if (blend == 10)
			lv.setSelection(9);
		if (blend == 11)
			lv.setSelection(10);
		if (blend == 12)
			lv.setSelection(11);
		if (blend == 13)
			lv.setSelection(12);
		if (blend == 14)
			lv.setSelection(13);
		if (blend == 15)
			lv.setSelection(14);
		if (blend == 16)
			lv.setSelection(15);
		if (blend == 17)
			lv.setSelection(16);
		if (blend == 18)
			lv.setSelection(17);
		if (blend == 19)
			lv.setSelection(18);
		if (blend == 20)
			lv.setSelection(19);


		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The layer is read at tap time, so the value goes to whichever layer is active
				// when the row is tapped. Example: position 5 writes 6 and position 19 writes 20,
				// and no position writes 5.
				int layer = CanvasActivity.nGetActiveLayer();
				if (position == 0)
					CanvasActivity.nSetLayerBlend(layer, 0);
				if (position == 1)
					CanvasActivity.nSetLayerBlend(layer, 1);
				if (position == 2)
					CanvasActivity.nSetLayerBlend(layer, 2);
				if (position == 3)
					CanvasActivity.nSetLayerBlend(layer, 3);
				if (position == 4)
					CanvasActivity.nSetLayerBlend(layer, 4);

				if (position == 5)
					CanvasActivity.nSetLayerBlend(layer, 6);
				if (position == 6)
					CanvasActivity.nSetLayerBlend(layer, 7);
				if (position == 7)
					CanvasActivity.nSetLayerBlend(layer, 8);
				if (position == 8)
					CanvasActivity.nSetLayerBlend(layer, 9);

				if (position == 9)
					CanvasActivity.nSetLayerBlend(layer, 10);
				if (position == 10)
					CanvasActivity.nSetLayerBlend(layer, 11);
				if (position == 11)
					CanvasActivity.nSetLayerBlend(layer, 12);
				if (position == 12)
					CanvasActivity.nSetLayerBlend(layer, 13);

				if (position == 13)
					CanvasActivity.nSetLayerBlend(layer, 14);
				if (position == 14)
					CanvasActivity.nSetLayerBlend(layer, 15);
				if (position == 15)
					CanvasActivity.nSetLayerBlend(layer, 16);
				if (position == 16)
					CanvasActivity.nSetLayerBlend(layer, 17);
				if (position == 17)
					CanvasActivity.nSetLayerBlend(layer, 18);
				if (position == 18)
					CanvasActivity.nSetLayerBlend(layer, 19);
				if (position == 19)
					CanvasActivity.nSetLayerBlend(layer, 20);


				// Repaint first so the canvas shows the new blend. Then refresh the layer panel of
				// the Tab() or Phone() layout, chosen by ModeTab() or ModePhone(), so its
				// displayed blend matches.
				CanvasActivity me = (CanvasActivity) getActivity();

				me.mView.paintAndInvalidate();
				if (me.mView.UI().ModeTab())
					me.mView.UI().Tab().panelLayer().updatePanel();
				if (me.mView.UI().ModePhone())
					me.mView.UI().Phone().layer().updatePanel();

				DialogBlendFolder.this.dismiss();
			}
		});

		return v;
	}

}
