/*
 * Search screen that shows live suggestions while the user types and paged results once a keyword
 * is submitted, through the keyboard's search action or a history chip; both fill the same
 * XListView adapter. The `keyword` field holds the last submitted text, and comparing it with the
 * edit text stops a submitted search from setting off a suggestion request or being overwritten by
 * a late suggestion response. Recent keywords are kept newest first in a list that is saved to the
 * "search_history" preference as a JSON array and drawn as chips. On start it also fills up to
 * four recommendation cards from a separate request, and the auxiliary panel is hidden whenever
 * the list has something to show.
 */
package com.prirenix.app000005.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.kochava.base.Tracker;
import com.limxing.xlistview.view.XListView;
import com.prirenix.app000005.R;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.DensityUtils;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.common.utils.PrefUtils;
import com.prirenix.app000005.widget.XFlowLayout;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.http.callback.ResponseCallback;

public class SearchActivity extends BaseActivity
        implements XListView.IXListViewListener,
        TextWatcher,
        View.OnClickListener {

    /**
     * Views of the first recommendation card, found inside novel1View; the groups for cards 2 to 4
     * below use the same layout ids inside their own card views.
     */
    ImageView novel1CoverImage;
    TextView novel1Name;
    TextView novel1Tag;
    TextView novel1TagSeparator;
    TextView novel1AuthorAudioSeparator;
    TextView novel1Author;
    ImageView novel1AudioImage;
    TextView novel1Introduction;

    ImageView novel2CoverImage;
    TextView novel2Name;
    TextView novel2Tag;
    TextView novel2TagSeparator;
    TextView novel2AuthorAudioSeparator;
    TextView novel2Author;
    ImageView novel2AudioImage;
    TextView novel2Introduction;

    ImageView novel3CoverImage;
    TextView novel3Name;
    TextView novel3Tag;
    TextView novel3TagSeparator;
    TextView novel3AuthorAudioSeparator;
    TextView novel3Author;
    ImageView novel3AudioImage;
    TextView novel3Introduction;

    ImageView novel4CoverImage;
    TextView novel4Name;
    TextView novel4Tag;
    TextView novel4TagSeparator;
    TextView novel4AuthorAudioSeparator;
    TextView novel4Author;
    ImageView novel4AudioImage;
    TextView novel4Introduction;
    /**
     * Static hint applied in onCreate, with defaultHint used when it is empty; because
     * submitSearch searches the hint when the box is empty, a non-default value here works as a
     * ready-made keyword.
     */
    public static String searchHint = "";
    private EditText keywordEdit;
    private View clearButton;
    private XListView resultList;
    private SearchResultAdapter resultAdapter;

    private LinearLayout auxLayout;
    private LinearLayout noResultLayout;
    private ViewGroup historyLayout;
    private ImageView historyDeleteButton;
    private XFlowLayout historyFlowLayout;
    private LinearLayout recommendLayout;
    private TextView titleView;
    private RelativeLayout novel1View;
    private RelativeLayout novel2View;
    private RelativeLayout novel3View;
    private RelativeLayout novel4View;

    /**
     * Recent keywords, newest first, kept in step with the "search_history" preference by
     * saveHistory and clearHistory.
     */
    private ArrayList<String> historyList;
    /**
     * When the box is empty and the hint still equals this text, submitSearch returns without
     * searching.
     */
    private String defaultHint = "书名/作者/主角名";

    /**
     * Last submitted keyword; afterTextChanged skips suggestions while the edit text equals it,
     * and a suggestion response for this same text is dropped.
     */
    private String keyword = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_activity);

        // Loaded before any view is wired because refreshHistory and the text watcher both read
        // historyList.
        historyList = loadHistory();

        auxLayout = (LinearLayout) findViewById(R.id.ll_aux);
        noResultLayout = (LinearLayout) findViewById(R.id.search_none);
        historyLayout = (ViewGroup) findViewById(R.id.rl_history);
        historyDeleteButton = (ImageView) findViewById(R.id.iv_search_history_delete);
        historyDeleteButton.setOnClickListener(this);
        historyFlowLayout = (XFlowLayout) findViewById(R.id.fl_search_history);
        recommendLayout = (LinearLayout) findViewById(R.id.ll_search_rec);
        titleView = (TextView) findViewById(R.id.tv_title);
        novel1View = (RelativeLayout) findViewById(R.id.novel_1_view);
        novel2View = (RelativeLayout) findViewById(R.id.novel_2_view);
        novel3View = (RelativeLayout) findViewById(R.id.novel_3_view);
        novel4View = (RelativeLayout) findViewById(R.id.novel_4_view);

        novel1CoverImage = novel1View.findViewById(R.id.novel_cover_image_view);
        novel1Name = novel1View.findViewById(R.id.novel_name_text_view);
        novel1Tag = novel1View.findViewById(R.id.novel_tag_text_view);
        novel1TagSeparator = novel1View.findViewById(R.id.novel_tag_author_separator_view);
        novel1Author = novel1View.findViewById(R.id.novel_author_text_view);
        // The author/audio separator is hidden in every card and is looked up only for this.
        novel1View.findViewById(R.id.novel_author_audio_separator_view).setVisibility(View.GONE);
        novel1AudioImage = novel1View.findViewById(R.id.novel_audio_image_view);
        novel1Introduction = novel1View.findViewById(R.id.novel_introduction_text_view);

        novel2CoverImage = novel2View.findViewById(R.id.novel_cover_image_view);
        novel2Name = novel2View.findViewById(R.id.novel_name_text_view);
        novel2Tag = novel2View.findViewById(R.id.novel_tag_text_view);
        novel2TagSeparator = novel2View.findViewById(R.id.novel_tag_author_separator_view);
        novel2Author = novel2View.findViewById(R.id.novel_author_text_view);
        novel2View.findViewById(R.id.novel_author_audio_separator_view).setVisibility(View.GONE);
        novel2AudioImage = novel2View.findViewById(R.id.novel_audio_image_view);
        novel2Introduction = novel2View.findViewById(R.id.novel_introduction_text_view);

        novel3CoverImage = novel3View.findViewById(R.id.novel_cover_image_view);
        novel3Name = novel3View.findViewById(R.id.novel_name_text_view);
        novel3Tag = novel3View.findViewById(R.id.novel_tag_text_view);
        novel3TagSeparator = novel3View.findViewById(R.id.novel_tag_author_separator_view);
        novel3Author = novel3View.findViewById(R.id.novel_author_text_view);
        novel3View.findViewById(R.id.novel_author_audio_separator_view).setVisibility(View.GONE);
        novel3AudioImage = novel3View.findViewById(R.id.novel_audio_image_view);
        novel3Introduction = novel3View.findViewById(R.id.novel_introduction_text_view);

        novel4CoverImage = novel4View.findViewById(R.id.novel_cover_image_view);
        novel4Name = novel4View.findViewById(R.id.novel_name_text_view);
        novel4Tag = novel4View.findViewById(R.id.novel_tag_text_view);
        novel4TagSeparator = novel4View.findViewById(R.id.novel_tag_author_separator_view);
        novel4Author = novel4View.findViewById(R.id.novel_author_text_view);
        novel4View.findViewById(R.id.novel_author_audio_separator_view).setVisibility(View.GONE);
        novel4AudioImage = novel4View.findViewById(R.id.novel_audio_image_view);
        novel4Introduction = novel4View.findViewById(R.id.novel_introduction_text_view);

        // Touches that reach the auxiliary panel close the keyboard without consuming the event.
        auxLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                /* 隐藏键盘 */
                hideKeyboard();
                return false;
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(this);

        keywordEdit = (EditText) findViewById(R.id.search_activity_keyword_edit_text);

        keywordEdit.setHint(TextUtils.isEmpty(searchHint)? defaultHint : searchHint);

        // Every edit runs afterTextChanged, including the setText calls made by the clear button,
        // history chips and submitSearch.
        keywordEdit.addTextChangedListener(this);

        clearButton = findViewById(R.id.search_activity_clear_button);
        clearButton.setOnClickListener(this);

        resultAdapter = new SearchResultAdapter(this);

        resultList = (XListView) findViewById(R.id.search_result_list_view);
        resultList.setAdapter(resultAdapter);
        // Pull-to-refresh stays off, so onRefresh does nothing, while load-more calls onLoadMore;
        // suggestions and empty pages switch load-more off again.
        resultList.setPullRefreshEnable(false);
        resultList.setPullLoadEnable(true);
        resultList.setXListViewListener(this);

        // Returning true marks every editor action as handled, but only the search action starts a
        // search.
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                }
                return true;
            }
        });
        // Each scroll state change, such as the start of a drag or fling, closes the keyboard.
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Startup order: draw the saved history, ask for recommendations, open the keyboard after
        // a delay, then fetch suggestions for any text already present; searchSuggestions returns
        // at once for an empty box.
        refreshHistory();

        loadRecommendation();

        showKeyboardDelayed();
        searchSuggestions();
        Tracker.sendEvent(new Tracker.Event(9));

    }


    /**
     * 延迟弹出键盘
     */
    private void showKeyboardDelayed() {
        // The Handler is made on the main thread in onCreate, so the request runs there 200 ms
        // later; SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as onPause,
        // scrolling and submitting do.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMgr != null && keywordEdit != null) {
                    inputMgr.showSoftInput(keywordEdit, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * Asks for the "book_search" recommendations and fills the cards from the first
     * recommendation's items, up to four; items past the fourth are ignored, and cards with no
     * item keep the visibility and content they already had.
     */
    private void loadRecommendation() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "book_search");
        ApiRequest request = new ApiRequest("/recommend/book");
        request.send(params, new HttpCallback<SearchResult>() {
            @Override
            public void onSuccess(@NonNull SearchResult result) {
                // Both checks are needed because the first recommendation can exist with an empty
                // items list, which hides the whole block. Example: one recommendation with 2
                // items fills cards 1 and 2 only.
                if (result.recommendations.size() > 0 && result.recommendations.get(0).items.size() > 0) {
                    final BookRecommend recommend = result.recommendations.get(0);
                    recommendLayout.setVisibility(View.VISIBLE);
                    titleView.setText(recommend.title);

                    if (recommend.items.size() > 0) {
                        novel1View.setVisibility(View.VISIBLE);
                        novel1AudioImage.setVisibility(View.GONE);
                        // The item is final so the click handler below opens this card's own
                        // schema through PushRouter.
                        final BookRecommend.HotSectionItem item = recommend.items.get(0);
                        ImageLoader.loadImage(novel1CoverImage, item.cover, R.drawable.common_image_not_loaded_70_90);

                        // Name, tag, author and introduction are parsed as HTML so markup in them
                        // is shown as styled text; the other three cards are filled the same way.
                        novel1Name.setText(Html.fromHtml(item.name));
                        novel1Name.setMaxLines(1);
                        novel1Tag.setText(Html.fromHtml(item.tag));

                        novel1Author.setText(Html.fromHtml(item.author));
                        novel1Introduction.setText(Html.fromHtml(item.introduction));
                        novel1View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PushRouter.openUrl(SearchActivity.this, item.schema);
                            }
                        });
                    }
                    if (recommend.items.size() > 1) {
                        novel2View.setVisibility(View.VISIBLE);
                        novel2AudioImage.setVisibility(View.GONE);
                        final BookRecommend.HotSectionItem item = recommend.items.get(1);
                        ImageLoader.loadImage(novel2CoverImage, item.cover, R.drawable.common_image_not_loaded_70_90);

                        novel2Name.setText(Html.fromHtml(item.name));
                        novel2Name.setMaxLines(1);
                        novel2Tag.setText(Html.fromHtml(item.tag));

                        novel2Author.setText(Html.fromHtml(item.author));
                        novel2Introduction.setText(Html.fromHtml(item.introduction));
                        novel2View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PushRouter.openUrl(SearchActivity.this, item.schema);
                            }
                        });
                    }
                    if (recommend.items.size() > 2) {
                        novel3View.setVisibility(View.VISIBLE);
                        novel3AudioImage.setVisibility(View.GONE);
                        final BookRecommend.HotSectionItem item = recommend.items.get(2);
                        ImageLoader.loadImage(novel3CoverImage, item.cover, R.drawable.common_image_not_loaded_70_90);

                        novel3Name.setText(Html.fromHtml(item.name));
                        novel3Name.setMaxLines(1);
                        novel3Tag.setText(Html.fromHtml(item.tag));

                        novel3Author.setText(Html.fromHtml(item.author));
                        novel3Introduction.setText(Html.fromHtml(item.introduction));
                        novel3View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PushRouter.openUrl(SearchActivity.this, item.schema);
                            }
                        });
                    }
                    if (recommend.items.size() > 3) {
                        novel4View.setVisibility(View.VISIBLE);
                        novel4AudioImage.setVisibility(View.GONE);
                        final BookRecommend.HotSectionItem item = recommend.items.get(3);
                        ImageLoader.loadImage(novel4CoverImage, item.cover, R.drawable.common_image_not_loaded_70_90);

                        novel4Name.setText(Html.fromHtml(item.name));
                        novel4Name.setMaxLines(1);
                        novel4Tag.setText(Html.fromHtml(item.tag));

                        novel4Author.setText(Html.fromHtml(item.author));
                        novel4Introduction.setText(Html.fromHtml(item.introduction));
                        novel4View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PushRouter.openUrl(SearchActivity.this, item.schema);
                            }
                        });
                    }
                }else {
                    recommendLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Shows the auxiliary panel, and the history section only when there is at least one entry.
     */
    private void refreshHistory() {
        auxLayout.setVisibility(View.VISIBLE);
        if (historyList.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            showHistory(historyList);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used when a submitted search returns no items at all: the no-result view replaces the
     * history until afterTextChanged hides it on the next edit.
     */
    private void showEmptyState() {
        auxLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Rebuilds every chip from scratch, one TextView per entry in list order, all sharing one
     * LayoutParams with a 6 dp margin on each side.
     */
    private void showHistory(final List<String> history) {
        historyFlowLayout.removeAllViews();
        historyFlowLayout.setGravity(Gravity.TOP);
        XFlowLayout.LayoutParams layoutParams = new XFlowLayout.LayoutParams(XFlowLayout.LayoutParams.WRAP_CONTENT, XFlowLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtils.dip2px(this,6), DensityUtils.dip2px(this,6), DensityUtils.dip2px(this,6), DensityUtils.dip2px(this,6));
        int paddingLeft = UIUtil.dip2px(this, 16d);
        for (int i = 0; i < history.size(); i++) {
            TextView textView = new TextView(this);
            // Horizontal padding is 16 dp, while the vertical padding of 10 is in raw pixels.
            textView.setPadding(paddingLeft, 10, paddingLeft, 10);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(history.get(i));
            textView.setTextSize(UIUtil.dip2px(this,5));
            textView.setTextColor(getResources().getColor(R.color.c_333333));
            textView.setBackgroundColor(getResources().getColor(R.color.c_f3f4f5));
            // Copied to a final local so each chip's listener reads its own entry.
            final int finalI = i;
            textView.setOnClickListener(new OnNoRepeatClickListener() {
                @Override
                public void onNoRepeatClick(View v) {
                    // keyword is set before setText, so afterTextChanged finds the text equal to
                    // it and fetches no suggestions before submitSearch runs.
                    keyword = history.get(finalI);
                    keywordEdit.setText(keyword);
                    submitSearch();
                }
            });
            historyFlowLayout.addView(textView, layoutParams);
        }
    }

    /**
     * Parses the saved JSON array; when parsing gives null, as with the empty default, a new empty
     * list is returned, and the cast relies on fastjson's parseArray building an ArrayList.
     */
    private ArrayList<String> loadHistory() {
        String json = PrefUtils.getString("search_history", "");
        List<String> ret = JSON.parseArray(json, String.class);
        return ret != null ? (ArrayList<String>) ret : new ArrayList<String>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                SearchActivity.this.finish();
                break;
            case R.id.search_activity_clear_button:
                // setText("") runs afterTextChanged, which hides the clear button and the
                // no-result view; the adapter is emptied here because that handler does not touch
                // it.
                keywordEdit.setText("");
                resultAdapter.setData(null, null);
                auxLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_search_history_delete:
                clearHistory();
                break;
            default:
                break;
        }
    }


    /**
     * Wiping the preference and the in-memory list makes later loads start empty; the old chips
     * stay in the hidden layout until saveHistory redraws them.
     */
    public void clearHistory() {
        PrefUtils.putString("search_history", "");
        historyList.clear();
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * 点击键盘中搜索或者点击历史中搜索
     */
    public void submitSearch() {
        // An empty box falls back to the hint, so with hint "X" and nothing typed the search runs
        // for "X" and writes it into the box; the default hint is not a keyword and ends the call.
        String text = keywordEdit.getText().toString();
        if (text.length() == 0) {
            text = keywordEdit.getHint().toString();
            if (defaultHint.equals(text)) {
                /* do nothing */
                return;
            }
        }
        // Load-more is turned back on because suggestions switch it off; showLoading is matched by
        // hideLoading in loadResults' onFinish.
        resultList.setPullLoadEnable(true);
        showLoading();
        hideKeyboard();
        resultAdapter.setData(null, null);
        // keyword is set before setText so the resulting afterTextChanged fetches no suggestions;
        // loadResults reads the words from the box, which is why the text is written back into it
        // first.
        keyword = text;
        keywordEdit.setText(keyword);
        loadResults(true);
        saveHistory(text);
    }


    /**
     * Removes every earlier copy of the text, puts it first and drops the last entry past five,
     * then saves and redraws. Example: [a,b,c,d,e] plus c gives [c,a,b,d,e]; plus f gives
     * [f,a,b,c,d,e], trimmed to [f,a,b,c,d].
     */
    private void saveHistory(String searchText) {
        for (int i = 0; i < historyList.size(); ) {
            if (searchText.equals(historyList.get(i))) {
                historyList.remove(i);
                // The index moves on only when nothing was removed, so a copy sitting right after
                // a removed one is still checked.
                continue;
            }
            i++;
        }
        historyList.add(0, searchText);
        if (historyList.size() > 5) {
            historyList.remove(historyList.size() - 1);
        }
        PrefUtils.putString("search_history", JSON.toJSONString(historyList));
        showHistory(historyList);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A new text ends the last search's "no result" view and brings back the history.
        noResultLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(historyList.size() > 0 ? View.VISIBLE : View.GONE);
        // An empty box hides the clear button while keeping its space, and shows the panel; typed
        // text only reveals the button and leaves the panel as the last response set it.
        if (s.toString().length() == 0) {
            clearButton.setVisibility(View.INVISIBLE);
            auxLayout.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        // Suggestions are fetched only for text that differs from the last submitted keyword.
        if (!keywordEdit.getText().toString().equals(keyword)) {
            searchSuggestions();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // loadResults(false) continues from the shown items unless there are none or the adapter
        // has no next-page id.
        loadResults(false);
    }

    /**
     * Asks for the first page when told to, or when the adapter has no next-page id or no items,
     * and otherwise for the page after the last shown novel. Example: after suggestions the
     * adapter's next-page id is null, so a load-more starts again from the first page.
     */
    private void loadResults(boolean isNew) {
        String nextPageId = resultAdapter.getNextPageId();
        ArrayList<SearchNovel> oldListData = resultAdapter.getItems();
        boolean fetchFirstPage = isNew || nextPageId == null || oldListData == null || oldListData.size() == 0;

        Map<String, String> params = new HashMap<>();
        // The words come from the edit text, which submitSearch has set to the keyword.
        params.put("words", keywordEdit.getText().toString());

        if (fetchFirstPage) {
            params.put("type", "new");
            params.put("last_id", "0");
        } else {
            params.put("type", "next");
            // The continuation key is the last item's novelId; the adapter's next-page id only
            // decides whether to continue at all.
            params.put("last_id", oldListData.get(oldListData.size() - 1).novelId);
        }

        ApiRequest request = new ApiRequest("/book/search");
        request.send(params, new HttpCallback<SearchResultPage>() {
            @Override
            public void onSuccess(@NonNull SearchResultPage response) {
                // An empty or missing page turns load-more off, and any non-empty page keeps it
                // on.
                if (response.novels == null || response.novels.size() == 0) {
                    /* 没有更多了 */
                    resultList.setPullLoadEnable(false);
                }else {
                    resultList.setPullLoadEnable(true);
                }

                // A first page replaces the old items; a next page is appended to the items
                // captured when the request was built.
                ArrayList<SearchNovel> newItems = new ArrayList<>();
                if (!fetchFirstPage) {
                    newItems.addAll(oldListData);
                }
                if (response.novels != null) {
                    newItems.addAll(response.novels);
                }

                // Only a first page with no novels can leave this list empty, since a continued
                // fetch always starts from old items.
                if (newItems.size() == 0) {
                    showEmptyState();
                }else {
                    auxLayout.setVisibility(View.GONE);
                }
                // The response's next-page id is kept even when the items are empty, and the next
                // load-more reads it.
                resultAdapter.setData(response.nextPageId, newItems);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
                resultList.stopLoadMore();
            }
        });
    }

    /**
     * Fetches live matches for the current text and puts them in the result list with no next-page
     * id and load-more off; nothing is sent for an empty box.
     */
    private void searchSuggestions() {
        final String words = keywordEdit.getText().toString();
        if (TextUtils.isEmpty(words)) {
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("words", words);
        ApiRequest request = new ApiRequest("/book/search_real_time");
        request.send(paramsMap, new ResponseCallback<SearchNovel>() {
            @Override
            public void onSuccess(@NonNull ArrayList<SearchNovel> searchNovels) {
                /* 输入已变化则丢弃过期结果 */
                // So too once the text was submitted: its search results own the list.
                if (!words.equals(keywordEdit.getText().toString()) || words.equals(keyword)) {
                    return;
                }
                // No matches bring the auxiliary panel back, and any match hides it.
                if (searchNovels.size() == 0) {
                    auxLayout.setVisibility(View.VISIBLE);
                }else {
                    auxLayout.setVisibility(View.GONE);
                }
                resultAdapter.setData(null, searchNovels);
                resultList.setPullLoadEnable(false);
            }
        });
    }

}
