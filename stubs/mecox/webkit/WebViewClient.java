// Stand-in for the mecox web kit, which no registry serves: the client of its WebView.
package mecox.webkit;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }
}
