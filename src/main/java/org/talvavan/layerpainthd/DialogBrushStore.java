/*
 * Opens a brush store page inside the dialog. A JavaScript-enabled WebView loads a URL built from
 * the activity's mBrushStoreUrl plus language and mode parameters. The page calls back into Java
 * through an object registered as dialogStore, whose brush_dl hands a brush id to
 * CanvasActivity.brushStoreDownload.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

public class DialogBrushStore extends DialogFragment {

	public DialogBrushStore() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_brush_store, container, false);

		CanvasActivity me = (CanvasActivity) getActivity();
		getDialog().setTitle(me.getString(R.string.brush_store));


		WebView wv = (WebView)v.findViewById(R.id.webViewBrushStore);

		// JavaScriptを有効化
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);

		// WebViewClientをセット
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation shows the target URL in a toast, then leaves the loading
				// decision to the default WebViewClient behaviour.
				Toast.makeText(getActivity(), url, Toast.LENGTH_LONG).show();
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		wv.addJavascriptInterface(new dialogStore(), "dialogStore");


		// URLをセット
		String lang = Locale.getDefault().getLanguage();
		// Only Japanese is passed through; every other locale language is sent as en.
		if (!"ja".equals(lang))
			lang = "en";
		wv.loadUrl(me.mBrushStoreUrl + "/material/?lang=" + lang + "&mode=brush&css=lp");


		return v;
	}


	/*
	 * javascript
	 */

	public class dialogStore {

		/**
		 * Called by page script as dialogStore.brush_dl(id); the WebView bridge invokes it off the
		 * UI thread.
		 */
		@JavascriptInterface
		public void brush_dl(int id) {
			((CanvasActivity) DialogBrushStore.this.getActivity()).brushStoreDownload(id);
		}

	}

}
