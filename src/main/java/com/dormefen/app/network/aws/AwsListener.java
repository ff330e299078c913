/*
 * Callback for video conversion: onSuccess gets the Lambda response, onError the failure.
 */
package com.dormefen.app.network.aws;

public interface AwsListener {
    void onSuccess(Object object);
    void onError(Exception e);
}
