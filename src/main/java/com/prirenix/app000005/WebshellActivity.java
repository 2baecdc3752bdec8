/*
 * Hosts one WebView page, loaded from the intent's url extra with common request parameters
 * appended. The page drives native features by navigating to custom-scheme URLs, which
 * WebClient.shouldOverrideUrlLoading intercepts to set title-bar buttons, share, close, resize the
 * swipe edge, run rewarded ads or start an in-app purchase. Results go back to the page by calling
 * its JavaScript functions, such as pay_success(), share_success() and
 * rewarded_video_ad_rewarded(). External payment is tracked through the static awaitingPay flag
 * and payOrderSign: both are set while navigations are intercepted and consumed in onResume, which
 * posts a delayed order check to the server. EventBus events for config updates, pay results and
 * shares arrive on the main thread between registration in onCreate and unregistration in
 * onDestroy.
 */
package com.prirenix.app000005;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kochava.base.Tracker;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.account.event.ConfigUpdateEvent;
import com.prirenix.app000005.common.Constants;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.pay.PayManager;
import com.prirenix.app000005.common.pay.PayResultEvent;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.share.ShareEvent;
import com.prirenix.app000005.common.share.ShareHelper;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.SchemeUri;
import com.prirenix.app000005.common.utils.ToastUtils;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.mobileads.TradPlusInterstitialExt;
import com.tradplus.ads.network.CanLoadListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import platform.http.handler.SimpleResponseHandler;

public class WebshellActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_URL = "url";
    private WebView webView;
    private WebClient webClient;
    private ChromeClient chromeClient;
    private ProgressBar progressBar;
    private LinearLayout reloadLayout;

    private ImageView leftButton;
    private TextView rightButtonText;
    private TextView titleText;
    private ImageView rightButton;

    /**
     * Page address read once in onCreate; loadPage does nothing while it is null or empty.
     */
    private String url;
    private String tempString;
    /**
     * Deep link opened by the title-bar buttons; when non-empty it takes priority over sharing for
     * the image button.
     */
    private String rightButtonSchema = "";
    /**
     * True between onPageStarted and onPageFinished; callJsOnRestart checks it so it does not call
     * into a page that is still loading.
     */
    private boolean pageLoading = false;

    private final int SHARE_MODE_DEFAULT = 0;
    private final int SHARE_MODE_IMAGE = 1;

    /**
     * Chosen by the setShare and setShareImg scheme actions; onClick only builds a share sheet in
     * the default mode.
     */
    private int shareMode = SHARE_MODE_DEFAULT;
    private String shareTitle = "";
    private String shareContent = "";
    private String shareUrl = "";
    private String shareIcon = "";
    private String shareImageUrl = "";

    /**
     * Set by showErrorView and reset by loadPage; onPageFinished reads it to show the failure
     * title instead of the page title.
     */
    private boolean loadError = false;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebshellActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWebView must run before loadPage, because loadPage and every later callback use the
        // webView field it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webshell);
        leftButton = findViewById(R.id.common_title_bar_left_button);
        titleText = findViewById(R.id.common_title_bar_title_text_view);
        rightButton = findViewById(R.id.common_title_bar_right_button);
        rightButtonText = findViewById(R.id.common_title_bar_right_button_text);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButtonText.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                finish();
            }
        });
        initWebView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString(EXTRA_URL);
            // Only a url starting with the app pay address reports the tracking event; other pages
            // open without one.
            if (url != null && url.startsWith(Constants.appPayUrl)) {
                Tracker.sendEvent(new Tracker.Event(2));
            }
        }
        loadPage();
        // Registration comes after the first load, so the onEventMainThread handlers below can
        // only fire once this activity is listening.
        EventBus.getDefault().register(this);
        // Both fields are static and outlive earlier instances, so each new page starts with no
        // pending external payment.
        awaitingPay = false;
        payOrderSign = null;
    }

    /**
     * pendingAd means the user asked to see an ad that was not ready; adLoading stops
     * showRewardedAd from starting a second load while one is running.
     */
    private boolean pendingAd = false;
    private boolean adLoading = false;

    /**
     * Replaces adInterstitial with a new ad object on every call. Loading is chained: loadConfig
     * triggers canLoad, which calls load, and onInterstitialLoaded then shows the ad at once if a
     * show request came in meanwhile.
     */
    private void loadRewardedAd(String tradPlusAdKey) {
        adLoading = true;
        adInterstitial = new TradPlusInterstitialExt(this, tradPlusAdKey);
        adInterstitial.setInterstitialAdListener(new TradPlusInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(TradPlusInterstitial tradPlusInterstitial) {
                adLoading = false;
                // The request is cleared after showing, so one request shows at most one ad.
                if (pendingAd) {
                    adInterstitial.show();
                    pendingAd = false;
                }
            }

            @Override
            public void onInterstitialShown(TradPlusInterstitial tradPlusInterstitial) {

            }

            @Override
            public void onInterstitialFailed(TradPlusInterstitial tradPlusInterstitial, TradPlusErrorCode tradPlusErrorCode) {
                // On failure the pending request is dropped rather than retried, so the next show
                // request starts a fresh load.
                adLoading = false;
                pendingAd = false;
            }

            @Override
            public void onInterstitialRewarded(TradPlusInterstitial tradPlusInterstitial, String name, int number) {
                // The server reward call and the page callback both run on the reward event;
                // rewardTask sends the task key last stored by the showRewardedVideoAd action.
                rewardTask();
                webView.loadUrl("javascript:rewarded_video_ad_rewarded()");
            }

            @Override
            public void onInterstitialClicked(TradPlusInterstitial tradPlusInterstitial) {

            }

            @Override
            public void onInterstitialDismissed(TradPlusInterstitial tradPlusInterstitial) {

            }
        });
        adInterstitial.setCanLoadListener(new CanLoadListener() {
            @Override
            public void canLoad() {
                adInterstitial.load();
            }
        });
        adInterstitial.loadConfig();
    }

    private void showRewardedAd(String tradPlusAdKey) {
        // When the ad is ready it is shown at once. Otherwise the user gets a toast and the
        // request is remembered, so the ad plays as soon as loading finishes. The key is only used
        // when a new load has to start.
        if (adInterstitial != null && adInterstitial.isReady()) {
            adInterstitial.show();
            MobclickAgent.onEvent(WebshellActivity.this, "TASK_WATCH_VIDEO");
            Tracker.sendEvent(new Tracker.Event(12));
        } else {
            ToastUtils.show("我們正在很努力的為您獲取廣告!");
            pendingAd = true;
            if (!adLoading) {
                loadRewardedAd(tradPlusAdKey);
            }
        }
    }

    /**
     * Public hook that calls the page's onRestart(); it does nothing while a page load is still
     * running.
     */
    public void callJsOnRestart() {
        if (!pageLoading) {
            webView.loadUrl("javascript:onRestart()");
        }
    }

    private void loadPage() {
        if (!TextUtils.isEmpty(url)) {
            loadError = false;
            // doUpdateVisitedHistory sees this flag after the load and clears the back stack once,
            // so Back after a reload closes the screen instead of returning to older pages.
            clearHistoryPending = true;
            webView.loadUrl(appendParams(url));
        }
    }

    /**
     * 给链接追加公共请求参数
     */
    private String appendParams(String url) {
        // This one address is loaded unchanged, without the common parameters.
        if (url.startsWith("http://app.example/x2/user/chPrivacyPolicy")) {
            return url;
        }
        HashMap<String, String> params = new HashMap<>();
        // The parameters are appended in HashMap iteration order, which is not fixed, and the
        // values are added exactly as given.
        new ParamBuilder().addCommonParams(params);
        String query = "";
        for (String key : params.keySet()) {
            query = query + "&" + key + "=" + params.get(key);
        }
        if (url.contains("?")) {
            return url + query;
        } else {
            return url + query.replaceFirst("&", "?");
        }
    }

    boolean clearHistoryPending = false;

    private void initWebView() {
        webView = findViewById(R.id.webshell_webview);
        progressBar = findViewById(R.id.webshell_progress);
        reloadLayout = findViewById(R.id.ll_reload);
        reloadLayout.setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                // Retry hides the old page and the error panel. The page is shown again when
                // onPageFinished calls showWebView.
                webView.setVisibility(View.GONE);
                loadPage();
                reloadLayout.setVisibility(View.GONE);
            }
        });
        // The page stays hidden behind the progress bar until the first onPageFinished, so a
        // half-drawn page is never shown.
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        webClient = new WebClient();
        chromeClient = new ChromeClient();
        webView.setDownloadListener(new DownloadHandler());
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);

        try {
            // The user agent carries the installed versionName. If the package lookup fails, the
            // exception is only printed and the WebView keeps its default agent.
            webView.getSettings().setUserAgentString(String.format("AppnameWandu/Android/%s", getPackageManager().getPackageInfo("com.wdinter.reader", 0).versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // This runs after the version check and on every API level, so it is the cache mode the
        // WebView ends up with.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Touches take focus on down and up when the view lacks it, so page input fields can get
        // the keyboard. Returning false still lets the WebView handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setWebViewClient(webClient);
        webView.requestFocusFromTouch();
        webView.requestFocus();
        webView.setWebChromeClient(chromeClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Media on the page may start playing without a user tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTP subresources on HTTPS pages are blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent only replaces getIntent(). The url is read in onCreate alone, so the page
        // on screen does not change.
        setIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_left_button:
                goBackOrFinish();
                break;
            case R.id.common_title_bar_right_button:
                // Order of choice for the image button: the stored scheme link first, then a
                // default-mode share. Each share field falls back separately: a stored title, else
                // the page title, else a string resource; a stored content, else a resource; a
                // stored url, else a fixed link.
                if (!TextUtils.isEmpty(rightButtonSchema)) {
                    PushRouter.openUrl(WebshellActivity.this, rightButtonSchema);
                } else {
                    if (shareMode == SHARE_MODE_DEFAULT) {
                        ShareHelper.getInstance().shareWithListener(
                                this,
                                !TextUtils.isEmpty(shareTitle) ? shareTitle : !TextUtils.isEmpty(webView.getTitle()) ? webView.getTitle() : getResources().getString(R.string.default_share_title),
                                !TextUtils.isEmpty(shareContent) ? shareContent : getResources().getString(R.string.default_share_content),
                                !TextUtils.isEmpty(shareUrl) ? shareUrl : "https://play.google.com/store/apps/details?id=com.huaxinxs.hxreader",
                                shareIcon,
                                shareListener
                        );
                    }
                }
                break;
            // The text button always opens rightButtonSchema and never falls back to sharing.
            case R.id.common_title_bar_right_button_text:
                PushRouter.openUrl(WebshellActivity.this, rightButtonSchema);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While an external pay app is expected back, Back is ignored so the page waiting for the
        // result is not closed.
        if (awaitingPay) return;

        goBackOrFinish();
    }

    private void goBackOrFinish() {
        // Steps back through WebView history first and only closes the screen when there is
        // nothing left. History is cleared after each loadPage, so that page is the first entry.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * 展示网页
     */
    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * 展示网页加载异常
     */
    private void showErrorView() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.VISIBLE);

        // The flag stays set until the next loadPage, so every later onPageFinished keeps showing
        // the failure title.
        loadError = true;
    }

    /**
     * 提取链接query部分
     *
     * @param url url
     * @return query字符串，例:a=1&b=2&c=3
     */
    private static String extractQuery(String url) {
        url = url.trim();
        String[] splitedUrl = url.split("[?]");
        if (url.length() > 1 && splitedUrl.length > 1 && splitedUrl[1] != null) {
            return splitedUrl[1];
        } else {
            return null;
        }
    }

    /**
     * 粗略解析链接参数,提取url参数列表
     *
     * @param url url
     * @return url 参数列表
     */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<>();
        // A url without a query gives an empty map, never null.
        String query = extractQuery(url);
        if (query == null) {
            return params;
        }
        String[] pairsArray = query.split("[&]");
        for (String pair : pairsArray) {
            // Each pair is split on "=". "a=1" maps a to 1. "a=1=2" keeps only 1. "b" and "a=" map
            // to "", because split drops the trailing empty piece. An empty pair, as in
            // "a=1&&b=2", is skipped. For a key that appears twice, the later value wins.
            String[] entryArray = pair.split("[=]");
            if (entryArray.length > 1) {
                params.put(entryArray[0], entryArray[1]);
            } else if (!entryArray[0].isEmpty()) {
                params.put(entryArray[0], "");
            }
        }
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(ConfigUpdateEvent event) {
        // A config change reloads the page, which also clears history, but only for a logged-in
        // account.
        if (AccountManager.getInstance().isLoggedIn()) {
            loadPage();
        }
    }

    public void onEventMainThread(PayResultEvent event) {
        // Only success is handled; other statuses are ignored.
        if (event.status == PayResultEvent.PayStatus.SUCCESS) {
            showLoading();
            // After 3 seconds the page is told the payment succeeded. The screen then closes if it
            // is the app pay page, and the loading indicator is hidden. handler callbacks are
            // removed in onDestroy, so this never runs after destruction.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:pay_success()");
                    if (webView.getUrl().contains("/user/app_pay")) {
                        finish();
                    }
                    hideLoading();
                }
            }, 3000);
            return;
        }
    }

    final class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            // The checks run in order and the first match wins. Returning true means the WebView
            // does not load the url itself. While a pay sign waits to be checked on the app pay
            // page, every navigation is blocked.
            if (payOrderSign != null && webView.getUrl().contains("/user/app_pay")) {
                return true;
            }
            if (url == null) {
                return false;
            }
            if (url.startsWith("intent://")) {

                try {
                    // Intent URLs are opened as browsable intents with their component and
                    // selector cleared, so only apps that accept browsable links can receive them.
                    // A parse or start failure is printed, and the url is still consumed.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Both external pay schemes open through ACTION_VIEW. Only the first one sets
            // awaitingPay, which makes onResume check the order and Back be ignored until then.
            if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (url.contains("weixin://wap/pay")) {
                    awaitingPay = true;
                }
                return true;
            }

            if (url.startsWith("tel") || url.startsWith("mailto")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            if (url.startsWith("wandu://google_pay")) {
                SchemeUri schemeUri = SchemeUri.parse(url);
                if (schemeUri != null) {
                    // When the purchase link omits these parameters, the sku falls back to "none"
                    // and the item type to "inapp".
                    String skuID = schemeUri.getParamOrDefault("google_type", "none");
                    String itemType = schemeUri.getParamOrDefault("payment_type", "inapp");
                    PayManager.getInstance().startPurchase(WebshellActivity.this, skuID, itemType);
                }
                return true;
            }


            if (url.startsWith("wandu://")) {
                SchemeUri schemeUri = null;
                // A scheme url that fails to parse is consumed silently. Actions the page can
                // send: set the right text button, switch to image or default sharing, share at
                // once, close, set the swipe edge, preload or show a rewarded ad. Any other action
                // goes to PushRouter with the whole url.
                try {
                    schemeUri = SchemeUri.parse(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (schemeUri != null) {
                    String order = schemeUri.getAction();
                    // The text button appears only when a non-empty title is sent, but the scheme
                    // is stored in either case.
                    if (order.equals("setRightButton")) {
                        String title = schemeUri.getParam("title");
                        if (!TextUtils.isEmpty(title)) {
                            rightButtonText.setText(title);
                            rightButtonText.setVisibility(View.VISIBLE);
                        }
                        rightButtonSchema = schemeUri.getParam("schema");
                    } else if (order.equals("setShareImg")) {
                        shareMode = SHARE_MODE_IMAGE;
                        shareImageUrl = schemeUri.getParam("imgurl");
                        rightButton.setVisibility(View.VISIBLE);
                    } else if (order.equals("setShare")) {
                        shareMode = SHARE_MODE_DEFAULT;
                        shareTitle = schemeUri.getParam("title");
                        shareContent = schemeUri.getParam("content");
                        shareUrl = schemeUri.getParam("shareurl");
                        shareIcon = schemeUri.getParam("icon");
                        rightButton.setVisibility(View.VISIBLE);
                    } else if (order.equals("share")) {
                        // Immediate share: each missing parameter gets its own default, and the
                        // stored share fields are left untouched.
                        ShareHelper.getInstance().shareWithListener(
                                WebshellActivity.this,
                                !TextUtils.isEmpty(schemeUri.getParam("title")) ? schemeUri.getParam("title") : getResources().getString(R.string.default_share_title),
                                !TextUtils.isEmpty(schemeUri.getParam("content")) ? schemeUri.getParam("content") : getResources().getString(R.string.default_share_content),
                                !TextUtils.isEmpty(schemeUri.getParam("shareurl")) ? schemeUri.getParam("shareurl") : "http://a.app.qq.com/o/simple.jsp?pkgname=com.prirenix.app000005",
                                schemeUri.getParam("icon"),
                                shareListener
                        );
                    } else if (order.equals("close")) {
                        finish();
                    } else if (order.equals("setSwipeEdgeSize")) {
                        int edgeSize = Integer.parseInt(schemeUri.getParam("size"));
                        getSwipeBackLayout().setEdgeSize(edgeSize);
                    } else if (order.equals("loadRewardedVideoAd")) {
                        String tradPlusKey = schemeUri.getParam("tradplus_adUnitId");
                        loadRewardedAd(tradPlusKey);
                    } else if (order.equals("showRewardedVideoAd")) {
                        String tradPlusKey = schemeUri.getParam("tradplus_adUnitId");
                        String taskKey = schemeUri.getParam("task_key");
                        // The task key is stored before the ad is shown, so the later reward
                        // callback reports this task.
                        WebshellActivity.this.taskKey = taskKey;
                        showRewardedAd(tradPlusKey);
                    } else {
                        PushRouter.openUrl(WebshellActivity.this, url);
                    }

                }
                // Every custom-scheme url is consumed here, even one that was not understood.
                return true;
            }
            if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                // While a payment is awaited, a pay sign embedded in a page link is captured. The
                // text after the last "pay_sign=" up to the first "&" becomes the sign:
                // "...awake?pay_sign=S1&t=2" stores "S1". The page still loads normally.
                if (awaitingPay && url.contains("chunhua://awake?pay_sign=")) {
                    String[] arr = url.split("pay_sign=");
                    if (arr.length > 1) {
                        setPaySign(arr[arr.length - 1].split("&")[0]);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Any other scheme is left for the WebView to handle.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoading = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Showing the page comes first; a "404 Page Not Found" title hides it again and shows
            // the error panel.
            showWebView();

            String title = webView.getTitle();
            if ("404 Page Not Found".equals(title)) {
                showErrorView();
            }

            if (loadError) {
                titleText.setText("加载失败");
            } else {
                // Titles containing a "." are not put in the title bar, so the existing text
                // stays.
                if (!TextUtils.isEmpty(title) && !title.contains(".")) {
                    if (titleText != null) titleText.setText(title);
                }
            }

            // After every load the page is asked, through its own functions, to report its share
            // and right-button settings. pageLoading is cleared last, so callJsOnRestart stays
            // blocked until these calls are made.
            webView.loadUrl("javascript:do_share()");
            webView.loadUrl("javascript:set_right_button()");
            pageLoading = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErrorView();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // On newer API levels only a failure of the main document switches to the error panel,
            // so a failing image or script keeps the page visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.isForMainFrame()) {
                    showErrorView();
                }
            } else {
                showErrorView();
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Clears history once, on the first history update after loadPage, so the reloaded
            // page becomes the bottom entry.
            if (clearHistoryPending) {
                clearHistoryPending = false;
                webView.clearHistory();
            }
        }
    }

    class ChromeClient extends WebChromeClient {
        public ChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The dot rule from onPageFinished also applies here. A 404 title overrides any title
            // set above with the failure text.
            if (!title.contains(".")) {
                titleText.setText(title);
            }
            if ("404 Page Not Found".equals(title)) {
                titleText.setText("加载失败");
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
            // Downloads are handed to another app through ACTION_VIEW on the url, not saved inside
            // this screen.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void rewardTask() {
        HashMap<String, String> params = new HashMap<>();
        // A null task key is sent as an empty string, so the request always carries task_key.
        params.put("task_key", taskKey == null ? "" : taskKey);
        new ApiRequest("/task/complete_task").send(params, new SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                ToastUtils.show("领取奖励成功");
                MobclickAgent.onEvent(WebshellActivity.this, "TASK_RECEIVE_AWARD");
                // After a successful claim the page is reloaded so it shows the updated task
                // state.
                webView.reload();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Holds only the latest ad made by loadRewardedAd; onDestroy destroys just this one.
     */
    private TradPlusInterstitialExt adInterstitial;
    private String taskKey;

    ShareHelper.ShareProgressListener shareListener = new ShareHelper.ShareProgressListener() {
        @Override
        public void onSuccess() {

        }

        // The page is told share_success() as soon as sharing starts and also on failure, while
        // completion sends nothing.
        @Override
        public void onStart() {
            webView.loadUrl("javascript:share_success()");
        }

        @Override
        public void onFailure() {
            webView.loadUrl("javascript:share_success()");
        }
    };

    /**
     * Static, so it is shared by all instances. It is set by setPaySign from intercepted links,
     * checked in onResume, and cleared when checkPayOrder finishes or onCreate runs.
     */
    private static String payOrderSign;

    /**
     * Created when the activity is built, so its delayed runnables run on the main thread, where
     * they can touch the views.
     */
    private final Handler handler = new Handler();

    // 正在等待外部微信支付返回
    private static boolean awaitingPay = false;

    /**
     * Stores the sign and returns the value just stored.
     */
    static String setPaySign(String sign) {
        payOrderSign = sign;
        return payOrderSign;
    }

    public void onEventMainThread(ShareEvent event) {
        webView.loadUrl("javascript:share_success()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a pay app with a captured sign shows loading and checks the order after 3
        // seconds. Without a sign no check is made.
        if (awaitingPay && payOrderSign != null) {
            showLoading();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPayOrder();
                }
            }, 3 * 1000);
        }
        // Back from the pay app: with no pay sign to check, the wait is over.
        awaitingPay = false;
    }

    private void checkPayOrder() {
        HashMap<String, String> params = new HashMap<>();
        // A null sign is sent as an empty string.
        params.put("pay_sign", payOrderSign == null ? "" : payOrderSign);
        new ApiRequest("/v2/pay/check_order").send(params, new SimpleResponseHandler() {
            @Override
            public void onSuccess() {
                // If the order is confirmed while the app pay page is open, the page gets
                // pay_success() and the screen closes; any other page just shows a toast.
                if (webView.getUrl().contains("/user/app_pay")) {
                    webView.loadUrl("javascript:pay_success()");
                    finish();
                } else {
                    ToastUtils.show("充值成功");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs whatever the result, so loading is hidden and each captured sign is checked
                // only once.
                hideLoading();
                payOrderSign = null;
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Blank the page before destroy. The finally block makes sure the base teardown, the
        // AccountManager notice and EventBus unregistration run even if WebView teardown throws.
        try {

            webView.loadUrl("about:blank");
            webView.destroy();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            super.onDestroy();
            AccountManager.getInstance().onWebshellDestroyed();
            EventBus.getDefault().unregister(this);
        }
        if (adInterstitial != null) {
            adInterstitial.destroy();
        }
        // Drops pending delayed pay runnables so none of them touch the destroyed WebView.
        handler.removeCallbacksAndMessages(null);

    }

    ArrayList<String> pendingList = new ArrayList<>();
}
