/*
 * Plain EventBus payload; the three strings are public fields set after construction, as there is
 * no constructor taking them.
 */
package com.prirenix.app000005.common.ads;

/**
 * EventBus event: a rewarded ad paid out; the params are those its load was started with.
 */
public class RewardEvent {

    public String rewardParam1;
    public String rewardParam2;
    public String rewardParam3;
}
