/*
 * A gateway answer as Gson fills it: result code, message, and the data map, which starts empty.
 */
package com.torsavo.boanjie.api;

public class ApiResponse {

    private String code;
    private String msg;
    private ResponseData data = new ResponseData();

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResponseData getData() {
        return data;
    }
}
