// Stand-in for the platform SDK (README.md).
package com.flamingo.sdk.access;

public class GPSDKInitResult extends GPResult {
}
