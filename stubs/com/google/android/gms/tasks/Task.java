// Stand-in for Google Play services tasks (not served here): a task that has already completed
// successfully; a listener added to it is called at once.
package com.google.android.gms.tasks;

public class Task<T> {

    public boolean isSuccessful() {
        return true;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
