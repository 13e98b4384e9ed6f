/*
 * Builds the new-canvas form: width, height and DPI fields plus a background checkbox, all
 * prefilled from the activity's settings object. Three image buttons open single-choice pickers,
 * and their item listeners write the chosen value into the matching field through mView. A preset
 * spinner and a swap button also rewrite the width and height fields. Only OK reads the fields
 * back, parses them and asks the activity's canvas view for a new canvas. Cancel, or a failed
 * parse, just closes the dialog.
 */
package org.talvavan.layerpainthd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

public class DialogNew extends DialogFragment {
    /**
     * Root of the inflated layout, set in onCreateView. The three picker listeners find their
     * target field through it, which works because the pickers can only be opened from buttons
     * inside this same view.
     */
    private View mView=null;

    /**
     * Maps the chosen row index to width text in the same order as the picker's items: index 0
     * gives 4096, 3 gives 1536, 5 gives 512. An index that matches no branch keeps the default
     * 4096. The picker closes after the choice, so one tap both picks and closes.
     */
    DialogInterface.OnClickListener mItemListenerWidth=new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
            String str="4096";
            if( which==1 ) str="3072";
            if( which==2 ) str="2048";
            if( which==3 ) str="1536";
            if( which==4 ) str="1024";
            if( which==5 ) str="512";
            EditText editWidth=(EditText)mView.findViewById(R.id.editTextNewWidth);
            if( editWidth!=null ) editWidth.setText(str);
            dialog.dismiss();
        }
    };
    /**
     * Same index-to-value mapping as the width listener, written into the height field instead.
     */
    DialogInterface.OnClickListener mItemListenerHeight=new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
            String str="4096";
            if( which==1 ) str="3072";
            if( which==2 ) str="2048";
            if( which==3 ) str="1536";
            if( which==4 ) str="1024";
            if( which==5 ) str="512";
            EditText editHeight=(EditText)mView.findViewById(R.id.editTextNewHeight);
            if( editHeight!=null ) editHeight.setText(str);
            dialog.dismiss();
        }
    };
    /**
     * Only two choices here: index 1 writes 300, and every other index writes 600.
     */
    DialogInterface.OnClickListener mItemListenerDpi=new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
            String str="600";
            if( which==1 ) str="300";
            EditText editDpi=(EditText)mView.findViewById(R.id.editTextNewDpi);
            if( editDpi!=null ) editDpi.setText(str);
            dialog.dismiss();
        }
    };

    /**
     * All controls are wired here, and the field references are final so the anonymous listeners
     * can capture them.
     */
    @Override public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.dialog_new,container,false);
        mView=v;
        final CanvasActivity main=(CanvasActivity)getActivity();
        getDialog().setTitle(main.getString(R.string.menu_new));

        final EditText editWidth=(EditText)v.findViewById(R.id.editTextNewWidth);
        final EditText editHeight=(EditText)v.findViewById(R.id.editTextNewHeight);
        final EditText editDpi=(EditText)v.findViewById(R.id.editTextNewDpi);
        final CheckBox checkChecker=(CheckBox)v.findViewById(R.id.checkBoxBG);
        Spinner spinnerPreset=(Spinner)v.findViewById(R.id.spinnerNewPreset);
        Button buttonSwap=(Button)v.findViewById(R.id.buttonSwapWidthHeight);

        // The form starts from the last-used values kept in the activity's settings object.
        int w=main.mSetting.mNewWidth;
        int h=main.mSetting.mNewHeight;
        int dpi=main.mSetting.mNewDpi;
        boolean checker=main.mSetting.mNewChecker;

        editWidth.setText(String.valueOf(w));
        editHeight.setText(String.valueOf(h));
        editDpi.setText(String.valueOf(dpi));
        checkChecker.setChecked(checker);

        // Entry 0 is blank. The spinner listener below maps positions 1 to 9 to these labels in
        // order, so adding or reordering a label here needs the matching change there.
        String[] strPreset=new String[] {"","Twitter Icon (400 * 400)","Twitter Header (1500 * 500)","YouTube Header (2560 * 1440)","VGA (640 * 480)","XGA (1024 * 768)","WXGA (1280 * 800)","WUXGA (1920 * 1200)","WQHD (2560 * 1440)","4K (3840 * 2160)"};
        ArrayAdapter<String> adapterPreset=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,strPreset);
        adapterPreset.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPreset.setAdapter(adapterPreset);

        ImageButton imageWidth=(ImageButton)v.findViewById(R.id.imageButtonNewWidth);
        ImageButton imageHeight=(ImageButton)v.findViewById(R.id.imageButtonNewHeight);
        ImageButton imageDpi=(ImageButton)v.findViewById(R.id.imageButtonNewDpi);
        // Each picker opens with no row checked (-1). It closes either through its item listener
        // after a choice or by a touch outside it.
        imageWidth.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Activity act=getActivity(); //AlertDialogはActivity上に表示
                AlertDialog.Builder builder=new AlertDialog.Builder(act);  //ActivityよりBuilderを取得
                builder.setTitle(act.getString(R.string.ui_width));
                String items[]={"4096","3072","2048","1536","1024","512"};
                builder.setSingleChoiceItems(items,-1,mItemListenerWidth);
                final AlertDialog alert=builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        });
        imageHeight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Activity act=getActivity(); //AlertDialogはActivity上に表示
                AlertDialog.Builder builder=new AlertDialog.Builder(act);  //ActivityよりBuilderを取得
                builder.setTitle(act.getString(R.string.ui_height));
                String items[]={"4096","3072","2048","1536","1024","512"};
                builder.setSingleChoiceItems(items,-1,mItemListenerHeight);
                final AlertDialog alert=builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        });
        imageDpi.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Activity act=getActivity(); //AlertDialogはActivity上に表示
                AlertDialog.Builder builder=new AlertDialog.Builder(act);  //ActivityよりBuilderを取得
                builder.setTitle(act.getString(R.string.ui_resolution));
                String items[]={"600","300"};
                builder.setSingleChoiceItems(items,-1,mItemListenerDpi);
                final AlertDialog alert=builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        });

        // Position 0, the blank entry, matches no branch and leaves both fields as they are.
        // Position 2, for example, writes 1500 into width and 500 into height. Presets never
        // change the DPI field.
        spinnerPreset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent,View view,int pos,long id) {
                if( pos==1 ) { editWidth.setText("400");  editHeight.setText("400");  }
                if( pos==2 ) { editWidth.setText("1500"); editHeight.setText("500");  }
                if( pos==3 ) { editWidth.setText("2560"); editHeight.setText("1440"); }
                if( pos==4 ) { editWidth.setText("640");  editHeight.setText("480");  }
                if( pos==5 ) { editWidth.setText("1024"); editHeight.setText("768");  }
                if( pos==6 ) { editWidth.setText("1280"); editHeight.setText("800");  }
                if( pos==7 ) { editWidth.setText("1920"); editHeight.setText("1200"); }
                if( pos==8 ) { editWidth.setText("2560"); editHeight.setText("1440"); }
                if( pos==9 ) { editWidth.setText("3840"); editHeight.setText("2160"); }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        buttonSwap.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The width text is saved first because the next line overwrites it. Raw text is
                // swapped, so non-numeric content moves across as well.
                String str1=editWidth.getText().toString();
                editWidth.setText(editHeight.getText().toString());
                editHeight.setText(str1);
            }
        });
        Button buttonOk=(Button)v.findViewById(R.id.buttonNewOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {  //OKボタン
            @Override public void onClick(View v) {
                // The fields are read only at this point, so values set by pickers, presets or the
                // swap are all taken into account.
                String str=editWidth.getText().toString();
                String str2=editHeight.getText().toString();
                String str3=editDpi.getText().toString();
                // If any field fails to parse, for example an empty one, control jumps to the
                // empty catch before newCanvas. In that case no canvas is created, and the dialog
                // still closes below.
                try {
                    int w=Integer.parseInt(str);
                    int h=Integer.parseInt(str2);
                    int dpi=Integer.parseInt(str3);
                    CanvasActivity main=(CanvasActivity)getActivity();
                    main.mView.newCanvas(w,h,dpi,checkChecker.isChecked());
                }
                catch(Exception e) {
                }
                // Runs on success and on failure alike.
                dismiss();
            }
        });
        Button buttonCancel=(Button)v.findViewById(R.id.buttonNewCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {  //Cancelボタン
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
