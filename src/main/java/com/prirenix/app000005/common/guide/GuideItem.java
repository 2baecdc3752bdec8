package com.prirenix.app000005.common.guide;

import java.io.Serializable;

/**
 * An item of the guide queue; the queue gets them as a Serializable array.
 */
public abstract class GuideItem implements Serializable {
}
