/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript enabled. The title
 * starts as the URL and is replaced by the page title once WebChromeClient reports it. A
 * connection change resets the title to the fixed open-link string.
 */
package nl.cyradex.kanta.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.activity.KantaBaseActivity;

public class OpenLinkActivity extends KantaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_link);

        WebView webFrame = (WebView) findView(R.id.web_frame);

        webFrame.getSettings().setJavaScriptEnabled(true);
        webFrame.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webFrame.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateTitle(application.isConnected(), title);
            }
        });
        webFrame.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView instead of being handed to another
                // app; returning true tells the WebView the load is already handled.
                view.loadUrl(url);
                return true;
            }
        });

        Intent intent = getIntent();

        webFrame.loadUrl(intent.getStringExtra("url"));
        updateTitle(application.isConnected(), intent.getStringExtra("url"));
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        updateTitle(connected, getResources().getString(R.string.title_activity_open_link));
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity at once instead of stepping back through the WebView's page
        // history.
        finish();
    }
}
