// Stand-in for Twitter Kit com.twitter.sdk.android.core.DefaultLogger (log level given to TwitterConfig).
package com.twitter.sdk.android.core;

public class DefaultLogger {
    final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
