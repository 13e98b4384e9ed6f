/*
 * Asks for a new canvas width and height, prefilled with the current canvas size. The layout also
 * holds a DialogResizeView with a 3 by 3 cell grid. OK parses both fields and calls the activity's
 * canvasResize with the size and the grid's selected cell index, but only when the size actually
 * differs. Otherwise, or when a field is not a number, the dialog just closes.
 */
package org.talvavan.layerpainthd;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class DialogResize extends DialogFragment {
    @Override public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.dialog_resize,container,false);
        final Activity act=getActivity();
        getDialog().setTitle(act.getString(R.string.canvas_resize));

        EditText editWidth=(EditText)v.findViewById(R.id.editTextResizeWidth);
        EditText editHeight=(EditText)v.findViewById(R.id.editTextResizeHeight);
        editWidth.setText(String.valueOf(CanvasActivity.nWidth()));
        editHeight.setText(String.valueOf(CanvasActivity.nHeight()));

        Button buttonOk=(Button)v.findViewById(R.id.buttonResizeOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {  //OKボタン
            // The parameter is named button so that v still refers to the inflated layout, where
            // the fields and the grid view are looked up.
            @Override public void onClick(View button) {
                EditText editWidth=(EditText)v.findViewById(R.id.editTextResizeWidth);
                EditText editHeight=(EditText)v.findViewById(R.id.editTextResizeHeight);
                String str=editWidth.getText().toString();
                String str2=editHeight.getText().toString();
                try {
                    int w=Integer.parseInt(str);
                    int h=Integer.parseInt(str2);
                    // If the size is unchanged, nothing is called, so OK without edits does
                    // nothing. The index is row*3+column of the last touched cell, and it stays 4,
                    // the centre, if the grid was never touched.
                    if( w!=CanvasActivity.nWidth() || h!=CanvasActivity.nHeight() ) {
                        DialogResizeView view=(DialogResizeView)v.findViewById(R.id.dialogResizeView);
                        ((CanvasActivity)getActivity()).canvasResize(w,h,view.mIndex);
                    }
                }
                catch(NumberFormatException e) {
                }
                // Closes whether or not a resize happened.
                dismiss();
            }
        });
        Button buttonCancel=(Button)v.findViewById(R.id.buttonResizeCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {  //Cancelボタン
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
