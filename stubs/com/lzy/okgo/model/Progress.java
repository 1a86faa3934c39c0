// Stand-in for OkGo / OkServer (README.md).
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public float fraction;
    public Throwable exception;
}
