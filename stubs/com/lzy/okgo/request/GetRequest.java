// Stand-in for OkGo / OkServer (README.md).
package com.lzy.okgo.request;

public class GetRequest {
    public final String url;

    public GetRequest(String url) {
        this.url = url;
    }
}
