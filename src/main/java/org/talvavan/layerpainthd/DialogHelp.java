/*
 * Opens a dialog whose WebView loads the URL from the activity's getHelpUrl. The dialog is titled
 * with the help menu string.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// ヘルプ用
public class DialogHelp extends DialogFragment {

	private WebView mWebView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_help, container, false);

		final CanvasActivity activity = (CanvasActivity)getActivity();
		final String title = "LayerPaint HD " + activity.getString(R.string.menu_help);
		getDialog().setTitle(title);
		
		mWebView = (WebView)v.findViewById(R.id.webViewHelp);
		// Setting a WebViewClient makes links tapped in the page load inside this WebView instead
		// of being handed to another app.
		mWebView.setWebViewClient(new WebViewClient());
		//no cache
		mWebView.clearCache(true);
		mWebView.loadUrl(activity.getHelpUrl());
		
		
		return v;
	}
}
