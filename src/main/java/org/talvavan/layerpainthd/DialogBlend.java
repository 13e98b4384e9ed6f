/*
 * Lists layer blend modes, positions the list on the active layer's current mode and writes the
 * chosen mode back through the native layer calls. Positions map to native codes with a gap:
 * positions 0 to 3 are codes 1 to 4 and positions 4 to 18 are codes 6 to 20, so code 5 has no
 * entry and can't be chosen here. After a choice the canvas is repainted and the layer panel for
 * the current layout is refreshed.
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

public class DialogBlend extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_blend, container, false);

        final CanvasActivity act = (CanvasActivity) getActivity();
        getDialog().setTitle(act.getString(R.string.blend_mode));

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        adapter.add(act.getString(R.string.blend_normal));
        adapter.add(act.getString(R.string.blend_mul));
        adapter.add(act.getString(R.string.blend_add));
        adapter.add(act.getString(R.string.blend_sub));
        adapter.add(act.getString(R.string.blend_div));
        adapter.add(act.getString(R.string.blend_overlay));
        adapter.add(act.getString(R.string.blend_screen));
        adapter.add(act.getString(R.string.blend_lighten));
        adapter.add(act.getString(R.string.blend_darken));
        adapter.add(act.getString(R.string.blend_difference));
        adapter.add(act.getString(R.string.blend_exclusion));
        adapter.add(act.getString(R.string.blend_dodge));
        adapter.add(act.getString(R.string.blend_burn));
        adapter.add(act.getString(R.string.blend_softlight));
        adapter.add(act.getString(R.string.blend_hardlight));
        adapter.add(act.getString(R.string.blend_hue));
        adapter.add(act.getString(R.string.blend_saturation));
        adapter.add(act.getString(R.string.blend_color));
        adapter.add(act.getString(R.string.blend_luminosity));

        final ListView lv = (ListView) view.findViewById(R.id.listViewBlend);
        lv.setAdapter(adapter);
        // Inverse of the click mapping: code 6 positions the list at entry 4 and code 20 at entry
        // 18. A code outside 1 to 4 and 6 to 20, including 5, leaves the list where it starts.
        final int idx = CanvasActivity.nGetActiveLayer();
        final int blend = CanvasActivity.nGetLayerBlend(idx);
        if (blend == 1) { lv.setSelection(0); }
        if (blend == 2) { lv.setSelection(1); }
        if (blend == 3) { lv.setSelection(2); }
        if (blend == 4) { lv.setSelection(3); }
        if (blend == 6) { lv.setSelection(4); }
        if (blend == 7) { lv.setSelection(5); }
        if (blend == 8) { lv.setSelection(6); }
        if (blend == 9) { lv.setSelection(7); }
        if (blend == 10) { lv.setSelection(8); }
        if (blend == 11) { lv.setSelection(9); }
        if (blend == 12) { lv.setSelection(10); }
        if (blend == 13) { lv.setSelection(11); }
        if (blend == 14) { lv.setSelection(12); }
        if (blend == 15) { lv.setSelection(13); }
        if (blend == 16) { lv.setSelection(14); }
        if (blend == 17) { lv.setSelection(15); }
        if (blend == 18) { lv.setSelection(16); }
        if (blend == 19) { lv.setSelection(17); }
        if (blend == 20) { lv.setSelection(18); }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The active layer is read again at click time, so the new mode goes to whichever
                // layer is active then.
                final int act_layer = CanvasActivity.nGetActiveLayer();
                // Base code for the first entry. From position 4 on, the offset is one more than
                // the position, e.g. position 4 sets BN+5 = 6 and position 18 sets BN+19 = 20.
                final int BN = 1;
                if (position == 0) { CanvasActivity.nSetLayerBlend(act_layer, BN); }
                if (position == 1) { CanvasActivity.nSetLayerBlend(act_layer, BN+1); }
                if (position == 2) { CanvasActivity.nSetLayerBlend(act_layer, BN+2); }
                if (position == 3) { CanvasActivity.nSetLayerBlend(act_layer, BN+3); }
                if (position == 4) { CanvasActivity.nSetLayerBlend(act_layer, BN+5); }
                if (position == 5) { CanvasActivity.nSetLayerBlend(act_layer, BN+6); }
                if (position == 6) { CanvasActivity.nSetLayerBlend(act_layer, BN+7); }
                if (position == 7) { CanvasActivity.nSetLayerBlend(act_layer, BN+8); }
                if (position == 8) { CanvasActivity.nSetLayerBlend(act_layer, BN+9); }
                if (position == 9) { CanvasActivity.nSetLayerBlend(act_layer, BN+10); }
                if (position == 10) { CanvasActivity.nSetLayerBlend(act_layer, BN+11); }
                if (position == 11) { CanvasActivity.nSetLayerBlend(act_layer, BN+12); }
                if (position == 12) { CanvasActivity.nSetLayerBlend(act_layer, BN+13); }
                if (position == 13) { CanvasActivity.nSetLayerBlend(act_layer, BN+14); }
                if (position == 14) { CanvasActivity.nSetLayerBlend(act_layer, BN+15); }
                if (position == 15) { CanvasActivity.nSetLayerBlend(act_layer, BN+16); }
                if (position == 16) { CanvasActivity.nSetLayerBlend(act_layer, BN+17); }
                if (position == 17) { CanvasActivity.nSetLayerBlend(act_layer, BN+18); }
                if (position == 18) { CanvasActivity.nSetLayerBlend(act_layer, BN+19); }

                final CanvasActivity act = (CanvasActivity) getActivity();
                // Repaints with the new mode and updates the view, then refreshes the layer panel
                // for the tablet or phone layout, whichever is active.
                act.mView.paintAndInvalidate();
                act.mView.UI().fu().updateView();
                if (act.mView.UI().ModeTab()) { act.mView.UI().Tab().panelLayer().updatePanel(); }
                if (act.mView.UI().ModePhone()) { act.mView.UI().Phone().layer().updatePanel(); }
                dismiss();
            }
        });

        return view;
    }
}
