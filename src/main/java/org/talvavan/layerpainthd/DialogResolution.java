/*
 * Edits the canvas pixel size and DPI together, prefilled with the current values, and passes the
 * three parsed numbers to the activity's canvasResolution on OK. While the aspect box is checked
 * (it is on open), typing in one size field rewrites the other to keep the current canvas's
 * height-to-width ratio. Each text watcher acts only while its own field has focus. That stops the
 * other field's programmatic update from triggering a reply and looping back.
 */
package org.talvavan.layerpainthd;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class DialogResolution extends DialogFragment {
    @Override public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.dialog_resolution,container,false);
        final Activity act=getActivity();
        getDialog().setTitle(act.getString(R.string.canvas_reso));

        final EditText editWidth=(EditText)v.findViewById(R.id.editTextResolutionWidth);
        final EditText editHeight=(EditText)v.findViewById(R.id.editTextResolutionHeight);
        final EditText editDpi=(EditText)v.findViewById(R.id.editTextResolutionDpi);
        final CheckBox checkAspect=(CheckBox)v.findViewById(R.id.checkBoxResolutionAspect);
        editWidth.setText(String.valueOf(CanvasActivity.nWidth()));
        editHeight.setText(String.valueOf(CanvasActivity.nHeight()));
        editDpi.setText(String.valueOf(CanvasActivity.nDpi()));
        // The aspect lock is switched on every time the dialog opens.
        checkAspect.setChecked(true);

        editWidth.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s,int start,int before,int count) {
            }
            @Override public void beforeTextChanged(CharSequence s,int start,int count,int after) {
            }
            // Runs after every keystroke, so partial input such as 1 or 15 also rewrites the
            // height. An empty or non-numeric field lands in the catch and leaves the height
            // untouched.
            @Override public void afterTextChanged(Editable s) {
                EditText editWidth=(EditText)v.findViewById(R.id.editTextResolutionWidth);
                CheckBox checkAspect=(CheckBox)v.findViewById(R.id.checkBoxResolutionAspect);
                // When the height watcher writes into this field, this field is not focused, so
                // that write stops here instead of bouncing back.
                if( editWidth.isFocused()==false ) return;
                if( checkAspect.isChecked()==false ) return;
                String str=editWidth.getText().toString();
                try {
                    int w=Integer.parseInt(str);
                    // The ratio comes from the current canvas, not from the fields, so repeated
                    // edits do not drift. On a 2000 by 1000 canvas the ratio is 0.5, and typing
                    // 1500 gives a height of 750. The int cast drops any fraction.
                    double ratio=CanvasActivity.nHeight()/(double)CanvasActivity.nWidth();
                    int h=(int)(w*ratio);
                    EditText editHeight=(EditText)v.findViewById(R.id.editTextResolutionHeight);
                    editHeight.setText(String.valueOf(h));
                }
                catch(NumberFormatException e) {
                }
            }
        });
        editHeight.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s,int start,int before,int count) {
            }
            @Override public void beforeTextChanged(CharSequence s,int start,int count,int after) {
            }
            @Override public void afterTextChanged(Editable s) {
                EditText editHeight=(EditText)v.findViewById(R.id.editTextResolutionHeight);
                CheckBox checkAspect=(CheckBox)v.findViewById(R.id.checkBoxResolutionAspect);
                // The same focus guard as in the width watcher, for writes coming from that side.
                if( editHeight.isFocused()==false ) return;
                if( checkAspect.isChecked()==false ) return;
                String str=editHeight.getText().toString();
                try {
                    int h=Integer.parseInt(str);
                    // Inverse ratio: on a 2000 by 1000 canvas, a height of 300 gives a width of
                    // 600.
                    double ratio=CanvasActivity.nWidth()/(double)CanvasActivity.nHeight();
                    int w=(int)(h*ratio);
                    EditText editWidth=(EditText)v.findViewById(R.id.editTextResolutionWidth);
                    editWidth.setText(String.valueOf(w));
                }
                catch(NumberFormatException e) {
                }
            }
        });
        Button buttonOk=(Button)v.findViewById(R.id.buttonResolutionOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {  //OKボタン
            @Override public void onClick(View button) {
                EditText editWidth=(EditText)v.findViewById(R.id.editTextResolutionWidth);
                EditText editHeight=(EditText)v.findViewById(R.id.editTextResolutionHeight);
                EditText editDpi=(EditText)v.findViewById(R.id.editTextResolutionDpi);
                // The fields are read only when OK is pressed, so the values passed on are
                // whatever the watchers last left in them.
                String str=editWidth.getText().toString();
                String str2=editHeight.getText().toString();
                String str3=editDpi.getText().toString();
                try {
                    // If any of the three fields fails to parse, canvasResolution is skipped and
                    // the dialog still closes.
                    int w=Integer.parseInt(str);
                    int h=Integer.parseInt(str2);
                    int dpi=Integer.parseInt(str3);
                    CanvasActivity main=(CanvasActivity)getActivity();
                    main.canvasResolution(w,h,dpi);
                }
                catch(NumberFormatException e) {
                }
                dismiss();
            }
        });
        Button buttonCancel=(Button)v.findViewById(R.id.buttonResolutionCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {  //Cancelボタン
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
