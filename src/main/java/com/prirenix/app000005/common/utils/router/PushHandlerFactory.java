/*
 * Maps a link module name to a PushHandler, which adds the link's parameters to a Bundle and
 * starts the matching screen. Every handler is a stateless shared constant, so getHandler returns
 * the same instance on each call. Extras come from the caller, get the link's values added, and go
 * into the Intent in start. Unknown or null modules get a no-op handler, so callers need no null
 * check.
 */
package com.prirenix.app000005.common.utils.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prirenix.app000005.WebshellActivity;
import com.prirenix.app000005.audiobook.AudioBookActivity;
import com.prirenix.app000005.comic.ComicReaderActivity;
import com.prirenix.app000005.common.utils.SchemeUri;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.noveldetail.ComicDetailActivity;
import com.prirenix.app000005.noveldetail.NovelDetailActivity;
import com.prirenix.app000005.personalcenter.PurchaseHistoryActivity;
import com.prirenix.app000005.reader.ReaderActivity;
import com.prirenix.app000005.search.SearchActivity;

/**
 * The handler of each link module (see SchemeUri for the link form):
 * <ul>
 * <li>{@code web?url=<encoded url>}: WebshellActivity with extra "url";</li>
 * <li>{@code novel?id=<novel id>&type=<Novel.BookType value>}: the comic detail screen when
 * type is the Comic value, else the novel detail screen, with extra "NOVEL_ID";</li>
 * <li>{@code purchase_history[?filter=<value>]}: the purchase history;</li>
 * <li>{@code search[?words=<words>]}: SearchActivity, with the words as its hint;</li>
 * <li>{@code read?id=<novel id>[&order=<chapter order>]}: the reader, at the chapter or at the
 * front cover;</li>
 * <li>{@code comic_read?id=<novel id>&chapter_id=<chapter id>}: the comic reader;</li>
 * <li>{@code audiobook?id=<novel id>}: AudioBookActivity with extra "NOVEL_ID".</li>
 * </ul>
 * Any other module gets a handler that does nothing.
 */
public class PushHandlerFactory {

    private static final PushHandler NONE = new PushHandler() {
        @Override
        public void handle(Context context, SchemeUri uri, Bundle extras) {
        }
    };

    private static final PushHandler WEB = new PushHandler() {
        @Override
        public void handle(Context context, SchemeUri uri, Bundle extras) {
            // The url value is already URL-decoded by SchemeUri, so an encoded nested link reaches
            // WebshellActivity in plain form. It is null when the link has no url.
            extras.putString(WebshellActivity.EXTRA_URL, uri.getParam("url"));
            start(context, WebshellActivity.class, extras);
        }
    };

    private static final PushHandler BOOK_DETAIL = new PushHandler() {
        @Override
        public void handle(Context context, SchemeUri uri, Bundle extras) {
            // The type is compared as text with the Comic value, so a missing or different type
            // opens the novel detail screen.
            boolean comic = String.valueOf(Novel.BookType.Comic.value).equals(uri.getParam("type"));
            extras.putString("NOVEL_ID", uri.getParam("id"));
            start(context, comic ? ComicDetailActivity.class : NovelDetailActivity.class, extras);
        }
    };

    private static final PushHandler READ = new PushHandler() {
        @Override
        public void handle(Context context, SchemeUri uri, Bundle extras) {
            extras.putString(ReaderActivity.EXTRA_NOVEL_ID, uri.getParam("id"));
            // Without order, no chapter extra is set, which opens the reader at the front cover.
            // When order is given, it is read as a decimal int.
            if (uri.getParam("order") != null) {
                extras.putInt(ReaderActivity.EXTRA_ORDER_NUM, Integer.parseInt(uri.getParam("order")));
            }
            start(context, ReaderActivity.class, extras);
        }
    };

    private static final PushHandler COMIC_READ = new PushHandler() {
        @Override
        public void handle(Context context, SchemeUri uri, Bundle extras) {
            extras.putString(ComicReaderActivity.EXTRA_NOVEL_ID, uri.getParam("id"));
            // chapter_id is read as a decimal int, while id stays a string.
            extras.putInt(ComicReaderActivity.EXTRA_CHAPTER_ID, Integer.parseInt(uri.getParam("chapter_id")));
            start(context, ComicReaderActivity.class, extras);
        }
    };

    private static final PushHandler PURCHASE_HISTORY = new PushHandler() {
        @Override
        public void handle(Context context, SchemeUri uri, Bundle extras) {
            // filter is null when the link has none, and is passed on as null.
            extras.putString("filter", uri.getParam("filter"));
            start(context, PurchaseHistoryActivity.class, extras);
        }
    };

    private static final PushHandler SEARCH = new PushHandler() {
        @Override
        public void handle(Context context, SchemeUri uri, Bundle extras) {
            // The hint goes through a static field, not extras. A link without words sets it to
            // "", replacing any earlier hint.
            SearchActivity.searchHint = uri.getParamOrDefault("words", "");
            start(context, SearchActivity.class, extras);
        }
    };

    private static final PushHandler AUDIO_BOOK = new PushHandler() {
        @Override
        public void handle(Context context, SchemeUri uri, Bundle extras) {
            extras.putString("NOVEL_ID", uri.getParam("id"));
            start(context, AudioBookActivity.class, extras);
        }
    };

    public static PushHandler getHandler(String module) {
        // Matching is exact and case-sensitive. Calling equals on the literal lets a null module
        // fall through to NONE.
        if ("web".equals(module)) {
            return WEB;
        } else if ("novel".equals(module)) {
            return BOOK_DETAIL;
        } else if ("purchase_history".equals(module)) {
            return PURCHASE_HISTORY;
        } else if ("search".equals(module)) {
            return SEARCH;
        } else if ("read".equals(module)) {
            return READ;
        } else if ("comic_read".equals(module)) {
            return COMIC_READ;
        } else if ("audiobook".equals(module)) {
            return AUDIO_BOOK;
        }
        return NONE;
    }

    /**
     * No module has a route of its own for the alternate way yet, so it is the normal one.
     */
    public static PushHandler getAlternateHandler(String module) {
        return getHandler(module);
    }

    private static void start(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(extras);
        // Links may be opened with the Application as context.
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // makes Android throw, so the flag is added only in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
