/*
 * A main-thread state machine: IDLE to PLAYING, PLAYING and PAUSED back and forth, then back to
 * IDLE. The position is chapterOrder, paragraphIndex and sentenceIndex. speak() sends the sentence
 * at that position under an utterance id built from it, and onDone advances only while that id
 * still matches, so callbacks from speech cut off by a jump are dropped. Sentence spans are worked
 * out once per chapter and cached on the AudioChapter. The action receiver is registered on
 * leaving IDLE and unregistered on returning to it.
 */
package com.prirenix.app000005.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.prirenix.app000005.Application;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.reader.AudioNotification;
import com.prirenix.app000005.reader.PlayerListener;
import com.prirenix.app000005.reader.ReaderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-aloud of the reader's book with Android's TextToSpeech: the chapter title, then each
 * sentence of each paragraph, then on to the next chapter. The reader (its ReadStateListener)
 * follows each sentence; the player listeners, among them the notification, hear of play, pause
 * and stop. The notification's buttons come back as com.wandu.reader.AUDIO_* broadcasts.
 */
public class PlaybackManager {

    /**
     * PAUSED keeps the position, so resume speaks the same sentence again from its start.
     */
    private static final int IDLE = 0, PLAYING = 1, PAUSED = 2;

    private static PlaybackManager instance;

    /**
     * Engine callbacks arrive off the main thread and are posted here, so all state changes happen
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlayerListener> playerListeners = new ArrayList<>();
    private TextToSpeech tts;
    /**
     * Set by the engine's init callback. Until it is true, speak() does nothing; the init callback
     * then speaks the current position itself.
     */
    private boolean ttsReady;
    private int state = IDLE;
    private Novel novel;
    private ReadStateListener readStateListener;
    private int chapterOrder;
    /** -1 while the title is spoken. */
    private int paragraphIndex;
    private int sentenceIndex;

    /**
     * Each action calls the matching public method, so a notification button acts like the same
     * call from code. The open-reader action is ignored while no book is set.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.wandu.reader.AUDIO_PLAY".equals(action)) {
                resume();
            } else if ("com.wandu.reader.AUDIO_PAUSE".equals(action)) {
                pause();
            } else if ("com.wandu.reader.AUDIO_PRE".equals(action)) {
                previous();
            } else if ("com.wandu.reader.AUDIO_NEXT".equals(action)) {
                next();
            } else if ("com.wandu.reader.AUDIO_CLOSE".equals(action)) {
                stop();
            } else if ("com.wandu.reader.AUDIO_NOTIFICATION".equals(action) && novel != null) {
                Intent reader = new Intent(context, ReaderActivity.class);
                reader.putExtra(BaseActivity.EXTRA_NOVEL_ID, novel.id);
                // NEW_TASK is needed because this context is not an activity. REORDER_TO_FRONT
                // brings an existing reader forward instead of stacking another one.
                reader.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(reader);
            }
        }
    };

    public static PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    private PlaybackManager() {
        playerListeners.add(new AudioNotification());
    }

    public boolean isIdle() {
        return state == IDLE;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    /**
     * Playing or paused: the reader shows the sentence highlight meanwhile.
     */
    public boolean isActive() {
        return state != IDLE;
    }

    public Novel getCurrentNovel() {
        return novel;
    }

    /**
     * Starts reading the chapter aloud from its title. The chapter is taken from the novel's loaded
     * chapters, the same objects the reader lays out.
     */
    public void start(Novel novel, int chapterOrder, ReadStateListener listener) {
        // Registering only when leaving IDLE pairs each registration with the unregister in
        // stop(), which runs only when leaving a non-IDLE state.
        if (state == IDLE) {
            IntentFilter filter = new IntentFilter();
            for (String action : new String[]{"PLAY", "PAUSE", "PRE", "NEXT", "CLOSE", "NOTIFICATION"}) {
                filter.addAction("com.wandu.reader.AUDIO_" + action);
            }
            // The flagged form exists from API 33 on; NOT_EXPORTED delivers only broadcasts sent
            // from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Application.getInstance().registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                Application.getInstance().registerReceiver(actionReceiver, filter);
            }
        }
        // A start while already playing or paused just switches book and position; the receiver
        // stays registered.
        this.novel = novel;
        this.readStateListener = listener;
        state = PLAYING;
        // moveTo reports the move to readStateListener, so the listener must be set before this
        // call.
        moveTo(chapterOrder);
        // The engine is created once and kept. Its init is asynchronous, so the first sentence is
        // spoken from onInit rather than here.
        if (tts == null) {
            tts = new TextToSpeech(Application.getInstance(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // After a failed init, ttsReady stays false and every later speak() returns at
                    // once.
                    ttsReady = status == TextToSpeech.SUCCESS;
                    speak();
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(final String utteranceId) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The id check drops completions of replaced utterances. For example,
                            // after next() jumps to chapter 5, a late onDone for "4:3:2" no longer
                            // matches "5:-1:0" and does not advance.
                            if (state == PLAYING && utteranceId.equals(utteranceId())) {
                                advance();
                            }
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                }
            });
        } else {
            speak();
        }
        // Listeners hear onPlay on every start, including a restart while already playing.
        for (PlayerListener playerListener : playerListeners) {
            playerListener.onPlay();
        }
    }

    public void pause() {
        if (state == PLAYING) {
            state = PAUSED;
            // Stopping the engine drops the current utterance, and resume speaks it again from the
            // beginning.
            tts.stop();
            for (PlayerListener listener : playerListeners) {
                listener.onPause();
            }
        }
    }

    public void resume() {
        if (state == PAUSED) {
            state = PLAYING;
            speak();
            for (PlayerListener listener : playerListeners) {
                listener.onPlay();
            }
        }
    }

    public void stop() {
        // The early return stops unregisterReceiver from running for a receiver that is no longer
        // registered, which would throw.
        if (state == IDLE) {
            return;
        }
        state = IDLE;
        if (tts != null) {
            tts.stop();
        }
        // The receiver goes with the IDLE state, but the engine is kept for the next start.
        Application.getInstance().unregisterReceiver(actionReceiver);
        for (PlayerListener listener : playerListeners) {
            // Listeners get the paragraph reached, or -1 when stopped on a title.
            listener.onStop(paragraphIndex);
        }
    }

    public void previous() {
        // A null chapter for the current order means no jump.
        AudioChapter chapter = novel.chapters.get(chapterOrder);
        // This also works while paused. Only speak() checks for PLAYING, so a paused jump moves
        // the reader but nothing is spoken until resume.
        if (state != IDLE && chapter != null && isChapter(chapter.prevChapterOrder)) {
            moveTo(chapter.prevChapterOrder);
            speak();
        }
    }

    public void next() {
        AudioChapter chapter = novel.chapters.get(chapterOrder);
        if (state != IDLE && chapter != null && isChapter(chapter.nextChapterOrder)) {
            moveTo(chapter.nextChapterOrder);
            speak();
        }
    }

    /**
     * Whether the order is one of the book's chapters: not none (negative) and not a cover, the
     * first and last entries of the chapter list.
     */
    private boolean isChapter(int order) {
        // chapterList must not be empty. For example, with list orders 0 to 20, orders 0 and 20
        // are refused and 1 to 19 pass.
        return order >= 0 && order != novel.chapterList.get(0).order
                && order != novel.chapterList.get(novel.chapterList.size() - 1).order;
    }

    /**
     * The reader has shown a chapter: reading goes on if it waited for that chapter to load.
     */
    public void onChapterShown(int order) {
        // speak() returns early while the chapter's paragraphs are null, so this is the retry once
        // they are loaded. Other chapters being shown are ignored.
        if (state == PLAYING && order == chapterOrder) {
            speak();
        }
    }

    /**
     * Goes to the title of a chapter; the reader turns to its first page (and loads it).
     */
    private void moveTo(int order) {
        chapterOrder = order;
        // -1 makes the next speak() read the chapter title before paragraph 0.
        paragraphIndex = -1;
        sentenceIndex = 0;
        if (tts != null) {
            // Stopping ends the old sentence's speech at the jump.
            tts.stop();
        }
        // Type 1 carries only the order, telling the reader to go to the chapter's start without a
        // highlight.
        readStateListener.onHighlightChanged(new Highlight(1, order));
    }

    private String utteranceId() {
        // For example, chapter 12, paragraph 3, sentence 0 gives "12:3:0", and the title of
        // chapter 12 gives "12:-1:0".
        return chapterOrder + ":" + paragraphIndex + ":" + sentenceIndex;
    }

    /**
     * Speaks the current sentence and highlights it, once the engine is up and the chapter's text
     * is loaded.
     */
    private void speak() {
        AudioChapter chapter = novel == null ? null : novel.chapters.get(chapterOrder);
        // Each guard leaves the position unchanged, so a later onInit, onChapterShown or resume
        // can speak it once the missing piece is there.
        if (state != PLAYING || !ttsReady || chapter == null || chapter.paragraphs == null) {
            return;
        }
        if (chapter.pageType != 0) {
            // a chapter still to be bought or shared is not read
            stop();
            return;
        }
        // Split once per chapter object and cached on it; a new chapter object is split again.
        if (chapter.sentenceSpans == null) {
            chapter.sentenceSpans = splitSentences(chapter.paragraphs);
        }
        Highlight highlight = new Highlight(0, chapterOrder);
        String text;
        if (paragraphIndex < 0) {
            highlight.isTitle = true;
            text = chapter.title;
        } else {
            highlight.paragraphIndex = paragraphIndex;
            highlight.sentenceIndex = sentenceIndex;
            // The spans were found in this same paragraph's text, so start and end fall inside it.
            highlight.range = chapter.sentenceSpans.get(paragraphIndex).get(sentenceIndex);
            text = chapter.paragraphs.get(paragraphIndex).substring(highlight.range.start, highlight.range.end);
        }
        readStateListener.onHighlightChanged(highlight);
        // QUEUE_FLUSH replaces anything queued, so only one utterance is pending and onDone is
        // checked against a single id.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId());
    }

    /**
     * On to the next sentence, the next chapter, or the end of the book.
     */
    private void advance() {
        AudioChapter chapter = novel.chapters.get(chapterOrder);
        List<List<TextSpan>> spans = chapter.sentenceSpans;
        // From a title (-1) or the last sentence of a paragraph, it moves to the first sentence of
        // the next paragraph that has any. For example, with span counts [2, 0, 1] at paragraph 0,
        // sentence 1, paragraph 1 is empty, so it lands on paragraph 2, sentence 0.
        if (paragraphIndex >= 0 && sentenceIndex + 1 < spans.get(paragraphIndex).size()) {
            sentenceIndex++;
        } else {
            sentenceIndex = 0;
            do {
                paragraphIndex++;
            } while (paragraphIndex < spans.size() && spans.get(paragraphIndex).isEmpty());
        }
        // Past the last paragraph it moves to the next real chapter, or else reports the end of
        // the book (type 9) and stops.
        if (paragraphIndex < spans.size()) {
            speak();
        } else if (isChapter(chapter.nextChapterOrder)) {
            moveTo(chapter.nextChapterOrder);
            // If the next chapter's paragraphs are not loaded yet, speak() waits and
            // onChapterShown picks the reading up.
            speak();
        } else {
            readStateListener.onHighlightChanged(new Highlight(9, chapterOrder));
            stop();
        }
    }

    /**
     * Each paragraph's sentences: they end after 。！？!?；; or … (with any closing quotes after
     * it) and leave out the spaces before them.
     */
    private static List<List<TextSpan>> splitSentences(List<String> paragraphs) {
        List<List<TextSpan>> result = new ArrayList<>();
        for (String paragraph : paragraphs) {
            List<TextSpan> spans = new ArrayList<>();
            int start = 0;
            for (int i = 0; i < paragraph.length(); i++) {
                // The last character always closes a span, so text with no ending mark still forms
                // one sentence.
                if ("。！？!?；;…".indexOf(paragraph.charAt(i)) >= 0 || i == paragraph.length() - 1) {
                    // Trailing marks and closing quotes join the sentence they end; in "Wait?!
                    // Yes." the '!' after '?' is taken into the first span.
                    while (i + 1 < paragraph.length() && "。！？!?；;…”」』\"".indexOf(paragraph.charAt(i + 1)) >= 0) {
                        i++;
                    }
                    // Leading spaces are skipped, and a run of spaces alone adds no span. For
                    // example, "Wait?! Yes." gives [0,6) and [7,11).
                    while (start <= i && Character.isWhitespace(paragraph.charAt(start))) {
                        start++;
                    }
                    if (start <= i) {
                        spans.add(new TextSpan(start, i + 1));
                    }
                    start = i + 1;
                }
            }
            // An empty or all-space paragraph still adds an empty list, which keeps indexes in
            // step with paragraphs; advance() skips such entries.
            result.add(spans);
        }
        return result;
    }
}
