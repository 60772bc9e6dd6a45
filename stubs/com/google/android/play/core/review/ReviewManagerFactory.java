// Stand-in for Play Core's ReviewManagerFactory.
package com.google.android.play.core.review;

import android.content.Context;
import android.util.Log;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        Log.d(ReviewManager.TAG, "create");
        // The context is ignored here, unlike Play Core, which builds the manager from it.
        return new ReviewManager();
    }
}
