// Stand-in for the Facebook SDK's Sharer (the SDK can't be had here).
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
