/*
 * Lists the files whose names end in .bs in the activity's brush script folder, newest first. On a
 * tap it passes the chosen file name to CanvasActivity.addBrushScript and closes. mList holds the
 * file records in the same order as the adapter rows, so a click position indexes straight into
 * it.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DialogBs extends DialogFragment {

	public DialogBs() {

	}

	/**
	 * Rebuilt each time the view is created; entry i describes adapter row i.
	 */
	ArrayList<MyGalleryFile> mList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_share, container, false);

		CanvasActivity me = (CanvasActivity) getActivity();

		getDialog().setTitle("LayerPaintZero" + "/bs");


		String folder = me.mView.getBrushScriptFolder();

		// arrayList構築
		DisableAdapter adapter = new DisableAdapter(getActivity(), android.R.layout.simple_list_item_1);

        mList = new ArrayList<MyGalleryFile>();

		File[] fileList = new File(folder).listFiles();
		// listFiles returns null when the folder is missing or is not a directory, and the list
		// then stays empty.
		if (fileList != null) {

			// newest first
			Arrays.sort(fileList,new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					// Comparing rhs to lhs reverses the order, so the latest lastModified sorts
					// first: times 200, 100, 300 become 300, 200, 100.
					return (Long.valueOf(rhs.lastModified())).compareTo(Long.valueOf(lhs.lastModified()));
				}
			});
			for (int i=0; i<fileList.length; i++) {
				String filename = fileList[i].getAbsolutePath();

				// Only names with the .bs suffix become rows. Other files are skipped after
				// sorting, which keeps the newest-first order.
				if (filename.endsWith(".bs") == true) {
					MyGalleryFile b = new MyGalleryFile();
					b.mFullpath = filename;
					b.mFilename = fileList[i].getName();
					b.mTime = fileList[i].lastModified();
					
					mList.add(b);
				}
			}
		}

		for (int i=0; i<mList.size(); i++) {
			adapter.add(mList.get(i).mFilename);
		}

		ListView lv = (ListView) v.findViewById(R.id.listViewShare);
		lv.setAdapter(adapter);



		lv.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				CanvasActivity me = (CanvasActivity) getActivity();

				// Only the bare file name, not mFullpath, is passed on.
				me.addBrushScript(mList.get(position).mFilename);

				DialogBs.this.dismiss();
			}
		});


		return v;
	}


}
