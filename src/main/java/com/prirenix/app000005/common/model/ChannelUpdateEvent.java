package com.prirenix.app000005.common.model;

/**
 * EventBus event: The home channels' config (promo entry) has changed.
 */
public class ChannelUpdateEvent {
}
