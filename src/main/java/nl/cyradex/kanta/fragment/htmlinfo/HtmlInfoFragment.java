/*
 * Shows an HTML string in a WebView and sets the screen title from the service-info string and the
 * app's connection state. setHtml stores the markup and loads it at once if the view exists.
 * Otherwise onCreateView loads the stored value after inflating, so setHtml may be called either
 * before or after the view is created.
 */
package nl.cyradex.kanta.fragment.htmlinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import nl.cyradex.kanta.R;
import nl.cyradex.kanta.fragment.BaseKantaFragment;

public class HtmlInfoFragment extends BaseKantaFragment {
    private WebView webView;

    final String mimeType = "text/html";
    final String encoding = "UTF-8";

    /**
     * Holds the last markup given to setHtml so onCreateView can load it into each newly inflated
     * WebView.
     */
    private String htmlContent = "";

    public HtmlInfoFragment() {
        super();
    }

    public static final HtmlInfoFragment newInstance() {
        HtmlInfoFragment fragment = new HtmlInfoFragment();
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_html_info, container, false);

        webView = (WebView) findViewIn(R.id.htmlinfo_webview, layout);
        setHtml(htmlContent);

        getKantaActivity().updateTitle(getKantaActivity().getKantaApplication().isConnected(), getString(R.string.service_info));
        return layout;
    }

    public void setHtml(String htmlContent) {
        this.htmlContent = htmlContent;
        loadHtml();
    }

    private void loadHtml() {
        // Before the view is inflated only a debug line is logged; the content stays in
        // htmlContent for onCreateView.
        if (webView == null) {
            Log.d("KANTA-CONNECT", "WebView not initialized");
        } else {
            // Loads with empty base and history URLs, as text/html decoded as UTF-8.
            webView.loadDataWithBaseURL("", htmlContent, mimeType, encoding, "");
        }
    }
}
