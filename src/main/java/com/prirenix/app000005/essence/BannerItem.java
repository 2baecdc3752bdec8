package com.prirenix.app000005.essence;

/**
 * fastjson model for a banner of a channel (EssenceChannel.banners); no page reads its fields.
 */
public class BannerItem {
}
