/*
 * Common part of every Gson-parsed response: a success flag and a status with a code and a
 * message, which callers check before they read the rest.
 */
package com.torsavo.boanjie.model;

public class BaseBean {
    private boolean success;
    private ResponseStatus responseStatus;

    public boolean isSuccess() { return success; }
    public ResponseStatus getResponseStatus() { return responseStatus; }

    public static class ResponseStatus {
        private String code;
        private String message;

        public String getCode() { return code; }
        public String getMessage() { return message; }
    }
}
