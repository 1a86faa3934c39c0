// Stand-in for the platform SDK (README.md).
package com.flamingo.sdk.access;

public interface Callback {
    void onCallBack(IGPApi api);
}
