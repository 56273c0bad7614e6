// Stand-in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks), as far as the app uses it:
// a task completed once with a result or an exception; listeners run on their executor, at once if already complete.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    public synchronized boolean isComplete() { return complete; }
    public synchronized boolean isSuccessful() { return complete && exception == null; }
    public synchronized Exception getException() { return exception; }

    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    /**
     * These are public here, unlike the real abstract Task, which is completed only through a
     * TaskCompletionSource.
     */
    public void setResult(TResult result) { finish(result, null); }
    public void setException(Exception e) { finish(null, e); }

    private void finish(TResult result, Exception e) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true; this.result = result; exception = e;
            run = new ArrayList<>(pending); pending.clear();
        }
        for (Runnable r : run) r.run();
    }

    private Task<TResult> whenDone(Executor executor, Runnable listener) {
        Runnable r = () -> executor.execute(listener);
        synchronized (this) {
            if (!complete) { pending.add(r); return this; }
        }
        r.run();
        return this;
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return whenDone(executor, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        return whenDone(executor, () -> { if (isSuccessful()) listener.onSuccess(result); });
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenDone(executor, () -> { if (!isSuccessful()) listener.onFailure(exception); });
    }
}
