/*
 * Builds the top-level essence screen: a tab strip bound to a ViewPager with one page per channel,
 * a search button and an optional promo entry. onCreateView wires the views and starts the channel
 * request. Its reply fills the shared channels list, refreshes both the tab navigator and the
 * pager adapter, and restores the last tab index saved in preferences. The promo entry is redrawn
 * from the cached config on creation, whenever the fragment is unhidden, and on each
 * ChannelUpdateEvent. That event arrives through the EventBus registration held between
 * onCreateView and onDestroyView.
 */
package com.prirenix.app000005.essence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.model.AdConfigResponse;
import com.prirenix.app000005.common.model.ChannelUpdateEvent;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.uibase.BaseFragment;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.common.utils.PrefUtils;
import com.prirenix.app000005.search.SearchActivity;
import com.squareup.picasso.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import platform.http.callback.ResponseCallback;

public class EssenceFragment extends BaseFragment {
    private EssencePagerAdapter pagerAdapter;
    /**
     * Shared with the navigator adapter below, which reads its size and names; the channel reply
     * replaces it wholesale, so it must be set before the navigator is notified.
     */
    ArrayList<EssenceChannel> channels = new ArrayList<>();
    private boolean isFirstLoad = true;

    /**
     * Static, so a value set before the view is created shows in the search bar text; a null or
     * empty value leaves the layout's own text.
     */
    public static String keyword;

    ViewPager viewPager;
    MagicIndicator magicIndicator;
    private RelativeLayout activityLayout;
    private ImageView activityIcon, activityCloseButton;
    CommonNavigatorAdapter navigatorAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.essence_fragment, container, false);
        if (!TextUtils.isEmpty(keyword))
            ((TextView)rootView.findViewById(R.id.keyword_text_view)).setText(keyword);

        activityLayout = rootView.findViewById(R.id.rl_activity);
        activityIcon = rootView.findViewById(R.id.iv_activity_icon);
        activityCloseButton = rootView.findViewById(R.id.iv_activity_close);

        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.tab_layout_essence_channel);
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count; stays zero until the channel reply arrives.
                return channels == null ? 0 : channels.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // Each call builds a fresh title view from the current channels list, so titles
                // follow the latest reply after notifyDataSetChanged.
                ClipPagerTitleView titleView = new ClipPagerTitleView(context);
                titleView.setText(channels.get(position).name);
                int padding = UIUtil.dip2px(context, 8);
                titleView.setPadding(padding, 0, padding, 0);
                titleView.setTextSize(UIUtil.dip2px(context, 16));
                titleView.setTextColor(getResources().getColor(R.color.c_ffffff));
                titleView.setClipColor(getResources().getColor(R.color.c_ffffff));

                // 点击事件
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(position);
                    }
                });

                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY gives a fixed 10dp-wide underline rather than one spanning the
                // title; it is 3dp tall with a radius of half its height, so both ends are fully
                // round.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(context, 10));
                float lineHeight = UIUtil.dip2px(context, 3);
                indicator.setLineHeight(lineHeight);
                indicator.setRoundRadius(lineHeight / 2);
                indicator.setYOffset(UIUtil.dip2px(context, 1));
                indicator.setColors(getResources().getColor(R.color.c_ffffff));
                return indicator;
            }
        };
        navigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(navigator);

        // Opens search and logs a SEARCH_PAGE analytics event tagged FROM=ESSENCE with a value of
        // 1.
        rootView.findViewById(R.id.iv_search).setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                Intent i = new Intent();
                i.setClass(EssenceFragment.this.getActivity(), SearchActivity.class);
                EssenceFragment.this.startActivity(i);

                Map<String, String> params = new HashMap<>();
                params.put("FROM", "ESSENCE");
                MobclickAgent.onEventValue(EssenceFragment.this.getActivity(),  "SEARCH_PAGE", params, 1);
            }
        });
        viewPager = rootView.findViewById(R.id.essence_view_pager);
        // Uses the child fragment manager, so the channel pages belong to this fragment rather
        // than to the activity.
        pagerAdapter = new EssencePagerAdapter(getChildFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);

        // Links the indicator to the pager so swipes move the tab highlight and scroll the tab
        // strip.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Saves the selected index so the next channel reply reopens this tab through
                // setCurrentItem in loadChannels.
                PrefUtils.putInt("channel_pos", position);

                String engName = "";
                // Reads the tab name by building a new title view for the position and taking its
                // text; any exception leaves the name empty, so the analytics event is still sent.
                try { engName  = ((ClipPagerTitleView)navigatorAdapter.getTitleView(getContext(), position)).getText(); } catch (Exception e) { e.printStackTrace(); }

                Map<String, String> param = new HashMap<>();
                param.put("INDEX", Integer.toString(position));
                param.put("NAME", engName);
                MobclickAgent.onEvent(EssenceFragment.this.getActivity(), "ESSENCE_PAGE_CHANNEL", param);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        loadChannels();
        refreshActivityEntry();
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while its views exist.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Retries the channel request when the fragment is shown again and no channels have
            // arrived yet.
            if (channels.size() == 0)
                loadChannels();

            refreshActivityEntry();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void refreshActivityEntry() {
        // The entry is set up only when the cached config has both an icon URL and a schema;
        // otherwise the layout is made INVISIBLE and keeps its space.
        final AdConfigResponse.PromoConfig promo = AppConfigCache.getInstance().getForegroundConfigB();
        if (promo != null && !TextUtils.isEmpty(promo.iconUrl) && !TextUtils.isEmpty(promo.schema)) {

            // The layout becomes visible only after the icon loads; a failed load leaves its
            // visibility unchanged.
            ImageLoader.loadImage(activityIcon, promo.iconUrl, 0, 0, new Callback() {
                @Override
                public void onSuccess() {
                    activityLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {

                }
            });

            // The close button follows the current config's flag.
            if (promo.showClose > 0)
                activityCloseButton.setVisibility(View.VISIBLE);
            else
                activityCloseButton.setVisibility(View.GONE);

            activityCloseButton.setOnClickListener(new OnNoRepeatClickListener() {
                @Override
                public void onNoRepeatClick(View v) {
                    // Closing hides the entry and clears the cached promo config.
                    activityLayout.setVisibility(View.GONE);
                    AppConfigCache.getInstance().clearForegroundConfigB();
                }
            });

            activityIcon.setOnClickListener(new OnNoRepeatClickListener() {
                @Override
                public void onNoRepeatClick(View v) {
                    // promo was captured when this refresh ran, so a tap opens the schema of the
                    // config that was current at that moment.
                    PushRouter.openUrl(getContext(), promo.schema);
                }
            });

        } else {
            activityLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * EventBus delivers methods with this name on the main thread, so updating views here is
     * allowed.
     */
    public void onEventMainThread(ChannelUpdateEvent e) {
        refreshActivityEntry();
    }

    private void loadChannels() {
        new ApiRequest("/Essence/init").send(null, new ResponseCallback<EssenceChannel>() {
            @Override
            public void onSuccess(@NonNull ArrayList<EssenceChannel> items) {
                // A reply that arrives after the fragment has left its activity is dropped.
                if (EssenceFragment.this.getActivity() == null)
                    return;

                EssenceFragment.this.channels = items;
                EssenceFragment.this.navigatorAdapter.notifyDataSetChanged();
                // The pager adapter takes its own array copy of the items, while the tab adapter
                // reads the channels field assigned just above.
                pagerAdapter.setChannels(items);
                // Restores the last selected tab, or 0 if none was saved; ViewPager clamps an
                // index past the new page count to the last page.
                viewPager.setCurrentItem(PrefUtils.getInt("channel_pos", 0));
            }
        });
    }
}
