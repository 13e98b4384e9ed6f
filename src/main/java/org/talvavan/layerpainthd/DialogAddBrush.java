/*
 * Shows a list of brush kinds and passes the chosen position to the canvas activity. Entries are
 * added in the same order as the IDX constants, so a list position equals its constant.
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

public class DialogAddBrush extends DialogFragment {
    //　ブラシ種類
    public final static int IDX_STORE = 0;
    public final static int IDX_PEN = 1;
    public final static int IDX_AIR = 2;
    public final static int IDX_WC = 3;
    public final static int IDX_FINGER = 4;
    public final static int IDX_BLUR = 5;
    public final static int IDX_MIX = 6;
    public final static int IDX_EDGE = 7;
    public final static int IDX_EDGE2 = 8;
    public final static int IDX_BITMAP = 9;
    public final static int IDX_BITMAP_WC = 10;
    public final static int IDX_SCATTER = 11;
    public final static int IDX_SCATTER_WC = 12;
    public final static int IDX_SCATTER_MIX = 13;
    public final static int IDX_ROLLER = 14;
    public final static int IDX_SCRIPT = 15;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the share dialog's layout and list view.
        View view = inflater.inflate(R.layout.dialog_share, container, false);

        final CanvasActivity act = (CanvasActivity) getActivity();
        getDialog().setTitle(act.getString(R.string.add_brush));

        // Sixteen entries, positions 0 to 15, one per IDX constant from IDX_STORE to IDX_SCRIPT.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        adapter.add(act.getString(R.string.bn_store));
        adapter.add(act.getString(R.string.bn_pen));
        adapter.add(act.getString(R.string.bn_air));
        adapter.add(act.getString(R.string.bn_wc));
        adapter.add(act.getString(R.string.bn_finger));
        adapter.add(act.getString(R.string.bn_blur));
        adapter.add(act.getString(R.string.bn_mix));
        adapter.add(act.getString(R.string.bn_edge));
        adapter.add(act.getString(R.string.bn_edge2));
        adapter.add(act.getString(R.string.bn_bitmap));
        adapter.add(act.getString(R.string.bn_bitmap_wc));
        adapter.add(act.getString(R.string.bn_scatter));
        adapter.add(act.getString(R.string.bn_scatter_wc));
        adapter.add(act.getString(R.string.bn_scatter_mix));
        adapter.add(act.getString(R.string.bn_roller));
        adapter.add(act.getString(R.string.bn_script));

        final ListView lv = (ListView) view.findViewById(R.id.listViewShare);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CanvasActivity act = (CanvasActivity) getActivity();
                // Only positions IDX_PEN through IDX_EDGE2, 1 to 8, also add a brush to the option
                // panel. Every position, including store, bitmap, scatter, roller and script, then
                // goes to editImportBrush before the dialog closes.
                if (IDX_PEN<=position && position <=IDX_EDGE2) { act.mView.UI().Tab().panelOption().addBrush(position); }
                act.editImportBrush(position);
                dismiss();
            }
        });

        return view;
    }
}
