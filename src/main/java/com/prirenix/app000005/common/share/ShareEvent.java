/*
 * Either constructor may be used; the no-argument one leaves callbackUrl null for a share that was
 * not reported.
 */
package com.prirenix.app000005.common.share;

/**
 * EventBus event: a share was done; callbackUrl is the URL it was reported to, or null.
 */
public class ShareEvent {

    public String callbackUrl;

    public ShareEvent() {
    }

    public ShareEvent(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
