/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook.share;

/**
 * Holds the result type of a share.
 */
public interface Sharer {
    /** A finished share; postId is null when the post's id is not known. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
