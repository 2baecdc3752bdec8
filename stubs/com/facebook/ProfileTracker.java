/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook;

/**
 * Told when the current Profile changes. It tracks from its creation.
 */
public abstract class ProfileTracker {
    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!Profile.trackers.contains(this)) {
            Profile.trackers.add(this);
        }
    }
}
