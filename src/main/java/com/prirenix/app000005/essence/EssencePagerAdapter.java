/*
 * Turns the channel list into pager pages. Each channel's template decides whether its page is the
 * book-classification screen, the ranking screen, or a generic channel list.
 */
package com.prirenix.app000005.essence;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prirenix.app000005.essence.channel.EssenceChannelFragment;
import com.prirenix.app000005.find.BookClassificationFragment;
import com.prirenix.app000005.find.RankingMainFragment;

import java.util.ArrayList;

class EssencePagerAdapter extends FragmentPagerAdapter {
    private EssenceChannel[] channelItems;
    private EssenceFragment fragment;

    EssencePagerAdapter(FragmentManager fm, EssenceFragment fragment) {
        super(fm);
        this.fragment = fragment;
    }
    void setChannels(ArrayList<EssenceChannel> channels) {
        // Copies the list into an array, so later changes to the caller's list leave the page
        // count alone until setChannels runs again.
        this.channelItems = channels.toArray(new EssenceChannel[channels.size()]);
        notifyDataSetChanged();
    }
    @Override public int getCount() { return channelItems != null ? channelItems.length : 0; }
    /**
     * FragmentPagerAdapter calls this only for a position that has no fragment yet. The "shuku"
     * and "top" templates get their own screens; any other or null template gets a channel
     * fragment.
     */
    @Override public Fragment getItem(int position) {
        if ("shuku".equals(channelItems[position].template))
            return new BookClassificationFragment();

        if ("top".equals(channelItems[position].template))
            return new RankingMainFragment();

        return EssenceChannelFragment.newInstance(channelItems[position]);
    }
}
