/*
 * Supplies "BookBuyPop" as the intent extra key that PopActivity reads its Pop from.
 */
package com.prirenix.app000005.reader.popup;

/**
 * The reader's pop-up of extra "BookBuyPop".
 */
public class BookBuyPopActivity extends PopActivity {

    @Override
    String popKey() {
        return "BookBuyPop";
    }
}
