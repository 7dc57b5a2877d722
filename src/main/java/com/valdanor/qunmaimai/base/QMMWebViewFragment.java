/*
 * Shows a web page inside a fragment. onCreate reads the address from the hosting activity's
 * intent extra "web_url", and onCreateView relies on that stored url: it inflates the layout and,
 * only for a non-empty address, sets up the WebView and loads the page.
 */
package com.valdanor.qunmaimai.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdanor.qunmaimai.R;

import mecox.webkit.WebResourceRequest;
import mecox.webkit.WebView;
import mecox.webkit.WebViewClient;

public class QMMWebViewFragment extends QMMBaseFragment {

  String url;
  WebView webView;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    url = getActivity().getIntent().getStringExtra("web_url");
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.fragment_qmm_web_view, container, false);

    // With a null or empty url the bare layout is returned and webView stays null.
    if (!TextUtils.isEmpty(url)) {
      webView = view.findViewById(R.id.webview_fragment_webview);
      webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          // Every navigation is loaded in this same WebView, and returning true stops the default
          // handling.
          view.loadUrl(request.getUrl().toString());
          return true;
        }
      });
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setDomStorageEnabled(true);
      webView.loadUrl(url);
    }

    return view;
  }
}
