package com.prirenix.app000005.reader;

import com.prirenix.app000005.common.uibase.BaseActivity;

/**
 * The reader screen that hosts ReaderView.
 */
public class ReaderActivity extends BaseActivity {

    public final AutoReader autoReader = new AutoReader();
}
