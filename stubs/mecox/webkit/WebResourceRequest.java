// Stand-in for the mecox web kit, which no registry serves: a request its WebView loads.
package mecox.webkit;

import android.net.Uri;

public interface WebResourceRequest {

    Uri getUrl();
}
