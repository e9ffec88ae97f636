/*
 * Handlers live in a plain map keyed by name. registerHandlers copies entries from another map,
 * such as a parent view's getHandlers, and a repeated name replaces the earlier handler.
 */
package com.garrora.xes.app.resource.widget.webview.jsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * X5 web view that keeps the handlers registered for its JS bridge; a child window takes over its parent's.
 */
public class BridgeWebView extends WebView {

    private final Map<String, Object> handlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Map<String, Object> getHandlers() {
        // Returns the live map rather than a copy, so a caller's changes show up here.
        return handlers;
    }

    public void registerHandlers(Map<String, Object> handlers) {
        this.handlers.putAll(handlers);
    }
}
