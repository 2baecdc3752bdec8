package com.prirenix.app000005.common.model;

/**
 * EventBus event: The guide queue has walked all its items.
 */
public class QueueFinishedEvent {
}
