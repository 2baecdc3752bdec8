package com.prirenix.app000005.common.model;

/**
 * EventBus event: Book data shown in the channel lists has changed.
 */
public class NovelUpdateEvent {
}
