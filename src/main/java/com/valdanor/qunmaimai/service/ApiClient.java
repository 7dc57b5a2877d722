/*
 * Sends a request object as a JSON POST on the shared background pool, decodes the reply's
 * envelope and typed result, and calls back on the main thread.
 */
package com.valdanor.qunmaimai.service;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.valdanor.pinduoduo.basekit.thread.infra.HandlerPool;
import com.valdanor.qunmaimai.common.executor.BackgroundExecutor;
import com.valdanor.qunmaimai.network.BaseResponse;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON requests to the API server and calls back on the main thread.
 */
public class ApiClient {

    public interface Callback {
        void onResponse(boolean success, BaseResponse response);
    }

    private final String baseUrl;
    /**
     * Field names map to snake case, so nickName travels as nick_name and disableWithdraw as
     * disable_withdraw.
     */
    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The response is {"success": …, "result": {…}}; success is false on an HTTP, network or
     * parse error, with a null response.
     */
    public void post(String path, Object request, Callback callback, Class<?> resultClass) {
        // The connection and parsing run off the main thread; only the callback is posted back.
        BackgroundExecutor.getInstance().execute(() -> {
            BaseResponse response = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200 leaves response null, so the callback gets false and
                // null.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JsonObject json = gson.fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
                    response = new BaseResponse();
                    // A reply without a success key counts as not successful.
                    response.success = json.has("success") && json.get("success").getAsBoolean();
                    // The result element is decoded as resultClass, such as a response class from
                    // Me.
                    response.result = gson.fromJson(json.get("result"), resultClass);
                }
                connection.disconnect();
            } catch (Exception e) {
                Log.e("ApiClient", "post " + path + " failed", e);
                response = null;
            }
            final BaseResponse result = response;
            // A non-null response with a false flag still reaches the callback, with its result,
            // while success is false.
            HandlerPool.getMainHandler().post(() -> callback.onResponse(result != null && result.success, result));
        });
    }
}
