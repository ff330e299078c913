// Stand-in for the AWS Mobile SDK's com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction: marks an
// interface method that LambdaInvokerFactory's proxy invokes as the Lambda function of the same name.
package com.amazonaws.mobileconnectors.lambdainvoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LambdaFunction {
}
