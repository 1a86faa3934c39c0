// Stand-in for the platform SDK (README.md).
package com.flamingo.sdk.access;

/** What each of the SDK's answers holds: 0 for success, else an error code. */
public class GPResult {
    public int mErrCode;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{mErrCode=" + mErrCode + "}";
    }
}
