/*
 * EventBus payload with one PayStatus; PayManager posts it with SUCCESS or FAILED.
 */
package com.prirenix.app000005.common.pay;

/**
 * EventBus event: the outcome of a PayManager purchase.
 */
public class PayResultEvent {

    public enum PayStatus {
        SUCCESS, FAILED
    }

    public PayStatus status;

    public PayResultEvent(PayStatus status) {
        this.status = status;
    }
}
