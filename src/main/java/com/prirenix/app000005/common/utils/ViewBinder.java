/*
 * Provides lazily cached view lookups for activities as Kotlin ReadOnlyProperty delegates.
 */
package com.prirenix.app000005.common.utils;

import android.app.Activity;
import android.view.View;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

/**
 * Kotlin-style view delegates: the view is looked up by id on first read and kept.
 */
public class ViewBinder {

    public static <V extends View> ReadOnlyProperty<Activity, V> bindView(final Activity activity, final int id) {
        return new ReadOnlyProperty<Activity, V>() {
            private V view;

            @Override
            @SuppressWarnings("unchecked")
            public V getValue(Activity thisRef, KProperty<?> property) {
                // Only a non-null result is kept, so a read before setContentView returns null and
                // the lookup is tried again next time. thisRef is unused.
                if (view == null) {
                    view = (V) activity.findViewById(id);
                }
                return view;
            }
        };
    }
}
