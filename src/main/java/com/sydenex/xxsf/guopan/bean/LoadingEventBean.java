/*
 * Write-only holder of a code, data and message, all strings; it has setters but no getters.
 */
package com.sydenex.xxsf.guopan.bean;

public class LoadingEventBean {
    private String code;
    private String data;
    private String msg;

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
