/*
 * Serializes a parameter map with Gson, posts it to the gateway address plus the method name
 * through HttpClient, parses the answer into an ApiResponse and calls exactly one of the
 * callback's three methods.
 */
package com.torsavo.boanjie.api;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;

import java.util.Map;

/** Calls a method of the payment gateway with its parameters, as JSON. */
public class ApiClient {

    private static final String GATEWAY = "https://mpay.gateway.example/api/";

    public static void request(String method, Map params, final ApiCallback callback) {
        HttpClient.post(App.getContext(), new Gson().toJson(params), GATEWAY + method, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ApiResponse response = new Gson().fromJson(result, ApiResponse.class);
                // An empty body parses to null and is reported as an error with a blank response.
                if (response == null) {
                    callback.onError(new ApiResponse());
                } else if ("0000".equals(response.getCode()) && response.getData() != null) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(new ApiResponse());
            }
        });
    }
}
