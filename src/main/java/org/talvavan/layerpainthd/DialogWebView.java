/*
 * Shows a web view in a dialog, configured through public fields that are set before it is
 * displayed. When mData is set, that string is loaded with mMimeType and mEncoding. Otherwise the
 * bytes of mPostParam are posted to mPostUrl.
 */
package org.talvavan.layerpainthd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class DialogWebView extends DialogFragment {

	private View mView = null;

	public String mTitle = null;
	public String mData = null;
	public String mMimeType = null;
	public String mEncoding = null;
	public String mPostUrl = null;
	public String mPostParam = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_webview, container, false);
		mView = view;

		// Uses a fixed title unless mTitle is set.
		getDialog().setTitle("WebView");
		if (mTitle != null) {
			getDialog().setTitle(mTitle);
		}

		final WebView web = (WebView) mView.findViewById(R.id.web_view);
		web.setWebChromeClient(new WebChromeClient());

		// mData takes priority, so the post fields are ignored whenever data is present.
		if (mData != null) {
			web.loadData(mData, mMimeType, mEncoding);
		}
		else {
			// getBytes encodes with the platform default charset.
			web.postUrl(mPostUrl, mPostParam.getBytes());
		}

		return view;
	}

}
