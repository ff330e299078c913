// Stand-in for the AWS Mobile SDK's lambdainvoker.LambdaInvokerFactory (not served): build(Class) gives a proxy whose
// @LambdaFunction call POSTs its argument as JSON to <dormefen.server>lambda/<method> and returns the JSON answer.
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

public class LambdaInvokerFactory {
    private final ClientConfiguration clientConfiguration;
    private final Gson gson = new Gson();

    /**
     * The builder's context, region and credentials provider are only checked for null and then
     * dropped, whereas the SDK's factory uses the region and credentials to sign each call to the
     * AWS Lambda service.
     */
    private LambdaInvokerFactory(Builder builder) {
        clientConfiguration = builder.clientConfiguration != null ? builder.clientConfiguration : new ClientConfiguration();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private Regions region;
        private AWSCredentialsProvider credentialsProvider;
        private ClientConfiguration clientConfiguration;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder region(Regions region) {
            this.region = region;
            return this;
        }

        public Builder credentialsProvider(AWSCredentialsProvider credentialsProvider) {
            this.credentialsProvider = credentialsProvider;
            return this;
        }

        public Builder clientConfiguration(ClientConfiguration clientConfiguration) {
            this.clientConfiguration = clientConfiguration;
            return this;
        }

        public LambdaInvokerFactory build() {
            if (context == null || region == null || credentialsProvider == null) {
                throw new IllegalArgumentException("context, region and credentialsProvider are required");
            }
            return new LambdaInvokerFactory(this);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> interfaceClass) {
        return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[]{interfaceClass},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals": return proxy == args[0];
                            case "hashCode": return System.identityHashCode(proxy);
                            default: return interfaceClass.getName() + " Lambda proxy";
                        }
                    }
                    if (method.getAnnotation(LambdaFunction.class) == null) {
                        throw new UnsupportedOperationException(method.getName() + " is not a @LambdaFunction");
                    }
                    return invoke(method, args == null || args.length == 0 ? null : args[0]);
                });
    }

    private Object invoke(Method method, Object argument) throws Exception {
        String server = System.getProperty("dormefen.server");
        if (server == null || server.isEmpty()) throw new IllegalStateException("setting dormefen.server is not set");
        // The Lambda name is always the Java method's name, because this stub's annotation has no
        // functionName as the SDK's does. The name is appended straight onto the setting, so the
        // setting must end with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "lambda/" + method.getName()).openConnection();
        try {
            connection.setConnectTimeout(clientConfiguration.getConnectionTimeout());
            connection.setReadTimeout(clientConfiguration.getSocketTimeout());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(argument).getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("lambda/" + method.getName() + " answered HTTP " + code + ": " + body);
            }
            return method.getReturnType() == void.class ? null : gson.fromJson(body, method.getGenericReturnType());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        }
    }
}
