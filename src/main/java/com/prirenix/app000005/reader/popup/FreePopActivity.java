/*
 * Supplies "FreePop" as the intent extra key that PopActivity reads its Pop from.
 */
package com.prirenix.app000005.reader.popup;

/**
 * The reader's pop-up of extra "FreePop".
 */
public class FreePopActivity extends PopActivity {

    @Override
    String popKey() {
        return "FreePop";
    }
}
