/*
 * Drives the comic detail list. loadDetail stores the novel and sort order, flattens them into
 * typed rows and calls refresh; getView then inflates and binds one holder per row type. Each row
 * pairs a type with an index into one of the novel's lists (comments, recommends or chapterList),
 * so rows must be rebuilt whenever those lists change. Tab 0 builds the header, switch,
 * introduction, optional ad and reward rows, comments, recommendation blocks and footer; tab 1
 * builds the header, switch, a contents title and the chapters in either order. The introduction's
 * expanded flag lives in the adapter and survives rebuilds.
 */
package com.prirenix.app000005.noveldetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.comic.ComicReaderActivity;
import com.prirenix.app000005.common.uibase.BaseListAdapter;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.model.BookRecommend;

import java.util.ArrayList;

class ComicDetailAdapter extends BaseListAdapter implements INovelDetailListAdapter {
    /**
     * The activity serves as the inflater context, as the switch holder's listener and as the
     * launcher for the reader screen.
     */
    public ComicDetailActivity activity;

    private Novel novel;
    /**
     * Tapping the introduction flips this flag. buildItems never resets it, so the expanded state
     * outlasts new loads.
     */
    private boolean introExpanded;
    private int selectedTab;
    /**
     * A value of 0 lists chapters in ascending order and any other value lists them descending.
     * The value is also passed to the contents title holder.
     */
    private int sortOrder;

    ComicDetailAdapter(ComicDetailActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The novel must be non-null, and for tab 0 its comments and recommends lists must be non-null
     * too. Any tab other than 0 or 1 leaves only the header and switch rows.
     */
    void loadDetail(final Novel novel, int selectedTab, int detailTableOfContentsSortOrder) {
        this.novel = novel;
        sortOrder = detailTableOfContentsSortOrder;
        buildItems(selectedTab, sortOrder);
        refresh();
    }

    /**
     * This only stores the tab; rows stay unchanged until loadDetail runs again.
     */
    void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    private void buildItems(int selectedTab, int detailTableOfContentsSortOrder) {
        // Clearing first keeps repeated loads from stacking duplicate rows.
        items.clear();
        // The header and switch rows come first in every tab.
        items.add(new ListItem(ItemType.TYPE_HEAD_COMIC, 0));
        items.add(new ListItem(ItemType.TYPE_SWITCH, 0));

        if (selectedTab == 0) {
            items.add(new ListItem(ItemType.TYPE_INTRODUCTION, 0));
            // The ad row is added only when at least one ad exists, because AdHolder reads element
            // 0.
            if (novel.adData  != null && novel.adData.ads  != null && novel.adData.ads.size() != 0) {
                items.add(new ListItem(ItemType.TYPE_AD, 6));
            }

            if (novel.rewardRank != null && novel.rewardRank.users != null && novel.rewardRank.users.size() > 0) {
                items.add(new ListItem(ItemType.TYPE_REWARD, 0));
            }

            // Each comment gets one row with its list index. With no comments, a single row with
            // index -1 is added, and CommentItemHolder receives that -1.
            if (novel.comments.size() > 0) {
                for (int i = 0; i < novel.comments.size(); i++) {
                    items.add(new ListItem(ItemType.TYPE_COMMENT, i));
                }
            } else {
                items.add(new ListItem(ItemType.TYPE_COMMENT, -1));
            }

            // The row index is the block's position in novel.recommends, not its position among
            // rows. Blocks with another template type or no books add no row, so indices can skip.
            // Every block's detailFlag is set to 1 on the shared model.
            for (int i = 0; i < novel.recommends.size(); i++) {
                BookRecommend item = novel.recommends.get(i);
                item.detailFlag = 1;
                // For example, blocks of types [2, 3, 1], each with books, give SUGGEST at index 0
                // and AUTHORNOVEL at index 2; the type-3 block adds nothing.
                if (item.type == 1 && item.books.size() > 0) {
                    items.add(new ListItem(ItemType.TYPE_AUTHORNOVEL, i));
                } else if (item.type == 2 && item.books.size() > 0) {
                    items.add(new ListItem(ItemType.TYPE_SUGGEST, i));
                } else if (item.type == 6 && item.books.size() > 0) {
                    items.add(new ListItem(ItemType.TYPE_SUGGEST_THREE, i));
                } else if (item.type == 5 && item.books.size() > 0) {
                    items.add(new ListItem(ItemType.TYPE_SUGGEST_AD, i));
                }
            }

            // The footer row appears only when the footer text is non-empty.
            if (!TextUtils.isEmpty(novel.footerText)) {
                items.add(new ListItem(ItemType.TYPE_FOOTER, 0));
            }
        } else if (selectedTab == 1) {
            items.add(new ListItem(ItemType.TYPE_TABLE_OF_CONTENTS_TITLE, 0));
            // For three chapters, order 0 adds rows with indices 0, 1, 2 and any other order adds
            // 2, 1, 0. A null chapterList leaves only the title row.
            if (detailTableOfContentsSortOrder == 0) {
                if (novel.chapterList != null) {
                    for (int i = 0; i < novel.chapterList.size(); i++) {
                        items.add(new ListItem(ItemType.TYPE_TABLE_OF_CONTENTS_ITEM, i));
                    }
                }
            } else {
                if (novel.chapterList != null) {
                    for (int i = novel.chapterList.size() - 1; i >= 0; i--) {
                        items.add(new ListItem(ItemType.TYPE_TABLE_OF_CONTENTS_ITEM, i));
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns the whole novel, not the row.
        return novel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The branches dispatch on the row type. Because view types come from getItemViewType, a
        // reused convertView always matches the branch it was inflated for, so its tag holds the
        // right holder class.
        int type = getItemViewType(position);
        if (type == ItemType.TYPE_HEAD_COMIC.value) {
            // A holder is created once per inflated view and kept in the tag; only the binding
            // below runs again on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.novel_detail_activity_comic_header, parent, false);
                convertView.setTag(new NovelDetailComicHeaderHolder(convertView));
            }
            ((NovelDetailComicHeaderHolder)convertView.getTag()).setData(this, novel);
        } else if (type == ItemType.TYPE_INTRODUCTION.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.comic_detail_activity_introduction, parent, false);
                convertView.setTag(new IntroductionHolder(convertView));
            }
            IntroductionHolder holder = (IntroductionHolder)convertView.getTag();
            holder.bindIntroduction(activity, novel, introExpanded);
            // The listener is reattached on every bind. The tap flips the flag and refreshes, and
            // the holder reads the new flag on the next bind.
            holder.introductionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    introExpanded = !introExpanded;
                    refresh();
                }
            });
        } else if (type == ItemType.TYPE_SWITCH.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.comic_detail_activity_switch, parent, false);
                // The activity is the switch's check listener. It is told about the holder only
                // when the view is first inflated.
                ComicDetailSwitchHolder switchHolder = new ComicDetailSwitchHolder(convertView, activity);
                convertView.setTag(switchHolder);
                activity.setListSwitch(switchHolder);
                // This check runs through the switch holder's own listener, which forwards it to
                // the activity only while the row's view is visible.
                switchHolder.detailButton.setChecked(true);
            }
            ((ComicDetailSwitchHolder)convertView.getTag()).bind(activity, novel);
        } else if (type == ItemType.TYPE_REWARD.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.comic_detail_rewards_rank, parent, false);
                convertView.setTag(new RewardHolder(convertView));
            }
            ((RewardHolder)convertView.getTag()).bindReward(activity, novel);
        } else if (type == ItemType.TYPE_COMMENT.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.novel_detail_activity_comments_item, parent, false);
                convertView.setTag(new CommentItemHolder(convertView));
            }
            ((CommentItemHolder)convertView.getTag()).bind(activity, novel, items.get(position).index);
        } else if (type == ItemType.TYPE_AUTHORNOVEL.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_novel_detail_rec_template_1, parent, false);
                convertView.setTag(new NovelRecommendHolder(convertView));
            }
            ((NovelRecommendHolder)convertView.getTag()).bind(novel, items.get(position).index);
        } else if (type == ItemType.TYPE_SUGGEST.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_novel_detail_rec_template_2, parent, false);
                convertView.setTag(new SuggestHolder(convertView));
            }
            ((SuggestHolder)convertView.getTag()).bind(novel, items.get(position).index);
        } else if (type == ItemType.TYPE_SUGGEST_THREE.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_novel_detail_rec_template_3, parent, false);
                convertView.setTag(new SuggestThreeHolder(convertView));
            }
            ((SuggestThreeHolder)convertView.getTag()).bind(novel, items.get(position).index);
        } else if (type == ItemType.TYPE_AD.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_novel_detail_ad, parent, false);
                convertView.setTag(new AdHolder(convertView));
            }
            ((AdHolder)convertView.getTag()).bind(novel);
        } else if (type == ItemType.TYPE_SUGGEST_AD.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_novel_detail_rec_template_5, parent, false);
                convertView.setTag(new SuggestAdHolder(convertView));
            }
            ((SuggestAdHolder)convertView.getTag()).bind(novel, items.get(position).index);
        } else if (type == ItemType.TYPE_TABLE_OF_CONTENTS_TITLE.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.comic_table_of_contents_title, parent, false);
                convertView.setTag(new ComicDetailTableOfContentsTitleHolder(convertView, activity));
            }
            ((ComicDetailTableOfContentsTitleHolder)convertView.getTag()).bind(novel, sortOrder);
        } else if (type == ItemType.TYPE_TABLE_OF_CONTENTS_ITEM.value) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.comic_table_of_contents_item, parent, false);
                convertView.setTag(new ChapterItemHolder(convertView));
            }
            ChapterItemHolder chapterItemHolder = (ChapterItemHolder)convertView.getTag();
            // The row index already reflects the chosen sort order, so it points straight into
            // chapterList.
            final AudioChapter chapter = novel
                    .chapterList.get(items.get(position).index);
            chapterItemHolder.bindChapter(novel, chapter);
            // A tap anywhere on the row opens the comic reader at this chapter.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(ComicReaderActivity.createIntent(activity, novel.novelId, chapter.chapterId));
                }
            });
        } else if (type == ItemType.TYPE_FOOTER.value) {
            // The footer keeps no holder, so its text view is looked up on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.novel_detail_activity_footview, parent, false);
                convertView.setVisibility(View.VISIBLE);
            }
            TextView tv = (TextView)convertView.findViewById(R.id.tv_novel_foot_content);
            tv.setText(novel.footerText);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum's value serves as the view type id.
        return items.get(position).type.value;
    }

    @Override
    public int getViewTypeCount() {
        // The list view needs every view type id below this count. The fifteen enum values run 0
        // to 14 without gaps, so the rule holds.
        return ItemType.values().length;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * This is the flat row model rebuilt by buildItems; its size is the list's item count.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Pairs a view type with an index into the novel list that the type reads.
     */
    private class ListItem {
        public ListItem(ItemType type, int index) {
            this.type = type;
            this.index = index;
        }

        ItemType type;
        int index;
    }

    /**
     * The values must stay distinct and run consecutively from 0, because they are used directly
     * as view type ids bounded by getViewTypeCount.
     */
    private enum ItemType {
        TYPE_HEAD(0),
        TYPE_SWITCH(1),
        TYPE_INTRODUCTION(2),
        TYPE_NEWCHAPTER(3),
        TYPE_REWARD(4),
        TYPE_COMMENT(5),            // 评论
        TYPE_AUTHORNOVEL(6),
        TYPE_SUGGEST(7),
        TYPE_AD(8),
        TYPE_SUGGEST_THREE(9),
        TYPE_HEAD_COMIC(10),
        TYPE_SUGGEST_AD(11),
        TYPE_TABLE_OF_CONTENTS_TITLE(12),
        TYPE_TABLE_OF_CONTENTS_ITEM(13),
        TYPE_FOOTER(14);

        public int value;
        ItemType(int value) {
            this.value = value;
        }
    }
}
