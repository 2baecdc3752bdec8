package com.prirenix.app000005.common.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.prirenix.app000005.R;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import platform.http.callback.RequestCallback;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    public final static String EXTRA_TITLE = "TITLE";
    public final static String EXTRA_CONTENT = "CONTENT";
    public final static String EXTRA_URL = "URL";
    public final static String EXTRA_IMGURL = "IMGURL";
    public final static String EXTRA_CALLBACK_URL = "CALLBACK_URL";

    /**
     * Copied from the intent extras in onCreate; a missing extra leaves the field null.
     */
    private String title, content, url, imageUrl, callbackUrl;

    private int shareType = 0;
    private long lastShareTime = 0;

    /**
     * Created in onCreate before any dialog exists; the ShareDialog callback registered on it runs
     * only when onActivityResult forwards results to it.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getIntent().getStringExtra(EXTRA_TITLE);
        content = getIntent().getStringExtra(EXTRA_CONTENT);
        url = getIntent().getStringExtra(EXTRA_URL);
        imageUrl = getIntent().getStringExtra(EXTRA_IMGURL);
        callbackUrl = getIntent().getStringExtra(EXTRA_CALLBACK_URL);

        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_share);
        findViewById(R.id.rl_bg).setOnClickListener(this);
        findViewById(R.id.share_cancel_button).setOnClickListener(this);
        findViewById(R.id.share_facebook_button).setOnClickListener(this);
        findViewById(R.id.share_whatsapp_button).setOnClickListener(this);
        findViewById(R.id.share_twitter_button).setOnClickListener(this);
        findViewById(R.id.share_line_button).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from an external share app counts as a completed share
        if (lastShareTime > 0 && System.currentTimeMillis() - lastShareTime > 3000) {
            reportShareResult();
        }
    }

    @Override
    public boolean shouldShowAudioController() {
        return false;
    }

    @Override
    public void onClick(View v) {

        // Both are cleared on every click so a tap time from an earlier choice cannot trigger a
        // report; the background and the cancel button only close the sheet.
        shareType = 0;
        lastShareTime = 0;

        switch (v.getId()) {
            case R.id.rl_bg:
            case R.id.share_cancel_button:
                finish();
                break;

            case R.id.share_facebook_button:
                shareType = 1;
                lastShareTime = 0;

                // Only the link goes into the Facebook content; the title is not part of it.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .build();

                ShareDialog shareDialog = new ShareDialog(this);
                // The raw FacebookCallback hands onSuccess an Object, which is cast to
                // Sharer.Result; success reports the share, while cancel and error close the sheet
                // without reporting.
                shareDialog.registerCallback(callbackManager, new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleShareResult((Sharer.Result) o);
                    }

                    public void handleShareResult(Sharer.Result result) {
                        reportShareResult();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        finish();
                    }
                });

                // AUTOMATIC lets the SDK choose how the dialog is presented.
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                break;

            case R.id.share_line_button:
                shareType = 4;
                lastShareTime = System.currentTimeMillis();

                try {
                    // The text is the title, a space and the url, URL-encoded as UTF-8: title "A
                    // b" with url "x?y" becomes A+b+x%3Fy. A null title turns into the word null
                    // through string concatenation.
                    String text = (title + " " + url);
                    String encodedText = URLEncoder.encode(text, "utf-8");
                    Uri uri = Uri.parse("line://msg/text/?" + encodedText);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    // startActivity threw because no installed app handles the scheme, so a toast
                    // is shown and the sheet stays open.
                    ToastUtils.show("请安装Line");
                }
                break;

            case R.id.share_twitter_button:
                shareType = 3;
                lastShareTime = System.currentTimeMillis();

                try {
                    String text = (title + " " + url);
                    String encodedText = URLEncoder.encode(text, "utf-8");
                    Uri uri = Uri.parse("twitter://post?message=" + encodedText);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show("请安装Twitter");
                }

                break;

            case R.id.share_whatsapp_button:
                shareType = 2;
                lastShareTime = System.currentTimeMillis();

                try {
                    String text = (title + " " + url);
                    String encodedText = URLEncoder.encode(text, "utf-8");
                    Uri uri = Uri.parse("whatsapp://send?text=" + encodedText);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show("请安装WhatsApp");
                }

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the SDK so the ShareDialog callback registered in onClick runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void reportShareResult() {
        // A null or empty callbackUrl skips the request; a ShareEvent without callbackUrl is
        // posted and the sheet closes at once.
        if (callbackUrl != null && callbackUrl.length() > 0) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("share_type", "" + shareType);

            ApiRequest request = new ApiRequest(callbackUrl);
            request.send(params, new RequestCallback() {
                @Override
                public void onSuccess() {
                    // Posted only from onSuccess, and it carries the callbackUrl that was called.
                    ShareEvent shareEvent = new ShareEvent();
                    shareEvent.callbackUrl = ShareActivity.this.callbackUrl;
                    EventBus.getDefault().post(shareEvent);
                }

                @Override
                public void onFinish() {
                    // Closing is left to the callback's onFinish rather than done right after
                    // send.
                    ShareActivity.this.finish();
                }
            });

        } else {
            EventBus.getDefault().post(new ShareEvent());
            finish();
        }
    }
}
