// Stand-in for Play Core's Task: already complete and successful; listeners are called by posting to
// the main looper (run them by idling it).
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT result;

    // Stand-in only: the stand-ins build their complete tasks with this.
    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }
}
