// Stand-in for Twitter Kit com.twitter.sdk.android.core.Result (the data of a successful Callback).
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Result(" + data + ")";
    }
}
