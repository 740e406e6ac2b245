/*
 * Keeps links to one fixed host inside the WebView and hands every other URL to an app that
 * handles ACTION_VIEW, started from the stored context. Certificate errors are passed on to the
 * base WebViewClient.
 */
package dfj.developers.inmo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
    Context context;

    public MyWebViewClient(Context ctx){
        this.context=ctx;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A URL without a host, such as a mailto link, yields null here. It fails the equals check
        // and is sent out as an intent; returning false above lets the WebView load the matching
        // host itself.
        String host = Uri.parse(url).getHost();
        if ("data1".equals(host)) {

            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // A URL that no installed app handles is dropped.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // the default implementation cancels the load on certificate errors
        super.onReceivedSslError(view, handler, error);
    }
}
