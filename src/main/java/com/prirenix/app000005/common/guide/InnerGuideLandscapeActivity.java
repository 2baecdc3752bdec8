package com.prirenix.app000005.common.guide;

/**
 * The layout guide in landscape (the manifest fixes the orientation).
 */
public class InnerGuideLandscapeActivity extends InnerGuideActivity {
}
