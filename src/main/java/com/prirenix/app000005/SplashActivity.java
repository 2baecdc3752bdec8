package com.prirenix.app000005;

import com.prirenix.app000005.common.uibase.BaseActivity;

/**
 * The launcher screen.
 */
public class SplashActivity extends BaseActivity {
}
