// Stand-in for Google Play Games services (game service, not rebuilt): data that the service
// loaded.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T mData;

    AnnotatedData(T data) {
        mData = data;
    }

    public T get() {
        return mData;
    }
}
