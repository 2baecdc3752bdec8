package com.prirenix.app000005.account.event;

/**
 * Posted on EventBus when the account changed, so that pages showing account data reload.
 */
public class ConfigUpdateEvent {
}
