package com.prirenix.app000005.audiobook;

import com.prirenix.app000005.common.uibase.BaseActivity;

/**
 * The audio book player screen (extras NOVEL_ID, FROM_CONTROLLER).
 */
public class AudioBookActivity extends BaseActivity {
}
