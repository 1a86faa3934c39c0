// Stand-in for the platform SDK (README.md).
package com.flamingo.sdk.access;

import android.app.Activity;

import java.util.UUID;

public class IGPApi {
    public IGPSDKInnerEventObserver innerEventObserver;
    public GPSDKGamePayment payment;
    public GPSDKPlayerInfo playerInfo;
    private String account;
    private String token;

    public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv obsv) {
        obsv.onInitFinish(new GPSDKInitResult());
    }

    public void login(Activity activity, IGPUserObsv obsv) {
        account = System.getProperty("gp.account", "");
        GPUserResult result = new GPUserResult();
        if (account.isEmpty()) {
            result.mErrCode = 1;
            result.mExt = "no account: set -Dgp.account";
        } else {
            token = UUID.randomUUID().toString();
        }
        obsv.onFinish(result);
    }

    public String getLoginToken() {
        return token;
    }

    public String getLoginUin() {
        return Integer.toString(account.hashCode() & Integer.MAX_VALUE);
    }

    public String getAccountName() {
        return account;
    }

    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
        innerEventObserver = observer;
    }

    public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
        this.payment = payment;
        GPPayResult result = new GPPayResult();
        result.mErrCode = 1;
        obsv.onPayFinish(result);
    }

    public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
        playerInfo = info;
        obsv.onUploadFinish(new GPUploadPlayerInfoResult());
    }

    public void exit(IGPExitObsv obsv) {
        obsv.onExitFinish(new GPExitResult());
    }
}
