/*
 * Receives one HttpClient.post outcome, a body or an exception, on the main thread.
 */
package com.torsavo.boanjie.network;

public interface ResponseCallback {

    void onSuccess(String response);

    void onFailure(Exception e);
}
