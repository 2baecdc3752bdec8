/*
 * After /audiobook/detail answers, the list is built from the fetched Novel, and AudioBookPlayer
 * is asked to play unless it already holds the book or the controller opened the screen. A
 * ChapterChangedEvent refreshes the player row and the catalog. The catalog dialog is built on
 * first use and reused. A PlayStateEvent is handled once and then removed.
 */
package com.prirenix.app000005.audiobook;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.common.utils.DialogUtils;
import com.prirenix.app000005.common.utils.StandardDialog;
import com.prirenix.app000005.common.utils.ToastUtils;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.reader.event.ChapterChangedEvent;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import platform.http.error.HttpError;
import platform.http.handler.ObjectResponseHandler;

/**
 * The audio book player screen (extras NOVEL_ID, FROM_CONTROLLER): loads the book from
 * /audiobook/detail and lists the player, the book's information and its recommendations. Unless
 * the player already holds this book (or the floating controller opened the screen), it plays the
 * chapter saved last, else the first. A chapter that needs buying or a consumption reminder
 * (PlayStateEvent) asks first, then is replayed with buy=1.
 */
public class AudioBookActivity extends BaseActivity {
    /**
     * View types equal row positions: 0 is the player, 1 the information, 2 the recommendations.
     */
    private static final int TYPE_PLAYER = 0;
    private static final int TYPE_INFORMATION = 1;

    String novelId;
    /**
     * Null until the detail request answers. showTableOfContents checks for it; the adapter exists
     * only after it is set.
     */
    Novel book;

    private RecyclerView listView;
    private Dialog tocDialog;
    private AudioBookCatalogAdapter catalogAdapter;
    /**
     * Kept across dialog openings, so the catalog keeps the order last chosen.
     */
    private boolean ascending = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_book_activity);
        novelId = getIntent().getStringExtra(EXTRA_NOVEL_ID);
        findViewById(R.id.common_title_bar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.audio_book_recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Sticky registration still delivers a PlayStateEvent posted before this screen
        // registered.
        EventBus.getDefault().registerSticky(this);
        loadBook();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean shouldShowAudioController() {
        return false;
    }

    private void loadBook() {
        Map<String, String> params = new HashMap<>();
        params.put("novel_id", novelId);
        showLoading();
        new ApiRequest("/audiobook/detail").send(params, new ObjectResponseHandler<Novel>() {
            @Override
            public void onSuccess(Novel data) {
                hideLoading();
                book = data;
                ((TextView) findViewById(R.id.common_title_bar_title_text_view)).setText(book.novelName);
                // FROM_CONTROLLER defaults to false, so a normal open starts playback unless the
                // player already has this book.
                if (!holdsThisBook() && !getIntent().getBooleanExtra("FROM_CONTROLLER", false)) {
                    Novel progress = BookCacheUtils.getReadProgress(novelId);
                    if (progress != null) {
                        // Saved progress takes priority over the first chapter, and the numeric
                        // lastOrderNum is turned into the string order the player takes.
                        AudioBookPlayer.getInstance().requestPlay(AudioBookActivity.this, book,
                                "" + progress.lastOrderNum, progress.lastPosition, 0, 1);
                    } else if (!book.chapterList.isEmpty()) {
                        // With no progress and an empty chapter list nothing plays, but the list
                        // is still built.
                        AudioBookPlayer.getInstance().play(AudioBookActivity.this, book,
                                "" + book.chapterList.get(0).orderNum);
                    }
                }
                // The adapter is set only once the book is known, because every row binds from it.
                listView.setAdapter(new BookAdapter());
            }

            @Override
            protected void onFailure(HttpError error) {
                hideLoading();
                ToastUtils.show(error.getMessage());
            }
        });
    }

    private boolean holdsThisBook() {
        AudioBookPlayer player = AudioBookPlayer.getInstance();
        // isReady is checked first, so getBook() is read only from a ready player.
        return player.isReady() && player.getBook().novelId.equals(novelId);
    }

    /**
     * The chapter the player row shows: the player's while it holds this book, else the first.
     */
    private AudioChapter shownChapter() {
        // With no book in the player the first chapter is shown, so chapterList must not be empty.
        return holdsThisBook() ? AudioBookPlayer.getInstance().getChapter() : book.chapterList.get(0);
    }

    void showTableOfContents() {
        if (book == null) {
            return;
        }
        // The dialog, list and order button are made on first open and kept; later opens only
        // refresh and scroll.
        if (tocDialog == null) {
            tocDialog = new Dialog(this);
            tocDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            tocDialog.setContentView(R.layout.audio_book_table_of_contents);
            RecyclerView list = tocDialog.findViewById(R.id.audio_book_toc_list);
            list.setLayoutManager(new LinearLayoutManager(this));
            catalogAdapter = new AudioBookCatalogAdapter(this);
            catalogAdapter.setChapters(book.chapterList);
            list.setAdapter(catalogAdapter);
            final TextView orderButton = tocDialog.findViewById(R.id.audio_book_toc_order_button);
            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ascending = !ascending;
                    catalogAdapter.setAscending(ascending);
                    // The label shows the order the next tap switches to, the opposite of the
                    // current one.
                    orderButton.setText(ascending ? "倒序" : "正序");
                }
            });
        }
        // Refreshed on every open so the current-chapter mark follows the player, then the list
        // scrolls to it.
        catalogAdapter.notifyDataSetChanged();
        ((RecyclerView) tocDialog.findViewById(R.id.audio_book_toc_list)).scrollToPosition(catalogAdapter.getCurrentIndex());
        tocDialog.show();
        // The size is set after show(), on the dialog's live window: full width, with height
        // fitted to the content.
        tocDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    void playChapter(Novel book, AudioChapter chapter) {
        // Expects the catalog dialog to exist; it is dismissed before the chosen chapter plays.
        tocDialog.dismiss();
        AudioBookPlayer.getInstance().play(this, book, "" + chapter.orderNum);
    }

    /**
     * Row 0 is the player row. Only it and the catalog change with the chapter; the other rows are
     * not rebound.
     */
    public void onEventMainThread(ChapterChangedEvent event) {
        if (listView.getAdapter() != null) {
            listView.getAdapter().notifyItemChanged(0);
        }
        if (catalogAdapter != null) {
            catalogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The player stopped at a chapter that needs buying or a consumption reminder: without enough
     * balance it offers the charge page, else it buys the chapter and plays it.
     */
    public void onEventMainThread(AudioBookPlayer.PlayStateEvent event) {
        // Removed at once so the sticky event is handled one time and a later registration does
        // not get it again.
        EventBus.getDefault().removeStickyEvent(event);
        final AudioBookPlayer player = AudioBookPlayer.getInstance();
        final AudioChapter chapter = player.getChapter();
        // Events for another book, or for a chapter that needs neither buying nor a reminder, are
        // simply dropped.
        if (!holdsThisBook() || (chapter.needBuy == 0 && chapter.consumptionRemind == 0)) {
            return;
        }
        StandardDialog dialog = DialogUtils.createStandardDialog(this);
        // needRecharge 1 takes priority over the price, so the dialog offers charging instead of
        // buying.
        if (chapter.needRecharge == 1) {
            dialog.setContent("余额不足，充值后收听《" + chapter.title + "》");
            dialog.setConfirmButton("去充值", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the charge page with no extras; the chapter is not replayed from here.
                    AccountManager.getInstance().openChargePage(AudioBookActivity.this);
                }
            });
        } else {
            // priceText is parsed as HTML, and joining it into a String keeps only its text.
            dialog.setContent("《" + chapter.title + "》需付费收听：" + Html.fromHtml(chapter.priceText));
            dialog.setConfirmButton("购买并收听", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the player for the same chapter again from position 0, this time with
                    // the purchase argument set.
                    player.requestPlay(AudioBookActivity.this, player.getBook(), "" + chapter.orderNum, 0, 1, 0);
                }
            });
        }
        dialog.show();
    }

    /**
     * The screen's rows: the player, the book's information, and its recommendations if any.
     */
    private class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so rows are never recycled into one another.
            return position;
        }

        @Override
        public int getItemCount() {
            // Rows 0 and 1 are always there. The third exists only with recommendations, and
            // recommends must not be null.
            return book.recommends.isEmpty() ? 2 : 3;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_PLAYER) {
                return AudioPlayerViewHolder.create(AudioBookActivity.this, parent);
            } else if (viewType == TYPE_INFORMATION) {
                return AudioInfoViewHolder.create(AudioBookActivity.this, parent);
            }
            // Any other type is the recommendations row.
            return RecommendationViewHolder.create(AudioBookActivity.this, parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position is compared with the type constants, which works because types equal
            // positions.
            if (position == TYPE_PLAYER) {
                ((AudioPlayerViewHolder) holder).bind(AudioBookActivity.this, book, shownChapter());
            } else if (position == TYPE_INFORMATION) {
                ((AudioInfoViewHolder) holder).bind(AudioBookActivity.this, book);
            } else {
                ((RecommendationViewHolder) holder).bind(AudioBookActivity.this, book);
            }
        }
    }
}
