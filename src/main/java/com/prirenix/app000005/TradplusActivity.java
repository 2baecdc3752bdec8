package com.prirenix.app000005;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.model.AdConfigResponse;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ActivityNavigator;
import com.prirenix.app000005.common.utils.ViewBinder;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.request.DisplayOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TradplusActivity extends BaseActivity {

    private final ReadOnlyProperty imageView$delegate;

    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TradplusActivity.class), "imageView", "getImageView()Lme/xiaopan/sketch/SketchImageView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TradplusActivity.class), "tvJump", "getTvJump()Landroid/widget/TextView;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TradplusActivity.class), "tradplusView", "getTradplusView()Lcom/tradplus/ads/mobileads/TradPlusView;"))};

    @NotNull
    public static final String PARAM_KEY_AD_CODE = "Ad_CODE";
    // Countdown while the ad is still loading
    public static final int SKIP_AD_LOAD = 1;
    // Countdown while the ad is shown, with the seconds on the skip button
    public static final int SKIP_AD_SHOW = 2;
    private final ReadOnlyProperty tvJump$delegate;

    private final ReadOnlyProperty tradplusView$delegate;

    private boolean adLoaded;

    @NotNull
    public String adCode;

    // Counts arg1 down once per second, then goes to the home screen
    private final Handler handler = new Handler() {

        @Override // android.os.Handler
        public void handleMessage(@Nullable Message message) {
            if (message == null) {
                Intrinsics.throwNpe();
            }
            if (message.what == SKIP_AD_LOAD) {
                if (message.arg1 > 0) {
                    Message next = new Message();
                    next.what = SKIP_AD_LOAD;
                    next.arg1 = message.arg1 - 1;
                    sendMessageDelayed(next, 1000);
                } else {
                    gotoHome();
                }
            } else if (message.what == SKIP_AD_SHOW) {
                if (message.arg1 > 0) {
                    getTvJump().setText("跳过" + message.arg1);
                    getTvJump().setVisibility(View.VISIBLE);

                    Message next = new Message();
                    next.what = SKIP_AD_SHOW;
                    next.arg1 = message.arg1 - 1;
                    sendMessageDelayed(next, 1000);
                } else {
                    gotoHome();
                }
            }
        }
    };

    public final void setAdCode(@NotNull String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.adCode = str;
    }

    @NotNull
    public final String getAdCode() {
        String str = this.adCode;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adCode");
        }
        return str;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        String stringExtra = getIntent().getStringExtra(PARAM_KEY_AD_CODE);
        Intrinsics.checkExpressionValueIsNotNull(stringExtra, "intent.getStringExtra(PARAM_KEY_AD_CODE)");
        this.adCode = stringExtra;
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        setContentView(R.layout.activity_admob);
        DisplayOptions options = getImageView().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(options, "imageView.options");
        options.setDecodeGifImage(true);

        AppConfigCache config = AppConfigCache.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(config, "AppConfigCache.getInstance()");
        AdConfigResponse.AdConfigPayload splashConfig = config.getSplashAdConfig();
        if (splashConfig != null && splashConfig.ads.size() > 0 && !TextUtils.isEmpty(splashConfig.ads.get(0).imageUrl)) {
            getImageView().displayImage(splashConfig.ads.get(0).imageUrl);
            HashMap hashMap = new HashMap();
            hashMap.put("adId", splashConfig.ads.get(0).adId);
            MobclickAgent.onEvent(this, "SPLASH_AD_SHOW_TIME", hashMap);
        }
        getTvJump().setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(@Nullable View view) {
                gotoHome();
            }
        });
        getTradplusView().setAdUnitId(adCode);
        getTradplusView().setAdSize(300, 400);
        getTradplusView().setAdLayoutName("native_ad_list_item");
        getTradplusView().setAdViewListener(new TradPlusView.FSAdViewListener() {
            @Override
            public void onAdViewFailed(@Nullable TradPlusView tradPlusView, @Nullable TradPlusErrorCode tradPlusErrorCode) {
            }

            @Override
            public void onAdViewCollapsed(@Nullable TradPlusView tradPlusView) {
            }

            @Override
            public void onAdViewExpanded(@Nullable TradPlusView tradPlusView) {
            }

            @Override
            public void onAdViewLoaded(@Nullable TradPlusView tradPlusView) {
                adLoaded = true;
                handler.removeMessages(SKIP_AD_LOAD);
                // While paused, onResume starts the countdown.
                if (isFinishing() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return;
                }
                Message.obtain(handler, SKIP_AD_SHOW, 3, 0).sendToTarget();
            }

            @Override
            public void onAdViewClicked(@Nullable TradPlusView tradPlusView) {
            }

            @Override
            public void onAdsSourceLoaded(@Nullable Object o) {
            }
        });

        getTradplusView().loadAd();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adLoaded) {
            Message.obtain(this.handler, TradplusActivity.SKIP_AD_SHOW, 3, 0).sendToTarget();
        } else {
            Message.obtain(this.handler, TradplusActivity.SKIP_AD_LOAD, 3, 0).sendToTarget();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        this.handler.removeCallbacksAndMessages(null);
    }

    public final void gotoHome() {
        ActivityNavigator.startActivity(this, HomeActivity.class);
        finish();
    }

    private final SketchImageView getImageView() {
        return (SketchImageView) this.imageView$delegate.getValue(this, delegatedProperties[0]);
    }

    private final TextView getTvJump() {
        return (TextView) this.tvJump$delegate.getValue(this, delegatedProperties[1]);
    }

    private final TradPlusView getTradplusView() {
        return (TradPlusView) this.tradplusView$delegate.getValue(this, delegatedProperties[2]);
    }

    {
        this.imageView$delegate = ViewBinder.bindView(this, R.id.sketch_image_view);
        this.tvJump$delegate = ViewBinder.bindView(this, R.id.tv_jump);
        this.tradplusView$delegate = ViewBinder.bindView(this, R.id.NativeView);

    }
}
