package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Google Play services' Task: the stand-ins complete it with a result or an
// exception, now or later, and listeners run on the main looper once it is complete, as the real
// one calls them.
public class Task<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** A task that completes later, through complete. */
    public Task() {
    }

    /** A task that is already complete. */
    public Task(T result, Exception exception) {
        complete(result, exception);
    }

    public synchronized void complete(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (OnCompleteListener<T> listener : listeners) {
            handler.post(() -> listener.onComplete(this));
        }
        listeners.clear();
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        if (complete) {
            handler.post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }
}
