/*
 * A string list adapter whose rows can be disabled by position. A disabled row is drawn as
 * disabled and is not treated as clickable by the list. Disabled positions are kept in a list that
 * is searched in order on each query.
 */
package org.talvavan.layerpainthd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DisableAdapter extends ArrayAdapter<String> {

	private ArrayList<Integer> mDisableList = null;
	private int mResID = -1;

	@Override
	public boolean isEnabled(int position) {
		return !disabled(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Always false, even with no rows disabled, so ListView asks isEnabled for each position.
		return false;
	}

	public DisableAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mDisableList = new ArrayList<Integer>();
		mResID = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused, but setEnabled below runs every time, so the row never
		// keeps the state of the row it last showed.
		if(convertView == null){
		      LayoutInflater inflater = (LayoutInflater)getContext().
		      getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mResID, null);
		}
		final TextView mainText = (TextView) convertView.findViewById(android.R.id.text1);
		if (mainText != null) mainText.setText(getItem(position));
		convertView.setEnabled(!disabled(position));
		return convertView;
	}

	/**
	 * Duplicates are harmless, and there is no way to enable an index again.
	 */
	public void addDisable(int index) {
		mDisableList.add(index);
	}

	private boolean disabled(int index) {
		for (int i = 0; i < mDisableList.size(); ++i) {
			// The Integer is unboxed against the int, so this compares values.
			if (mDisableList.get(i) == index) return true;
		}
		return false;
	}

}
