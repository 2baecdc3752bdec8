/*
 * Package-private, so only types inside noveldetail can implement or call it.
 */
package com.prirenix.app000005.noveldetail;

import android.content.Context;

/**
 * What a detail list adapter gives its header holders: the hosting screen and a re-render.
 */
interface INovelDetailListAdapter {
    Context getContext();

    void refresh();
}
