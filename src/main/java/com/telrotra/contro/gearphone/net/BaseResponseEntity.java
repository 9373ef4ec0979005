/*
 * Read-only reply envelope: it has no setters or constructor, so its fields are filled by the Gson
 * converter that RetrofitHandler installs.
 */
package com.telrotra.contro.gearphone.net;

/**
 * 服务器返回的统一格式：code 为 {@link #SUCCESS_CODE} 时成功，msg 为说明，data 为内容.
 */
public class BaseResponseEntity<T> {
    public static final int SUCCESS_CODE = 0;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
