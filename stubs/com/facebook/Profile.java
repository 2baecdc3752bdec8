/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's public profile. setCurrentProfile tells every tracking ProfileTracker.
 */
public final class Profile {
    private static Profile currentProfile;

    static final List<ProfileTracker> trackers = new ArrayList<>();

    private final String id;
    private final String name;
    private final Uri pictureUri;

    /** pictureUri is the profile picture's address; null when the user has none. */
    public Profile(String id, String name, Uri pictureUri) {
        this.id = id;
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        for (ProfileTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentProfileChanged(oldProfile, profile);
        }
    }

    public String getName() {
        return name;
    }

    /** The picture address asking for the given size; empty when the user has no picture. */
    public Uri getProfilePictureUri(int width, int height) {
        if (pictureUri == null) {
            return Uri.EMPTY;
        }
        return pictureUri.buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
