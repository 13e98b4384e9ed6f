/*
 * Collects red, green and blue values for a new palette colour, starting from the components
 * stored in the activity's settings. On OK each field is parsed, clamped to 0..255 and packed into
 * one opaque ARGB int. That colour is appended to the palette and made the current colour, and
 * then the dependent panels, the toolbar and the canvas view are refreshed.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class DialogPaletteAdd extends DialogFragment {
    private View mView=null;

    @Override public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.dialog_palette_add,container,false);
        mView=v;
        final CanvasActivity main=(CanvasActivity)getActivity();
        getDialog().setTitle(main.getString(R.string.ui_palette_caption));

        final EditText editR=(EditText)v.findViewById(R.id.editTextPaletteR);
        final EditText editG=(EditText)v.findViewById(R.id.editTextPaletteG);
        final EditText editB=(EditText)v.findViewById(R.id.editTextPaletteB);

        int r=main.mSetting.mPaletteR;
        int g=main.mSetting.mPaletteG;
        int b=main.mSetting.mPaletteB;

        editR.setText(String.valueOf(r));
        editG.setText(String.valueOf(g));
        editB.setText(String.valueOf(b));

        Button buttonOk=(Button)v.findViewById(R.id.buttonPaletteAddOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {  //OKボタン
            @Override public void onClick(View v) {
                String str=editR.getText().toString();
                String str2=editG.getText().toString();
                String str3=editB.getText().toString();
                // If any field is non-numeric, control skips to the empty catch: nothing is added,
                // and the dialog still closes.
                try {
                    int r=Integer.parseInt(str);
                    int g=Integer.parseInt(str2);
                    int b=Integer.parseInt(str3);
                    // Out-of-range input is clamped rather than refused, so -20 becomes 0 and 300
                    // becomes 255.
                    if( r<0   ) r=0;
                    if( g<0   ) g=0;
                    if( b<0   ) b=0;
                    if( r>255 ) r=255;
                    if( g>255 ) g=255;
                    if( b>255 ) b=255;
                    {
                        CanvasActivity main=(CanvasActivity)getActivity();
                        // Alpha is fixed at 0xff, and each component gets its own byte, so r=255,
                        // g=128, b=0 packs to 0xffff8000. The clamping above keeps the bytes from
                        // spilling into each other.
                        int col=0xff000000+(r<<16)+(g<<8)+b;
                        UITab tab=main.mView.UI().Tab();
                        // The palette receives the colour first and the colour panel selects it
                        // second. The second panel and the toolbar then refresh, and invalidate
                        // makes the canvas view redraw.
                        tab.panelPalette().addColor(col);
                        tab.panelColor().setColor(col);
                        tab.panelColor2().updatePanel();
                        tab.updateToolbar();
                        main.mView.invalidate();
                    }
                }
                catch(Exception e) {
                }
                dismiss();
            }
        });
        Button buttonCancel=(Button)v.findViewById(R.id.buttonPaletteAddCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {  //Cancelボタン
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
