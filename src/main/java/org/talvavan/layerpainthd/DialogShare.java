/*
 * Offers five share formats in a list and passes the tapped position to the matching share method
 * on the activity. Positions 0 and 1 both share PNG and differ only in the flag given to sharePng.
 * After any tap the canvas is repainted, the layer panel is refreshed and the dialog is dismissed.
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

public class DialogShare extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_share, container, false);

		CanvasActivity	act = (CanvasActivity) getActivity();

		getDialog().setTitle(act.getString(R.string.menu_share));

		ArrayAdapter<String> ad = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_list_item_1);
		// The order of these adds sets the positions tested in the listener below, so inserting an
		// entry shifts every later branch.
		ad.add(act.getString(R.string.share_png));
		ad.add(act.getString(R.string.share_png_trans));
		ad.add(act.getString(R.string.share_jpeg));
		ad.add(act.getString(R.string.share_mdp));
		ad.add(act.getString(R.string.share_psd));

		ListView lv = (ListView) view.findViewById(R.id.listViewShare);
		lv.setAdapter(ad);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CanvasActivity act = (CanvasActivity) DialogShare.this.getActivity();
				if (position == 0) {
					act.sharePng(false);
				}
				if (position == 1) {
					act.sharePng(true);
				}
				if (position == 2) {
					act.shareJpeg();
				}
				if (position == 3) {
					act.shareMdp();
				}
				if (position == 4) {
					act.sharePsd();
				}
				// This runs for every position, after the share call has returned.
				act.mView.paintAndInvalidate();
				act.mView.UI().Tab().panelLayer().updatePanel();
				DialogShare.this.dismiss();
			}
		});

		return view;
	}

}
