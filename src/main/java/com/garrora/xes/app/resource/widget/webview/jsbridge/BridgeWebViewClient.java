/*
 * Gives WebViewClient subclasses a final reference to the BridgeWebView they serve, set once by
 * the constructor.
 */
package com.garrora.xes.app.resource.widget.webview.jsbridge;

import com.tencent.smtt.sdk.WebViewClient;

/**
 * The client of a {@link BridgeWebView}.
 */
public class BridgeWebViewClient extends WebViewClient {

    protected final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
