// Stand-in for Play Core's ReviewManager: the request succeeds with a ReviewInfo; the launch completes
// successfully (as with the real flow, nothing tells whether a review was left).
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    static final String TAG = "ReviewStub";

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.d(TAG, "requestReviewFlow");
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d(TAG, "launchReviewFlow " + activity.getClass().getSimpleName());
        return new Task<>(null);
    }
}
