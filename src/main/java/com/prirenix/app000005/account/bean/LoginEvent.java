package com.prirenix.app000005.account.bean;

/**
 * Posted on EventBus when a login has stored its account.
 */
public class LoginEvent {
}
