/*
 * Registers one offline rule of type "web" for host h5.example.com and name course, and writes the
 * file that rule serves. The tests feed requests, permission prompts and URLs through the platform
 * WebView's clients and compare what the view's callbacks record. The cases cover serving from the
 * local file with Range support, falling back to the network, granting permissions by rule host,
 * routing URLs to activities or to the callback, and the reports that OfflineLoadCollector logs on
 * its executor.
 */
package com.garrora.xes.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.garrora.xes.app.common.utils.PreferenceUtil;
import com.garrora.xes.app.web.model.MatchRuleModelItem;
import com.garrora.xes.app.web.utils.OffLineLoadManager;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** XesSecurityWebView in a plain activity; the test calls the clients that it installs, as the web engine does. */
@RunWith(RobolectricTestRunner.class)
public class XesSecurityWebViewTest {

    /**
     * Shared log of resource-load events and callback calls in arrival order; tests compare it as
     * a whole, so the format of each entry matters.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private XesSecurityWebView view;
    private android.webkit.WebView engineView;
    private WebViewClient engineClient;

    @Before
    public void setUp() throws Exception {
        // The rule store is static, so it is cleared first so that rules left by other tests
        // cannot match.
        OffLineLoadManager.clearAll();
        OffLineLoadManager.addMatchRuleByType(new MatchRuleModelItem(Collections.singletonList("h5.example.com"),
                false, "course", "js", "r1", "m1", true, false), "web");
        // The tests expect a request for /course/app.js on the rule host to be served from
        // <root>/js/course/app.js, the 14-byte file written here.
        File file = new File(OffLineLoadManager.INSTANCE.getRootPath(), "js/course/app.js");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "console.log(1)".getBytes());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set to true so that urlsAreRouted can check that building the view resets it to false.
        PreferenceUtil.put(activity, "my_sp", "clear_web_cache", true);
        view = new XesSecurityWebView(activity);
        activity.setContentView(view);
        // Must match the type the rule was added under in setUp, or no request would find the
        // rule.
        view.setMatchRuleType("web");
        // Each entry is name|path|isOffline|status; a miss records an empty name and an empty
        // path.
        view.setH5ResourceLoad((url, name, path, isOffline, status) -> events.add(name + "|" + path + "|" + isOffline + "|" + status));
        view.setCallback(new XesSecurityWebView.Callback() {
            public void onPageStart() {}
            public void onPageFinished() {}
            // Only URLs containing "own" are claimed; urlsAreRouted relies on getting both a true
            // and a false answer.
            public boolean shouldInterceptUrl(String url) { events.add("intercept " + url); return url.contains("own"); }
            public void onReceivedError(int errorCode, String description, String failingUrl) {}
            public void onReceivedTitle(String title) {}
            public void isSecondPage() {}
            public void finishActivity() { events.add("finish"); }
            public void closeCloudLeaningDialog() { events.add("close"); }
            public void initJSMonitorX5ForWebview(WebView webView, int newProgress) {}
        });
        // getView yields the platform WebView here, and its shadow exposes the client the view
        // installed.
        engineView = (android.webkit.WebView) view.getView();
        engineClient = shadowOf(engineView).getWebViewClient();
    }

    /**
     * Builds a minimal GET request for a subresource, where only the URL and the headers vary
     * between calls.
     */
    private WebResourceResponse request(String url, Map<String, String> headers) {
        return engineClient.shouldInterceptRequest(engineView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        });
    }

    /** OfflineLoadCollector's reports, once its thread has run them. */
    private String reports() throws Exception {
        // Awaiting an empty task on the collector's executor lets the report tasks queued before
        // it finish first, so the log is complete when it is read.
        OfflineLoadCollector.INSTANCE.getThreadPoolExecutor().submit(() -> { }).get();
        StringBuilder reports = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JsBridge-OfflineLoad")) {
            // Only entries with this prefix count, one per line, so a caller can count reports by
            // splitting on newlines.
            if (item.msg.startsWith("[reportH5Offline]")) reports.append(item.msg).append('\n');
        }
        return reports.toString();
    }

    @Test
    public void matchedRequestIsServedFromLocalFile() throws Exception {
        // The ?v=1 query does not stop the match; the response carries the JavaScript MIME type,
        // UTF-8 encoding and an open CORS header.
        WebResourceResponse response = request("https://h5.example.com/course/app.js?v=1", Collections.emptyMap());
        assertEquals("text/javascript", response.getMimeType());
        assertEquals("UTF-8", response.getEncoding());
        assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertEquals("console.log(1)", new String(response.getData().readAllBytes()));
        String localPath = OffLineLoadManager.INSTANCE.getRootPath() + "/js/course/app.js";
        assertEquals(Collections.singletonList("course|" + localPath + "|true|h5File is exist"), events);
        // A second request for the same file still yields a single report line, so repeated hits
        // are expected to be reported once.
        request("https://h5.example.com/course/app.js", Collections.emptyMap());
        String report = reports();
        assertEquals(1, report.split("\n").length);
        assertTrue(report, report.contains("isLocal=true") && report.contains("fileName=app.js"));
    }

    @Test
    public void unmatchedRequestGoesToNetwork() throws Exception {
        // A foreign host and a missing file both return null, which leaves the load to the
        // network; each miss records its own status event.
        assertNull(request("https://other.example.com/course/app.js", Collections.emptyMap()));
        assertNull(request("https://h5.example.com/course/none.js", Collections.emptyMap()));
        assertEquals("||false|hostName is not match", events.get(0));
        assertEquals("||false|h5File is not exist", events.get(1));
        String report = reports();
        // The report for misses marks isLocal=false and carries the expected rule-match text.
        assertTrue(report, report.contains("isLocal=false") && report.contains("模糊命中1个匹配规则"));
    }

    @Test
    public void rangeRequestGetsPartialContent() throws Exception {
        // The file holds 14 bytes; bytes=2-5 is inclusive, so it covers 4 bytes at offsets 2 to 5,
        // "nsol", answered with 206 and Content-Range bytes 2-5/14.
        WebResourceResponse response = request("https://h5.example.com/course/app.js", Collections.singletonMap("Range", "bytes=2-5"));
        assertEquals(206, response.getStatusCode());
        assertEquals("bytes 2-5/14", response.getResponseHeaders().get("Content-Range"));
        assertEquals("4", response.getResponseHeaders().get("Content-Length"));
        assertEquals("nsol", new String(response.getData().readAllBytes()));
        // An open-ended range runs to the last byte: 11- on 14 bytes becomes 11-13, the 3 bytes
        // "(1)".
        response = request("https://h5.example.com/course/app.js", Collections.singletonMap("Range", "bytes=11-"));
        assertEquals("bytes 11-13/14", response.getResponseHeaders().get("Content-Range"));
        assertEquals("(1)", new String(response.getData().readAllBytes()));
    }

    @Test
    public void permissionsAreGrantedToTheRulesHostsOnly() {
        List<String> answers = new ArrayList<>();
        // The rule's host is granted exactly the resource it asked for, and any other origin is
        // denied outright.
        for (String origin : new String[]{"https://h5.example.com/", "https://other.example.com/"}) {
            shadowOf(engineView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answers.add("grant " + origin + " " + resources[0]); }
                public void deny() { answers.add("deny " + origin); }
            });
        }
        assertEquals(List.of("grant https://h5.example.com/ " + PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                "deny https://other.example.com/"), answers);
    }

    @Test
    public void urlsAreRouted() {
        // Building the view enables JavaScript and resets the clear_web_cache flag that setUp set
        // to true.
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertFalse(PreferenceUtil.getBoolTrue(activity, "my_sp", "clear_web_cache"));
        // Both talxesapp intents get a resolver so that the routed starts can be observed; the
        // weixin URL below has none and starts nothing.
        for (String app : new String[]{"talxesapp:///course?id=1", "talxesapp:///xes/app/SelectCourseListActivity"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(app)), info);
        }
        assertTrue(engineClient.shouldOverrideUrlLoading(engineView, "xes://m.xesapp.com/course?id=1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("talxesapp:///course?id=1", started.getDataString());
        assertEquals("H5", started.getStringExtra("tracker_from"));
        assertTrue(engineClient.shouldOverrideUrlLoading(engineView, "native://toSearchClass"));
        assertEquals("talxesapp:///xes/app/SelectCourseListActivity", shadowOf(activity).getNextStartedActivity().getDataString());
        // tel: URLs are handled by opening the dialer with ACTION_DIAL.
        assertTrue(engineClient.shouldOverrideUrlLoading(engineView, "tel:10086"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertTrue(engineClient.shouldOverrideUrlLoading(engineView, "weixin://dl/business"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Between them, the two openblank links produce close, finish and close in events, and
        // both report the URL as handled.
        assertTrue(engineClient.shouldOverrideUrlLoading(engineView, "openblank://imToNative"));
        assertTrue(engineClient.shouldOverrideUrlLoading(engineView, "openblank://nativeBack"));
        // Ordinary https URLs go to shouldInterceptUrl, and its answer becomes the override
        // result: true for the own URL, false for the page.
        assertTrue(engineClient.shouldOverrideUrlLoading(engineView, "https://h5.example.com/own"));
        assertFalse(engineClient.shouldOverrideUrlLoading(engineView, "https://h5.example.com/page"));
        assertEquals(List.of("close", "finish", "close", "intercept https://h5.example.com/own", "intercept https://h5.example.com/page"), events);
    }
}
