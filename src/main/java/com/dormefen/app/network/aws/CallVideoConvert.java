/*
 * Proxy interface for LambdaInvokerFactory. Each @LambdaFunction method invokes the Lambda
 * function with its own name, sending the RequestVideoConvert and returning the decoded response.
 * The stg methods are used when the server is not production.
 */
package com.dormefen.app.network.aws;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

public interface CallVideoConvert {

    @LambdaFunction
    ResponseVideoConvert dormefenMediaConvert(RequestVideoConvert request);

    @LambdaFunction
    ResponseVideoConvert stgMediaConvert(RequestVideoConvert request);

    @LambdaFunction
    ResponseVideoConvert dormefenWaterMarkMediaConvert(RequestVideoConvert request);

    @LambdaFunction
    ResponseVideoConvert stgWaterMarkMediaConvert(RequestVideoConvert request);
}
