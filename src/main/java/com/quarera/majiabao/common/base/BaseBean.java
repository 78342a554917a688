package com.quarera.majiabao.common.base;

/**
 * The server's answer: code "0" for success, else msg tells why.
 */
public class BaseBean<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
