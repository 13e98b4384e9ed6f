/*
 * Lets the user pick the pressure gamma with a seek bar and a live preview view. The dialog starts
 * from the stored gamma. Each bar move updates mGamma, the preview view and the text label
 * together. Only OK copies mGamma into the settings and saves them, so Cancel leaves the stored
 * value unchanged.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class DialogPressureGamma extends DialogFragment {
    /**
     * Working value while the dialog is open, replaced by the stored setting in onCreateView.
     */
    public double mGamma;
    public DialogPressureGamma() {
        mGamma=1.0;
    }

    private String gammaStr(double gamma) {
        // Formats with two decimals in the device locale, so 0.5 shows as 0,50 where the decimal
        // separator is a comma.
        return String.format(Locale.getDefault(),"%.2f",gamma);
    }

    @Override public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.dialog_pressure_gamma,container,false);
        CanvasActivity main=(CanvasActivity)getActivity();
        getDialog().setTitle(main.getString(R.string.menu_pressure_gamma));
        mGamma=main.mSetting.mPressGamma;

        PressureGammaView gammaView=(PressureGammaView)v.findViewById(R.id.pressureGammaView);
        gammaView.mGamma=mGamma;
        final TextView textView=(TextView)v.findViewById(R.id.textViewPressureGamma);
        textView.setText(gammaStr(mGamma));
        final SeekBar seekBar=(SeekBar)v.findViewById(R.id.seekBarPressureGamma);
        // The midpoint, 50, maps to gamma 1.0 in the listener below.
        seekBar.setProgress(50);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar _seekBar,int progress,boolean fromTouch) {
                int p=seekBar.getProgress();
                double gamma=1.0;
                // Below the midpoint, gamma falls linearly: progress 25 gives 0.5. Progress 0
                // would give 0, so the value is floored at 0.01.
                if( p<50 ) {
                    gamma=p/50.0;
                    if( gamma<0.01 ) gamma=0.01;
                }
                // Above the midpoint, gamma rises 4 over 50 steps: progress 75 gives 3.0 and
                // progress 100 gives 5.0. Exactly 50 stays at 1.0.
                if( p>50 ) {
                    gamma=1.0+(p-50)/50.0*4.0;
                }
                gammaView.mGamma=gamma;
                gammaView.updatePreview();
                mGamma=gamma;
                textView.setText(gammaStr(mGamma));
            }
            @Override public void onStartTrackingTouch(SeekBar _seekBar) {
            }
            @Override public void onStopTrackingTouch(SeekBar _seekBar) {
            }
        });

        Button buttonOk=(Button)v.findViewById(R.id.buttonPressureGammaOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {  //OKボタン
            @Override public void onClick(View v) {
                CanvasActivity main=(CanvasActivity)getActivity();
                // mGamma is a double, so it is narrowed to float before saveState stores it.
                main.mSetting.mPressGamma=(float)mGamma;  //ここで値を設定(Stateの保存のため)
                main.mSetting.saveState();
                dismiss();
            }
        });
        Button buttonCancel=(Button)v.findViewById(R.id.buttonPressureGammaCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {  //Cancelボタン
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
