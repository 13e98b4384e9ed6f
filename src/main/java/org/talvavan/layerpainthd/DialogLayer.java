/*
 * Shows the layer menu for the active layer and disables rows that cannot apply to it. On a tap,
 * it calls the matching CanvasActivity layer method by position, then dismisses.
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

public class DialogLayer extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_share, container, false);

		final Activity activity = getActivity();
		getDialog().setTitle(activity.getString(R.string.layer_title));

		final DisableAdapter adapter = new DisableAdapter(activity, android.R.layout.simple_list_item_1);
		adapter.add(activity.getString(R.string.layer_vert));//0
		adapter.add(activity.getString(R.string.layer_hori));//1
		adapter.add(activity.getString(R.string.layer_merge));//2
		adapter.add(activity.getString(R.string.layer_merge_folder));//3
		adapter.add(activity.getString(R.string.layer_merge_all));//4
		adapter.add(activity.getString(R.string.layer_duplicate));//5
		adapter.add(activity.getString(R.string.layer_import));//6

		// Merge (row 2) ends up disabled if nCanLayerLower is false, if the active layer is a
		// folder, or if a non-folder layer fails nCanLayerMerge. It can be added to the disabled
		// set twice.
		if (!CanvasActivity.nCanLayerLower())
			adapter.addDisable(2);//merge
		// For a folder layer, rows 0, 1 and 2 are disabled and folder merge (row 3) stays enabled.
		// For any other layer, folder merge is always disabled.
		if (UI.BPP_FOLDER == CanvasActivity.nGetLayerBpp(CanvasActivity.nGetActiveLayer())) {
			adapter.addDisable(0);
			adapter.addDisable(1);
			adapter.addDisable(2);
		} else {
			if (!CanvasActivity.nCanLayerMerge())
				adapter.addDisable(2);//merge
			adapter.addDisable(3);//folder
		}


		final ListView lv = (ListView)v.findViewById(R.id.listViewShare);
		lv.setAdapter(adapter);


		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				final CanvasActivity activity = (CanvasActivity)getActivity();
				// The handler does not check the disabled rows itself. It maps each position
				// straight to its method, using the indexes noted beside each add call.
				if (pos == 0)
					activity.layerVert();
				if (pos == 1)
					activity.layerHorizon();
				if (pos == 2)
					activity.layerMerge();
				if (pos == 3)
					activity.layerMergeFolder();
				if (pos == 4)
					activity.layerMergeAll();
				if (pos == 5)
					activity.layerDuplicate();
				if (pos == 6)
					activity.layerImport();

				DialogLayer.this.dismiss();
			}
		});
		return v;
	}
}
