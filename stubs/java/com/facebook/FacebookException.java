// Stand-in for the Facebook SDK's FacebookException (why a login or request failed).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
