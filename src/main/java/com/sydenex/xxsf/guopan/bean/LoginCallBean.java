/*
 * Write-only record of a login outcome: there are only setters, so these fields can be read back
 * only through reflection, for example by a serializer. The data that MainActivityTest parses from
 * the page's userInfo call uses uname, xid and access_token keys. Those keys match these field
 * names exactly, including the underscore.
 */
package com.sydenex.xxsf.guopan.bean;

public class LoginCallBean {
    private String uid;
    private String code;
    private int qhage;
    /**
     * The underscore stays in the name so a reflective serializer emits the key access_token, not
     * accessToken.
     */
    private String access_token;
    private String msg;
    private String gameuid;
    private String xid;
    private String uname;
    private int showxh;
    private String token;
    private String unid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setQhage(int qhage) {
        this.qhage = qhage;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setGameuid(String gameuid) {
        this.gameuid = gameuid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setShowxh(int showxh) {
        this.showxh = showxh;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }
}
