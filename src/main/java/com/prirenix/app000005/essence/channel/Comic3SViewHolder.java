/*
 * Fills one three-slot book row, either from a channel directly or from a BookRecommend section
 * converted into a channel. render keeps the channel as currentChannel, sets the title and button
 * state, and copies the first three novels into the row. A click on the button then opens the
 * channel's more link or rotates the novel list and renders again. Both showing and clicking the
 * button send 3S_BUTTON analytics events with a type value.
 */
package com.prirenix.app000005.essence.channel;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirenix.app000005.Application;
import com.prirenix.app000005.R;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.widget.ThreeBookItemView;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.essence.EssenceChannel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

// Shows three comics of a channel; the button either opens more_schema or rotates to the next three.
public class Comic3SViewHolder implements View.OnClickListener {
    TextView titleView;
    TextView shuffleButton;
    ThreeBookItemView itemView;
    private EssenceChannel currentChannel;

    public Comic3SViewHolder(View rootView) {

        titleView = rootView.findViewById(R.id.hot_novels_title_text_view);
        shuffleButton = rootView.findViewById(R.id.essence_fragment_list_6s_shuffle_button);
        shuffleButton.setOnClickListener(this);
        itemView = (ThreeBookItemView) rootView.findViewById(R.id.three_item_view_1);
        // Only the first three-item row is used; the second is hidden.
        rootView.findViewById(R.id.three_item_view_2).setVisibility(View.GONE);
    }

    public void bind(EssenceChannel channel) {
        render(channel, false);
    }

    public void bindSection(BookRecommend section) {
        // The built channel has empty moreSchema and buttonTitle, so its button appears only when
        // the section has at least six items, and then reads just ">".
        EssenceChannel channel = new EssenceChannel();
        channel.title = section.title;
        channel.moreSchema = "";
        channel.buttonTitle = "";
        for (BookRecommend.HotSectionItem hotSectionItem : section.items) {
            Novel novel = new Novel();
            novel.coverUrl = hotSectionItem.coverUrl;
            novel.id = hotSectionItem.id;
            novel.name = hotSectionItem.name;
            novel.tagName = "";
            novel.tagColor = "";
            novel.comicHint = hotSectionItem.comicHint;

            channel.novels.add(novel);
        }

        render(channel, false);
    }

    /**
     * isContinuingSliding is true only for the re-render after a rotation, which skips the show
     * event, so that event is logged once per bind.
     */
    private void render(EssenceChannel channel, boolean isContinuingSliding) {
        currentChannel = channel;

        titleView.setText(channel.title);
        // The button shows when there is a more link or at least six novels; otherwise it is
        // INVISIBLE but keeps its space.
        if (!TextUtils.isEmpty(channel.moreSchema) || (channel.novels != null && channel.novels.size() >= 6)) {
            shuffleButton.setText(channel.buttonTitle + ">");
            shuffleButton.setVisibility(View.VISIBLE);

            if (!isContinuingSliding) {
                HashMap<String,String> params = new HashMap<>();
                if (!TextUtils.isEmpty(channel.moreSchema))
                    params.put("type", "more_show");
                else if (channel.novels != null && channel.novels.size() >= 6)
                    params.put("type", "change_show");
                MobclickAgent.onEvent(Application.getInstance(), "3S_BUTTON", params);
            }
        } else {
            shuffleButton.setVisibility(View.INVISIBLE);
        }

        // Slots are filled only for indices that exist; with two novels the third slot keeps
        // whatever it showed before.
        if (channel.novels != null && channel.novels.size() > 0) {
            Novel item = channel.novels.get(0);
            itemView.setItem1(item.coverUrl, item.id, item.name, item.tagName, item.tagColor);
            itemView.setComicHint1(item.comicHint);
        }

        if (channel.novels != null && channel.novels.size() > 1) {
            Novel item = channel.novels.get(1);
            itemView.setItem2(item.coverUrl, item.id, item.name, item.tagName, item.tagColor);
            itemView.setComicHint2(item.comicHint);
        }

        if (channel.novels != null && channel.novels.size() > 2) {
            Novel item = channel.novels.get(2);
            itemView.setItem3(item.coverUrl, item.id, item.name, item.tagName, item.tagColor);
            itemView.setComicHint3(item.comicHint);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        if (v.getId() == R.id.essence_fragment_list_6s_shuffle_button) {
            if (currentChannel == null)
                return;

            // The more link takes precedence: with a non-empty moreSchema the button never
            // rotates, whatever the novel count.
            if (!TextUtils.isEmpty(currentChannel.moreSchema)) {
                PushRouter.openUrl(Application.getInstance(), currentChannel.moreSchema);
                HashMap<String,String> params = new HashMap<>();
                params.put("type", "more_click");
                MobclickAgent.onEvent(Application.getInstance(), "3S_BUTTON", params);

            } else if (currentChannel.novels != null && currentChannel.novels.size() >= 6) {
                // Moves the first three novels to the end: seven novels 0..6 become 3,4,5,6,0,1,2,
                // and the row then shows 3,4,5. With at least six novels the min below is always
                // three.
                ArrayList<Novel> rearrangedItems = new ArrayList<>();
                for (int i = 3; i < currentChannel.novels.size(); i++)
                    rearrangedItems.add(currentChannel.novels.get(i));
                for (int i = 0; i < Math.min(3, currentChannel.novels.size()); i++)
                    rearrangedItems.add(currentChannel.novels.get(i));
                // Replaces the list on the bound channel object itself, so the caller's channel
                // keeps the rotated order.
                currentChannel.novels = rearrangedItems;
                render(currentChannel, true);

                HashMap<String,String> params = new HashMap<>();
                params.put("type", "change_click");
                MobclickAgent.onEvent(Application.getInstance(), "3S_BUTTON", params);
            }
        }
    }
}
