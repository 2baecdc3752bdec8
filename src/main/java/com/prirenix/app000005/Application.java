/*
 * Keeps the running Application in a static field once onCreate has run, so static helpers can get
 * a Context without one being passed in.
 */
package com.prirenix.app000005;

/**
 * The app's Application: holds the live instance that the static helpers use as their Context.
 */
public class Application extends android.app.Application {

    private static Application instance;

    public static Application getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
