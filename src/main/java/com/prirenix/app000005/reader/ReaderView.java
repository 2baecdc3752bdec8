/*
 * Lays a novel out into pages chapter by chapter, draws them onto two offscreen bitmaps and
 * animates turns between them, loading chapters from the local book cache or the server as pages
 * come into view. buildPage is the core: it measures text with the shared paint, records each
 * page's start in the chapter's pagePositions and picks a page type, and drawPage, showViewForPage
 * and loadCurrentPageContent all branch on that type. A turn starts from a drag in onTouchEvent, a
 * tap zone in onClick, a button or a playback highlight; the target page goes into newPage,
 * computeScroll drives the animation, and when the scroller finishes newPage becomes oldPage.
 * Overlay views for covers, ads, reload and payment pages are real child views: drawPage captures
 * them into the page bitmaps so they move with a turn, and showViewForPage shows them live once
 * the turn ends. The host must be a ReaderActivity, whose loading indicator, timers, auto reader
 * and callbacks the view calls throughout.
 */
package com.prirenix.app000005.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.kochava.base.Tracker;
import com.prirenix.app000005.HomeActivity;
import com.prirenix.app000005.R;
import com.prirenix.app000005.WebshellActivity;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.account.model.UserInfo;
import com.prirenix.app000005.active.ActiveManager;
import com.prirenix.app000005.active.ActiveReporter;
import com.prirenix.app000005.audio.Highlight;
import com.prirenix.app000005.audio.PlaybackManager;
import com.prirenix.app000005.audio.ReadStateListener;
import com.prirenix.app000005.audio.TextSpan;
import com.prirenix.app000005.bookshelf.event.BookshelfRefreshEvent;
import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.Constants;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.share.ShareHelper;
import com.prirenix.app000005.common.utils.ActivityNavigator;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.common.utils.ChineseConverter;
import com.prirenix.app000005.common.utils.CommunityGate;
import com.prirenix.app000005.common.utils.CommunityNormDialog;
import com.prirenix.app000005.common.utils.DensityUtils;
import com.prirenix.app000005.common.utils.DialogUtils;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.common.utils.StandardDialog;
import com.prirenix.app000005.common.utils.ToastUtils;
import com.prirenix.app000005.common.utils.ValidationUtils;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.model.PagePosition;
import com.prirenix.app000005.model.ReadResult;
import com.prirenix.app000005.novelcomments.NovelCommentsActivity;
import com.prirenix.app000005.novelcomments.ParagraphTalkListActivity;
import com.prirenix.app000005.novelcomments.WriteCommentActivity;
import com.prirenix.app000005.noveldetail.BottomAdResponse;
import com.prirenix.app000005.noveldownload.DownloadManager;
import com.prirenix.app000005.noveldownload.DownloadState;
import com.prirenix.app000005.noveldownload.NovelDownLoadDialogActivity;
import com.prirenix.app000005.noveldownload.model.DownloadTask;
import com.prirenix.app000005.personalcenter.LoginActivity;
import com.prirenix.app000005.reader.event.ChapterChangedEvent;
import com.prirenix.app000005.reader.event.ChapterLoadedEvent;
import com.prirenix.app000005.reader.event.ChapterTurnEvent;
import com.prirenix.app000005.reader.model.PTalkInfo;
import com.prirenix.app000005.reader.popup.BookBuyPopActivity;
import com.prirenix.app000005.reader.popup.DailyPopActivity;
import com.prirenix.app000005.reader.popup.FreePopActivity;
import com.prirenix.app000005.readthrough.ReadThroughRecommendActivity;
import com.prirenix.app000005.search.SearchResult;
import com.umeng.analytics.MobclickAgent;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.event.EventBus;
import platform.http.error.HttpError;
import platform.http.handler.DataHandler;

/**
 * Holds two page models, oldPage on screen and newPage during a turn, each rendered into its own
 * bitmap. Every method that changes oldPage redraws oldPageBitmap at once, so onDraw normally just
 * copies or animates bitmaps rather than drawing text.
 */
public class ReaderView extends FrameLayout implements View.OnClickListener, ReadStateListener {
    /**
     * Ad spacing: with 5, zero-based page indexes 4, 9, 14 and so on of a readable chapter become
     * ad pages, provided the chapter has an adId and audit mode is 0 (see buildPage).
     */
    private static final int adPageInterval = 5;
    /**
     * Below KitKat the view draws with a software layer, and computeScroll uses postInvalidate
     * instead of invalidate.
     */
    private static final boolean isPreKitKat = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    /**
     * Pixels per dp from the system display metrics, used to scale every setting and the footer
     * geometry; at 3.0 a 16 dp body size becomes 48 px.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Formats the footer clock as 24-hour hours and minutes in the default locale.
     */
    private static final Format timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Draws the turn effect from the two page bitmaps and the touch points and seeds the scroller
     * for each turn; its style comes from setPageTurningSetting.
     */
    private final PageTurnAnimator pageTurnAnimator = new PageTurnAnimator();

    private Activity activity;

    private Novel novel;
    /**
     * Colours are copied out of colorSetting by setColorSetting so layout and drawing read plain
     * fields; they stay 0 until the first call.
     */
    private int backgroundColor;
    private int titleColor;
    private int chapterColor;
    private int bodyColor;
    private int accentColor;
    private int subTextColor;
    private int buttonColor;
    private int noteColor;
    /**
     * Optional texture stretched over destRect behind every page; null when the setting has no
     * texture or decoding ran out of memory.
     */
    private Bitmap backgroundTexture;
    private ColorSetting colorSetting;
    /**
     * Decoded once in the constructor and drawn at the top right of any text page whose bookmarkId
     * is positive.
     */
    private Bitmap bookmarkBitmap;
    private int buttonBackgroundResId;

    /**
     * Text sizes in pixels, the TextSizeSetting values times density. buildPage measures with
     * these sizes and drawPage draws with the same sizes times xScale, so the stored page breaks
     * fit the drawn lines.
     */
    private float titleTextSize;
    private float chapterTextSize;
    private float bodyTextSize;

    /**
     * Margins and spacings in whole pixels, truncated from dp times density: 12.5 dp gives 25 px
     * at density 2.0 and 18 px at 1.5.
     */
    private int topMargin;
    private int leftMargin;
    private int rightMargin;
    private int bottomMargin;
    private int titleTopSpacing;
    private int titleBottomSpacing;
    private int chapterTopSpacing;
    private int chapterBottomSpacing;
    private int lineSpacing;
    private int paragraphSpacing;

    /**
     * Shared by buildPage for measuring and by drawPage for drawing; both set size and colour
     * before each use, so any new caller must do the same rather than rely on its last state.
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fills the playback highlight behind characters; drawPage resets its colour and alpha before
     * each text page.
     */
    private Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Overlay holders are created lazily by the matching get...ViewGroup method, which adds the
     * root as a child once; most of those methods also refresh the overlay's content on every
     * call.
     */
    private ReloadView reloadView;
    private NovelCoverViewHolder novelCoverView;

    private CompelShareViewHolder compelShareView;
    private NeedChargeNotLoggedInViewHolder needChargeNotLoggedInView;
    private NeedChargeLoggedInViewHolder needChargeLoggedInView;
    private RewardView rewardView;
    private CenterNativeAd adView;
    private NeedPayChargeViewHolder needPayView;

    private ReaderBottomCoverHolder novelBackCoverView;

    /**
     * Full-view rectangles set in onSizeChanged. A null sourceRect means the page bitmaps could
     * not be allocated, and onDraw then draws oldPage straight onto the screen canvas.
     */
    private Rect sourceRect;
    private Rect destRect;
    /**
     * oldPageBitmap mirrors oldPage and newPageBitmap mirrors newPage. drawPage targets their
     * canvases, and it compares the canvas it gets with these two to tell them apart from the
     * screen canvas.
     */
    private Bitmap oldPageBitmap;
    private Canvas oldPageCanvas;
    private Bitmap newPageBitmap;
    private Canvas newPageCanvas;

    /**
     * The page currently shown; null until a novel is set, and most methods skip their work while
     * it is null.
     */
    ReaderPage oldPage;
    private ReaderPage newPage;
    /**
     * 1 while turning back, -1 while turning forward, 0 while no direction has been chosen;
     * computeScroll resets it to 0 when a turn ends.
     */
    private int dragDirection;
    private Scroller scroller;
    /**
     * Horizontal distance from touchDownPoint to the current point. It stays 0 when the finger
     * moves against dragDirection, and a non-zero value makes onDraw run the turn animator.
     */
    private float dragOffset;

    /**
     * Marks a gesture this view is tracking from ACTION_DOWN to ACTION_UP, so an UP or MOVE with
     * no DOWN before it is ignored.
     */
    private boolean touching = false;
    /**
     * touchDownPoint is also the tap position read by onClick and the synthetic start point of
     * button-driven turns.
     */
    private final PointF touchDownPoint = new PointF();
    private final PointF touchCurrentPoint = new PointF();

    /**
     * Current playback highlight. onHighlightChanged and onParagraphTalkClosed set and clear it,
     * and the line drawers read it to paint the spoken sentence.
     */
    private Highlight highlight;

    /**
     * Decides what handleEndOfBook opens; when it is null or its action is empty, the read-through
     * recommendation screen is used.
     */
    private ReadResult.ReadBannerAction bannerAction;

    /**
     * Set by the continue-read button on a confirm page. loadCurrentPageContent then sends buy=1
     * with the next fetch, and that fetch's onFinish clears the flag.
     */
    private boolean continueReadRequested = false;
    /**
     * The user's last choice for the confirm page checkbox; showOldPage puts it back on the
     * checkbox each time oldPage is redrawn.
     */
    private boolean consumptionRemind = true;
    /**
     * True while this view receives a touch gesture. The checkbox listener ignores changes made
     * then, so the setChecked(true) calls made while pages change under a drag don't overwrite
     * consumptionRemind.
     */
    private boolean touchActive = false;
    /**
     * Lets loadChapter post one BookshelfRefreshEvent per view.
     */
    private boolean shouldPostBookshelfEvent = true;

    /**
     * Per-chapter extras keyed by chapter order: paragraph talk info and the first recommendation,
     * both drawn into the reward block on a chapter's last page, and recommendation lists for the
     * logged-in charge page.
     */
    private SparseArray<PTalkInfo> paragraphTalkCache = new SparseArray<>();
    private SparseArray<BookRecommend> recNovelCache = new SparseArray<>();
    private SparseArray<SearchResult> recommendCache = new SparseArray<>();

    /**
     * Registered in the constructor and unregistered on detach; drawPage reads its level for the
     * footer battery bar.
     */
    private BatteryBroadcastReceiver batteryReceiver;

    /**
     * Chapter order that loadChapter last reported; the initial -100 lets the first loadChapter
     * for any other order run.
     */
    public int currentChapterOrder = -100;

    /**
     * The context must be an Activity, and most methods below also cast it to ReaderActivity.
     * Registering for the sticky ACTION_BATTERY_CHANGED broadcast delivers the current battery
     * state right away.
     */
    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        scroller = new Scroller(getContext());
        setOnClickListener(this);
        batteryReceiver = new BatteryBroadcastReceiver();
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (isPreKitKat) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        bookmarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_reader_view_bookmark);
    }

    /**
     * Recreates both page bitmaps at the new size and lays the current chapter out again, because
     * page breaks depend on the measured width and height. The reading position is kept as a
     * fraction of the chapter: page 3 of 7 known pages gives 3 / 6 = 0.5, which
     * setChapterOrderAndPageProgress maps onto the new page count.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the old references first lets the old bitmaps be reclaimed before two new
        // full-size ones are allocated.
        try {
            sourceRect = null;
            destRect = null;
            oldPageBitmap = null;
            oldPageCanvas = null;
            newPageBitmap = null;
            newPageCanvas = null;

            sourceRect = new Rect(0, 0, w, h);
            destRect = new Rect(0, 0, w, h);
            // The shared paint carries the background colour here only to pre-fill the new
            // bitmaps; drawPage sets its own colours later.
            textPaint.setColor(backgroundColor);

            // RGB_565 uses 2 bytes per pixel, so a 1080 × 1920 view needs about 4.1 MB for each of
            // the two bitmaps.
            oldPageBitmap = Bitmap.createBitmap(sourceRect.width(), sourceRect.height(), Bitmap.Config.RGB_565);
            oldPageCanvas = new Canvas(oldPageBitmap);
            oldPageCanvas.drawRect(sourceRect, textPaint);

            newPageBitmap = Bitmap.createBitmap(sourceRect.width(), sourceRect.height(), Bitmap.Config.RGB_565);
            newPageCanvas = new Canvas(newPageBitmap);
            newPageCanvas.drawRect(sourceRect, textPaint);
        } catch (OutOfMemoryError oomError) {
            // On OutOfMemoryError every bitmap field ends null: drawPage returns at once for the
            // null canvases, and onDraw falls back to drawing oldPage directly.
            sourceRect = null;
            destRect = null;
            oldPageBitmap = null;
            oldPageCanvas = null;
            newPageBitmap = null;
            newPageCanvas = null;
        }

        if (oldPage != null && novel != null && novel.chapters != null) {
            AudioChapter chapter = novel.chapters.get(oldPage.chapterOrder);
            float progress = 0.0f;
            if (chapter != null && chapter.pagePositions != null && chapter.pagePositions.size() > 1) {
                // The page index is clamped into the known positions before dividing; with one
                // position or none, progress stays 0.
                int pageInChapter = Math.min(Math.max(oldPage.pageIndex, 0), chapter.pagePositions.size() - 1);
                progress = pageInChapter * 1.0f / (chapter.pagePositions.size() - 1);
            }
            countChapterPages(oldPage.chapterOrder);
            setChapterOrderAndPageProgress(oldPage.chapterOrder, progress);
            invalidate();
        }
    }

    /**
     * Cancels pending image loads into the overlay views, releases the reward block and
     * unregisters the battery receiver.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (needChargeLoggedInView != null) {
            ImageLoader.getInstance().cancel(needChargeLoggedInView.bannerImage);
        }
        if (rewardView != null) {
            rewardView.release();
        }
        if (novelBackCoverView != null) {
            ImageLoader.getInstance().cancel(novelBackCoverView.novelCoverView);
            ImageLoader.getInstance().cancel(novelBackCoverView.talkSnapPhoto2);
            ImageLoader.getInstance().cancel(novelBackCoverView.talkSnapPhoto1);
        }
        if (novelCoverView != null) {
            ImageLoader.getInstance().cancel(novelCoverView.coverImage);
        }
        if (novelBackCoverView != null) {
            ImageLoader.getInstance().cancel(novelBackCoverView.adImage);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, such as on a second detach; the exception is caught and printed.
        try {
            if (batteryReceiver != null) {
                getContext().unregisterReceiver(batteryReceiver);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the colour scheme, decodes its optional texture and redraws the page on screen. Text
     * layout does not depend on colours, so no pagination is redone.
     */
    void setColorSetting(ColorSetting colorSetting) {
        this.colorSetting = colorSetting;

        backgroundColor = colorSetting.backgroundColor;
        titleColor = colorSetting.titleColor;
        chapterColor = colorSetting.chapterColor;
        bodyColor = colorSetting.bodyColor;
        accentColor = colorSetting.accentColor;
        subTextColor = colorSetting.subTextColor;
        buttonColor = colorSetting.buttonColor;
        noteColor = colorSetting.noteColor;
        backgroundTexture = null;
        buttonBackgroundResId = colorSetting.buttonBackgroundResId;
        // A textureResId of 0 means no texture; inSampleSize 1 decodes at full size.
        if (colorSetting.textureResId != 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 1;
                backgroundTexture = BitmapFactory.decodeResource(getResources(), colorSetting.textureResId, options);
            } catch (OutOfMemoryError oomError) {
                // A decode that runs out of memory is reported as an analytics event, and the view
                // carries on with the plain background colour.
                Map<String, String> map = new HashMap<>();
                map.put("ACTION", "READER_SET_BACKGROUND_TEXTURE");
                map.put("EXCEPTION", oomError.getMessage());
                MobclickAgent.onEventValue(getContext(), "PREVENTED_CRASH", map, 1);
            }
        }
        setBackgroundColor(backgroundColor);

        // setOldPageContents redraws oldPageBitmap with the new colours; for loading, reload and
        // payment pages it also requests the chapter again.
        if (oldPage != null) {
            setOldPageContents(oldPage);
        }
    }

    /**
     * Sizes are scaled to pixels, then the current chapter is paginated again at the same relative
     * position: page 4 of 9 known pages gives 4 / 8 = 0.5.
     */
    void setTextSizeSetting(TextSizeSetting textSizeSetting) {
        titleTextSize = textSizeSetting.titleSize * density;
        chapterTextSize = textSizeSetting.chapterSize * density;
        bodyTextSize = textSizeSetting.bodySize * density;

        if (oldPage != null && novel != null && novel.chapters != null) {
            AudioChapter chapter = novel.chapters.get(oldPage.chapterOrder);
            float progress = 0.0f;
            if (chapter != null && chapter.pagePositions != null && chapter.pagePositions.size() > 1) {
                progress = (float) oldPage.pageIndex / (chapter.pagePositions.size() - 1);
            }
            setChapterOrderAndPageProgress(oldPage.chapterOrder, progress);
        }
    }

    /**
     * Scales every margin and spacing to pixels, paginates the chapter on screen again and keeps
     * the same page index, clamped to the new count: page 10 of a chapter that now has 8 pages
     * becomes page 7.
     */
    void setLayoutSetting(LayoutSetting layoutSetting) {
        topMargin = (int) (layoutSetting.topMargin * density);
        leftMargin = (int) (layoutSetting.leftMargin * density);
        rightMargin = (int) (layoutSetting.rightMargin * density);
        bottomMargin = (int) (layoutSetting.bottomMargin * density);
        titleTopSpacing = (int) (layoutSetting.titleTopSpacing * density);
        titleBottomSpacing = (int) (layoutSetting.titleBottomSpacing * density);
        chapterTopSpacing = (int) (layoutSetting.chapterTopSpacing * density);
        chapterBottomSpacing = (int) (layoutSetting.chapterBottomSpacing * density);
        lineSpacing = (int) (layoutSetting.lineSpacing * density);
        paragraphSpacing = (int) (layoutSetting.paragraphSpacing * density);

        if (oldPage != null) {
            int totalPages = countChapterPages(oldPage.chapterOrder);
            jumpToPage(oldPage.chapterOrder, Math.min(oldPage.pageIndex, totalPages - 1));
        }
    }

    /**
     * Only passes the style to the animator; the next turn uses it.
     */
    void setPageTurningSetting(int style) {
        pageTurnAnimator.setStyle(style);
    }

    /**
     * Runs through the view's message queue, so the novel is applied later on the UI thread, not
     * by the time this returns. A null novel clears both pages; otherwise the view jumps to the
     * saved chapter order and page index.
     */
    void setNovel(final Novel novel) {
        post(new Runnable() {
            @Override
            public void run() {
                if (novel == null) {
                    ReaderView.this.novel = null;
                    setOldPageContents(null);
                    setNewPageContents(null);
                } else {
                    ReaderView.this.novel = novel;
                    jumpToPage(novel.lastChapterOrder, novel.lastPageIndex);
                }
            }
        });
    }

    /**
     * Linear search of chapterList for the entry with this order. An order not in the list maps to
     * the last index, which getPageProgress then places at the end of the book.
     */
    int chapterIndexOf(int chapterOrder) {
        boolean found = false;
        int index = 0;
        for (int i = 0; i < novel.chapterList.size(); ++i) {
            AudioChapter chapter = novel.chapterList.get(i);
            if (chapter.order == chapterOrder) {
                found = true;
                index = i;
                break;
            }
        }
        if (!found) {
            index = novel.chapterList.size() - 1;
        }
        return index;
    }

    /**
     * Shows a page by chapter order and index, without animation. The index is clamped to the page
     * count, so asking for page 12 of a 10-page chapter shows page 9. A count of 0 (chapter not in
     * memory) skips the clamp, and buildPage returns a loading page that loadCurrentPageContent
     * then fetches.
     */
    void jumpToPage(int chapterOrder, int pageIndex) {
        // The confirm page checkbox is reset to checked here; showOldPage then puts
        // consumptionRemind back on it before drawing.
        if (needPayView != null) {
            needPayView.needPayCheckBox.setChecked(true);
        }
        int totalPages = countChapterPages(chapterOrder);
        if (totalPages > 0 && pageIndex > totalPages - 1) {
            pageIndex = totalPages - 1;
        }
        ReaderPage page = buildPage(chapterOrder, pageIndex, 0.0f);
        setOldPageContents(page);
        showViewForPage();
        // Listeners learn about the new page through ChapterLoadedEvent only after it has been
        // drawn.
        EventBus.getDefault().post(new ChapterLoadedEvent(page));
    }

    /**
     * The page is the rounded progress of (pages - 1):
     * 11 pages at 0.5 gives page 5. The page is also clamped to the known positions.
     * novel.chapters must be non-null.
     */
    public void setChapterOrderAndPageProgress(int chapterOrder, float progress) {
        if (needPayView != null) {
            needPayView.needPayCheckBox.setChecked(true);
        }
        int totalPages = countChapterPages(chapterOrder);
        int pageIndex = Math.round((totalPages - 1) * progress);

        if (novel.chapters.get(chapterOrder) != null && novel.chapters.get(chapterOrder).pagePositions != null
                && novel.chapters.get(chapterOrder).pagePositions.size() > 0) {
            if (pageIndex > novel.chapters.get(chapterOrder).pagePositions.size() - 1) {
                pageIndex = novel.chapters.get(chapterOrder).pagePositions.size() - 1;
            }
        }

        ReaderPage page = buildPage(chapterOrder, pageIndex, progress);

        setOldPageContents(page);
        showViewForPage();
        EventBus.getDefault().post(new ChapterLoadedEvent(page));
    }

    /**
     * Whole-book progress for the footer. Each chapterList entry gets an equal share, and the page
     * adds its fraction of that share. With 10 entries, a chapter at index 3 and page 2 of 8
     * positions: 3 × 0.1 + 0.1 × 2 / 8 = 0.325, shown as 32.50%.
     */
    float getPageProgress(ReaderPage page) {
        if (page == null || page.chapterOrder == 2147418113) {
            return 0.0f;
        }
        if (page.chapterOrder == 2147418114) {
            return 1.0f;
        }
        if (novel == null || novel.chapterList == null || novel.chapterList.size() <= 2
                || novel.chapters.get(page.chapterOrder) == null
                || novel.chapters.get(page.chapterOrder).pagePositions == null
                || novel.chapters.get(page.chapterOrder).pagePositions.size() == 0) {
            return 0.0f;
        }
        float chapterUnit = getProgressUnit();
        return Math.min(Math.max(chapterIndexOf(page.chapterOrder) * chapterUnit
                + chapterUnit * page.pageIndex / novel.chapters.get(page.chapterOrder).pagePositions.size(), 0.0f), 1.0f);
    }

    /**
     * Position inside one chapter only: page 3 of 12 positions gives 0.25. Covers, null pages and
     * chapters without positions give 0.
     */
    float getPageFraction(ReaderPage page) {
        if (page == null || page.chapterOrder == 2147418113 || page.chapterOrder == 2147418114) {
            return 0.0f;
        }

        if (novel == null || novel.chapterList == null || novel.chapterList.size() <= 2
                || novel.chapters.get(page.chapterOrder) == null
                || novel.chapters.get(page.chapterOrder).pagePositions == null
                || novel.chapters.get(page.chapterOrder).pagePositions.size() == 0) {
            return 0.0f;
        }
        return (float) page.pageIndex / novel.chapters.get(page.chapterOrder).pagePositions.size();
    }

    /**
     * Maps a progress value to the chapterList entry whose share contains it; returns null while
     * the list has two entries or fewer.
     */
    AudioChapter getChapterAtProgress(float progress) {
        if (novel == null || novel.chapterList == null || novel.chapterList.size() <= 2) {
            return null;
        }
        int chapterIndex = progressToChapterIndex(progress);
        return novel.chapterList.get(chapterIndex);
    }

    /**
     * Jumps to the first page of the chapter at that progress and returns its list index. The last
     * entry counts as the end: with 10 entries, 0.95 gives index 9, and handleEndOfBook runs
     * instead of a jump.
     */
    int seekToProgress(float progress) {
        if (novel == null || novel.chapterList == null || novel.chapterList.size() <= 2) {
            return 0;
        }
        int chapterIndex = progressToChapterIndex(progress);
        if (chapterIndex < novel.chapterList.size() - 1) {
            setChapterOrderAndPageProgress(novel.chapterList.get(chapterIndex).order, 0.0f);
        } else {
            handleEndOfBook();
        }
        return chapterIndex;
    }

    /**
     * Each chapterList entry's share of the whole book; chapterList must not be empty.
     */
    private float getProgressUnit() {
        return 1.0f / novel.chapterList.size();
    }

    /**
     * Truncates progress into an index and caps it at the last entry, so a progress of 1.0 with 10
     * entries gives 9, not 10.
     */
    private int progressToChapterIndex(float progress) {
        return Math.min((int) (progress / getProgressUnit()), novel.chapterList.size() - 1);
    }

    /**
     * Makes page the one on screen. When it belongs to a different chapter than the current page,
     * the activity is told and loadChapter reports the read. Then the page is drawn, its content
     * is requested if still missing, and the view repaints.
     */
    public void setOldPageContents(ReaderPage page) {
        if (oldPage != null && page != null && oldPage.chapterOrder != page.chapterOrder) {
            if (getContext() instanceof ReaderActivity) {
                ((ReaderActivity) getContext()).onChapterSwitched();
            }
            loadChapter(page.chapterOrder);
        }
        showOldPage(page);
        loadCurrentPageContent();
        invalidate();
    }

    /**
     * Reports the chapter as read to the server and fetches its extras; currentChapterOrder limits
     * this to once per chapter change. The server reply drives popups, reward and timer state,
     * neighbour order updates and re-downloads of outdated cached chapters.
     */
    public void loadChapter(final int chapterOrder) {
        if (currentChapterOrder == chapterOrder) {
            return;
        }
        ((ReaderActivity) getContext()).bookBuyPop = null;
        // Recommendations already cached for this chapter are dropped, so the charge page shows
        // none until a new request answers.
        recommendCache.remove(chapterOrder);
        drawPage(oldPageCanvas, oldPage);
        currentChapterOrder = chapterOrder;
        // Reading time sent as red_packet_time: milliseconds since the activity's readStartTime,
        // minus its pausedDuration.
        long time = System.currentTimeMillis() - ((ReaderActivity) getContext()).readStartTime
                - ((ReaderActivity) getContext()).pausedDuration;
        Map<String, String> params = new HashMap<>();
        params.put("novel_id", novel.id);
        params.put("order_num", Integer.toString(chapterOrder));
        params.put("red_packet_time", Long.toString(time));
        ApiRequest request = new ApiRequest("/book/actual_read");
        request.send(params, new DataHandler<ReadResult>() {
            @Override
            public void onSuccess(@Nullable ReadResult readResult) {
                if (readResult == null) {
                    return;
                }
                ((ReaderActivity) getContext()).setReadReward(readResult.readReward);
                // Posts a bookshelf refresh at most once per view, and only when the home screen
                // exists, the user is logged in and the book is not on the shelf.
                if (HomeActivity.isCreated && AccountManager.getInstance().isLoggedIn()
                        && !((ReaderActivity) getContext()).inBookshelf && shouldPostBookshelfEvent) {
                    EventBus.getDefault().post(new BookshelfRefreshEvent());
                    shouldPostBookshelfEvent = false;
                }
                // Stores the local clock minus the server time; a server time of 0 leaves the
                // previous offset in place.
                if (readResult.serverTime != 0L) {
                    ActiveManager.serverTimeOffset = System.currentTimeMillis() - readResult.serverTime;
                }
                ((ReaderActivity) getContext()).resetReadTimer();

                if (readResult.redPacket != null && readResult.redPacket.status == 1
                        && getContext() instanceof ReaderActivity) {
                    ((ReaderActivity) getContext()).showRedPacket(readResult.redPacket);
                }

                // Each popup that has content starts its own activity and pauses audio playback,
                // so more than one can open from a single reply.
                if (readResult.dailyPop != null && !TextUtils.isEmpty(readResult.dailyPop.content)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DailyPop", readResult.dailyPop);
                    ActivityNavigator.start((Activity) getContext(), DailyPopActivity.class, bundle);
                    PlaybackManager.getInstance().pause();
                }
                if (readResult.freePop != null && !TextUtils.isEmpty(readResult.freePop.content)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("FreePop", readResult.freePop);
                    ActivityNavigator.start((Activity) getContext(), FreePopActivity.class, bundle);
                    PlaybackManager.getInstance().pause();
                }
                ((ReaderActivity) getContext()).bookBuyPop = readResult.bookBuyPop;
                if (readResult.bookBuyPop != null && !TextUtils.isEmpty(readResult.bookBuyPop.content)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BookBuyPop", readResult.bookBuyPop);
                    ActivityNavigator.start((Activity) getContext(), BookBuyPopActivity.class, bundle);
                    PlaybackManager.getInstance().pause();
                }
                if (!TextUtils.isEmpty(readResult.toast)) {
                    ToastUtils.show(readResult.toast);
                }
                ((ReaderActivity) getContext()).updateTask(readResult.task);
                ((ReaderActivity) getContext()).updateTip(readResult.tip, AccountManager.getInstance().isLoggedIn());
                // The rest needs the chapter in novel.chapters; if it is not there, processing
                // stops here.
                AudioChapter chapter = novel.chapters.get(chapterOrder);
                if (chapter == null) {
                    return;
                }
                chapter.autoBuy = readResult.autoBuy;
                // A chapter the server marks free is removed from the cache, and the neighbour
                // sync and re-download checks are skipped for it.
                if (readResult.freeChapter == 1) {
                    BookCacheUtils.deleteChapter(novel.id, Integer.toString(chapterOrder));
                    return;
                }
                // When the server's neighbour orders differ, the in-memory chapter and any cached
                // JSON copy both get the new previous and next orders, so turns from either copy
                // follow them.
                if (chapter.prevChapterOrder != readResult.prevChapterOrder
                        || chapter.nextChapterOrder != readResult.nextChapterOrder) {
                    chapter.prevChapterOrder = readResult.prevChapterOrder;
                    chapter.nextChapterOrder = readResult.nextChapterOrder;
                    // keep the cached copy's neighbours in sync
                    if (BookCacheUtils.hasChapter(novel.id, String.valueOf(chapterOrder))) {
                        String chapterString = BookCacheUtils.readChapter(novel.id, Integer.toString(chapterOrder));
                        if (!TextUtils.isEmpty(chapterString)) {
                            AudioChapter cachedChapter = JSON.parseObject(chapterString, AudioChapter.class);
                            if (cachedChapter != null) {
                                cachedChapter.nextChapterOrder = readResult.nextChapterOrder;
                                cachedChapter.prevChapterOrder = readResult.prevChapterOrder;
                                BookCacheUtils.saveChapter(novel.id, String.valueOf(chapterOrder),
                                        JSON.toJSONString(cachedChapter));
                            }
                        }
                    }
                }
                // re-download the current, next and previous chapters if their cache is outdated
                DownloadManager downloadManager = DownloadManager.Holder.getInstance();
                // Each of the current, next and previous chapters is queued only when a cached
                // copy exists with a different updateTime and no task for that order is already
                // queued; chapters that are not cached are not queued here.
                if (isChapterOutdated(chapterOrder, readResult.updateTime) && !isChapterQueuedForDownload(chapterOrder)) {
                    DownloadTask task = new DownloadTask();
                    task.novelId = novel.id;
                    task.chapterOrder = chapterOrder;
                    downloadManager.getTaskQueue().add(task);
                }
                if (isChapterOutdated(readResult.nextChapterOrder, readResult.nextUpdateTime)
                        && !isChapterQueuedForDownload(readResult.nextChapterOrder)) {
                    DownloadTask task = new DownloadTask();
                    task.novelId = novel.id;
                    task.chapterOrder = readResult.nextChapterOrder;
                    downloadManager.getTaskQueue().add(task);
                }
                if (isChapterOutdated(readResult.prevChapterOrder, readResult.prevUpdateTime)
                        && !isChapterQueuedForDownload(readResult.prevChapterOrder)) {
                    DownloadTask task = new DownloadTask();
                    task.novelId = novel.id;
                    task.chapterOrder = readResult.prevChapterOrder;
                    downloadManager.getTaskQueue().add(task);
                }
                // Starts the downloader only when it is idle and something is queued;
                // downloadCallback then swaps the updated chapters in.
                if (!downloadManager.isRunning() && downloadManager.getTaskQueue().size() != 0) {
                    downloadManager.start(downloadCallback);
                }
            }

            @Override
            protected void onFailure(HttpError error) {
                // Failures are only marked handled; nothing else happens.
                error.setHandled(true);
            }
        });
        ((ReaderActivity) getContext()).refreshChapterInfo();
        // Loads paragraph talk info and recommendations for the chapter into the caches, then
        // redraws oldPage so that a chapter's last page picks them up.
        BookCacheUtils.loadChapterExtras(novel.id, Integer.toString(chapterOrder), new HttpCallback<SearchResult>() {
            @Override
            public void onSuccess(@NonNull SearchResult result) {
                if (paragraphTalkCache == null) {
                    return;
                }
                paragraphTalkCache.put(chapterOrder, result.pTalk);
                // Only the first recommendation is kept; an empty list leaves any earlier entry
                // for the chapter in place.
                if (result.recommendations.size() > 0) {
                    recNovelCache.put(chapterOrder, result.recommendations.get(0));
                }
                drawPage(oldPageCanvas, oldPage);
            }

            @Override
            protected void onFailure(HttpError error) {
                error.setHandled(true);
            }
        });
        // Book recommendations for the charge page are requested only when the chapter banner has
        // showRecommend "1"; the reply is cached and oldPage is redrawn.
        AudioChapter chapter = novel.chapters.get(chapterOrder);
        if (chapter != null && chapter.banner != null && chapter.banner.showRecommend != null
                && chapter.banner.showRecommend.equals("1")) {
            Map<String, String> mapSearch = new HashMap<>();
            mapSearch.put("novel_id", novel.id);
            mapSearch.put("page", "book_tbc");
            ApiRequest api = new ApiRequest("/recommend/book");
            api.send(mapSearch, new HttpCallback<SearchResult>() {
                @Override
                public void onSuccess(@NonNull SearchResult result) {
                    recommendCache.put(chapterOrder, result);
                    drawPage(oldPageCanvas, oldPage);
                }
            });
        }
    }

    /**
     * True only when a cached copy exists, parses, and carries an updateTime different from the
     * server's value.
     */
    private boolean isChapterOutdated(int chapterOrder, long updateTime) {
        if (BookCacheUtils.hasChapter(novel.id, String.valueOf(chapterOrder))) {
            String chapterString = BookCacheUtils.readChapter(novel.id, Integer.toString(chapterOrder));
            if (!TextUtils.isEmpty(chapterString)) {
                AudioChapter cachedChapter = JSON.parseObject(chapterString, AudioChapter.class);
                if (cachedChapter != null && cachedChapter.updateTime != updateTime) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear scan of the download manager's queue, matching tasks on chapter order.
     */
    private boolean isChapterQueuedForDownload(int chapterOrder) {
        ArrayList<DownloadTask> tasks = DownloadManager.Holder.getInstance().getTaskQueue();
        if (tasks.size() != 0) {
            for (DownloadTask task : tasks) {
                if (task.chapterOrder == chapterOrder) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * When a downloaded chapter belongs to this novel and is the one on screen, a dialog is shown
     * whose confirm button stops playback, reloads the chapter from cache and shows its first
     * page. Other chapters are swapped in memory.
     */
    private DownloadManager.DownloadListener downloadCallback = new DownloadManager.DownloadListener() {
        @Override
        public void onChapterDownloaded(String novelId, final int chapterOrder) {
            if (novelId.equals(novel.id)) {
                if (chapterOrder == oldPage.chapterOrder) {
                    StandardDialog dialog = DialogUtils.createStandardDialog(getContext());
                    dialog.setContent("当前章节有更新，更新后再看吧～");
                    dialog.setConfirmButton("<font color='#ef3a3a'>我知道了</font>", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (PlaybackManager.getInstance().isPlaying()) {
                                PlaybackManager.getInstance().stop();
                            }
                            AudioChapter updatedChapter = JSON.parseObject(
                                    BookCacheUtils.readChapter(novel.id, Integer.toString(chapterOrder)), AudioChapter.class);
                            // The put must come before countChapterPages, because buildPage reads
                            // the chapter from novel.chapters.
                            novel.chapters.put(chapterOrder, updatedChapter);
                            countChapterPages(chapterOrder);
                            showOldPage(buildPage(chapterOrder, 0, 0.0f));
                            showViewForPage();
                            invalidate();
                            if (getContext() instanceof ReaderActivity) {
                                ((ReaderActivity) getContext()).onChapterShown(chapterOrder);
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // A chapter that is not on screen is only replaced in memory; it is paginated
                    // when a turn into it calls countChapterPages.
                    AudioChapter updatedChapter = JSON.parseObject(
                            BookCacheUtils.readChapter(novel.id, Integer.toString(chapterOrder)), AudioChapter.class);
                    novel.chapters.put(chapterOrder, updatedChapter);
                }
            }
        }
    };

    /**
     * Redraws a page into oldPageBitmap without the chapter-switch check or content loading of
     * setOldPageContents; onTouchEvent uses it on ACTION_DOWN.
     */
    private void setOldPageContentsWithCache(ReaderPage page) {
        showOldPage(page);
        invalidate();
    }

    /**
     * Refreshes oldPageBitmap only when the page on screen is a front cover (type 1) or a back
     * cover (type 9); other pages keep their bitmap.
     */
    public void redrawOldPage() {
        if (oldPage != null && (oldPage.type == 1 || oldPage.type == 9)) {
            drawPage(oldPageCanvas, oldPage);
        }
    }

    /**
     * Step shared by most page changes: stores the page, puts the user's checkbox choice back
     * before drawing so the captured confirm page shows it, draws into oldPageBitmap, and saves
     * reading progress for novel.currentChapterOrder as buildPage last set it.
     */
    private void showOldPage(ReaderPage page) {
        oldPage = page;
        if (needPayView != null) {
            needPayView.needPayCheckBox.setChecked(consumptionRemind);
        }
        drawPage(oldPageCanvas, oldPage);
        if (novel != null) {
            BookCacheUtils.saveReadProgress(novel, novel.chapters.get(novel.currentChapterOrder));
        }
    }

    /**
     * Starts loading whatever the page on screen still lacks. Loading (-1), reload (-2) and
     * payment pages (4 to 7) fetch their chapter; a back cover (9) fetches its bottom ad; any
     * other type needs nothing.
     */
    void loadCurrentPageContent() {
        if (oldPage == null) {
            return;
        }

        int type = oldPage.type;
        if (type != -2 && type != -1 && type != 4 && type != 5 && type != 6 && type != 7) {
            if (type == 9) {
                HashMap<String, String> params = new HashMap<>();
                params.put("novel_id", novel.id);
                ApiRequest api = new ApiRequest("/recommend/bottom_adv");
                api.send(params, new DataHandler<BottomAdResponse>() {
                    @Override
                    public void onSuccess(@Nullable final BottomAdResponse response) {
                        // With no ads, the image is hidden but keeps its space (INVISIBLE).
                        if (response != null && response.data != null && response.data.ads != null
                                && response.data.ads.size() != 0) {
                            ImageLoader.loadImage(novelBackCoverView.adImage, response.data.ads.get(0).imageUrl,
                                    R.drawable.ad_default);
                            novelBackCoverView.adImage.setVisibility(View.VISIBLE);
                            novelBackCoverView.adImage.setOnClickListener(new OnNoRepeatClickListener() {
                                @Override
                                public void onNoRepeatClick(View view) {
                                    PushRouter.openUrl(getContext(), response.data.ads.get(0).link);
                                }
                            });
                        } else {
                            novelBackCoverView.adImage.setImageResource(R.drawable.ad_default);
                            novelBackCoverView.adImage.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
            return;
        }

        int chapterOrder = oldPage.chapterOrder;
        // A cached chapter is used without a request; otherwise the chapter is fetched while the
        // activity's loading indicator is shown.
        if (BookCacheUtils.hasChapter(novel.id, Integer.toString(chapterOrder))) {
            AudioChapter chapter = JSON.parseObject(BookCacheUtils.readChapter(novel.id, Integer.toString(chapterOrder)),
                    AudioChapter.class);
            if (chapter != null) {
                onChapterLoaded(chapter, true);
            }
        } else {
            long time = System.currentTimeMillis() - ((ReaderActivity) getContext()).readStartTime
                    - ((ReaderActivity) getContext()).pausedDuration;
            Map<String, String> params = new HashMap<>();
            params.put("novel_id", novel.id);
            params.put("preload", "0");
            params.put("order_num", Integer.toString(chapterOrder));
            params.put("red_packet_time", Long.toString(time));
            // Purchase parameters are sent only for a confirm page after the continue button:
            // buy=1, and consumption_remind is 0 when the checkbox is checked and 1 when it is
            // not.
            if (oldPage.type == 7 && continueReadRequested) {
                if (needPayView.needPayCheckBox.isChecked()) {
                    params.put("consumption_remind", "0");
                } else {
                    params.put("consumption_remind", "1");
                }
                params.put("buy", "1");
            }
            ((ReaderActivity) getContext()).showLoading();
            BookCacheUtils.fetchChapter(params, new HttpCallback<AudioChapter>() {
                @Override
                public void onSuccess(@NonNull AudioChapter chapter) {
                    onChapterLoaded(chapter, false);
                    if (chapter.compelShare != null) {
                        MobclickAgent.onEvent(getContext(), "compel_share_show");
                    }
                }

                @Override
                protected void onFailure(HttpError error) {
                    super.onFailure(error);
                    // A failed fetch turns the page into a reload page (-2), whose button calls
                    // setOldPageContents again.
                    ReaderView.this.oldPage.type = -2;
                    ReaderView.this.showOldPage(ReaderView.this.oldPage);
                    ReaderView.this.showViewForPage();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Once the request ends, the buy flag and the loading indicator are cleared.
                    continueReadRequested = false;
                    ((ReaderActivity) getContext()).hideLoading();
                }
            });
        }
    }

    /**
     * Installs a loaded chapter and rebuilds the page on screen from it. Only a chapter that
     * matches the page's order, or any chapter when the page order is -2, replaces the page. In
     * either case, neighbouring chapters whose pageType is not 0 are removed, loadChapter reports
     * the read, and the activity is told the chapter is shown.
     */
    private void onChapterLoaded(AudioChapter chapter, boolean fromCache) {
        ((ReaderActivity) getContext()).hideLoading();
        int pageIndex = oldPage.pageIndex;
        float progress = oldPage.progress;
        // The order -2 comes from getNextPageContents when the front cover has no second
        // chapterList entry to go to.
        if (oldPage.chapterOrder == chapter.order || oldPage.chapterOrder == -2) {
            novel.chapters.put(chapter.order, chapter);
            int totalPages = countChapterPages(chapter.order);
            Context context = getContext();
            // Network data is cached when cacheable is 1; it also updates the stored user balance,
            // the activity tip and reading progress, and is announced with ChapterChangedEvent.
            // Data read from the cache skips all of this.
            if (!fromCache) {
                if (chapter.cacheable == 1) {
                    BookCacheUtils.saveChapter(novel.id, String.valueOf(chapter.order), JSON.toJSONString(chapter));
                }
                AccountManager manager = AccountManager.getInstance();
                UserInfo userInfo = manager.getUserInfo();
                if (userInfo.balance != chapter.balance) {
                    userInfo.balance = chapter.balance;
                    manager.saveUserInfo(userInfo);
                }
                if (ReaderActivity.class.isInstance(context)) {
                    ((ReaderActivity) context).updateTip(chapter.tip, chapter.loggedIn == 1);
                }
                EventBus.getDefault().post(new ChapterChangedEvent(chapter.order, chapter.chapterId));
                BookCacheUtils.saveReadProgress(novel, chapter);
            }
            // A progress of 0 keeps the stored page index, clamped to the new count; otherwise the
            // index is totalPages × progress, truncated, so 12 pages at 0.5 give page 6.
            if (progress == 0.0f) {
                showOldPage(buildPage(chapter.order, Math.min(pageIndex, totalPages - 1), progress));
            } else {
                showOldPage(buildPage(chapter.order, (int) (totalPages * progress), progress));
            }
            showViewForPage();
            invalidate();
        }
        // Neighbours whose pageType is not 0 are removed from memory, so the next turn into them
        // builds a loading page and fetches them again.
        if (novel != null && novel.chapters.get(chapter.prevChapterOrder) != null
                && novel.chapters.get(chapter.prevChapterOrder).pageType != 0) {
            novel.chapters.delete(chapter.prevChapterOrder);
        }
        if (novel != null && novel.chapters.get(chapter.nextChapterOrder) != null
                && novel.chapters.get(chapter.nextChapterOrder).pageType != 0) {
            novel.chapters.delete(chapter.nextChapterOrder);
        }
        loadChapter(chapter.order);
        if (getContext() instanceof ReaderActivity) {
            ((ReaderActivity) getContext()).onChapterShown(chapter.order);
        }
    }

    /**
     * Let other classes store extras for a chapter; they appear the next time that chapter's last
     * page is drawn.
     */
    public void setCachedParagraphTalkListItem(int chapterOrder, PTalkInfo pTalkItem) {
        paragraphTalkCache.put(chapterOrder, pTalkItem);
    }

    public void setCachedNovelRecListItem(int chapterOrder, BookRecommend novelRec) {
        recNovelCache.put(chapterOrder, novelRec);
    }

    /**
     * Stores the page being turned to and draws it into newPageBitmap; null clears the bitmap to
     * the background. Progress is saved for whichever chapter buildPage handled last.
     */
    private void setNewPageContents(ReaderPage page) {
        newPage = page;
        if (needPayView != null) {
            needPayView.needPayCheckBox.setChecked(true);
        }
        drawPage(newPageCanvas, newPage);
        if (novel != null) {
            BookCacheUtils.saveReadProgress(novel, novel.chapters.get(novel.currentChapterOrder));
        }
    }

    /**
     * Lays out the chapter again and counts its pages.
     */
    private int countChapterPages(int chapterOrder) {
        if (novel == null || novel.chapters == null || novel.chapters.get(chapterOrder) == null) {
            return 0;
        }
        AudioChapter chapter = novel.chapters.get(chapterOrder);
        chapter.title = ChineseConverter.getInstance().convert(chapter.title);
        ArrayList<String> paragraphs = chapter.paragraphs;
        if (paragraphs != null) {
            for (int i = 0; i < paragraphs.size(); i++) {
                paragraphs.set(i, ChineseConverter.getInstance().convert(paragraphs.get(i)));
            }
        }
        // Pagination loop: pagePositions is cleared, then pages are built from index 0 upward.
        // Building the last known page appends the next page's start, so positions grow by one per
        // page until buildPage returns null, and that index is the count. 25 lines at 10 lines per
        // page give starts for pages 0, 1 and 2 and a count of 3.
        int pageIndex = 0;
        chapter.pagePositions = null;
        while (true) {
            ReaderPage page = buildPage(chapterOrder, pageIndex, 0.0f);
            if (page == null) {
                return pageIndex;
            }
            // A loading page (a chapter with no paragraphs) counts as one page.
            if (page.type == -1) {
                return 1;
            }
            ++pageIndex;
        }
    }

    /**
     * Returns the page before oldPage, building it as needed: the previous page of the same
     * chapter, else the last page of the previous chapter after counting its pages, else the front
     * cover. Building does not show the page; the caller animates to it. Events announce chapter
     * turns and the built page.
     */
    private ReaderPage getPreviousPageContents() {
        if (oldPage.chapterOrder == 2147418113) {
            return null;
        }
        if (oldPage.chapterOrder == 2147418114) {
            if (novel.chapterList.size() < 2) {
                return null;
            }
            // From the back cover, the previous page is the last page of the second-to-last
            // chapterList entry, since the last entry is treated as the end.
            int chapterOrder = novel.chapterList.get(novel.chapterList.size() - 2).order;
            EventBus.getDefault().post(new ChapterTurnEvent(ChapterTurnEvent.TurnType.TURN_TYPE_PRE, chapterOrder));
            // An index of -1 asks buildPage for the chapter's last known page.
            ReaderPage page = buildPage(chapterOrder, -1, 0.0f);
            EventBus.getDefault().post(new ChapterLoadedEvent(page));
            return page;
        }
        if (oldPage != null && novel.chapters.get(oldPage.chapterOrder) != null) {
            AudioChapter chapter = novel.chapters.get(oldPage.chapterOrder);
            if (oldPage.pageIndex > 0) {
                int pageIndex = oldPage.pageIndex - 1;
                ReaderPage page = buildPage(oldPage.chapterOrder, pageIndex, 0.0f);
                EventBus.getDefault().post(new ChapterLoadedEvent(page));
                return page;
            }
            // countChapterPages must run before buildPage(-1) so that the previous chapter's
            // positions reach its last page.
            if (chapter.prevChapterOrder >= 0) {
                EventBus.getDefault().post(new ChapterTurnEvent(ChapterTurnEvent.TurnType.TURN_TYPE_PRE,
                        chapter.prevChapterOrder));
                countChapterPages(chapter.prevChapterOrder);
                ReaderPage page = buildPage(chapter.prevChapterOrder, -1, 0.0f);
                EventBus.getDefault().post(new ChapterLoadedEvent(page));
                return page;
            }
            // A negative previous order means there is no earlier chapter, so the front cover
            // comes next.
            if (chapter.prevChapterOrder < 0) {
                return buildPage(2147418113, 0, 0.0f);
            }
            return null;
        }
        return null;
    }

    /**
     * Counterpart of getPreviousPageContents: the next page in the chapter, else the first page of
     * the next chapter after counting it. Returns null past the back cover, when the next order is
     * negative, or when the chapter has no positions yet; turnToNextPage treats null as the end of
     * the book unless a loading or reload page is on screen.
     */
    private ReaderPage getNextPageContents() {
        if (oldPage == null) {
            return null;
        }
        if (oldPage.chapterOrder == 2147418113) {
            // From the front cover the next chapter is chapterList entry 1; with one entry or
            // none, order -2 is used, which onChapterLoaded accepts for whatever chapter arrives.
            int chapterOrder = -2;
            if (novel.chapterList.size() > 1) {
                chapterOrder = novel.chapterList.get(1).order;
            }
            EventBus.getDefault().post(new ChapterTurnEvent(ChapterTurnEvent.TurnType.TURN_TYPE_PRE, chapterOrder));
            ReaderPage page = buildPage(chapterOrder, 0, 0.0f);
            EventBus.getDefault().post(new ChapterLoadedEvent(page));
            return page;
        }
        if (oldPage.chapterOrder == 2147418114) {
            return null;
        }
        if (novel != null && novel.chapterList != null && novel.chapters.get(oldPage.chapterOrder) != null
                && novel.chapters.get(oldPage.chapterOrder).pagePositions != null) {
            AudioChapter chapter = novel.chapters.get(oldPage.chapterOrder);
            // Stays within the chapter while a later start position is known.
            if (oldPage.pageIndex < chapter.pagePositions.size() - 1) {
                int pageIndex = oldPage.pageIndex + 1;
                ReaderPage page = buildPage(oldPage.chapterOrder, pageIndex, 0.0f);
                EventBus.getDefault().post(new ChapterLoadedEvent(page));
                return page;
            }
            if (chapter.nextChapterOrder >= 0) {
                EventBus.getDefault().post(new ChapterTurnEvent(ChapterTurnEvent.TurnType.TURN_TYPE_NEXT,
                        chapter.nextChapterOrder));
                countChapterPages(chapter.nextChapterOrder);
                ReaderPage page = buildPage(chapter.nextChapterOrder, 0, 0.0f);
                EventBus.getDefault().post(new ChapterLoadedEvent(page));
                return page;
            }
            return null;
        }
        return null;
    }

    /**
     * Builds a page of a chapter. Chapter order 2147418113 stands for the front cover,
     * 2147418114 for the back cover.
     */
    private ReaderPage buildPage(int chapterOrder, int pageIndex, float progress) {
        // The front cover has a single page: index 0 or -1 builds it and any other index gives
        // null, so countChapterPages would count 1.
        if (chapterOrder == 2147418113) {
            ((ReaderActivity) getContext()).hideLoading();
            return (pageIndex == 0 || pageIndex == -1) ? new ReaderPage(chapterOrder, 1) : null;
        }
        // The back cover is built for any index.
        if (chapterOrder == 2147418114) {
            ((ReaderActivity) getContext()).hideLoading();
            return new ReaderPage(chapterOrder, 9);
        }
        // Side effect: every call, including look-ahead and counting calls, records its chapter
        // and index as the novel's current ones, and showOldPage and setNewPageContents use them
        // to save reading progress.
        novel.currentChapterOrder = chapterOrder;
        novel.currentPageIndex = pageIndex;
        AudioChapter chapter = novel.chapters.get(chapterOrder);
        // A chapter not in memory gives a loading page (type -1) with an empty title;
        // loadCurrentPageContent fetches the chapter when that page is shown.
        if (chapter == null) {
            return new ReaderPage(chapterOrder, pageIndex, progress, -1, "", null, pageIndex == -1, null);
        }
        // A chapter without positions starts with one known start at paragraph 0, offset 0.
        if (chapter.pagePositions == null) {
            ArrayList<PagePosition> positions = new ArrayList<>();
            PagePosition start = new PagePosition();
            start.paragraphIndex = 0;
            start.charOffset = 0;
            positions.add(start);
            chapter.pagePositions = positions;
        }
        // Chapters whose stored pageType is not 0 or 4 to 7 skip layout: type 1 has one page,
        // reachable as index 0 or -1; type 9 has only page 0; any other type gives null.
        if (chapter.pageType != 0 && chapter.pageType != 4 && chapter.pageType != 5 && chapter.pageType != 6
                && chapter.pageType != 7) {
            if (chapter.pageType == 1) {
                ((ReaderActivity) getContext()).hideLoading();
                return (pageIndex == 0 || pageIndex == -1) ? new ReaderPage(chapterOrder, 1) : null;
            }
            if (chapter.pageType == 9) {
                ((ReaderActivity) getContext()).hideLoading();
                return pageIndex == 0 ? new ReaderPage(chapterOrder, 9) : null;
            }
            return null;
        }
        // every fifth page of a readable chapter is an ad page
        if (chapter.pageType == 0 && !TextUtils.isEmpty(chapter.adId) && pageIndex >= 0
                && (pageIndex + 1) % adPageInterval == 0 && AppConfigCache.getInstance().getAuditMode() == 0) {
            // An ad page takes a page slot without using up text. If it is the last known page,
            // the last start is copied, so the page after the ad resumes where the ad's slot
            // began: with starts known up to index 4, building index 4 as an ad adds a copy at
            // index 5.
            if (pageIndex == chapter.pagePositions.size() - 1) {
                chapter.pagePositions.add(chapter.pagePositions.get(chapter.pagePositions.size() - 1));
            }
            return new ReaderPage(chapterOrder, pageIndex, progress, 3, chapter.title, null, false, chapter.adId);
        }
        // isLastPage is judged against the positions known at this point; index -1 is always the
        // last page.
        boolean isLastPage = pageIndex == -1 || pageIndex == chapter.pagePositions.size() - 1;
        if (chapter.paragraphs == null) {
            return new ReaderPage(chapterOrder, pageIndex, progress, -1, chapter.title, null, isLastPage, null);
        }
        // An index beyond the known positions returns null, which ends the loop in
        // countChapterPages.
        if (pageIndex > chapter.pagePositions.size() - 1) {
            return null;
        }
        if (pageIndex == -1) {
            pageIndex = chapter.pagePositions.size() - 1;
        }
        PagePosition pageStart = chapter.pagePositions.get(pageIndex);
        int paragraphIndex = pageStart.paragraphIndex;
        // Chapters that need payment or have compelShare stop their text at the
        // reader_need_pay_top_padding height, leaving room for the overlay below; chapters with
        // needConfirm do the same through maxHeight.
        boolean mustPay = chapter.needPay == 1 || chapter.compelShare != null;
        int maxWidth = getMeasuredWidth() - leftMargin - rightMargin;
        int contentBottom = !mustPay ? getMeasuredHeight() - bottomMargin
                : (int) getResources().getDimension(R.dimen.reader_need_pay_top_padding);
        int maxHeight = !mustPay && chapter.needConfirm == 1
                ? (int) getResources().getDimension(R.dimen.reader_need_pay_top_padding) : contentBottom;
        float top = topMargin;

        // Every page reserves the header line that drawPage fills with the chapter title.
        textPaint.setTextSize(titleTextSize);
        textPaint.setColor(titleColor);
        Paint.FontMetrics fmTitle = textPaint.getFontMetrics();
        float titleLineHeight = fmTitle.bottom - fmTitle.top;
        top += titleTopSpacing + titleLineHeight + titleBottomSpacing;

        // Only page 0 also reserves room for the wrapped chapter name, one line height for each
        // breakText chunk.
        if (pageIndex == 0) {
            textPaint.setTextSize(chapterTextSize);
            textPaint.setColor(chapterColor);
            Paint.FontMetrics fmChapter = textPaint.getFontMetrics();
            float chapterLineHeight = fmChapter.bottom - fmChapter.top;
            top += chapterTopSpacing;
            int chapterProgress = 0;
            while (chapterProgress < chapter.title.length()) {
                chapterProgress += textPaint.breakText(chapter.title, chapterProgress, chapter.title.length(), true,
                        maxWidth, null);
                top += chapterLineHeight;
            }
            top += chapterBottomSpacing;
        }
        textPaint.setTextSize(bodyTextSize);
        textPaint.setColor(bodyColor);
        Paint.FontMetrics fmParagraph = textPaint.getFontMetrics();
        float lineHeight = fmParagraph.bottom - fmParagraph.top;
        // top now holds the baseline of the first body line, so the loop below checks baselines
        // against maxHeight.
        top += lineHeight;
        ArrayList<ReaderLine> lines = new ArrayList<>();
        int paragraphProgress = pageStart.charOffset;
        boolean hasMoreParagraphs = chapter.paragraphs.size() > 0;
        // Adds lines until the next baseline passes maxHeight or the paragraphs run out. Each
        // wrapped line advances by lineSpacing + lineHeight and each paragraph end by
        // paragraphSpacing + lineHeight, the same amounts drawPage uses.
        while (hasMoreParagraphs && top < maxHeight) {
            String paragraph = chapter.paragraphs.get(paragraphIndex);
            // Every paragraph gets a two-character ideographic space indent, written back into
            // chapter.paragraphs, so the offsets stored in pagePositions refer to the indented
            // text.
            if (!paragraph.startsWith("\u3000\u3000")) {
                paragraph = "\u3000\u3000" + paragraph;
                chapter.paragraphs.set(paragraphIndex, paragraph);
            }
            // breakText counts how many characters from paragraphProgress fit in maxWidth.
            int count = textPaint.breakText(paragraph, paragraphProgress, paragraph.length(), true, maxWidth, null);
            ReaderLine line = new ReaderLine();
            line.chapterOrder = chapterOrder;
            line.paragraphIndex = paragraphIndex;
            line.start = paragraphProgress;
            int end = count + paragraphProgress;
            line.end = end;
            line.text = paragraph.substring(paragraphProgress, end);
            lines.add(line);
            if (end < paragraph.length()) {
                top += lineSpacing + lineHeight;
                paragraphProgress = end;
            } else {
                // A null entry marks the end of a paragraph for drawPage, which draws the line
                // before it unjustified.
                lines.add(null);
                paragraphIndex++;
                top += paragraphSpacing + lineHeight;
                paragraphProgress = 0;
            }
            if (paragraphIndex > chapter.paragraphs.size() - 1) {
                hasMoreParagraphs = false;
                break;
            }
        }
        // remember where the next page starts
        if (!mustPay && hasMoreParagraphs && pageIndex >= chapter.pagePositions.size() - 1
                && chapter.needConfirm != 1) {
            // Only the last known page appends a start, so rebuilding an earlier page adds
            // nothing. Chapters that need payment or confirmation append nothing, so they have one
            // page.
            PagePosition nextStart = new PagePosition();
            nextStart.paragraphIndex = paragraphIndex;
            nextStart.charOffset = paragraphProgress;
            chapter.pagePositions.add(nextStart);
        }
        // Page type from the chapter flags: compelShare gives 4; needPay gives 5 when loggedIn is
        // 0 and 6 otherwise; needConfirm gives 7; anything else gives 0, a readable page.
        int type;
        if (mustPay) {
            if (chapter.compelShare == null) {
                type = chapter.loggedIn == 0 ? 5 : 6;
            } else {
                type = 4;
            }
        } else if (chapter.needConfirm == 1) {
            type = 7;
        } else {
            type = 0;
        }
        // The type is stored on the chapter, so later calls go through layout again, and the ad
        // check applies only while the type is 0.
        chapter.pageType = type;
        ReaderPage page = new ReaderPage(chapterOrder, pageIndex, progress, type, chapter.title, lines, isLastPage, null);
        // Bookmark lookup range for page p of n positions runs from p / n to (p + 1) / n - 0.01;
        // page 2 of 10 covers 0.20 to 0.29.
        float pageFloat = pageIndex;
        page.bookmarkId = BookCacheUtils.findBookmark(chapterOrder, pageFloat / chapter.pagePositions.size(),
                (pageFloat + 1.0F) / chapter.pagePositions.size() - 0.01F, novel.bookmarks);
        return page;
    }

    /**
     * While auto reading runs, it draws everything itself. Otherwise a non-zero dragOffset
     * animates between the two page bitmaps, placed left and right by the sign of the drag, and a
     * view at rest just copies oldPageBitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (((ReaderActivity) activity).autoReader.isRunning()) {
            ((ReaderActivity) activity).autoReader.draw(canvas);
            return;
        }
        if (sourceRect == null) {
            drawPage(canvas, oldPage);
        } else if (dragOffset != 0.0f) {
            Bitmap bitmapl = dragOffset > 0.0f ? oldPageBitmap : newPageBitmap;
            Bitmap bitmapr = dragOffset > 0.0f ? newPageBitmap : oldPageBitmap;
            pageTurnAnimator.draw(canvas, bitmapl, bitmapr, sourceRect, destRect, touchDownPoint, touchCurrentPoint,
                    dragOffset);
        } else {
            canvas.drawBitmap(oldPageBitmap, sourceRect, destRect, null);
        }
    }

    /**
     * Spreads a line across maxWidth by adding a whole-pixel gap after each character. With
     * maxWidth 300, a text width of 280 and 11 characters, the gap is (300 - 280) / 10 = 2. A
     * trailing ASCII or full-width colon is left out of the stretch: its width is subtracted and
     * one fewer gap is counted.
     */
    private void drawJustifiedLine(Canvas canvas, Paint p, ReaderLine line, float x, float y, float maxWidth) {
        float size = p.getTextSize();
        // plus moves the highlight box down by 10% of the text size.
        float plus = size * 10.0F / 100.0F;
        int length = line.text.length();

        int colonWidth = 0;
        if (line.text.endsWith(":")) {
            colonWidth = (int) p.measureText(":");
        } else if (line.text.endsWith("\uff1a")) {
            colonWidth = (int) p.measureText("\uff1a");
        }
        int num = colonWidth != 0 ? 2 : 1;
        int extraSpacing = (int) ((maxWidth - p.measureText(line.text) - colonWidth) / (length - num));

        float offset = x;
        for (int i = 0; i < length; i++) {
            String g = line.text.substring(i, i + 1);
            float charWidth = p.measureText(g);
            if (i != 0) {
                // Each character's x is the measured width of its prefix plus i gaps, or i - 1
                // gaps for a trailing colon.
                offset = x + p.measureText(line.text.substring(0, i));
                // a trailing colon is not spread out
                if (colonWidth != 0 && i == length - 1) {
                    offset += (i - 1) * extraSpacing;
                } else {
                    offset += i * extraSpacing;
                }
            }

            // A character is highlighted while playback is active and it lies inside the
            // highlight's range in the same chapter and paragraph; the indent spaces at positions
            // 0 and 1 are skipped. Ranges are checked against line.start + i, the offset within
            // the indented paragraph.
            boolean isHighlighted = PlaybackManager.getInstance().isActive() && highlight != null
                    && !highlight.isTitle && line.chapterOrder == highlight.chapterOrder
                    && line.paragraphIndex == highlight.paragraphIndex
                    && !(g.equals("\u3000") && (i == 0 || i == 1));

            if (isHighlighted) {
                int index = line.start + i;
                if (index >= highlight.range.start && index < highlight.range.end) {
                    canvas.drawRect(offset, y - size + plus, charWidth + offset + extraSpacing, y + plus,
                            highlightPaint);
                }
            }
            canvas.drawText(g, offset, y, p);
        }
    }

    /**
     * Same as drawJustifiedLine but with no extra gaps; used for the last line of a paragraph.
     */
    private void drawLine(Canvas canvas, Paint p, ReaderLine line, float x, float y) {
        float size = p.getTextSize();
        float plus = size * 10.0F / 100.0F;
        int length = line.text.length();
        float offset = x;

        for (int i = 0; i < length; i++) {
            String g = line.text.substring(i, i + 1);
            float charWidth = p.measureText(g);
            if (i != 0) {
                offset = x + p.measureText(line.text.substring(0, i));
            }

            boolean isHighlighted = PlaybackManager.getInstance().isActive() && highlight != null
                    && !highlight.isTitle && line.chapterOrder == highlight.chapterOrder
                    && line.paragraphIndex == highlight.paragraphIndex
                    && !(g.equals("\u3000") && (i == 0 || i == 1));

            if (isHighlighted) {
                int index = line.start + i;
                if (index >= highlight.range.start && index < highlight.range.end) {
                    canvas.drawRect(offset, y - size + plus, offset + charWidth, y + plus, highlightPaint);
                }
            }
            canvas.drawText(g, offset, y, p);
        }
    }

    /**
     * Paints one page onto the given canvas. It draws the background and texture first, then
     * either a captured overlay view for non-text pages, or for text pages the header, chapter
     * name, body lines, reward block, bookmark, footer and payment overlay. A null canvas (bitmaps
     * not allocated) does nothing, and a null page leaves only the background.
     */
    private void drawPage(Canvas canvas, ReaderPage page) {
        if (canvas == null) {
            return;
        }

        canvas.drawColor(backgroundColor);
        // The texture is stretched over the whole page, whatever its own size.
        if (backgroundTexture != null && destRect != null) {
            canvas.drawBitmap(backgroundTexture,
                    new Rect(0, 0, backgroundTexture.getWidth(), backgroundTexture.getHeight()),
                    destRect, null);
        }

        if (page == null) {
            return;
        }

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // xScale is the canvas width over the view width; it is 1 on the page bitmaps, and every
        // metric below is multiplied by it.
        float xScale = canvas.getWidth() * 1.0f / w;

        // Non-text pages are drawn by laying out the matching overlay view at full size, reading
        // its drawing cache and copying it in.
        if (page.type != 0 && page.type != 4 && page.type != 5 && page.type != 6 && page.type != 7) {
            if (page.type == 3) {
                View v = getAdViewGroup(page);
                v.setDrawingCacheEnabled(true);
                v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                Bitmap viewBitmap = v.getDrawingCache();
                if (viewBitmap != null) {
                    // On the page bitmaps the cache is copied between the two full-view
                    // rectangles; on any other canvas it is drawn at the origin.
                    if (canvas == oldPageCanvas || canvas == newPageCanvas) {
                        canvas.drawBitmap(viewBitmap, destRect, sourceRect, null);
                    } else {
                        canvas.drawBitmap(viewBitmap, 0, 0, null);
                    }
                }
                v.setDrawingCacheEnabled(false);
            } else if (page.type == -2) {
                View v = getReloadViewGroup();
                v.setDrawingCacheEnabled(true);
                v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                Bitmap viewBitmap = v.getDrawingCache();
                if (viewBitmap != null) {
                    if (canvas == oldPageCanvas || canvas == newPageCanvas) {
                        canvas.drawBitmap(viewBitmap, destRect, sourceRect, null);
                    } else {
                        canvas.drawBitmap(viewBitmap, 0, 0, null);
                    }
                }
                v.setDrawingCacheEnabled(false);
            } else if (page.type == 1) {
                View v = getNovelCoverViewGroup();
                v.setDrawingCacheEnabled(true);
                v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                Bitmap viewBitmap = v.getDrawingCache();
                if (viewBitmap != null) {
                    if (canvas == oldPageCanvas || canvas == newPageCanvas) {
                        canvas.drawBitmap(viewBitmap, destRect, sourceRect, null);
                    } else {
                        canvas.drawBitmap(viewBitmap, 0, 0, null);
                    }
                }
                v.setDrawingCacheEnabled(false);
            } else if (page.type == 9) {
                View v = getNovelBackCoverViewGroup();
                v.setDrawingCacheEnabled(true);
                v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                Bitmap viewBitmap = v.getDrawingCache();
                if (viewBitmap != null) {
                    if (canvas == oldPageCanvas || canvas == newPageCanvas) {
                        canvas.drawBitmap(viewBitmap, destRect, sourceRect, null);
                    } else {
                        canvas.drawBitmap(viewBitmap, 0, 0, null);
                    }
                }
                v.setDrawingCacheEnabled(false);
            }
        } else {
            // Alpha 77 of 255 makes the highlight fill about 30% opaque.
            highlightPaint.setColor(Color.parseColor("#FFAB2F"));
            highlightPaint.setAlpha(77);
            float maxWidth = (w - leftMargin - rightMargin) * xScale;
            float left = leftMargin * xScale;
            float top = topMargin * xScale;
            textPaint.setTextSize(titleTextSize * xScale);
            textPaint.setColor(titleColor);
            Paint.FontMetrics fmTitle = textPaint.getFontMetrics();
            float titleLineHeight = fmTitle.bottom - fmTitle.top;
            top += titleTopSpacing * xScale + titleLineHeight;
            // The header shows as much of the title as fits on one line, using the character count
            // from breakText.
            int count = textPaint.breakText(page.title, true, maxWidth, null);
            canvas.drawText(page.title, 0, count, left, top, textPaint);
            top += titleBottomSpacing * xScale;
            if (page.pageIndex == 0) {
                textPaint.setTextSize(chapterTextSize * xScale);
                textPaint.setColor(chapterColor);
                Paint.FontMetrics fmChapter = textPaint.getFontMetrics();
                float chapterLineHeight = fmChapter.bottom - fmChapter.top;
                top += chapterTopSpacing * xScale;
                float plus = chapterLineHeight * 20.0F / 100.0F;
                int chapterEnd;
                // the chapter name is centred
                for (int chapterProgress = 0; chapterProgress < page.title.length(); chapterProgress = chapterEnd) {
                    top += chapterLineHeight;
                    int lineCount = textPaint.breakText(page.title, chapterProgress, page.title.length(), true,
                            maxWidth, null);
                    chapterEnd = chapterProgress + lineCount;
                    float width = textPaint.measureText(page.title, chapterProgress, chapterEnd);
                    // Each wrapped chunk of the chapter name is centred: x = left margin +
                    // (maxWidth - chunk width) / 2, so a 40 px margin, a maxWidth of 1000 and a
                    // 600 px chunk give x = 240.
                    float x = leftMargin * xScale + (maxWidth - width) / 2.0F;
                    if (PlaybackManager.getInstance().isActive() && highlight != null && highlight.isTitle) {
                        canvas.drawRect(x, top - chapterLineHeight + plus, x + width, top + plus, highlightPaint);
                    }
                    canvas.drawText(page.title, chapterProgress, chapterEnd, x, top, textPaint);
                }
                left = leftMargin * xScale;
                top += chapterBottomSpacing * xScale;
            }
            textPaint.setTextSize(bodyTextSize * xScale);
            textPaint.setColor(bodyColor);
            Paint.FontMetrics fmParagraph = textPaint.getFontMetrics();
            float lineHeight = fmParagraph.bottom - fmParagraph.top;
            top += lineHeight;
            if (page.lines != null) {
                for (int i = 0; i < page.lines.size(); i++) {
                    ReaderLine line = page.lines.get(i);
                    // A line is drawn unjustified only when it ends its paragraph, that is, when
                    // the next entry is the null marker; the final entry of the list, cut off by
                    // the page end, stays justified.
                    ReaderLine nextLine = (i >= page.lines.size() - 1) ? null : page.lines.get(i + 1);
                    if (line != null) {
                        // the last line of a paragraph is not justified
                        if (nextLine == null && i < page.lines.size() - 1) {
                            drawLine(canvas, textPaint, line, left, top);
                        } else {
                            drawJustifiedLine(canvas, textPaint, line, left, top, maxWidth);
                        }
                        top += lineSpacing * xScale + lineHeight;
                    } else {
                        // A paragraph end adds paragraphSpacing - lineSpacing, because the line
                        // before it already added lineSpacing; the total matches buildPage, e.g.
                        // lineSpacing 4 and paragraphSpacing 10 give 4 + 6 = 10 plus the line
                        // height.
                        top += (paragraphSpacing - lineSpacing) * xScale;
                    }
                }
            }

            // On a chapter's last readable page, the reward block is placed below the text and
            // shows the cached paragraph talk and recommendation for that chapter.
            if (page.type == 0 && page.isLastPage) {
                View v = getRewardViewGroup();
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) rewardView.rewardButton.getLayoutParams();
                // The block starts at the current baseline, converted back to view pixels, but no
                // lower than 8 dp plus the button height above the bottom: at density 3 with a 150
                // px button in a 1920 px view, a baseline of 1800 is capped at 1920 - 24 - 150 =
                // 1746.
                int rewardTop = (int) Math.min(top / xScale, h - density * 8.0F - layoutParams.height);
                rewardView.setMargins(0, rewardTop, 0, 0);
                PTalkInfo pTalkItem = paragraphTalkCache.get(page.chapterOrder);
                rewardView.bindParagraphTalk(pTalkItem, colorSetting);
                BookRecommend recommendItem = recNovelCache.get(page.chapterOrder);
                rewardView.bindRecommend(recommendItem, colorSetting);
                rewardView.setPageHeight(h);
                Bitmap rewardBitmap = rewardView.capture(w, h);
                if (rewardBitmap != null) {
                    if (canvas == oldPageCanvas || canvas == newPageCanvas) {
                        canvas.drawBitmap(rewardBitmap, destRect, sourceRect, null);
                    } else {
                        canvas.drawBitmap(rewardBitmap, 0, 0, null);
                    }
                }
                v.setDrawingCacheEnabled(false);
            }

            // The bookmark icon sits at the top, 20 dp from the right edge.
            if (page.bookmarkId > 0L) {
                canvas.drawBitmap(bookmarkBitmap,
                        canvas.getWidth() - DensityUtils.dip2px(getContext(), 20.0F) - bookmarkBitmap.getWidth(),
                        0.0F, textPaint);
            }

            // The footer with battery, clock and progress is drawn on every page except those
            // flagged isLastPage.
            if (!page.isLastPage) {
                // battery outline
                textPaint.setColor(titleColor);
                // Outline box from 20 to 45 dp across and from 22 to 12 dp above the bottom, drawn
                // as four segments. The bar below fills from 21 dp by level × 23 dp, so a level of
                // 0.5 reaches 32.5 dp, and the terminal nub sits at 46 to 47 dp.
                float[] pts = new float[]{
                    20 * density * xScale, (h - 22 * density) * xScale,
                    45 * density * xScale, (h - 22 * density) * xScale,
                    45 * density * xScale, (h - 22 * density) * xScale,
                    45 * density * xScale, (h - 12 * density) * xScale,
                    45 * density * xScale, (h - 12 * density) * xScale,
                    20 * density * xScale, (h - 12 * density) * xScale,
                    20 * density * xScale, (h - 12 * density) * xScale,
                    20 * density * xScale, (h - 22 * density) * xScale
                };
                canvas.drawLines(pts, textPaint);

                // battery level
                canvas.drawRect(21 * density * xScale, (h - 21 * density) * xScale,
                        (batteryReceiver.level * 23.0F + 21.0F) * density * xScale, (h - 13 * density) * xScale,
                        textPaint);

                // battery terminal
                canvas.drawRect(46 * density * xScale, (h - 19 * density) * xScale,
                        47 * density * xScale, (h - 15 * density) * xScale, textPaint);

                // time
                textPaint.setTextSize(12 * density * xScale);
                String currentTime = timeFormat.format(new Date(System.currentTimeMillis()));
                canvas.drawText(currentTime, 53 * density * xScale, (h - 12 * density) * xScale, textPaint);

                // reading progress
                String text = String.format(Locale.getDefault(), "%.2f%%", getPageProgress(page) * 100.0F);
                // Progress as a percentage with two decimals, right-aligned 20 dp from the right
                // edge: 0.325 prints as 32.50%.
                canvas.drawText(text, (w - 20 * density) * xScale - textPaint.measureText(text),
                        (h - 12 * density) * xScale, textPaint);
            }

            // Overlays for types 4, 5 and 6 are left out while a turn animation runs, so only the
            // text part slides; showViewForPage holds them back the same way.
            if (page.type == 4) {
                if (!scroller.isFinished()) {
                    return;
                }
                View v = getCompelShareViewGroup();
                v.setDrawingCacheEnabled(true);
                v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                Bitmap viewBitmap = v.getDrawingCache();
                if (viewBitmap != null) {
                    if (canvas == oldPageCanvas || canvas == newPageCanvas) {
                        canvas.drawBitmap(viewBitmap, destRect, sourceRect, null);
                    } else {
                        canvas.drawBitmap(viewBitmap, 0, 0, null);
                    }
                }
                v.setDrawingCacheEnabled(false);
            } else if (page.type == 5) {
                if (!scroller.isFinished()) {
                    return;
                }
                View v = getNeedChargeNotLoggedInViewGroup();
                v.setDrawingCacheEnabled(true);
                v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                Bitmap viewBitmap = v.getDrawingCache();
                if (viewBitmap != null) {
                    if (canvas == oldPageCanvas || canvas == newPageCanvas) {
                        canvas.drawBitmap(viewBitmap, destRect, sourceRect, null);
                    } else {
                        canvas.drawBitmap(viewBitmap, 0, 0, null);
                    }
                }
                v.setDrawingCacheEnabled(false);
                // Each draw of the logged-out charge page is reported to ActiveManager and
                // ActiveReporter.
                ActiveManager.onChargePageShown();
                ActiveReporter.onChargePageShown();
            } else if (page.type == 6) {
                if (!scroller.isFinished()) {
                    return;
                }
                View v = getNeedChargeLoggedInViewGroup();
                v.setDrawingCacheEnabled(true);
                v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                Bitmap viewBitmap = v.getDrawingCache();
                if (viewBitmap != null) {
                    if (canvas == oldPageCanvas || canvas == newPageCanvas) {
                        canvas.drawBitmap(viewBitmap, destRect, sourceRect, null);
                    } else {
                        canvas.drawBitmap(viewBitmap, 0, 0, null);
                    }
                }
                v.setDrawingCacheEnabled(false);
            } else if (page.type == 7) {
                View v = getNeedPayViewGroup(page);
                v.setDrawingCacheEnabled(true);
                v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                Bitmap viewBitmap = v.getDrawingCache();
                if (viewBitmap != null) {
                    if (canvas == oldPageCanvas || canvas == newPageCanvas) {
                        canvas.drawBitmap(viewBitmap, destRect, sourceRect, null);
                    } else {
                        canvas.drawBitmap(viewBitmap, 0, 0, null);
                    }
                }
                v.setDrawingCacheEnabled(false);
                // Each draw of a confirm page sends a Tracker event.
                Tracker.sendEvent(new Tracker.Event(3));
            }
        }
    }

    /**
     * Seeds the scroller through the animator from the touch points and direction; computeScroll
     * then advances it frame by frame.
     */
    private void startPageTurnAnimation(int dragDirection) {
        pageTurnAnimator.startAnimation(scroller, getMeasuredWidth(), getMeasuredHeight(), touchDownPoint,
                touchCurrentPoint, dragDirection);
        invalidate();
    }

    /**
     * Turns back only when the activity allows turns, a previous page exists, the page on screen
     * is not a reload page and no animation is running. The turn starts from a synthetic touch at
     * 30% of the width and half the height.
     */
    public void turnToPreviousPage() {
        if (((ReaderActivity) getContext()).canTurnPage()) {
            ReaderPage previousPage = getPreviousPageContents();
            if (oldPage != null && previousPage != null && oldPage.type != -2 && scroller.isFinished()) {
                touchDownPoint.x = getMeasuredWidth() * 0.3f;
                touchDownPoint.y = getMeasuredHeight() / 2;
                touchCurrentPoint.x = touchDownPoint.x;
                touchCurrentPoint.y = touchDownPoint.y;
                dragDirection = 1;
                hideAllViews();
                setNewPageContents(previousPage);
                startPageTurnAnimation(dragDirection);
            }
        }
    }

    /**
     * Forward turn, starting from a synthetic touch at 70% of the width. A null or back-cover next
     * page runs handleEndOfBook instead, unless a loading or reload page is showing.
     */
    public void turnToNextPage() {
        if (((ReaderActivity) getContext()).canTurnPage()) {
            ReaderPage next = getNextPageContents();
            if ((next == null || next.type == 9) && shouldHandleEndOfBook()) {
                handleEndOfBook();
            } else if (oldPage != null && next != null && oldPage.type != -2 && scroller.isFinished()) {
                touchDownPoint.x = getMeasuredWidth() * 0.7f;
                touchDownPoint.y = getMeasuredHeight() / 2;
                touchCurrentPoint.x = touchDownPoint.x;
                touchCurrentPoint.y = touchDownPoint.y;
                dragDirection = -1;
                hideAllViews();
                setNewPageContents(next);
                startPageTurnAnimation(dragDirection);
            }
        }
    }

    /**
     * Drag-to-turn state machine. DOWN resets; the first MOVE beyond 5 dp picks the direction and
     * builds newPage; later MOVEs update dragOffset; UP either snaps back a drag under 30 dp,
     * starts the turn animation, or handles the end of the book. At density 3 those thresholds are
     * 15 px and 90 px.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed and ignored while no page is shown or an animation is running.
        if (oldPage == null || scroller == null || !scroller.isFinished()) {
            return true;
        }

        // Points are recorded before the reload check, so a tap on a reload page still has a
        // position.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownPoint.x = event.getX();
            touchDownPoint.y = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchCurrentPoint.x = event.getX();
            touchCurrentPoint.y = event.getY();
        }

        // A reload page takes no drags; the event goes to the default View handling.
        if (oldPage.type == -2) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchActive = true;
                touching = true;

                // DOWN redraws oldPageBitmap and hides all overlays, so a drag animates only the
                // bitmaps.
                setOldPageContentsWithCache(oldPage);

                hideAllViews();

                dragDirection = 0;
                dragOffset = 0.0f;

                break;
            }
            case MotionEvent.ACTION_UP: {
                touchActive = false;
                if (!touching) {
                    break;
                }
                touching = false;

                // No newPage means no direction was picked or no neighbouring page exists. A
                // forward drag at the end of the book then opens the end-of-book flow; otherwise
                // the overlays come back.
                if (newPage == null) {
                    if (dragDirection < 0 && shouldHandleEndOfBook()) {
                        ReaderPage next = getNextPageContents();
                        if (next == null || next.type == 9) {
                            handleEndOfBook();
                        } else {
                            showViewForPage();
                        }
                    } else {
                        showViewForPage();
                    }
                } else {
                    // A drag under 30 dp snaps back: the offset clears and the checkbox gets the
                    // user's choice back.
                    if (Math.abs(dragOffset) < 30 * density) {
                        dragOffset = 0.0f;
                        if (needPayView != null) {
                            needPayView.needPayCheckBox.setChecked(consumptionRemind);
                        }
                        showViewForPage();
                        invalidate();
                    } else {
                        startPageTurnAnimation(dragDirection);
                    }
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touchActive = true;
                if (!touching) {
                    break;
                }

                hideAllViews();

                // The direction is chosen once per gesture, on the first move past 5 dp; the page
                // lookup may return null, which leaves newPage empty.
                if (dragDirection == 0) {
                    float offsetX = event.getX() - touchDownPoint.x;
                    if (offsetX > 5 * density) {
                        dragDirection = 1;
                        setNewPageContents(getPreviousPageContents());
                    }
                    if (offsetX < -5 * density) {
                        dragDirection = -1;
                        setNewPageContents(getNextPageContents());
                    }
                }
                if (newPage == null || dragDirection == 0) {
                    break;
                }

                dragOffset = touchCurrentPoint.x - touchDownPoint.x;
                // Moving back past the start point holds the offset at 0 instead of reversing the
                // turn.
                if ((dragDirection < 0 && dragOffset > 0) || (dragDirection > 0 && dragOffset < 0)) {
                    dragOffset = 0.0f;
                }
                invalidate();
            }
        }

        // A gesture with no direction falls through to View handling, which turns a tap into
        // onClick; a drag is consumed.
        return dragDirection != 0 || super.onTouchEvent(event);
    }

    /**
     * Opens what follows the last page: recommendations for action 1 or 2 or when there is no
     * action; action 3 with a URL opens it and closes the reader; any other action does nothing.
     */
    void handleEndOfBook() {
        if (bannerAction != null && !TextUtils.isEmpty(bannerAction.action)) {
            if (bannerAction.action.equals("1") || bannerAction.action.equals("2")) {
                openReadThroughRecommend();
            } else if (bannerAction.action.equals("3") && !TextUtils.isEmpty(bannerAction.url)) {
                PushRouter.openUrl(getContext(), bannerAction.url);
                ((ReaderActivity) getContext()).finish();
            }
        } else {
            openReadThroughRecommend();
        }
    }

    /**
     * Passes the novel's id, cover URL, name, author and rating to the recommendation screen as
     * extras.
     */
    private void openReadThroughRecommend() {
        Intent intent = new Intent(getContext(), ReadThroughRecommendActivity.class);
        intent.putExtra("NOVEL_ID", novel.id);
        intent.putExtra("COVER_Url", novel.coverUrl);
        intent.putExtra("NOVEL_NAME", novel.name);
        intent.putExtra("AUTHOR", novel.author);
        intent.putExtra("NOVEL_RATING", novel.rating);
        getContext().startActivity(intent);
    }

    /**
     * Advances the turn animation each frame. When the scroller finishes, newPage becomes oldPage
     * through setOldPageContents, which may switch chapters and start loading; newPage is then
     * cleared and the overlay for the new page is shown.
     */
    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }

        touchCurrentPoint.x = scroller.getCurrX();
        touchCurrentPoint.y = scroller.getCurrY();
        dragOffset = touchCurrentPoint.x - touchDownPoint.x;

        if (scroller.isFinished()) {
            dragDirection = 0;
            dragOffset = 0;
            setOldPageContents(newPage);
            setNewPageContents(null);
            showViewForPage();
        }

        if (isPreKitKat) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    /**
     * Handles clicks for this view itself and for every overlay button the get...ViewGroup methods
     * register.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_reload: {
                // Reload rebuilds the page on screen, which fetches its chapter again through
                // loadCurrentPageContent.
                setOldPageContents(oldPage);
                break;
            }
            case R.id.need_charge_compel_share_button: {
                AudioChapter chapter = novel.chapters.get(oldPage.chapterOrder);
                if (chapter != null && chapter.compelShare != null && chapter.compelShare.shareInfo != null) {
                    ShareHelper.getInstance().shareWithCallbackUrl((ReaderActivity) getContext(),
                            chapter.compelShare.shareInfo.title, chapter.compelShare.shareInfo.content,
                            chapter.compelShare.shareInfo.link, chapter.compelShare.shareInfo.imageUrl,
                            chapter.shareCallbackUrl);
                }
                break;
            }
            case R.id.need_charge_free_video_button: {
                AudioChapter chapter = novel.chapters.get(oldPage.chapterOrder);
                if (chapter != null && chapter.freeVideo != null && chapter.freeVideo.enabled) {
                    PushRouter.openUrl(getContext(), chapter.freeVideo.link);
                }
                MobclickAgent.onEvent(getContext(), "READER_REWARD_VIDEO_SHOW");
                break;
            }
            case R.id.need_charge_logged_in_banner_image_view: {
                AudioChapter chapter = novel.chapters.get(oldPage.chapterOrder);
                if (chapter != null && chapter.banner != null) {
                    PushRouter.openUrl(getContext(), chapter.banner.link);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "reader_view_click");
                    MobclickAgent.onEvent(getContext(), "FIRST_PAY", params);
                }
                break;
            }
            case R.id.need_charge_login_button: {
                if (ReaderActivity.class.isInstance(getContext())) {
                    ReaderActivity activity = (ReaderActivity) getContext();
                    Intent intent = new Intent();
                    intent.setClass(activity, LoginActivity.class);
                    // Login is started for a result with request code 1.
                    activity.startActivityForResult(intent, 1);
                }
                break;
            }
            case R.id.need_charge_charge_button:
                if (ReaderActivity.class.isInstance(getContext())) {
                    ReaderActivity activity = (ReaderActivity) getContext();
                    // The pay page is started for a result with request code 3; the analytics
                    // event below is sent even when the context is not a ReaderActivity.
                    activity.startActivityForResult(WebshellActivity.createIntent(activity, Constants.appPayUrl), 3);
                }
                MobclickAgent.onEvent(getContext(), "READ_PAGE_CHARGE");
                break;
            case R.id.need_charge_privileges_button:
                if (AccountManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), WebshellActivity.class);
                    intent.putExtra("url", String.format("%s?uid=%s&token=%s", Constants.userVipUrl,
                            AccountManager.getInstance().getUid(), AccountManager.getInstance().getToken()));
                    getContext().startActivity(intent);
                }
                break;
            case R.id.need_pay_continue_read: {
                // Continue on a confirm page: the flag makes the next fetch carry buy=1.
                continueReadRequested = true;
                setOldPageContents(oldPage);
                break;
            }
            case R.id.reader_view: {
                int w = getMeasuredWidth();
                int h = getMeasuredHeight();
                // Tap zones by touchDownPoint: the left 30% goes back and the right 30% forward,
                // then the top 30% back and the bottom 30% forward, and the centre toggles the
                // menu. At 1000 × 2000, a tap at (500, 300) turns back and one at (500, 1000)
                // opens the menu.
                if (touchDownPoint.x < w * 0.3) {
                    turnToPreviousPage();
                } else if (touchDownPoint.x > w * 0.7) {
                    turnToNextPage();
                } else if (touchDownPoint.y < 0.3 * h) {
                    turnToPreviousPage();
                } else if (touchDownPoint.y > h * 0.7) {
                    turnToNextPage();
                } else if (ReaderActivity.class.isInstance(getContext())) {
                    ((ReaderActivity) getContext()).toggleMenu();
                }
                break;
            }
            case R.id.tv_reward:
                if (getContext() instanceof ReaderActivity) {
                    ((ReaderActivity) getContext()).showReward();
                }
                MobclickAgent.onEvent(getContext(), "READ_VIEW_REWARD_CLICK");
                break;
            case R.id.tv_talk_left:
            case R.id.tv_talk_below:
            case R.id.tv_talk_snap_gotoall: {
                MobclickAgent.onEvent(getContext(), "PARAGRAPH_TALK");
                Intent intent = new Intent(getContext(), ParagraphTalkListActivity.class);
                intent.putExtra("novel_id", novel.id);
                intent.putExtra("order_num", String.valueOf(oldPage.chapterOrder));
                AudioChapter chapter = novel.chapters.get(oldPage.chapterOrder);
                intent.putExtra("charpter_name", chapter != null ? chapter.title : "");
                getContext().startActivity(intent);
                // overridePendingTransition(0, 0) opens the list without a transition animation.
                activity.overridePendingTransition(0, 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Hides every overlay that exists; they stay attached and showViewForPage shows them again.
     */
    public void hideAllViews() {
        if (novelCoverView != null) {
            novelCoverView.rootView.setVisibility(INVISIBLE);
        }
        if (adView != null) {
            adView.getContainer().setVisibility(INVISIBLE);
        }
        if (compelShareView != null) {
            compelShareView.rootView.setVisibility(INVISIBLE);
        }
        if (needChargeNotLoggedInView != null) {
            needChargeNotLoggedInView.rootView.setVisibility(INVISIBLE);
        }
        if (needChargeLoggedInView != null) {
            needChargeLoggedInView.rootView.setVisibility(INVISIBLE);
        }
        if (novelBackCoverView != null) {
            novelBackCoverView.rootView.setVisibility(INVISIBLE);
        }
        if (rewardView != null) {
            rewardView.rootView.setVisibility(INVISIBLE);
        }
        if (reloadView != null) {
            reloadView.rootView.setVisibility(INVISIBLE);
        }
        if (needPayView != null) {
            needPayView.rootView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shows the one overlay matching oldPage's type after hiding the rest. Nothing is shown while
     * auto reading runs, and payment overlays wait until the turn animation has finished.
     */
    private void showViewForPage() {
        if (oldPage == null) {
            return;
        }
        hideAllViews();
        if (((ReaderActivity) activity).autoReader.isRunning()) {
            return;
        }

        switch (oldPage.type) {
            case -2:
                getReloadViewGroup().setVisibility(View.VISIBLE);
                break;
            case 0:
                if (oldPage.isLastPage) {
                    getRewardViewGroup().setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                getNovelCoverViewGroup().setVisibility(View.VISIBLE);
                break;
            case 3:
                getAdViewGroup(oldPage).setVisibility(View.VISIBLE);
                break;
            case 4:
                if (!scroller.isFinished()) {
                    return;
                }
                getCompelShareViewGroup().setVisibility(View.VISIBLE);
                break;
            case 5:
                if (!scroller.isFinished()) {
                    return;
                }
                getNeedChargeNotLoggedInViewGroup().setVisibility(View.VISIBLE);
                break;
            case 6:
                if (!scroller.isFinished()) {
                    return;
                }
                getNeedChargeLoggedInViewGroup().setVisibility(View.VISIBLE);
                break;
            case 7:
                if (!scroller.isFinished()) {
                    return;
                }
                getNeedPayViewGroup(oldPage).setVisibility(View.VISIBLE);
                break;
            case 9:
                getNovelBackCoverViewGroup().setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the reward block once and connects its reward and talk views to onClick.
     */
    private View getRewardViewGroup() {
        if (rewardView == null) {
            rewardView = new RewardView(getContext(), this);
            rewardView.rewardButton.setOnClickListener(this);
            rewardView.talkSnapGotoAllView.setOnClickListener(this);
            rewardView.talkLeftView.setOnClickListener(this);
            rewardView.talkBelowView.setOnClickListener(this);
            addView(rewardView.rootView);
        }
        return rewardView.rootView;
    }

    /**
     * Cover overlay: loads the cover image and recolours the texts on every call, so colour
     * changes reach it.
     */
    private View getNovelCoverViewGroup() {
        if (novelCoverView == null) {
            novelCoverView = new NovelCoverViewHolder(getContext(), this);
            addView(novelCoverView.rootView);
        }

        ImageLoader.loadImage(novelCoverView.coverImage, novel.coverUrl, R.drawable.common_image_not_loaded_258_400);

        novelCoverView.novelNameText.setTextColor(accentColor);
        novelCoverView.novelNameText.setText(novel.name);
        novelCoverView.authorText.setTextColor(subTextColor);
        novelCoverView.authorText.setText(novel.author);
        novelCoverView.novelNameSeparatorText.setTextColor(subTextColor);
        novelCoverView.novelNameSuffixText.setTextColor(subTextColor);
        novelCoverView.publisherText.setTextColor(accentColor);
        novelCoverView.copyrightText.setTextColor(subTextColor);

        return novelCoverView.rootView;
    }

    /**
     * Reload overlay, recoloured with the body colour and the current button background on each
     * call.
     */
    private View getReloadViewGroup() {
        if (reloadView == null) {
            reloadView = new ReloadView(getContext(), this);
            reloadView.reloadButton.setOnClickListener(this);
            addView(reloadView.rootView);
        }
        reloadView.messageText.setTextColor(bodyColor);
        reloadView.reloadButton.setTextColor(bodyColor);
        reloadView.reloadButton.setBackgroundResource(buttonBackgroundResId);
        return reloadView.rootView;
    }

    /**
     * compelShare overlay: tip, description and button text come from the chapter's compelShare
     * when present and non-empty, else from built-in defaults, all passed through
     * ChineseConverter.
     */
    private View getCompelShareViewGroup() {
        if (compelShareView == null) {
            compelShareView = new CompelShareViewHolder(getContext(), this);
            compelShareView.button.setOnClickListener(this);
            addView(compelShareView.rootView);
        }

        AudioChapter chapter = novel.chapters.get(oldPage.chapterOrder);
        if (chapter != null) {
            compelShareView.separatorView1.setBackgroundColor(buttonColor);
            compelShareView.separatorText.setTextColor(titleColor);
            if (chapter.compelShare != null && chapter.compelShare.tip != null
                    && chapter.compelShare.tip.length() > 0) {
                compelShareView.separatorText.setText(ChineseConverter.getInstance().convert(chapter.compelShare.tip));
            } else {
                compelShareView.separatorText.setText(ChineseConverter.getInstance().convert("请支持作者原创"));
            }
            compelShareView.separatorView2.setBackgroundColor(buttonColor);

            if (chapter.compelShare != null && chapter.compelShare.description != null
                    && chapter.compelShare.description.length() > 0) {
                compelShareView.contentText.setText(
                        ChineseConverter.getInstance().convert(chapter.compelShare.description));
            } else {
                compelShareView.contentText.setText(ChineseConverter.getInstance().convert("分享后可免费阅读更多章节"));
            }
            if (chapter.compelShare != null && chapter.compelShare.buttonText != null
                    && chapter.compelShare.buttonText.length() > 0) {
                compelShareView.button.setText(ChineseConverter.getInstance().convert(chapter.compelShare.buttonText));
            } else {
                compelShareView.button.setText(ChineseConverter.getInstance().convert("点击分享"));
            }
        }
        return compelShareView.rootView;
    }

    /**
     * Logged-out charge overlay: shows the chapter price, left empty when the chapter is missing,
     * and the publisher note or a default line.
     */
    private View getNeedChargeNotLoggedInViewGroup() {
        if (needChargeNotLoggedInView == null) {
            needChargeNotLoggedInView = new NeedChargeNotLoggedInViewHolder(getContext(), this);
            needChargeNotLoggedInView.rootView.findViewById(R.id.need_charge_login_button).setOnClickListener(this);
            addView(needChargeNotLoggedInView.rootView);
        }

        AudioChapter chapter = novel.chapters.get(oldPage.chapterOrder);
        needChargeNotLoggedInView.separatorView1.setBackgroundColor(buttonColor);
        needChargeNotLoggedInView.separatorText.setTextColor(titleColor);
        needChargeNotLoggedInView.separatorView2.setBackgroundColor(buttonColor);
        needChargeNotLoggedInView.priceText.setTextColor(chapterColor);
        needChargeNotLoggedInView.priceText.setText(ChineseConverter.getInstance().convert(
                String.format(Locale.getDefault(), "本章价格：%s", chapter != null ? Integer.valueOf(chapter.price) : "")
        ));
        needChargeNotLoggedInView.publisherText.setTextColor(subTextColor);
        needChargeNotLoggedInView.publisherText.setText(ChineseConverter.getInstance().convert(
                (chapter != null && !TextUtils.isEmpty(chapter.publisherNote)) ? chapter.publisherNote
                        : "请支持示例作者原创作品"
        ));

        return needChargeNotLoggedInView.rootView;
    }

    /**
     * Logged-in charge overlay. A valid banner (non-blank link) or a cached recommendation list
     * hides the account row and the original price; the banner shows only when there are no
     * recommendations, and recommendations fill up to four book slots. With no chapter in memory,
     * only the colours are refreshed.
     */
    private View getNeedChargeLoggedInViewGroup() {
        if (needChargeLoggedInView == null) {
            needChargeLoggedInView = new NeedChargeLoggedInViewHolder(getContext(), this);
            needChargeLoggedInView.rootView.findViewById(R.id.need_charge_privileges_button).setOnClickListener(this);
            needChargeLoggedInView.rootView.findViewById(R.id.need_charge_charge_button).setOnClickListener(this);
            needChargeLoggedInView.bannerImage.setOnClickListener(this);
            needChargeLoggedInView.freeVideoButton.setOnClickListener(this);
            addView(needChargeLoggedInView.rootView);
        }

        AudioChapter chapter = novel.chapters.get(oldPage.chapterOrder);
        SearchResult recommendation = recommendCache.get(oldPage.chapterOrder);
        needChargeLoggedInView.separatorView1.setBackgroundColor(buttonColor);
        needChargeLoggedInView.separatorText.setTextColor(titleColor);
        needChargeLoggedInView.separatorView2.setBackgroundColor(buttonColor);
        needChargeLoggedInView.accountText.setTextColor(chapterColor);
        if (chapter != null) {
            boolean isBannerValid = chapter.banner != null && !ValidationUtils.isBlank(chapter.banner.link);
            boolean isRecommendationValid = recommendation != null && recommendation.recommendations != null
                    && recommendation.recommendations.size() > 0;
            if (!isBannerValid && !isRecommendationValid) {
                needChargeLoggedInView.accountText.setText(ChineseConverter.getInstance().convert(
                        String.format("我的账号：%s", chapter.accountName != null ? chapter.accountName : "")
                ));
                if (chapter.vipLevel == 0) {
                    needChargeLoggedInView.vipText.setVisibility(View.GONE);
                } else {
                    needChargeLoggedInView.vipText.setText(
                            String.format(Locale.getDefault(), "VIP%d", Integer.valueOf(chapter.vipLevel)));
                    needChargeLoggedInView.vipText.setVisibility(View.VISIBLE);
                }
                needChargeLoggedInView.accountGroup.setVisibility(View.VISIBLE);
            } else {
                needChargeLoggedInView.accountGroup.setVisibility(View.GONE);
            }

            needChargeLoggedInView.balanceText.setTextColor(chapterColor);
            needChargeLoggedInView.balanceText.setText(ChineseConverter.getInstance().convert(
                    String.format(Locale.getDefault(), "账户余额：%d书豆 %d书券",
                            Integer.valueOf(chapter.balance), Integer.valueOf(chapter.coupons))
            ));

            if (!isBannerValid && !isRecommendationValid) {
                needChargeLoggedInView.originalPriceText.setTextColor(chapterColor);
                needChargeLoggedInView.originalPriceText.setText(ChineseConverter.getInstance().convert(
                        String.format(Locale.getDefault(), "本章原价：%d书豆", Integer.valueOf(chapter.price))
                ));
                needChargeLoggedInView.originalPriceText.setVisibility(View.VISIBLE);
            } else {
                needChargeLoggedInView.originalPriceText.setVisibility(View.GONE);
            }

            needChargeLoggedInView.actualPriceText.setTextColor(chapterColor);
            needChargeLoggedInView.offerDiscountLabelText.setTextColor(noteColor);
            // discountEnabled 0 shows a VIP note instead of the discount rate; both branches show
            // discountPrice as the price.
            if (chapter.discountEnabled == 0) {
                needChargeLoggedInView.actualPriceText.setText(ChineseConverter.getInstance().convert(
                        String.format(Locale.getDefault(), "折扣价格：%d书豆", Integer.valueOf(chapter.discountPrice))
                ));
                needChargeLoggedInView.offerDiscountLabelText.setText(ChineseConverter.getInstance().convert(
                        String.format(Locale.getDefault(), "VIP%d不能享受订阅折扣", Integer.valueOf(chapter.vipLevel))
                ));
                needChargeLoggedInView.offerDiscountLabelText.setVisibility(View.VISIBLE);
                needChargeLoggedInView.offerDiscountText.setVisibility(View.GONE);
            } else {
                needChargeLoggedInView.actualPriceText.setText(ChineseConverter.getInstance().convert(
                        String.format(Locale.getDefault(), "折扣价格：%d书豆", Integer.valueOf(chapter.discountPrice))
                ));
                needChargeLoggedInView.offerDiscountText.setText(ChineseConverter.getInstance().convert(
                        String.format(Locale.getDefault(), "%.1f折", Float.valueOf(chapter.discountRate))
                ));
                needChargeLoggedInView.offerDiscountText.setVisibility(View.VISIBLE);
                needChargeLoggedInView.offerDiscountLabelText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(chapter.publisherNote)) {
                needChargeLoggedInView.publisherText.setTextColor(subTextColor);
                needChargeLoggedInView.publisherText.setText(ChineseConverter.getInstance().convert(
                        TextUtils.isEmpty(chapter.publisherNote) ? "请支持示例作者原创作品" : chapter.publisherNote
                ));
                needChargeLoggedInView.publisherText.setVisibility(View.VISIBLE);
            } else {
                needChargeLoggedInView.publisherText.setVisibility(View.GONE);
            }

            if (isBannerValid && !isRecommendationValid) {
                needChargeLoggedInView.bannerImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(needChargeLoggedInView.bannerImage, chapter.banner.imageUrl);
                // An analytics event is sent each time the banner is shown.
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "reader_view_show");
                MobclickAgent.onEvent(getContext(), "FIRST_PAY", params);
            } else {
                needChargeLoggedInView.bannerImage.setVisibility(View.GONE);
            }

            if (isRecommendationValid) {
                needChargeLoggedInView.fourBookItemView.setVisibility(View.VISIBLE);
                needChargeLoggedInView.fourBookItemView.setColor(subTextColor, subTextColor);
                BookRecommend book = recommendation.recommendations.get(0);
                if (book.items.size() > 0) {
                    BookRecommend.HotSectionItem i = book.items.get(0);
                    needChargeLoggedInView.fourBookItemView.setItem1(i.coverUrl, i.link, i.name, i.subtitle);
                }

                if (book.items.size() > 1) {
                    BookRecommend.HotSectionItem i = book.items.get(1);
                    needChargeLoggedInView.fourBookItemView.setItem2(i.coverUrl, i.link, i.name, i.subtitle);
                }

                if (book.items.size() > 2) {
                    BookRecommend.HotSectionItem i = book.items.get(2);
                    needChargeLoggedInView.fourBookItemView.setItem3(i.coverUrl, i.link, i.name, i.subtitle);
                }

                if (book.items.size() > 3) {
                    BookRecommend.HotSectionItem i = book.items.get(3);
                    needChargeLoggedInView.fourBookItemView.setItem4(i.coverUrl, i.link, i.name, i.subtitle);
                }
            } else {
                needChargeLoggedInView.fourBookItemView.setVisibility(View.GONE);
            }

            // The free video button shows only when the offer is enabled and audit mode is 0.
            if (chapter.freeVideo != null && chapter.freeVideo.enabled
                    && AppConfigCache.getInstance().getAuditMode() == 0) {
                needChargeLoggedInView.freeVideoButton.setText(chapter.freeVideo.buttonText);
                needChargeLoggedInView.freeVideoButton.setVisibility(VISIBLE);
            } else {
                needChargeLoggedInView.freeVideoButton.setVisibility(GONE);
            }
        }

        return needChargeLoggedInView.rootView;
    }

    /**
     * The ad view is created once, from the adId of the first ad page that needs it, and reused
     * after that.
     */
    private View getAdViewGroup(ReaderPage page) {
        if (adView == null) {
            adView = new CenterNativeAd(getContext(), page.adId);
            addView(adView.getContainer());
        }
        return adView.getContainer();
    }

    /**
     * Reloads the ad when the ad view exists; otherwise does nothing.
     */
    public void refreshAdView() {
        if (adView != null) {
            adView.loadAd();
        }
    }

    /**
     * Confirm overlay: listeners are set once, and the content is refreshed from the page's
     * chapter on each call.
     */
    private View getNeedPayViewGroup(ReaderPage page) {
        if (needPayView == null) {
            needPayView = new NeedPayChargeViewHolder(getContext(), this);
            needPayView.rootView.findViewById(R.id.need_charge_privileges_button).setOnClickListener(this);
            needPayView.rootView.findViewById(R.id.need_pay_continue_read).setOnClickListener(this);
            // Starts checked, matching consumptionRemind's initial true.
            needPayView.needPayCheckBox.setChecked(true);
            needPayView.needPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change made while no touch is being tracked is stored, and it redraws
                    // the captured page so the bitmap matches the checkbox.
                    if (!touchActive) {
                        consumptionRemind = isChecked;
                        drawPage(oldPageCanvas, oldPage);
                        invalidate();
                    }
                }
            });
            needPayView.downloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the download dialog unless a download is already running, in which
                    // case only a toast appears.
                    if (DownloadState.Holder.getInstance().isDownloading()) {
                        ToastUtils.show(ChineseConverter.getInstance().convert("下载中..."));
                    } else {
                        Intent intent = new Intent(getContext(), NovelDownLoadDialogActivity.class);
                        intent.putExtra("novel_id", novel.id);
                        intent.putExtra("order_num", String.valueOf(oldPage.chapterOrder));
                        intent.putExtra("current_chapter_name", oldPage.title);
                        intent.putExtra("novel_name", novel.name);
                        getContext().startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }
            });
            addView(needPayView.rootView);
        }

        AudioChapter chapter = novel.chapters.get(page.chapterOrder);
        needPayView.separatorView1.setBackgroundColor(buttonColor);
        needPayView.separatorText.setTextColor(titleColor);
        needPayView.separatorView2.setBackgroundColor(buttonColor);
        needPayView.balanceLabelText.setTextColor(noteColor);
        needPayView.offerDiscountLabelText.setTextColor(noteColor);
        needPayView.needPayCheckBox.setTextColor(noteColor);
        needPayView.balanceText.setTextColor(chapterColor);

        if (chapter != null) {
            needPayView.balanceText.setText(ChineseConverter.getInstance().convert(
                    String.format(Locale.getDefault(), "账户余额：%d书豆 %d书券",
                            Integer.valueOf(chapter.balance), Integer.valueOf(chapter.coupons))
            ));

            needPayView.actualPriceText.setTextColor(chapterColor);
            // freeToday 1 changes the button to a free read and shows the remaining free time in
            // place of the discount.
            if (chapter.freeToday == 1) {
                ((Button) needPayView.rootView.findViewById(R.id.need_pay_continue_read))
                        .setText(ChineseConverter.getInstance().convert("今日免费阅读"));

                needPayView.offerDiscountText.setVisibility(View.GONE);
                needPayView.offerDiscountLabelText.setVisibility(View.VISIBLE);

                needPayView.actualPriceText.setText(Html.fromHtml(
                        String.format("%s：<html><font color='#ef3a3a'>%s</font></html>",
                                ChineseConverter.getInstance().convert("折扣价格"),
                                ChineseConverter.getInstance().convert("免费"))));

                // remaining free time as days, hours and minutes
                long countdown = chapter.freeRemainingSeconds;
                // Splits the remaining seconds into days, hours and minutes, each padded to two
                // digits: 90061 s gives 1 day, 3661 s left, 1 hour and 1 minute, shown as 01, 01
                // and 01.
                long day = countdown / 86400L;
                long rest = countdown - 86400L * day;
                long hour = rest / 3600L;
                long min = (rest - 3600L * hour) / 60L;

                needPayView.offerDiscountLabelText.setText(ChineseConverter.getInstance().convert(
                        new StringBuilder().append("剩余").append(day >= 10L ? String.valueOf(day) : "0" + day)
                                .append("天 ").append(hour >= 10L ? String.valueOf(hour) : "0" + hour)
                                .append("小时").append(min >= 10L ? String.valueOf(min) : "0" + min)
                                .append("分").toString()
                ));
            } else {
                ((Button) needPayView.rootView.findViewById(R.id.need_pay_continue_read))
                        .setText(ChineseConverter.getInstance().convert("继续阅读"));
                // Without a discount, the price line shows the full price and a VIP note; with
                // one, it shows discountPrice and the rate with one decimal.
                if (chapter.discountEnabled == 0) {
                    needPayView.actualPriceText.setText(ChineseConverter.getInstance().convert(
                            String.format(Locale.getDefault(), "折扣价格：%d书豆", Integer.valueOf(chapter.price))
                    ));

                    needPayView.offerDiscountLabelText.setText(ChineseConverter.getInstance().convert(
                            String.format(Locale.getDefault(), "VIP%d不能享受订阅折扣", Integer.valueOf(chapter.vipLevel))
                    ));

                    needPayView.offerDiscountText.setVisibility(View.GONE);
                    needPayView.offerDiscountLabelText.setVisibility(View.VISIBLE);
                } else {
                    needPayView.actualPriceText.setText(ChineseConverter.getInstance().convert(
                            String.format(Locale.getDefault(), "折扣价格：%d书豆", Integer.valueOf(chapter.discountPrice))
                    ));

                    needPayView.offerDiscountText.setText(ChineseConverter.getInstance().convert(
                            String.format(Locale.getDefault(), "%.1f折", Float.valueOf(chapter.discountRate))
                    ));
                    needPayView.offerDiscountText.setVisibility(View.VISIBLE);
                    needPayView.offerDiscountLabelText.setVisibility(View.GONE);
                }
            }
        }

        return needPayView.rootView;
    }

    /**
     * novel.finishStatus must be non-null. Click listeners are set again on every call.
     */
    private View getNovelBackCoverViewGroup() {
        if (novelBackCoverView == null) {
            novelBackCoverView = new ReaderBottomCoverHolder(getContext(), this);
            addView(novelBackCoverView.rootView);
        }
        novelBackCoverView.authorAudioSeparator.setVisibility(View.GONE);
        novelBackCoverView.likeTitle.setTextColor(subTextColor);

        // finishStatus "1" shows the finished-book block; any other value shows the serialised
        // block.
        if (novel.finishStatus.equals("1")) {
            novelBackCoverView.overContainer.setVisibility(View.VISIBLE);
            novelBackCoverView.serialiseContainer.setVisibility(View.GONE);

            novelBackCoverView.overNameView.setTextColor(accentColor);
            novelBackCoverView.overNameView.setText(String.format("《%s》", novel.name));

            novelBackCoverView.overDescView.setTextColor(accentColor);
            // The link opens the comment list when hot comments exist, else the comment editor,
            // going through CommunityGate's dialog first when the norms are not yet agreed to; in
            // that dialog only the login-success callback opens the editor.
            if (novel.hotComments != null && novel.hotComments.size() > 0) {
                novelBackCoverView.overCommentView.setText(ChineseConverter.getInstance().convert("去看热门书评 >"));
            } else {
                novelBackCoverView.overCommentView.setText(ChineseConverter.getInstance().convert("第一个发表书评 >"));
            }
            novelBackCoverView.overCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (novel.hotComments != null && novel.hotComments.size() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), NovelCommentsActivity.class);
                        intent.putExtra("NOVEL_ID", novel.id);
                        intent.putExtra("COVER_Url", novel.coverUrl);
                        intent.putExtra("NOVEL_NAME", novel.name);
                        intent.putExtra("AUTHOR", novel.author);
                        intent.putExtra("NOVEL_RATING", novel.rating);
                        getContext().startActivity(intent);
                    } else if (CommunityGate.hasAgreed()) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), WriteCommentActivity.class);
                        intent.putExtra("NOVEL_ID", novel.id);
                        intent.putExtra("COVER_Url", novel.coverUrl);
                        intent.putExtra("NOVEL_NAME", novel.name);
                        intent.putExtra("AUTHOR", novel.author);
                        getContext().startActivity(intent);
                    } else {
                        CommunityGate.showNormDialog(getContext(), new CommunityNormDialog.OnAgreeListener() {
                            @Override
                            public void onAgree() {
                            }
                        }, new CommunityNormDialog.LoginSuccessCallback() {
                            @Override
                            public void onLoginSuccess() {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), WriteCommentActivity.class);
                                intent.putExtra("NOVEL_ID", novel.id);
                                intent.putExtra("COVER_Url", novel.coverUrl);
                                intent.putExtra("NOVEL_NAME", novel.name);
                                intent.putExtra("AUTHOR", novel.author);
                                getContext().startActivity(intent);
                            }
                        });
                    }
                }
            });
        } else {
            novelBackCoverView.overContainer.setVisibility(View.GONE);
            novelBackCoverView.serialiseContainer.setVisibility(View.VISIBLE);

            novelBackCoverView.serialiseNameView.setTextColor(accentColor);
            novelBackCoverView.serialiseNameView.setText(String.format("《%s》", novel.name));

            novelBackCoverView.serialiseDescView.setTextColor(accentColor);
            // With hot comments, the first one and a second if present are shown with avatars, and
            // the container outline uses the button colour at 0.5 dp.
            if (novel.hotComments != null && novel.hotComments.size() > 0) {
                novelBackCoverView.talkSnapContainer.setVisibility(View.VISIBLE);
                novelBackCoverView.talkSnapItem1.setVisibility(View.VISIBLE);
                novelBackCoverView.writeCommentIcon.setVisibility(View.GONE);
                novelBackCoverView.serialiseCommentView.setVisibility(View.GONE);

                ((GradientDrawable) novelBackCoverView.talkSnapContainer.getBackground())
                        .setStroke(DensityUtils.dip2px(getContext(), 0.5F), colorSetting.buttonColor);

                ImageLoader.loadImage(novelBackCoverView.talkSnapPhoto1, novel.hotComments.get(0).avatarUrl);
                novelBackCoverView.talkSnapText1.setText(novel.hotComments.get(0).content);
                novelBackCoverView.talkSnapText1.setTextColor(accentColor);

                if (novel.hotComments.size() >= 2) {
                    novelBackCoverView.talkSnapItem2.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(novelBackCoverView.talkSnapPhoto2, novel.hotComments.get(1).avatarUrl);
                    novelBackCoverView.talkSnapText2.setText(novel.hotComments.get(1).content);
                    novelBackCoverView.talkSnapText2.setTextColor(accentColor);
                } else {
                    novelBackCoverView.talkSnapItem2.setVisibility(View.GONE);
                }
                novelBackCoverView.talkSnapGotoAll.setText(ChineseConverter.getInstance().convert(
                        String.format("查看更多书评(%s) >", Integer.valueOf(novel.commentCount))
                ));
                novelBackCoverView.talkSnapGotoAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), NovelCommentsActivity.class);
                        intent.putExtra("NOVEL_ID", novel.id);
                        intent.putExtra("COVER_Url", novel.coverUrl);
                        intent.putExtra("NOVEL_NAME", novel.name);
                        intent.putExtra("AUTHOR", novel.author);
                        intent.putExtra("NOVEL_RATING", novel.rating);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                novelBackCoverView.talkSnapContainer.setVisibility(View.GONE);
                novelBackCoverView.writeCommentIcon.setVisibility(View.VISIBLE);
                novelBackCoverView.serialiseCommentView.setVisibility(View.VISIBLE);
                novelBackCoverView.serialiseCommentView.setText(ChineseConverter.getInstance().convert("第一个发表书评 >"));
                novelBackCoverView.writeCommentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommunityGate.hasAgreed()) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), WriteCommentActivity.class);
                            intent.putExtra("NOVEL_ID", novel.id);
                            intent.putExtra("COVER_Url", novel.coverUrl);
                            intent.putExtra("NOVEL_NAME", novel.name);
                            intent.putExtra("AUTHOR", novel.author);
                            getContext().startActivity(intent);
                        } else {
                            CommunityGate.showNormDialog(getContext(), new CommunityNormDialog.OnAgreeListener() {
                                @Override
                                public void onAgree() {
                                }
                            }, new CommunityNormDialog.LoginSuccessCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), WriteCommentActivity.class);
                                    intent.putExtra("NOVEL_ID", novel.id);
                                    intent.putExtra("COVER_Url", novel.coverUrl);
                                    intent.putExtra("NOVEL_NAME", novel.name);
                                    intent.putExtra("AUTHOR", novel.author);
                                    getContext().startActivity(intent);
                                }
                            });
                        }
                    }
                });
                novelBackCoverView.serialiseCommentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommunityGate.hasAgreed()) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), WriteCommentActivity.class);
                            intent.putExtra("NOVEL_ID", novel.id);
                            intent.putExtra("COVER_Url", novel.coverUrl);
                            intent.putExtra("NOVEL_NAME", novel.name);
                            intent.putExtra("AUTHOR", novel.author);
                            getContext().startActivity(intent);
                        } else {
                            CommunityGate.showNormDialog(getContext(), new CommunityNormDialog.OnAgreeListener() {
                                @Override
                                public void onAgree() {
                                }
                            }, new CommunityNormDialog.LoginSuccessCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), WriteCommentActivity.class);
                                    intent.putExtra("NOVEL_ID", novel.id);
                                    intent.putExtra("COVER_Url", novel.coverUrl);
                                    intent.putExtra("NOVEL_NAME", novel.name);
                                    intent.putExtra("AUTHOR", novel.author);
                                    getContext().startActivity(intent);
                                }
                            });
                        }
                    }
                });
            }
        }
        // Only the first recommendation group is used: style 1 shows one book and style 2 the
        // four-book grid. With no recommends, the section is hidden but keeps its space.
        if (novel.recommends != null && novel.recommends.size() != 0) {
            novelBackCoverView.likeTitle.setVisibility(View.VISIBLE);

            BookRecommend book = novel.recommends.get(0);
            novelBackCoverView.likeTitle.setText(book.title);
            if (book.style == 1) {
                novelBackCoverView.novelItemLayout.setVisibility(View.VISIBLE);
                novelBackCoverView.fourBookView.setVisibility(View.GONE);
                novelBackCoverView.novelAudioIcon.setVisibility(View.GONE);
                novelBackCoverView.bookFrame.setBackgroundResource(R.drawable.read_bg_book);
                if (book.items != null && book.items.size() != 0) {
                    final BookRecommend.HotSectionItem i = book.items.get(0);
                    ImageLoader.loadImage(novelBackCoverView.novelCoverView, i.coverUrl,
                            R.drawable.common_image_not_loaded_70_90);
                    novelBackCoverView.novelNameView.setText(i.name);
                    novelBackCoverView.novelNameView.setMaxLines(1);
                    novelBackCoverView.novelNameView.setTextColor(accentColor);
                    novelBackCoverView.novelTagView.setText(i.tag);
                    novelBackCoverView.novelTagView.setTextColor(subTextColor);
                    novelBackCoverView.tagAuthorSeparator.setTextColor(buttonColor);
                    novelBackCoverView.novelAuthorView.setText(i.author);
                    novelBackCoverView.novelAuthorView.setTextColor(subTextColor);
                    novelBackCoverView.novelIntroView.setText(i.intro);
                    novelBackCoverView.novelIntroView.setTextColor(subTextColor);
                    novelBackCoverView.novelItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PushRouter.openUrl(getContext(), i.link);
                        }
                    });
                }
            } else if (book.style == 2) {
                novelBackCoverView.novelItemLayout.setVisibility(View.GONE);
                novelBackCoverView.fourBookView.setVisibility(View.VISIBLE);
                if (book.items != null && book.items.size() != 0) {
                    novelBackCoverView.fourBookView.setColor(subTextColor, subTextColor);
                    // The cases fall through, so a size of 3 fills slots 3, 2 and 1; a size above
                    // 4 reaches default and fills none.
                    switch (book.items.size()) {
                        case 4:
                            BookRecommend.HotSectionItem i4 = book.items.get(3);
                            novelBackCoverView.fourBookView.setItem4(i4.coverUrl, i4.link, i4.name, i4.subtitle);
                        case 3:
                            BookRecommend.HotSectionItem i3 = book.items.get(2);
                            novelBackCoverView.fourBookView.setItem3(i3.coverUrl, i3.link, i3.name, i3.subtitle);
                        case 2:
                            BookRecommend.HotSectionItem i2 = book.items.get(1);
                            novelBackCoverView.fourBookView.setItem2(i2.coverUrl, i2.link, i2.name, i2.subtitle);
                        case 1:
                            BookRecommend.HotSectionItem i1 = book.items.get(0);
                            novelBackCoverView.fourBookView.setItem1(i1.coverUrl, i1.link, i1.name, i1.subtitle);
                        default:
                            break;
                    }
                }
            }
        } else {
            novelBackCoverView.likeTitle.setVisibility(View.INVISIBLE);
            novelBackCoverView.novelItemLayout.setVisibility(View.INVISIBLE);
            novelBackCoverView.fourBookView.setVisibility(View.INVISIBLE);
        }
        return novelBackCoverView.rootView;
    }

    /**
     * Rebuilds a confirm page with its checkbox checked; does nothing for other page types.
     */
    public void reloadNeedPage() {
        if (oldPage.type == 7) {
            needPayView.needPayCheckBox.setChecked(true);
            setOldPageContents(oldPage);
        }
    }

    /**
     * Follows audio playback: type 9 ends the book; type 0 stores the highlight and jumps to the
     * page holding its title or sentence; any other type jumps to page 0 of the chapter and clears
     * the highlight.
     */
    @Override
    public void onHighlightChanged(Highlight highlight) {
        if (highlight == null) {
            return;
        }
        if (highlight.type == 9) {
            handleEndOfBook();
        } else if (highlight.type == 0) {
            this.highlight = highlight;
            if (highlight.isTitle) {
                jumpToPage(highlight.chapterOrder, 0);
                postInvalidate();
            } else {
                int page = findPageByParagraph(highlight.chapterOrder, highlight.paragraphIndex,
                        highlight.sentenceIndex);
                // A result of -1 from findPageByParagraph leaves the page unchanged.
                if (page >= 0) {
                    jumpToPage(highlight.chapterOrder, page);
                    postInvalidate();
                }
            }
        } else {
            jumpToPage(highlight.chapterOrder, 0);
            this.highlight = null;
            postInvalidate();
        }
    }

    /**
     * When the paragraph talk view closes, a text page with a highlight jumps back to the
     * highlighted sentence's page; the highlight is cleared either way.
     */
    @Override
    public void onParagraphTalkClosed() {
        ((ReaderActivity) getContext()).onHighlightCleared();
        if (oldPage.type == 0 && highlight != null) {
            int chapterOrder = highlight.chapterOrder;
            int pageIndex = findPageByParagraph(highlight.chapterOrder, highlight.paragraphIndex,
                    highlight.sentenceIndex);
            highlight = null;
            if (pageIndex >= 0) {
                jumpToPage(chapterOrder, pageIndex);
                postInvalidate();
            }
        }
        highlight = null;
    }

    /**
     * Finds the page holding a sentence by scanning page starts for the first one past it. With
     * starts (0,0), (2,30) and (5,0), a sentence in paragraph 2 at offset 10 is on page 0 and one
     * at offset 40 is on page 1. Any exception, such as a missing chapter or span list, gives -1.
     */
    public int findPageByParagraph(int chapterOrder, int paragraphIndex, int sentenceIndex) {
        try {
            AudioChapter chapter = novel.chapters.get(chapterOrder);
            // A chapter without positions is seeded by building page 0, which records its first
            // start and the next one.
            if (chapter == null || chapter.pagePositions == null || chapter.pagePositions.size() == 0) {
                buildPage(chapterOrder, 0, 0.0f);
            }
            if (paragraphIndex < chapter.sentenceSpans.size()
                    && sentenceIndex < chapter.sentenceSpans.get(paragraphIndex).size()) {
                TextSpan span = chapter.sentenceSpans.get(paragraphIndex).get(sentenceIndex);

                for (int i = 0; i < chapter.pagePositions.size(); ++i) {
                    PagePosition pageInfo = chapter.pagePositions.get(i);
                    if (pageInfo.paragraphIndex > paragraphIndex) {
                        return i - 1;
                    }
                    if (pageInfo.paragraphIndex == paragraphIndex) {
                        if (pageInfo.charOffset > span.start) {
                            return i - 1;
                        }
                        if (i == chapter.pagePositions.size() - 1) {
                            return i;
                        }
                    } else if (pageInfo.paragraphIndex < paragraphIndex && i == chapter.pagePositions.size() - 1) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Returns the bitmap itself, which is null if allocation failed.
     */
    public Bitmap getOldPageBitmap() {
        return oldPageBitmap;
    }

    /**
     * Builds the next page into newPageBitmap and returns that bitmap; building has the same side
     * effects as a turn's look-ahead, including the events getNextPageContents posts.
     */
    public Bitmap getNextPageBitmap() {
        setNewPageContents(getNextPageContents());
        return newPageBitmap;
    }

    /**
     * Shows newPage without animation, then resumes the auto reader on text or ad pages and stops
     * it on any other type; with no next page, it stops the auto reader and ends the book.
     */
    public void commitNewPage() {
        if (newPage != null) {
            jumpToPage(newPage.chapterOrder, newPage.pageIndex);
            if (newPage.type != 0 && newPage.type != 3) {
                ((ReaderActivity) activity).autoReader.stop();
            } else {
                ((ReaderActivity) activity).autoReader.resume();
            }
        } else {
            ((ReaderActivity) activity).autoReader.stop();
            handleEndOfBook();
        }
    }

    /**
     * False while the page on screen is a loading or reload page: getNextPageContents then returns
     * null too, which is no end of the book.
     */
    private boolean shouldHandleEndOfBook() {
        return oldPage == null || (oldPage.type != -1 && oldPage.type != -2);
    }

    /**
     * The remaining ReadStateListener callbacks do nothing here.
     */
    @Override
    public void onNovelUpdated(Novel novel, int chapterOrder) {
    }

    @Override
    public void onReaderResumed() {
    }

    @Override
    public void onReaderPaused() {
    }

    @Override
    public void onReaderDetached() {
    }
}
