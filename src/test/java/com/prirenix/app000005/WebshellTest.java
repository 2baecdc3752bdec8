package com.prirenix.app000005;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.common.ActivityStack;
import com.prirenix.app000005.common.Constants;
import com.prirenix.app000005.common.pay.PayManager;
import com.prirenix.app000005.common.pay.PayResultEvent;
import com.prirenix.app000005.common.share.ShareActivity;
import com.prirenix.app000005.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import localapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WebshellTest {

    /**
     * Filled in posting order on the main thread; the store pay test reads the first entry.
     */
    private final List<PayResultEvent> payEvents = new ArrayList<>();
    private ActivityController<WebshellActivity> controller;
    private WebshellActivity activity;
    private WebView webView;
    private WebViewClient client;

    /**
     * EventBus finds this subscriber method by its name and calls it on the main thread for each
     * PayResultEvent posted while the test is registered.
     */
    public void onEventMainThread(PayResultEvent event) {
        payEvents.add(event);
    }

    @Before
    public void setUp() {
        // Every test needs the local server running before the activity sends requests.
        TestSupport.server();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        PayManager.setStorePaid(false);
    }

    /**
     * Replaces the previous activity fields, so a test that calls open twice works on the newest
     * page only.
     */
    private void open(String url) {
        controller = Robolectric.buildActivity(WebshellActivity.class,
                WebshellActivity.createIntent(Application.getInstance(), url)).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webshell_webview);
        // Taken from the shadow after setup, so it is the client the activity installed.
        client = web().getWebViewClient();
    }

    private ShadowWebView web() {
        return (ShadowWebView) shadowOf(webView);
    }

    /** What a real WebView does once the page has loaded (Robolectric's loads nothing). */
    private void finishLoading() {
        // Both callbacks use the last loaded URL, so call this right after open, before any script
        // call replaces that URL.
        client.onPageStarted(webView, web().getLastLoadedUrl(), null);
        client.onPageFinished(webView, web().getLastLoadedUrl());
    }

    private void login() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The nanoTime suffix makes this argument different on every call.
        AccountManager.getInstance().loginByThirdParty(host, "", "", "facebook", "读者", "web-" + System.nanoTime(), "", "");
        TestSupport.waitFor(() -> AccountManager.getInstance().isLoggedIn());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void taskPage() throws Exception {
        login();
        String url = Constants.API_BASE_URL + "/task/center";
        open(url);
        // Parsed from the loaded URL, which must carry the account's uid and token, and channel 1,
        // after a question mark.
        Map<String, String> params = WebshellActivity.parseQuery(web().getLastLoadedUrl());
        assertTrue(web().getLastLoadedUrl().startsWith(url + "?"));
        assertEquals(AccountManager.getInstance().getUid(), params.get("uid"));
        assertEquals(AccountManager.getInstance().getToken(), params.get("token"));
        assertEquals("1", params.get("channel"));

        finishLoading();
        web().getWebChromeClient().onReceivedTitle(webView, "任务中心");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("任务中心", ((TextView) view(R.id.common_title_bar_title_text_view)).getText().toString());
        // Finishing the load makes the activity run the page's set_right_button script, which is
        // now the last loaded URL.
        assertEquals("javascript:set_right_button()", web().getLastLoadedUrl());

        // the page's commands
        assertTrue(client.shouldOverrideUrlLoading(webView, "wandu://setShare?title=%E4%BB%BB%E5%8A%A1&content=c&shareurl=http%3A%2F%2Fs%2F1"));
        // setShare was handled (true). Tapping the right button then starts ShareActivity with the
        // decoded title and URL and calls the page's share_success script.
        view(R.id.common_title_bar_right_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("javascript:share_success()", web().getLastLoadedUrl()); // the listener heard the start
        assertEquals("任务", share.getStringExtra(ShareActivity.EXTRA_TITLE));
        assertEquals("http://s/1", share.getStringExtra(ShareActivity.EXTRA_URL));

        // setRightButton retitles the text button and binds its schema, here one that opens
        // search.
        client.shouldOverrideUrlLoading(webView, "wandu://setRightButton?title=%E8%A7%84%E5%88%99&schema=wandu%3A%2F%2Fsearch");
        assertEquals("规则", ((TextView) view(R.id.common_title_bar_right_button_text)).getText().toString());
        view(R.id.common_title_bar_right_button_text).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        client.shouldOverrideUrlLoading(webView, "wandu://loadRewardedVideoAd?tradplus_adUnitId=tp_reward_task");
        // Lets the ad load finish before the ad is shown.
        shadowOf(Looper.getMainLooper()).idle();
        client.shouldOverrideUrlLoading(webView, "wandu://showRewardedVideoAd?tradplus_adUnitId=tp_reward_task&task_key=watch_video");
        // A granted reward reloads the page once, shows the reward toast and calls
        // rewarded_video_ad_rewarded.
        TestSupport.waitFor(() -> web().getReloadInvocations() == 1);
        assertEquals("领取奖励成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:rewarded_video_ad_rewarded()", web().getLastLoadedUrl());

        // another wandu:// link goes to the router
        client.shouldOverrideUrlLoading(webView, "wandu://search");
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        client.shouldOverrideUrlLoading(webView, "wandu://close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commonParamsStartTheQueryOrFollowIt() {
        open("http://h/p");
        // Mixed content is refused on every page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        String plain = web().getLastLoadedUrl();
        assertTrue(plain.startsWith("http://h/p?"));
        assertEquals(2, WebshellActivity.parseQuery(plain).size()); // version, channel: not logged in
        // A URL that already has a query gets the params after an ampersand.
        open("http://h/p?a=1");
        assertTrue(web().getLastLoadedUrl().startsWith("http://h/p?a=1&"));
        // The privacy policy page is loaded exactly as given, with no params added.
        open("http://app.example/x2/user/chPrivacyPolicy?x=1");
        assertEquals("http://app.example/x2/user/chPrivacyPolicy?x=1", web().getLastLoadedUrl());
    }

    @Test
    public void parseQueryKeepsEmptyValuesAndDecodesNothing() {
        // The URL's surrounding spaces do not reach the values: w ends as %20, with no trailing
        // space.
        Map<String, String> query = WebshellActivity.parseQuery(" http://a/b?x=1&y=&z&w=%20 ");
        assertEquals("1", query.get("x"));
        assertEquals("", query.get("y"));
        assertEquals("", query.get("z"));
        assertEquals("%20", query.get("w"));
        // A URL without a query yields an empty map, not null.
        assertTrue(WebshellActivity.parseQuery("http://a/b").isEmpty());
    }

    @Test
    public void googlePayAnswersUnpaidUnlessTheStoreIsSetPaid() {
        open(Constants.appPayUrl);
        // Set after open and before the command, so the store reports this purchase as paid.
        PayManager.setStorePaid(true);
        client.shouldOverrideUrlLoading(webView, "wandu://google_pay?google_type=coins_100&payment_type=inapp");
        // Four seconds of looper time let the purchase flow post its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(PayResultEvent.PayStatus.SUCCESS, payEvents.get(0).status);
        // (then a real WebView, whose URL is still the pay page's, closes; Robolectric's takes the
        // script's URL as its own)
        assertEquals("javascript:pay_success()", web().getLastLoadedUrl());
    }

    @Test
    public void thePaySignOfTheReturnPageIsCheckedOnReturn() throws Exception {
        open(Constants.userVipUrl);
        // A pay link with another app's scheme is handled (true) and handed to the system as an
        // intent with the same data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=1"));
        assertEquals("weixin://wap/pay?prepay=1", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        assertFalse(activity.isFinishing()); // back waits for the pay

        String paySign = "sign-" + System.nanoTime();
        // The return page carries pay_sign inside its to parameter. The server then marks that
        // sign paid, and the pause and resume that follow make the activity check it.
        client.shouldOverrideUrlLoading(webView, "http://pay.example/return?to=chunhua://awake?pay_sign=" + paySign + "&r=1");
        ApiServer.setOrderPaid(paySign);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));

        // an order nobody paid: no toast
        ShadowToast.reset();
        // The new sign is never marked paid, so its check shows no toast; the reset above makes
        // the null at the end mean no toast since then.
        client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=2");
        client.shouldOverrideUrlLoading(webView, "http://pay.example/return?to=chunhua://awake?pay_sign=unpaid-" + paySign);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The loading dialog shown for the check closes when the reply arrives, which is the
        // moment to look for a toast.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing()); // the check's reply came
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageGivenANewIntentStaysTheTopActivity() {
        open("http://h/p");
        controller.newIntent(WebshellActivity.createIntent(activity, "http://h/q"));
        // The new intent goes to the same activity instance, which stays on top of ActivityStack.
        assertSame(activity, ActivityStack.getTopActivity());
    }

    @Test
    public void aFailedLoadShowsTheReloadViewAndReloadLoadsAgain() {
        open("http://h/p");
        String loaded = web().getLastLoadedUrl();
        // An error followed by the finish of the same URL is how a failed load arrives; together
        // they show the reload view and the failed-load title.
        client.onReceivedError(webView, -2, "net error", loaded);
        client.onPageFinished(webView, loaded);
        assertEquals(View.VISIBLE, view(R.id.ll_reload).getVisibility());
        assertEquals("加载失败", ((TextView) view(R.id.common_title_bar_title_text_view)).getText().toString());

        view(R.id.ll_reload).performClick();
        assertEquals(View.GONE, view(R.id.ll_reload).getVisibility());
        // Reload loads the same URL again and hides the reload view; the next finish shows the
        // page.
        assertEquals(loaded, web().getLastLoadedUrl());
        client.onPageFinished(webView, loaded);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        open("http://h/p");
        // With history, back goes back in the page once; without it, the title bar's left button
        // closes the activity.
        web().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web().setCanGoBack(false);
        view(R.id.common_title_bar_left_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRewardedVideoAskedBeforeItLoadedShowsOnceLoaded() throws Exception {
        login();
        open(Constants.API_BASE_URL + "/task/center");
        finishLoading();
        // A show before any load gives a waiting toast, and the ad then loads on its own.
        client.shouldOverrideUrlLoading(webView, "wandu://showRewardedVideoAd?tradplus_adUnitId=tp_reward_task&task_key=watch_video");
        assertEquals("我們正在很努力的為您獲取廣告!", ShadowToast.getTextOfLatestToast());
        // asked again while it loads: no second load, one show
        client.shouldOverrideUrlLoading(webView, "wandu://showRewardedVideoAd?tradplus_adUnitId=tp_reward_task&task_key=watch_video");
        TestSupport.waitFor(() -> web().getReloadInvocations() == 1);
        // Waits another 300 ms and idles to prove that no second reload follows.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web().getReloadInvocations());
        assertEquals(3, ShadowToast.shownToastCount()); // two waits, one reward
        assertEquals("领取奖励成功", ShadowToast.getTextOfLatestToast());
    }
}
