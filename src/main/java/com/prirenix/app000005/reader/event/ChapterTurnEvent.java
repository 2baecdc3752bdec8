/*
 * Carries a direction, TURN_TYPE_PRE for backwards or TURN_TYPE_NEXT for forwards, together with
 * the target chapter order, both fixed at construction.
 */
package com.prirenix.app000005.reader.event;

/**
 * EventBus event: the reader turns into another chapter, backwards or forwards; chapterOrder is
 * the chapter turned to.
 */
public class ChapterTurnEvent {

    public enum TurnType {
        TURN_TYPE_PRE, TURN_TYPE_NEXT
    }

    public final TurnType type;
    public final int chapterOrder;

    public ChapterTurnEvent(TurnType type, int chapterOrder) {
        this.type = type;
        this.chapterOrder = chapterOrder;
    }
}
