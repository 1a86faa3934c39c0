package com.sydenex.xxsf.guopan.event;

/**
 * Write-only code, message and data holder whose data is typed T, unlike LoadingEventBean's
 * String.
 */
public class LoadingEvent<T> {
    private String code;
    private String msg;
    private T data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }
}
