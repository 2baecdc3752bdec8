package com.prirenix.app000005.model;

/**
 * EventBus event: the book detail changed and the detail pages reload.
 */
public class DetailRefreshEvent {
}
