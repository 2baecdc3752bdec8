/* Stand-in for the TradPlus ads SDK (not rebuilt): ads load, show and reward at once. */
package com.tradplus.ads.mobileads;

/**
 * The error code type of the failure callbacks. The stand-in ads never fail, so no code is ever
 * handed out.
 */
public enum TradPlusErrorCode {
}
