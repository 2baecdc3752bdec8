package com.prirenix.app000005.bookshelf.event;

/**
 * EventBus event: the bookshelf should reload.
 */
public class BookshelfRefreshEvent {
}
