// Stand-in for the platform SDK (README.md).
package com.flamingo.sdk.access;

public class GPUserResult extends GPResult {
    public String mExt;

    @Override
    public String toString() {
        return "GPUserResult{mErrCode=" + mErrCode + ", mExt=" + mExt + "}";
    }
}
