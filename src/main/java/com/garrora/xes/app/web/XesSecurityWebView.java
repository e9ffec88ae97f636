/*
 * A WebView subclass that sets up its settings on construction, sends custom-scheme navigations to
 * external apps or to a host callback, and serves matching H5 resources from local offline files
 * instead of the network. Each constructor runs initDefaultConfig. That method loads the match
 * rules for the current matchRuleType into a host-plus-resource map and two keyword tries, then
 * installs a download listener, a web view client and a chrome client. For each request,
 * shouldInterceptRequest strips the fragment or query and checks the host and resource tries. It
 * then collects candidate rules from the map and wraps the first local file it can open in a
 * response that honours Range headers. initMatchRuleList rebuilds the rule list, map and tries,
 * which request threads read, and pop-up windows get a child instance set up with the same
 * callbacks and rule type.
 */
package com.garrora.xes.app.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.garrora.xes.app.common.utils.ListUtils;
import com.garrora.xes.app.common.utils.LogUtil;
import com.garrora.xes.app.common.utils.PreferenceUtil;
import com.garrora.xes.app.resource.widget.webview.jsbridge.BridgeWebView;
import com.garrora.xes.app.resource.widget.webview.jsbridge.BridgeWebViewClient;
import com.garrora.xes.app.web.cache.MimeTypeMapUtils;
import com.garrora.xes.app.web.cache.StringUtils;
import com.garrora.xes.app.web.model.MatchRuleModelItem;
import com.garrora.xes.app.web.utils.DiskLruUtil;
import com.garrora.xes.app.web.utils.OffLineLoadManager;
import com.garrora.xes.app.web.utils.SettingsUtil;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ahocorasick.trie.Emit;
import org.ahocorasick.trie.Trie;

/**
 * Entry point for pages that may be served offline. Callers set the Callback, listeners and rule
 * type before loading URLs so that the clients installed in initDefaultConfig can consult them.
 */
public class XesSecurityWebView extends BridgeWebView {

    /**
     * Log tag for the offline-load logs, also used by the pop-up window logs in the chrome client.
     */
    private static final String TAG = "JsBridge-OfflineLoad";

    public static final String SCHEME_PREFIX = "xes://m.xesapp.com";
    /**
     * Static and not final: every constructor reassigns it from PreferenceUtil.isSaasApp(), so all
     * instances share whichever value the last construction set.
     */
    public static String TAL_XES_SCHEME_PREFIX = "talxesapp:";
    /**
     * URLs with this prefix open the dialer through toDial instead of loading in the page.
     */
    public static final String PHONE_SCHEME_PREFIX = "tel:";

    /**
     * These app prefixes are launched with startScheme, which does nothing when no installed
     * activity can handle the URL.
     */
    public static final String QQ_SCHEME_PREFIX = "mqqwpa://";
    public static final String WEIXIN_SCHEME_PREFIX = "weixin://";
    public static final String ALIPAY_SCHEME_PREFIX = "alipays:";

    //搜课的链接
    private static final String SEARCH_CLASS_URL = "native://toSearchClass";
    /**
     * Route appended to TAL_XES_SCHEME_PREFIX + "//" when the page navigates to exactly
     * SEARCH_CLASS_URL.
     */
    private static final String SEARCH_CLASS_AROUT_PATH = "/xes/app/SelectCourseListActivity";

    /**
     * Preference key in the "my_sp" store; while it reads true, clearcache clears the WebView
     * cache and then writes false, so one clear happens per time the flag is set.
     */
    private static final String SP_CLEAR_WEB_CACHE = "clear_web_cache";

    /**
     * Host callback; every client hook checks it for null, so an instance without one still loads
     * pages but reports nothing.
     */
    private Callback mCallback;
    private WindowCallback mWindowCallback;
    private OnOpenSystemFileListener onOpenSystemFileListener;
    public String authority;
    /**
     * Pop-up child created in onCreateWindow; the child's window callback resets it to null when
     * the child closes.
     */
    private XesSecurityWebView subWebView;

    /**
     * Keywords are "/" + resourceName for each rule; hostNameTrie holds the rules' host names.
     * Both stay null until initMatchRuleList gets a non-null rule list, and shouldInterceptRequest
     * checks for that before parsing.
     */
    private Trie resourceNameTrie;
    private Trie hostNameTrie;

    /**
     * Selects which rule list OffLineLoadManager returns; the empty default is used by the
     * constructors' first initMatchRuleList call.
     */
    private String matchRuleType = "";
    /**
     * Copy-on-write because request threads and the permission hook iterate it while
     * initMatchRuleList may clear and refill it.
     */
    private List<MatchRuleModelItem> matchRuleDataList = new CopyOnWriteArrayList<>();
    /**
     * Keyed by hostName + "/" + resourceName, e.g. host "a.com" and resource "res" give
     * "a.com/res". The request path forms the same key by joining a host keyword with a resource
     * keyword that already starts with "/".
     */
    private Map<String, CopyOnWriteArrayList<MatchRuleModelItem>> matchRuleDataMap = new ConcurrentHashMap<>();

    /**
     * Receives every load outcome through onLoadH5Resource; the intercept callback may rewrite the
     * stripped URL before matching.
     */
    private H5ResourceLoadListener h5ResourceLoadListener;
    private H5ResourceInterceptCallBack h5ResourceInterceptCallBack;


    /**
     * Every constructor ends in initDefaultConfig, so settings, clients and rules are in place
     * whichever constructor inflation or code uses.
     */
    public XesSecurityWebView(Context context) {
        super(context);
        initDefaultConfig();
    }

    public XesSecurityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultConfig();
    }

    public XesSecurityWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaultConfig();
    }

    /**
     * Rebuilds the rule data at once, so a new type takes effect for requests made after this
     * call; a child pop-up gets its type this way.
     */
    public void setMatchRuleType(String matchRuleType) {
        this.matchRuleType = matchRuleType;
        initMatchRuleList();
        LogUtil.i(TAG, "setMatchRuleType: " + matchRuleType);
    }

    public String getMatchRuleType() {
        return matchRuleType;
    }

    /**
     * Synchronized so that concurrent rebuilds don't interleave. A null list from
     * OffLineLoadManager leaves the previous rules, map and tries untouched. Rules without host
     * names still add their resource name to the trie but get no map entry. Empty host names are
     * skipped. A rule already in a key's list is not added again.
     */
    private synchronized void initMatchRuleList() {
        List<MatchRuleModelItem> matchRuleOriginItems = OffLineLoadManager.getMatchRuleListByType(matchRuleType);
        if (matchRuleOriginItems == null) {
            return;
        }
        // The list and map are emptied and refilled in place; the tries are swapped only after the
        // loop.
        matchRuleDataList.clear();
        matchRuleDataList.addAll(matchRuleOriginItems);
        matchRuleDataMap.clear();
        Set<String> resourceNameSet = new HashSet<>();
        Set<String> hostNameSet = new HashSet<>();
        for (MatchRuleModelItem matchRule : matchRuleDataList) {

            resourceNameSet.add("/" + matchRule.getResourceName());

            if (matchRule.getHostNames() == null) {
                LogUtil.e(TAG, "initMatchRuleList， hostName is null, item=" + matchRule.toString());
                continue;
            }

            for (String hostName : matchRule.getHostNames()) {
                if (TextUtils.isEmpty(hostName)) {
                    continue;
                }
                hostNameSet.add(hostName);
                String mapHostName = hostName + "/" + matchRule.getResourceName();
                CopyOnWriteArrayList<MatchRuleModelItem> myMatchRuleList = matchRuleDataMap.get(mapHostName);
                if (myMatchRuleList == null) {
                    myMatchRuleList = new CopyOnWriteArrayList<>();
                    matchRuleDataMap.put(mapHostName, myMatchRuleList);
                }
                if (!myMatchRuleList.contains(matchRule)) {
                    myMatchRuleList.add(matchRule);
                }

            }
        }

        // Built from sets, so duplicate names across rules become one keyword. The field is
        // assigned only after build() returns, so a reader sees either the old trie or the
        // complete new one.
        resourceNameTrie = Trie.builder()
                .addKeywords(resourceNameSet)
                .build();

        hostNameTrie = Trie.builder()
                .addKeywords(hostNameSet)
                .build();

        // Hands the same list to the collector that receives the offline reports made in
        // shouldInterceptRequest.
        OfflineLoadCollector.setMatchRuleList(matchRuleDataList);

        LogUtil.i(TAG, "initMatchRuleList， matchRuleDataList=" + matchRuleDataList.size() + ", matchRuleOriginItems=" + matchRuleOriginItems.size() + ", resourceNameSet=" + resourceNameSet.size() + ", hostNameSet=" + hostNameSet.size());

    }

    /**
     * Must be enabled for the onCreateWindow override below to be asked for pop-ups.
     */
    public void setSupportMultipleWindows(boolean flag) {
        getSettings().setSupportMultipleWindows(flag);
    }

    /**
     * 默认webview配置
     */
    public void initDefaultConfig() {
        // Recomputed on every construction, see the field comment.
        TAL_XES_SCHEME_PREFIX = PreferenceUtil.isSaasApp() ? "talxessaas:" : "talxesapp:";
        WebSettings settings = this.getSettings();
        //设置本地存储环境是否可用，默认是关闭的
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(false);
        SettingsUtil.setJE(settings);
        //设置自适应屏幕，两者合用
        settings.setUseWideViewPort(true);//将图片调整到适合WebView的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        //禁用缩放
        settings.setSupportZoom(false);
        //隐藏缩放控件
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        //缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //开放webview读取本地文件的权限
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        //允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages loaded from file URLs cannot read other file or web origins, even though file
        // access itself is on just above.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        // 设置允许加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // 允许混合加载Http与Https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(-1);
        }
        //----> 这里读取匹配规则，便于下面进行拦截处理 <----
        initMatchRuleList();
        //下载监听DownloadListener
        this.setDownloadListener(new DownloadListener() {
            // Hands a download to whatever app handles ACTION_VIEW for the URL. It is skipped
            // while the current page URL contains "_islectureh5pdf=1". If no app resolves, the
            // exception is printed and the download is dropped.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                //云听读pdf页面不交给外部下载
                if (getUrl() != null &&
                        getUrl().contains("_islectureh5pdf=1")) {
                    return;
                }

                try {
                    // No FLAG_ACTIVITY_NEW_TASK is set here, unlike toDial, so this relies on the
                    // view's context being able to start activities.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Client covering SSL and load errors, navigation routing, page events and the offline
        // interception below.
        this.setWebViewClient(new BridgeWebViewClient(this) {


            /**
             * 出错时的处理
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the page load on any certificate error; there is no path that
                // proceeds.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Errors reach the host callback before they are logged.
                if (mCallback != null) {
                    mCallback.onReceivedError(errorCode, description, failingUrl);
                }

                LogUtil.d("error" + errorCode + " " + description);
                LogUtil.d("error" + failingUrl);
            }

            // Returning true keeps the WebView from loading the URL. The checks run in a fixed
            // order: the rewritten scheme, tel:, the exact search URL, the app scheme, payment,
            // chat apps, then "openblank". Only after those does the host Callback get a chance,
            // and the bridge superclass comes last.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!TextUtils.isEmpty(url) && url.startsWith(SCHEME_PREFIX)) {

                    // String.replace swaps every occurrence of the prefix, not only the leading
                    // one.
                    String replaceString = url.replace(SCHEME_PREFIX, TAL_XES_SCHEME_PREFIX + "//");

                    startScheme(replaceString);
                    return true;

                } else if (!TextUtils.isEmpty(url) && url.startsWith(PHONE_SCHEME_PREFIX)) {
                    //直接调起电话
                    toDial(url);
                    return true;
                } else if (SEARCH_CLASS_URL.equals(url)) {
                    //搜课的特殊处理
                    String replaceString = TAL_XES_SCHEME_PREFIX + "//" + SEARCH_CLASS_AROUT_PATH;
                    startScheme(replaceString);
                    return true;
                } else if (!TextUtils.isEmpty(url) && url.startsWith(TAL_XES_SCHEME_PREFIX)) {

                    startScheme(url);
                    return true;

                } else if (!TextUtils.isEmpty(url) && url.startsWith(ALIPAY_SCHEME_PREFIX)) {
                    startScheme(url);
                    return true;
                }
                //调起微信、QQ客户端
                else if (!TextUtils.isEmpty(url) && (url.startsWith(WEIXIN_SCHEME_PREFIX) || url.startsWith(QQ_SCHEME_PREFIX))) {
                    startScheme(url);
                    return true;
                } else {
                    Uri uri = Uri.parse(url);
                    //接管这种格式的scheme
                    if ("openblank".equals(uri.getScheme())) {
                        interceptUrl(uri);
                        return true;
                    }
                }

                // The host can claim any remaining URL; a true result skips the bridge handling in
                // super.
                if (mCallback != null) {
                    if (mCallback.shouldInterceptUrl(url)) {
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (mCallback != null) {
                    // isSecondPage fires before onPageFinished, and only for http(s) pages that
                    // have back history.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        if (webView.canGoBack()) {
                            mCallback.isSecondPage();
                        }
                    }
                    mCallback.onPageFinished();
                }
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mCallback != null) {
                    mCallback.onPageStart();
                }
            }

            // The String overload only delegates; offline matching happens in the
            // WebResourceRequest overload.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }


            // Sequence number printed in each log line so that one request's log entries can be
            // grouped.
            private int requestCount;

            //存储匹配数据
            private BoundedMapDeque<String, List<MatchRuleModelItem>> matchRuleLruCache = new BoundedMapDeque<>(20);

            //匹配不上的链接
            private String lastNotMatchHostUrl = "";


            // Tries, in order: the host Callback, then offline matching. The matching strips the
            // fragment or query, lets h5ResourceInterceptCallBack rewrite the result, and skips it
            // if it equals the last URL whose host failed. It then needs both a host keyword and a
            // resource keyword and opens the first candidate rule's local file. Any exit without a
            // file returns super's response, so the page loads from the network.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest resReq) {

                try {

                    // A non-null response from the host Callback wins and the offline lookup is
                    // skipped entirely.
                    if (mCallback != null) {

                        //首先进行Callback回调
                        WebResourceResponse webResourceResponse = mCallback.shouldInterceptRequest(webView, resReq);

                        if (webResourceResponse != null) return webResourceResponse;
                    }

                    long startTime = System.currentTimeMillis();
                    String url = resReq.getUrl().toString().trim();

                    // Retries loading rules lazily, covering the case where none were available
                    // when the view was constructed.
                    if (ListUtils.isEmpty(matchRuleDataList)) {
                        initMatchRuleList();
                    }
                    int index = requestCount++;
                    LogUtil.i(TAG, "[" + index + "], shouldInterceptRequest, url=" + url + "， 匹配规则数量：" + (matchRuleDataList != null ? matchRuleDataList.size() : 0));
                    //----> 如果不需要拦截 或 LocalPath 不存在，直接返回 <-----
                    //  分割规则：
                    //  ①、匹配出存在有 #/ 串则对url进行字符串分割
                    //  ②、匹配出存在有 ? 串则对url进行字符串分割
                    if (ListUtils.isEmpty(matchRuleDataList) || TextUtils.isEmpty(OffLineLoadManager.INSTANCE.getRootPath())
                            || hostNameTrie == null || resourceNameTrie == null) {
                        // Without rules, an offline root path or built tries, nothing can be
                        // matched, so the request goes to the network with a status report.
                        onLoadH5Resource(url, "", "", false, "matchRuleModelList is null or size is 0");
                        LogUtil.i(TAG, "[" + index + "], matchRuleModelList is null or size is 0, usedTime=" + (System.currentTimeMillis() - startTime));
                        return super.shouldInterceptRequest(webView, resReq);
                    }

                    // Set when a fragment or query was present; only the picture-book branch reads
                    // it, to choose the thumbnail file name.
                    Boolean isThumb = false;

                    String urlWithOutParams = url;

                    if (urlWithOutParams.contains("#/")) {
                        urlWithOutParams = urlWithOutParams.split("#/")[0];
                        isThumb = true;
                    } else if (urlWithOutParams.contains("?")) {
                        urlWithOutParams = urlWithOutParams.split("\\?")[0];
                        isThumb = true;
                    }

                    //----> 拆分逻辑
                    // 1. 先校验域名
                    // 2. 校验目标 文件名
                    // 3. 找本地文件；找不到直接让H5加载
                    // <----

                    // 交给外部处理url
                    if (h5ResourceInterceptCallBack != null) {
                        // The result replaces the stripped URL for all further matching; an empty
                        // result sends this request to the network.
                        urlWithOutParams = h5ResourceInterceptCallBack.onProcessUrl(url, urlWithOutParams);

                        if (TextUtils.isEmpty(urlWithOutParams)) {
                            onLoadH5Resource(url, "", "", false, "urlWithOutParams is null");
                            LogUtil.i(TAG, "[" + index + "], urlWithOutParams is null, usedTime=" + (System.currentTimeMillis() - startTime));
                            return super.shouldInterceptRequest(webView, resReq);
                        }
                    }

                    // 首次不匹配记录，下一次过程相同的不走匹配流程了
                    if (urlWithOutParams.equals(lastNotMatchHostUrl)) {
                        OfflineLoadCollector.reportH5Offline(getContext(), urlWithOutParams, null, null);
                        onLoadH5Resource(url, "", "", false, "hostName is not match");
                        LogUtil.i(TAG, "[" + index + "], url跟上次域名匹配失败的url一样，hostName is not match, usedTime=" + (System.currentTimeMillis() - startTime));
                        return super.shouldInterceptRequest(webView, resReq);
                    }

                    //是否存在指定的hostname
                    Collection<Emit> matchEmit = hostNameTrie.parseText(urlWithOutParams);

                    //判断H5域名资源是否在名单内
                    if (matchEmit.isEmpty()) {
                        // Remembered before reporting, so the next identical URL takes the
                        // shortcut above.
                        lastNotMatchHostUrl = urlWithOutParams;
                        OfflineLoadCollector.reportH5Offline(getContext(), urlWithOutParams, null, null);
                        onLoadH5Resource(url, "", "", false, "hostName is not match");
                        LogUtil.i(TAG, "[" + index + "], hostName is not match, usedTime=" + (System.currentTimeMillis() - startTime));
                        return super.shouldInterceptRequest(webView, resReq);
                    }

                    //判断url里是否包含配置的资源名称，提升效率
                    Collection<Emit> resourceNameEmit = resourceNameTrie.parseText(urlWithOutParams);

                    if (resourceNameEmit.isEmpty()) {
                        OfflineLoadCollector.reportH5Offline(getContext(), urlWithOutParams, null, null);
                        onLoadH5Resource(url, "", "", false, "resourceName is not match");
                        LogUtil.i(TAG, "[" + index + "], resourceName is not match, usedTime=" + (System.currentTimeMillis() - startTime));
                        return super.shouldInterceptRequest(webView, resReq);
                    }

                    // The TreeSet orders candidates by MatchRuleModelItem's own comparison and
                    // collapses items that compare equal, so a rule reached through several host
                    // keywords appears once.
                    TreeSet<MatchRuleModelItem> matchRuleList = new TreeSet<>();
                    for (Emit hostEmit : matchEmit) {
                        for (Emit resourceEmit : resourceNameEmit) {
                            // Forms the same key shape as initMatchRuleList, e.g. host keyword
                            // "a.com" + resource keyword "/res" gives "a.com/res".
                            List<MatchRuleModelItem> myMatchRuleList = matchRuleDataMap.get(hostEmit.getKeyword() + resourceEmit.getKeyword());
                            if (myMatchRuleList != null) {
                                matchRuleList.addAll(myMatchRuleList);
                            }
                        }
                    }
                    LogUtil.i(TAG, "[" + index + "], 获取匹配列表: " + matchRuleList.size() + ", usedTime=" + (System.currentTimeMillis() - startTime));
                    int pos = 0;
                    LocalFile localFile = null;
                    // Rules not marked for interception are passed over; the first rule that
                    // yields a file ends the loop.
                    for (MatchRuleModelItem item : matchRuleList) {
                        pos++;
                        LogUtil.i(TAG, "[" + index + "], 遍历匹配规则: (" + pos + "/" + matchRuleList.size() + "), usedTime=" + (System.currentTimeMillis() - startTime) + ", resourceName=" + item.getResourceName() + ", resourceId=" + item.getResourceId());

                        if (item.isNeedIntercept()) {
                            // 读绘本的时候需要对 缩略图进行处理
                            if ("huiben".equals(item.getResourceName())) {
                                localFile = getPicBookLocalFile(urlWithOutParams, isThumb, item);
                            } else {
                                localFile = getCommonLocalFile(urlWithOutParams, item);
                            }
                            if (localFile != null) {
                                //贼暴力，可以优化
                                item.setPriority(System.currentTimeMillis());
                                break;
                            }
                        }
                    }
                    // The report includes the candidate list so that the collector can see which
                    // rules were tried without a file.
                    if (localFile == null) {
                        OfflineLoadCollector.reportH5Offline(getContext(), urlWithOutParams, null, matchRuleList);
                        onLoadH5Resource(url, "", "", false, "h5File is not exist");
                        LogUtil.i(TAG, "[" + index + "], 无本地文件, usedTime=" + (System.currentTimeMillis() - startTime) + ", matchRuleList.size=" + matchRuleList.size());
                        return super.shouldInterceptRequest(webView, resReq);
                    }

                    // The load listener gets isOffline true only on this path, with the rule's
                    // resource name and the local path.
                    OfflineLoadCollector.reportH5Offline(getContext(), urlWithOutParams, localFile, null);
                    onLoadH5Resource(url, localFile.matchRule.getResourceName(), localFile.filePath, true, "h5File is exist");

                    // The response takes over the opened stream; it is not closed here.
                    WebResourceResponse webResourceResponse = buildWebResourceResponse(resReq, localFile, urlWithOutParams, index);

                    long usedTime = System.currentTimeMillis() - startTime;
                    LogUtil.i(TAG, "[" + index + "], 匹配成功, usedTime=" + usedTime + ", url=" + urlWithOutParams);

                    return webResourceResponse;

                } catch (Exception e) {
                    String url = resReq.getUrl().toString().trim();
                    onLoadH5Resource(url, "", "", false, "crash: " + e.getMessage());
                    String stackTrace = Log.getStackTraceString(e);
                    LogUtil.e(TAG, "error: " + stackTrace);
                    OfflineLoadCollector.reportOfflineCrash(getContext(), url, stackTrace);
                }
                return super.shouldInterceptRequest(webView, resReq);
            }

            /**
             * shouldInterceptRequest WebResourceResponse 封装
             *
             * @param webResourceRequest 资源请求
             * @param file 本地文件
             * @param matchResourceName 去掉参数的资源url
             * @param requestIndex 请求序号
             * @return WebResourceResponse
             */
            private WebResourceResponse buildWebResourceResponse(WebResourceRequest webResourceRequest, LocalFile file, String matchResourceName, int requestIndex) {
                // 根据URL判断MimeType，比WebResourceRequest里取来的准确
                String mimeType = MimeTypeMapUtils.getMimeType(matchResourceName);
                // Allows any origin to read the locally served file, as a CORS response header.
                Map<String, String> headers = new HashMap<>();
                headers.put("Access-Control-Allow-Origin", "*");
                // "UTF-8" is passed as the encoding for every MIME type, binary ones included.
                WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", file.inputStream);
                webResourceResponse.setResponseHeaders(headers);

                // 支持拖动进度条
                try {
                    // Only the first "bytes=start-end" form is parsed. The end may be omitted, and
                    // other Range forms are ignored and leave the full file as a 200 response.
                    String rangeBytes = webResourceRequest.getRequestHeaders().get("Range");
                    if (!TextUtils.isEmpty(rangeBytes)) {
                        // Worked example with 1000 available bytes: "bytes=200-" gives end 999,
                        // length 800 and Content-Range "bytes 200-999/1000". "bytes=0-99" gives
                        // length 100.
                        Pattern pattern = Pattern.compile("bytes=(\\d+)-(\\d*)");
                        Matcher matcher = pattern.matcher(rangeBytes);
                        if (matcher.find()) {
                            // Measured before the skip, so for a fresh file stream it is the whole
                            // file length used as the total in Content-Range.
                            long available = file.inputStream.available();
                            long startBytes = Long.parseLong(matcher.group(1));
                            long endBytes = matcher.group(2).isEmpty() ? available - 1 : Long.parseLong(matcher.group(2));
                            long contentLength = endBytes - startBytes + 1;
                            file.inputStream.skip(startBytes);
                            webResourceResponse.setData(new FilterInputStream(file.inputStream) {
                                // Bytes still allowed to be read; both read methods return -1 once
                                // it reaches zero, so the body ends at endBytes even though the
                                // file continues.
                                private long left = contentLength;

                                @Override
                                public int read() throws IOException {
                                    return left-- > 0 ? super.read() : -1;
                                }

                                @Override
                                public int read(byte[] b, int off, int len) throws IOException {
                                    int count = left > 0 ? super.read(b, off, (int) Math.min(len, left)) : -1;
                                    // Math.max keeps a -1 end-of-stream result from increasing the
                                    // remaining count.
                                    left -= Math.max(count, 0);
                                    return count;
                                }
                            });
                            // Added to the same map that was passed to setResponseHeaders above.
                            headers.put("Content-Length", String.valueOf(contentLength)); // 请求范围的长度
                            headers.put("Content-Range", "bytes " + startBytes + "-" + endBytes + "/" + available);
                            webResourceResponse.setStatusCodeAndReasonPhrase(206, "Partial Content");
                            LogUtil.i(TAG, "[" + requestIndex + "], headers=" + webResourceResponse.getResponseHeaders() + ", mimeType=" + webResourceResponse.getMimeType());
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, Log.getStackTraceString(e));
                }
                return webResourceResponse;
            }

            private WebResourceResponse mockResponse(WebView webView, WebResourceRequest webResourceRequest, String matchResourceName, int requestIndex) {
                try {
                    InputStream inputStream = null;
                    if(matchResourceName.endsWith(".mp4")) {
                        inputStream = webView.getContext().getAssets().open("local_video.mp4");
                    } else if(matchResourceName.endsWith(".mp3")) {
                        inputStream = webView.getContext().getAssets().open("local_audio.mp3");
                    }
                    LocalFile localFile = new LocalFile(inputStream, "", "", null);
                    return buildWebResourceResponse(webResourceRequest, localFile, matchResourceName, requestIndex);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            private LocalFile getPicBookLocalFile(String urlWithOutParams, boolean isThumb, MatchRuleModelItem item) {
                // 原链接是 ../xxx/xxx/文件名.jpg, 缩略图对应 ..../xxx-s.jpg
                String fileName = urlWithOutParams.substring(urlWithOutParams.lastIndexOf( "/" ) + 1);
                Log.d("资源拦截", "shouldInterceptRequest: 分割之后的文件名称 = " + fileName + " isThumb = "+ isThumb);

                if (isThumb) {
                    // Builds the thumbnail name from the text before the first dot and the segment
                    // after it, e.g. "p1.jpg" gives "p1-s.jpg".
                    String[] strings = fileName.split("\\.");
                    fileName = strings[0] + "-s.";
                    fileName += strings[1];
                }
                DiskLruUtil instance = DiskLruUtil.getInstance();
                if (instance.isContainsFile(fileName)) {
                    Log.d("资源拦截", "shouldInterceptRequest: 命中 = " + fileName);
                    InputStream is = instance.getFileInputStream(fileName);
                    return is != null ? new LocalFile(is, fileName, null, item) : null;
                }
                return null;
            }

            private LocalFile getCommonLocalFile(String urlWithOutParams, MatchRuleModelItem item) {
                String urlPattern = "/" + item.getResourceName();
                int idx = urlWithOutParams.indexOf(urlPattern);
                while (idx != -1) {
                    String fixedNameUrl = urlWithOutParams.substring(idx);
                    String localPath = OffLineLoadManager.INSTANCE.getFilePath(item, fixedNameUrl);
                    File file = new File(localPath);
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(file);
                    } catch (Exception e) {
                        // A missing or unreadable file only prints the error, and the loop moves
                        // on to the next occurrence.
                        e.printStackTrace();
                    }
                    if (fileInputStream != null) {
                        return new LocalFile(fileInputStream, localPath, urlWithOutParams.substring(0, idx + urlPattern.length()), item);
                    }
                    // Searching past the current match makes the loop advance and end once no
                    // occurrence remains.
                    idx = urlWithOutParams.indexOf(urlPattern, idx + urlPattern.length());
                }
                return null;
            }

            @Override
            public void onScaleChanged(WebView webView, float oldScale, float newScale) {
                //如果缩放尺寸差距大于7
                if (newScale - oldScale > 7) {
                    //实现缩放,注释这句则拖动放大
                    webView.setInitialScale((int) (oldScale / newScale * 100f));//异常放大，缩回到之前的大小
                }
            }
        });

        // Chrome client for title, file chooser, progress, permission and pop-up window events.
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mCallback != null) {
                    mCallback.onReceivedTitle(title);
                }
            }

            // Returning true tells the WebView the chooser is handled. The callback is kept in
            // mValueCallback until the host calls onReceiveValue with the chosen URIs or null.
            @Override
            public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {

                if (onOpenSystemFileListener != null) {
                    onOpenSystemFileListener.onOpenFile(fileChooserParams.getAcceptTypes());
                }

                mValueCallback = valueCallback;

                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (mCallback != null) {
                    //云听读js监控统计
                    mCallback.initJSMonitorX5ForWebview(webView, newProgress);
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest permissionRequest) {
                super.onPermissionRequest(permissionRequest);
                // Only the match rules' hosts (the app's own pages) get what they ask for; other origins are denied
                Uri origin = permissionRequest.getOrigin();
                // The origin's host must equal a listed host name exactly, so a subdomain of a
                // listed host is denied. A null origin always ends in deny.
                for (MatchRuleModelItem matchRule : matchRuleDataList) {
                    if (origin != null && matchRule.getHostNames() != null && matchRule.getHostNames().contains(origin.getHost())) {
                        permissionRequest.grant(permissionRequest.getResources());
                        return;
                    }
                }
                permissionRequest.deny();
            }

            // Creates a child instance and copies this view's setup into it. It attaches the child
            // to this view's parent, which must be a ViewGroup, then hands the child over through
            // the WebViewTransport in message.obj and sends the message, which completes the
            // pop-up. Returning true reports that a window was created.
            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
                XesSecurityWebView windowWebView = new XesSecurityWebView(webView.getContext());
                Log.i(TAG, "onCreateWindow");
                initXesSecurityWebView(windowWebView);
                // This runs when the child's own chrome client closes the child, so this parent
                // forgets it.
                windowWebView.setWindowCallBack(new WindowCallback() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        subWebView = null;
                    }
                });
                ((ViewGroup) webView.getParent()).addView(windowWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                transport.setWebView(windowWebView);
                message.sendToTarget();
                subWebView = windowWebView;
                if (mWindowCallback != null) {
                    mWindowCallback.onCreateWindow(webView, isDialog, isUserGesture, message);
                }
                return true;
            }

            @Override
            public void onCloseWindow(WebView webView) {
                Log.i(TAG, "onCloseWindow");
                // Detaches the closing view from its parent before the window callback is
                // notified, so the host sees it already removed.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                if (mWindowCallback != null) {
                    mWindowCallback.onCloseWindow(webView);
                }
                super.onCloseWindow(webView);
            }

            // Copies the callback, rule type, listeners, bridge handlers and user agent so that
            // the pop-up routes URLs and serves offline files like the parent. Setting the rule
            // type rebuilds the child's rules, replacing the ones its constructor loaded for the
            // default type.
            private void initXesSecurityWebView(XesSecurityWebView webView) {

                webView.setCallback(mCallback);
                webView.setMatchRuleType(getMatchRuleType());
                webView.setH5ResourceInterceptCallBack(h5ResourceInterceptCallBack);
                webView.setH5ResourceLoad(h5ResourceLoadListener);
                webView.setOnOpenSystemFileListener(onOpenSystemFileListener);
                webView.registerHandlers(getHandlers());
                webView.getSettings().setUserAgentString(getSettings().getUserAgentString());

            }

        });

        try {
            // Runs last in the setup, so a failing cache clear cannot skip any of the settings or
            // clients above.
            clearcache();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the current pop-up child, or null when none is open or it has closed.
     */
    public WebView getSubWebView() {
        return subWebView;
    }

    /**
     * 直接调起拨号页面
     *
     * @param url
     */
    private void toDial(String url) {
        // ACTION_DIAL only opens the dialer with the number filled in. FLAG_ACTIVITY_NEW_TASK lets
        // the start work from a non-Activity context, and any failure is printed and ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearcache() {
        //根据配置清除缓存
        if (PreferenceUtil.getBoolTrue(getContext(), "my_sp", SP_CLEAR_WEB_CACHE)) {
            this.clearCache(true);
            PreferenceUtil.put(getContext(), "my_sp", SP_CLEAR_WEB_CACHE, false);
        }
    }

    /**
     * True when at least one installed activity resolves an ACTION_VIEW intent for the URL;
     * startScheme uses it to avoid an unhandled start.
     */
    private boolean hasApplication(String inputUrl) {
        PackageManager packageManager = getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(inputUrl));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when no app resolves the URL; otherwise it launches the intent with extra
     * "tracker_from" set to "H5".
     */
    private void startScheme(String url) {
        if (hasApplication(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.putExtra("tracker_from", "H5");
            getContext().startActivity(intent);
        }
    }

    /**
     * 拦截这种格式的url
     * openblank://imToNative
     *
     * @param uri
     */
    private void interceptUrl(Uri uri) {
        // The authority is also kept in the public field. Only "imToNative", which closes the
        // dialog and then finishes the activity, and "nativeBack", which only closes the dialog,
        // have any effect.
        authority = uri.getAuthority();
        switch (authority) {
            //云听读 杀死h5
            case "imToNative": {
                if (mCallback != null) {
                    mCallback.closeCloudLeaningDialog();
                    mCallback.finishActivity();
                }
                break;
            }

            //云听读 回退
            case "nativeBack": {
                if (mCallback != null) {
                    mCallback.closeCloudLeaningDialog();
                }
                break;
            }
        }
    }

    //对外通信的接口回调
    public interface Callback {

        void onPageStart();

        void onPageFinished();

        /**
         * Returning true consumes the navigation in shouldOverrideUrlLoading after all built-in
         * schemes have been checked.
         */
        default boolean shouldInterceptUrl(String url) {
            return false;
        }

        void onReceivedError(int errorCode, String description, String failingUrl);

        void onReceivedTitle(String title);

        /**
         * Called only for http(s) pages that have back history, just before onPageFinished.
         */
        void isSecondPage();

        void finishActivity();

        void closeCloudLeaningDialog();

        //云听读
        void initJSMonitorX5ForWebview(WebView webView, int newProgress);

        /**
         * The default null lets the offline lookup run; any non-null response is returned to the
         * WebView as is.
         */
        default WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest resReq) {
            return null;
        }

    }

    /**
     * Private hooks for pop-up lifetime; the defaults do nothing, and onCreateWindow installs one
     * on each child to clear subWebView.
     */
    private interface WindowCallback {
        default boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
            return false;
        }

        default void onCloseWindow(WebView window) {
        }
    }

    /**
     * 设置对外回调
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * 添加window回调对象
     */
    public void setWindowCallBack(WindowCallback callback) {
        this.mWindowCallback = callback;
    }

    public void setOnOpenSystemFileListener(OnOpenSystemFileListener listerner) {
        this.onOpenSystemFileListener = listerner;
    }

    /**
     * Set by onShowFileChooser and cleared after one delivery in onReceiveValue.
     */
    ValueCallback<Uri[]> mValueCallback;

    /**
     * 处理上传文件
     *
     * @param uris null表示没有选择文件
     */
    public void onReceiveValue(Uri[] uris) {
        // Delivers the choice once, with null meaning nothing was picked, then drops the callback
        // so that a second call is ignored.
        if (mValueCallback != null) {
            mValueCallback.onReceiveValue(uris);
            mValueCallback = null;
        }

    }

    public interface OnOpenSystemFileListener {
        void onOpenFile(String[] acceptTypes);
    }


    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }


    /**
     * 获取本地文件地址
     *
     * @param sourceUrl
     * @param resType
     * @param fileName
     * @param resName
     * @return
     */
    public String getLocalPath(String sourceUrl, String resType, String fileName, String resName) {
        // Returns "" when fileName is empty, when the URL does not contain it, or when the
        // preference named resName is not true. Otherwise it joins H5ResourceUtil's root directory
        // with the part of the URL after fileName.
        if (TextUtils.isEmpty(fileName) || !sourceUrl.contains(fileName)) {
            onLoadH5Resource(sourceUrl, fileName, "", false, "fileName is null or url not contains fileName, fileName = " + fileName);
            return "";
        }

        boolean isNeedIntercept = false;
        try {
            // A failing preference read leaves isNeedIntercept false, so the method returns "".
            isNeedIntercept = PreferenceUtil.getBoolFalse(resName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isNeedIntercept) {
            onLoadH5Resource(sourceUrl, resName, "", false, "isNeedIntercept = false");
            return "";
        }

        String subUrl = getSubUrl(sourceUrl, fileName);
        String localPath = H5ResourceUtil.getRootDir(getContext(), resName, resType) + subUrl;
        LogUtil.i("XesSecurityWebView", "shouldInterceptRequest  localPath = " + localPath);
        return localPath;
    }

    public String getSubUrl(String sourceUrl, String fileName) {
        String subUrl = sourceUrl.substring(sourceUrl.indexOf(fileName) + fileName.length());
        if (subUrl.contains("#/")) {
            subUrl = subUrl.split("#/")[0];
        } else if (subUrl.contains("?")) {
            subUrl = subUrl.split("\\?")[0];
        }
        return subUrl;
    }

    /**
     * 获取目标文件名
     *
     * @param sourceUrl
     * @param server2ResName
     * @return
     */
    public String getFileName(String sourceUrl, Map<String, String> server2ResName) {
        // Each map key has its underscores turned into slashes, e.g. "a_b" becomes "a/b". Every
        // key found in the URL contributes StringUtils.getMaxSubstring's result, and
        // StringUtils.getMatchString picks among them.
        List<String> allMatchFileNames = new ArrayList<>();
        for (Map.Entry<String, String> resultNameContent : server2ResName.entrySet()) {
            String expectMatchString = resultNameContent.getKey();
            if (expectMatchString.contains("_")) {
                expectMatchString = expectMatchString.replace("_", "/");
            }

            if (sourceUrl.contains(expectMatchString)) {
                String allMatchFileName = StringUtils.getMaxSubstring(sourceUrl, expectMatchString);
                allMatchFileNames.add(allMatchFileName);
            }
        }
        return StringUtils.getMatchString(allMatchFileNames);
    }

    /**
     * 判断h5资源中是离线资源
     *
     * @param sourceUrl
     * @param parseHost
     * @param server2ResName
     * @return
     */
    public boolean checkIsOfflineH5(String sourceUrl, String parseHost, Map<String, String> server2ResName) {
        // Fails when offline mode is off. When H5ResourceUtil.h5ResType has entries, each key with
        // an underscore is split and inverted, e.g. "host_type" puts "type" to "host", and
        // parseHost must equal one of those first parts. An empty h5ResType is only reported and
        // does not fail the check, and server2ResName must still be non-empty.
        if (!H5ResourceUtil.isOffline) {
            onLoadH5Resource(sourceUrl, "", "", false, "isOffline = false");
            return false;
        }

        if (H5ResourceUtil.h5ResType == null || H5ResourceUtil.h5ResType.size() <= 0) {
            onLoadH5Resource(sourceUrl, "", "", false, "h5ResType is null or size is 0");
        } else {

            Map<String, String> h5ResType = new HashMap<>();
            Iterator h5ResTypeIterator = H5ResourceUtil.h5ResType.entrySet().iterator();
            while (h5ResTypeIterator.hasNext()) {
                Map.Entry h5ResourceTypeEntry = (Map.Entry) h5ResTypeIterator.next();
                String tmpKey = ((String) h5ResourceTypeEntry.getKey());
                if (tmpKey.contains("_")) {
                    String[] tmpKeyArray = tmpKey.split("_");
                    h5ResType.put(tmpKeyArray[1], tmpKeyArray[0]);
                }
            }
            if (!h5ResType.containsValue(parseHost)) {
                onLoadH5Resource(sourceUrl, "", "", false, "host not in h5ResType, host= " + parseHost);
                return false;
            }
        }


        if (server2ResName == null || server2ResName.size() == 0) {
            onLoadH5Resource(sourceUrl, "", "", false, "h5SourceName is null or size is 0");
            return false;
        }

        return true;
    }

    public void setH5ResourceLoad(H5ResourceLoadListener listerner) {
        this.h5ResourceLoadListener = listerner;
    }

    public void setH5ResourceInterceptCallBack(H5ResourceInterceptCallBack callBack) {
        this.h5ResourceInterceptCallBack = callBack;
    }

    /**
     * Single funnel for every load outcome report; it does nothing when no listener is set.
     */
    private void onLoadH5Resource(String sourceUrl, String slashConentKey, String loadPath, boolean isOffline, String msg) {
        if (h5ResourceLoadListener != null) {
            h5ResourceLoadListener.onLoadStatus(sourceUrl, slashConentKey, loadPath, isOffline, msg);
        }
    }

    /*
    * 主要监听H5资源被TBS拦截处理的状态回调、目的在于埋点策略的分析
    * */
    public interface H5ResourceLoadListener {
        void onLoadStatus(String sourceUrl, String expectMatchString, String loadPath, boolean isOffline, String loadStatus);
    }

    /*
    * 拦截H5调用处理
    * */
    public interface H5ResourceInterceptCallBack {

        String onProcessUrl(String url, String urlWithOutParams);
    }

    /**
     * Holds an opened local file and the rule that found it. filePath is a full path for common
     * resources but the bare cache file name for picture books. urlMatchPrefix is null for picture
     * books. The stream is handed to the response, which then owns it.
     */
    public class LocalFile {
        String filePath;
        InputStream inputStream;
        String urlMatchPrefix;
        MatchRuleModelItem matchRule;

        public LocalFile(InputStream inputStream, String filePath, String urlMatchPrefix, MatchRuleModelItem matchRule) {
            this.inputStream = inputStream;
            this.filePath = filePath;
            this.urlMatchPrefix = urlMatchPrefix;
            this.matchRule = matchRule;
        }

    }

}
