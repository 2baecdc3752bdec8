/*
 * Flattens a Novel into an ordered list of typed rows for a ListView on the novel detail screen,
 * then inflates and binds a holder per row type. setNovel rebuilds the row list and refreshes.
 * getView reads the row's type and per-row position index and hands binding to the matching
 * holder, reusing convertView and its tagged holder when the list recycles a row of the same type.
 * Row types come from the private ItemType enum, whose values double as the list's view-type ids.
 */
package com.prirenix.app000005.noveldetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prirenix.app000005.R;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.uibase.BaseListAdapter;
import com.prirenix.app000005.common.utils.DensityUtils;
import com.prirenix.app000005.reader.ReaderBannerAd;

import java.util.ArrayList;

class NovelDetailAdapter extends BaseListAdapter implements INovelDetailListAdapter {
    private Novel novel;
    /**
     * Read when rows bind, so setBookType must run before the rows it should affect are shown.
     */
    private int bookType;
    /**
     * Rebuilt from scratch on each setNovel; the adapter index of a row is its index in this list.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    public Context context;

    NovelDetailAdapter(Context context) {
        this.context = context;
    }

    void setNovel(Novel novel) {
        this.novel = novel;
        buildItems();
        refresh();
    }

    void setBookType(int bookType) {
        this.bookType = bookType;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * For comment rows position is the index into novel.comments (or -1 for the empty
     * placeholder); for recommendation rows it is the index into novel.recommends. getView reads
     * it only for these row kinds.
     */
    private class ListItem {
        ItemType type;
        int position;

        public ListItem(ItemType type, int position) {
            this.type = type;
            this.position = position;
        }
    }

    /**
     * The values run from 0 to 10 without gaps, which ListView requires because getItemViewType
     * must return something below getViewTypeCount.
     */
    private enum ItemType {
        TYPE_HEAD(0),
        TYPE_NEWCHAPTER(1),
        TYPE_REWARD(2),
        TYPE_COMMENT(3),
        TYPE_AUTHORNOVEL(4),
        TYPE_SUGGEST(5),
        TYPE_AD(6),
        TYPE_SUGGEST_THREE(7),
        TYPE_HEAD_COMIC(8),
        TYPE_SUGGEST_AD(9),
        TYPE_BANNER_AD(10);

        public int value;

        ItemType(int value) {
            this.value = value;
        }
    }

    /**
     * Row order: header, latest chapter, banner ad, ad block, reward, comments, then
     * recommendations. For example, 2 comments, no latestChapter, no ads and recommends [type 1
     * with books, type 3] give header, reward, comment 0, comment 1, author row 0: a count of 5.
     */
    private void buildItems() {
        items.clear();

        items.add(new ListItem(ItemType.TYPE_HEAD, 0));
        if (novel.latestChapter != null) {
            items.add(new ListItem(ItemType.TYPE_NEWCHAPTER, 0));
        }

        // The banner row needs both a banner id and user type 0 from the app config cache.
        if (!TextUtils.isEmpty(novel.bannerAdId)
                && AppConfigCache.getInstance().getUserType() == 0) {
            items.add(new ListItem(ItemType.TYPE_BANNER_AD, 1));
        }

        if (novel.adData != null && novel.adData.ads != null && novel.adData.ads.size() != 0) {
            items.add(new ListItem(ItemType.TYPE_AD, 6));
        }

        items.add(new ListItem(ItemType.TYPE_REWARD, 0));

        if (novel.comments.size() > 0) {
            for (int i = 0; i < novel.comments.size(); i++) {
                items.add(new ListItem(ItemType.TYPE_COMMENT, i));
            }
        } else {
            // A single comment row with position -1 makes CommentItemHolder show only its head and
            // foot, so the write-comment button stays reachable.
            items.add(new ListItem(ItemType.TYPE_COMMENT, -1));
        }

        for (int i = 0; i < novel.recommends.size(); i++) {
            BookRecommend recommend = novel.recommends.get(i);
            // Marks every recommend on the shared model, including those skipped below.
            recommend.detailFlag = 1;

            // Only types 1, 2, 6 and 5 with at least one book produce a row; any other type or an
            // empty books list is dropped.
            if (recommend.type == 1 && recommend.books.size() > 0) { //作者还写过
                items.add(new ListItem(ItemType.TYPE_AUTHORNOVEL, i));
            } else if (recommend.type == 2 && recommend.books.size() > 0) { //官方推荐作品
                items.add(new ListItem(ItemType.TYPE_SUGGEST, i));
            } else if (recommend.type == 6 && recommend.books.size() > 0) { //官方推荐作品
                items.add(new ListItem(ItemType.TYPE_SUGGEST_THREE, i));
            } else if (recommend.type == 5 && recommend.books.size() > 0) { //广告推荐作品
                items.add(new ListItem(ItemType.TYPE_SUGGEST_AD, i));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        // Every index returns the whole novel; rows are told apart by items, not by this value.
        return novel;
    }


    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // ListView only passes a convertView that came from a row of the same view type, which
        // makes the holder casts in each branch below match.
        int type = getItemViewType(index);

        if (type == ItemType.TYPE_HEAD.value) {
            NovelDetailHeaderHolder holder;
            View retview;

            if (convertView == null) {
                retview = LayoutInflater.from(context).inflate(R.layout.novel_detail_activity_header, parent, false);
                holder = new NovelDetailHeaderHolder(retview);
                retview.setTag(holder);
            } else {
                retview = convertView;
                holder = (NovelDetailHeaderHolder) retview.getTag();
            }

            holder.bind(this, novel);
            return retview;

        } else if (type == ItemType.TYPE_NEWCHAPTER.value) {
            NovelUpdateHolder holder;
            View retview;

            if (convertView == null) {
                retview = LayoutInflater.from(context).inflate(R.layout.novel_detal_activity_update, parent, false);
                holder = new NovelUpdateHolder(retview);
                retview.setTag(holder);
            } else {
                retview = convertView;
                holder = (NovelUpdateHolder) retview.getTag();
            }
            holder.bind(context, novel);
            // Set after bind, so the holder receives the book type on each bind.
            holder.setNovelType(bookType);
            return retview;

        } else if (type == ItemType.TYPE_REWARD.value) {
            NovelRewardHolder holder;
            View retview;

            if (convertView == null) {
                retview = LayoutInflater.from(context).inflate(R.layout.novel_detail_activity_catalog_all_chapters, parent, false);
                holder = new NovelRewardHolder(retview);
                retview.setTag(holder);
            } else {
                retview = convertView;
                holder = (NovelRewardHolder) retview.getTag();
            }
            holder.bind(context, novel);
            return retview;

        } else if (type == ItemType.TYPE_COMMENT.value) {
            //评论区
            CommentItemHolder holder;
            View retview;

            if (convertView == null) {
                retview = LayoutInflater.from(context).inflate(R.layout.novel_detail_activity_comments_item, parent, false);
                holder = new CommentItemHolder(retview);
                retview.setTag(holder);
            } else {
                retview = convertView;
                holder = (CommentItemHolder) retview.getTag();
            }
            // Passes the comment index or -1 so the holder picks head, body and foot visibility.
            holder.bind(context, novel, items.get(index).position);
            return retview;

        } else if (type == ItemType.TYPE_AUTHORNOVEL.value) {
            //作者还写过
            NovelRecommendHolder holder;
            View retview;

            if (convertView == null) {
                retview = LayoutInflater.from(context).inflate(R.layout.view_novel_detail_rec_template_1, parent, false);
                holder = new NovelRecommendHolder(retview);
                retview.setTag(holder);
            } else {
                retview = convertView;
                holder = (NovelRecommendHolder) retview.getTag();

            }
            holder.bind(novel, items.get(index).position);
            return retview;

        } else if (type == ItemType.TYPE_SUGGEST.value) {
            //官方推荐
            SuggestHolder holder;
            View retview;

            if (convertView == null) {
                retview = LayoutInflater.from(context).inflate(R.layout.view_novel_detail_rec_template_2, parent, false);
                holder = new SuggestHolder(retview);
                retview.setTag(holder);
            } else {
                retview = convertView;
                holder = (SuggestHolder) retview.getTag();
            }
            holder.bind(novel, items.get(index).position);
            return retview;

        } else if (type == ItemType.TYPE_SUGGEST_THREE.value) {
            //官方推荐
            SuggestThreeHolder holder;
            View retview;

            if (convertView == null) {
                retview = LayoutInflater.from(context).inflate(R.layout.view_novel_detail_rec_template_3, parent, false);
                holder = new SuggestThreeHolder(retview);
                retview.setTag(holder);
            } else {
                retview = convertView;
                holder = (SuggestThreeHolder) retview.getTag();
            }
            holder.bind(novel, items.get(index).position);
            return retview;

        } else if (type == ItemType.TYPE_AD.value) {
            //广告
            AdHolder holder;
            View retview;

            if (convertView == null) {
                retview = LayoutInflater.from(context).inflate(R.layout.view_novel_detail_ad, parent, false);
                holder = new AdHolder(retview);
                retview.setTag(holder);
            } else {
                retview = convertView;
                holder = (AdHolder) retview.getTag();
            }
            holder.bind(novel);
            return retview;
        } else if (type == ItemType.TYPE_SUGGEST_AD.value) {
            //广告推荐
            SuggestAdHolder holder;
            View retview;

            if (convertView == null) {
                retview = LayoutInflater.from(context).inflate(R.layout.view_novel_detail_rec_template_5, parent, false);
                holder = new SuggestAdHolder(retview);
                retview.setTag(holder);
            } else {
                retview = convertView;
                holder = (SuggestAdHolder) retview.getTag();
            }
            holder.bind(novel, items.get(index).position);
            return retview;
        } else if (type == ItemType.TYPE_BANNER_AD.value) {
            //广告条

            View retview;

            // Built in code rather than inflated: a RelativeLayout with 10dp top padding that the
            // banner ad fills, choosing the comic or novel slot from bookType at creation time.
            if (convertView == null) {
                retview = new RelativeLayout(context);
                retview.setPadding(0, DensityUtils.dip2px(context, 10), 0, 0);
                ReaderBannerAd readerBannerAd = new ReaderBannerAd(context, (ViewGroup) retview,
                        bookType == Novel.BookType.Comic.value ?
                                ReaderBannerAd.AdPosition.COMIC_DETAIL_CENTER_BANNER
                                : ReaderBannerAd.AdPosition.NOVEL_DETAIL_CENTER_BANNER,
                        novel.bannerAdId);
                // The tag holds the ad object, not a holder.
                retview.setTag(readerBannerAd);
            } else {
                // A recycled banner row is returned as-is; the ad created with the first view
                // stays in place.
                retview = convertView;
            }
            return retview;
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int index) {
        // Maps an adapter index to its row type through items, so getView and the ListView agree
        // on the type.
        return items.get(index).type.value;
    }

    @Override
    public int getViewTypeCount() {
        // Reports one view type per enum constant (11), covering every value getItemViewType can
        // return.
        return ItemType.values().length;
    }
}
