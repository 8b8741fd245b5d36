/*
 * Receives exactly one of three outcomes from ApiClient.request: accepted, refused by the gateway,
 * or unanswered.
 */
package com.torsavo.boanjie.api;

public interface ApiCallback {

    /** The gateway accepted the call (code 0000). */
    void onSuccess(ApiResponse response);

    /** The gateway answered with another code. */
    void onFailure(ApiResponse response);

    /** No answer could be had. */
    void onError(ApiResponse response);
}
