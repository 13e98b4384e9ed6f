/*
 * Lists the canvas-wide operations: crop, resolution, resize, rotate left or right, and flip
 * horizontally or vertically. A tap runs the matching CanvasActivity method and then dismisses the
 * dialog. Row positions 0–6 follow the order of the adapter.add calls, and the click handler maps
 * them by the same numbers.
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

public class DialogCanvas extends DialogFragment {

	public DialogCanvas() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_share, container, false);

		Activity me = getActivity();

		getDialog().setTitle(me.getString(R.string.canvas_title));

		DisableAdapter adapter = new DisableAdapter(getActivity(), android.R.layout.simple_list_item_1);

		adapter.add(me.getString(R.string.canvas_crop));
		adapter.add(me.getString(R.string.canvas_reso));
		adapter.add(me.getString(R.string.canvas_resize));
		adapter.add(me.getString(R.string.canvas_left));

		adapter.add(me.getString(R.string.canvas_right));
		adapter.add(me.getString(R.string.canvas_flip_horizon));
		adapter.add(me.getString(R.string.canvas_flip_vert));

		// crop needs a selection
		if (CanvasActivity.nSelectExists() == false)
			adapter.addDisable(0);

		ListView lv = (ListView) v.findViewById(R.id.listViewShare);
		lv.setAdapter(adapter);


		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				CanvasActivity me = (CanvasActivity) getActivity();

				// Positions map one-to-one onto the rows added above; for example, position 3
				// rotates left and position 6 flips vertically. Changing the add order means
				// changing these indices too.
				if (position == 0)
					me.canvasCrop();
				if (position == 1)
					me.canvasResolution();
				if (position == 2)
					me.canvasResize();
				if (position == 3)
					me.canvasRotateLeft();

				if (position == 4)
					me.canvasRotateRight();
				if (position == 5)
					me.canvasFlipHorizon();
				if (position == 6)
					me.canvasFlipVert();

				DialogCanvas.this.dismiss();

			}
		});

		return v;
	}

}
