/*
 * Runs a web game portal inside a WebView and connects the page's JavaScript to the IGPApi game
 * SDK for login, payment, player reporting and APK downloads. onCreate sets up a WebView client
 * that hides the splash layer, routes payment URLs and adds a Referer header. It exposes this
 * activity to scripts as "android" and loads the union login page. The page then calls login(),
 * which fills mIGPApi and reports the outcome back through javascript:userInfo(...). payOrder,
 * notifyZone and the back-key exit all use mIGPApi, so they depend on a login call having run
 * first.
 */
package com.sydenex.xxsf.guopan;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.sydenex.xxsf.guopan.base.BaseActivity;
import com.sydenex.xxsf.guopan.bean.InfoBean;
import com.sydenex.xxsf.guopan.bean.LoadingEventBean;
import com.sydenex.xxsf.guopan.bean.LoginCallBean;
import com.sydenex.xxsf.guopan.bean.OrderBean;
import com.sydenex.xxsf.guopan.event.LoadingEvent;
import com.sydenex.xxsf.guopan.view.MyWebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {
    private MyWebView webView;
    private RelativeLayout rlView;
    private View view;
    private String openIds = "";
    private boolean adReady = false;
    /**
     * Assigned asynchronously inside the login() callback chain and null until then. Each
     * JavaScript call to login replaces it. onKeyDown checks it for null, while payOrder and
     * notifyZone dereference it directly.
     */
    IGPApi mIGPApi;
    /**
     * Public so the anonymous download listener can reach the running task. Every downloadApk call
     * overwrites it with the newest download.
     */
    public DownloadTask task;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        rlView = findViewById(R.id.rlView);
        view = findViewById(R.id.view);
        // Registers the WebView as a lifecycle observer so it receives this activity's lifecycle
        // events.
        getLifecycle().addObserver(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                           SslError sslError) {
                // On an SSL error this only switches the settings to compatibility mixed-content
                // mode, and only on API 21 and above, where setMixedContentMode exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
            }

            // These timestamps belong to the client instance and are shared across page loads, so
            // each onPageStarted overwrites the start time used by the next onPageFinished.
            long startTime;
            long endTime;

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                startTime = TimeUtils.getNowMills();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                LogUtils.e("onPageFinished");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Lifts any network-image block once the page has finished, so images load
                        // after the page content.
                        webView.getSettings().setBlockNetworkImage(false);
                        endTime = TimeUtils.getNowMills();
                        // The elapsed load time in milliseconds feeds the splash delay below. For
                        // example, a 500 ms load waits another 1500 ms, while a 2600 ms load waits
                        // 0 ms.
                        long span = TimeUtils.getTimeSpan(endTime, startTime, TimeConstants.MSEC);
                        // keep the splash layer visible for at least two seconds
                        Observable.timer((span > 2000) ? 0 : 2000 - span, TimeUnit.MILLISECONDS)
                                .subscribe(new Observer<Long>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Long aLong) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LogUtils.e(e.getMessage());
                                    }

                                    @Override
                                    public void onComplete() {
                                        // Observable.timer completes on RxJava's computation
                                        // scheduler, so hiding the view must hop back to the UI
                                        // thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Hides the splash overlay, revealing the WebView
                                                // underneath.
                                                rlView.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });
                    }
                });
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

            }

            // Every URL returns true, so the WebView never navigates on its own; each case is
            // either handed to another app or loaded manually with extra headers.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Map<String, String> extraHeaders = new HashMap<>();
                // The "alipay" prefix also matches "alipays:". startActivity throws when no app
                // can handle the URI, and the dialog then offers to open the Alipay download page
                // in a browser.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    // WeChat pay URLs go to the WeChat app; if none is installed, the resulting
                    // exception becomes a long toast.
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showLong("未检测到微信客户端，请安装后重试。");
                    }
                    return true;
                } else {
                    // contains() matches "qq.com" anywhere in the URL, including query strings.
                    // Every other URL loaded here carries this Referer.
                    if (!url.contains("qq.com")) {
                        extraHeaders.put("Referer", "http://m.gameportal.example");
                    }
                    // The "http" prefix already covers "https". Any other scheme is swallowed:
                    // true is returned without loading anything.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } else {
                        return true;
                    }
                }

            }
        });
        // Makes the public @JavascriptInterface methods (login, payOrder, notifyZone, downloadApk)
        // callable from page scripts as window.android.
        webView.addJavascriptInterface(this, "android");
        // Initial page. The same method reloads it when the SDK reports a logout.
        loadUnionLogin();
    }

    private void loadUnionLogin() {
        // The app's package name is appended at runtime, so the page receives whichever package is
        // installed.
        webView.loadUrl("https://m.gameportal.example/unionapp/unionlogin.html?" +
                "gid=3626&packagename=" + AppUtils.getAppPackageName() + "&version=2");
    }

    /**
     * Wraps the SDK credentials in a LoadingEvent with code "200" and hands it to the page's
     * userInfo function. The same token fills both access_token and token, and the xid fills both
     * uid and xid.
     */
    private void loginSuccess(String token, String xid, String userName) {
        final LoginCallBean loginCallBean = new LoginCallBean();
        loginCallBean.setUid(xid);
        loginCallBean.setCode("1");
        loginCallBean.setQhage(20);
        loginCallBean.setAccess_token(token);
        loginCallBean.setMsg("登陆成功");
        loginCallBean.setGameuid("");
        loginCallBean.setXid(xid);
        loginCallBean.setUname(userName);
        loginCallBean.setShowxh(1);
        loginCallBean.setToken(token);
        loginCallBean.setUnid("guopanapp");
        final LoadingEvent event = new LoadingEvent<>();
        event.setCode("200");
        event.setMsg("登陆成功");
        event.setData(loginCallBean);
        // The WebView must be driven from the UI thread, so the script call is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // escape for the single-quoted JavaScript string literal
                String json = GsonUtils.toJson(event).replace("\\", "\\\\").replace("'", "\\'");
                // A user name such as O'Neil becomes O\'Neil, so the quote cannot end the
                // JavaScript literal early. Backslashes are doubled first so the added escapes are
                // not themselves doubled.
                webView.loadUrl("javascript:userInfo('" + json + "')");
            }
        });
    }

    /**
     * Reports a failed login to the same userInfo function, with code "507" and the SDK's message
     * embedded in data.
     */
    private void loginFailure(String msg) {
        LoadingEventBean bean = new LoadingEventBean();
        bean.setCode("507");
        bean.setData("resultMsg = " + msg);
        bean.setMsg("登陆失败");
        // webView.post queues the script on the main thread, just as runOnUiThread does in
        // loginSuccess.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // escape for the single-quoted JavaScript string literal
                String json = GsonUtils.toJson(bean).replace("\\", "\\\\").replace("'", "\\'");
                webView.loadUrl("javascript:userInfo('" + json + "')");
            }
        });
    }

    @JavascriptInterface
    public void login() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPApiFactory.getGPApiForMarshmellow(MainActivity.this, new Callback() {
                    @Override
                    public void onCallBack(IGPApi iGPApi) {
                        mIGPApi = iGPApi;
                        // The app id and key are the literal values passed here.
                        mIGPApi.initSdk(MainActivity.this, "YOUR_APP_ID", "YOUR_APP_KEY", new IGPSDKInitObsv() {
                            @Override
                            public void onInitFinish(GPSDKInitResult gpsdkInitResult) {
                                LogUtils.e(gpsdkInitResult.toString());
                                mIGPApi.login(MainActivity.this, new IGPUserObsv() {
                                    @Override
                                    public void onFinish(GPUserResult gpUserResult) {
                                        LogUtils.e(gpUserResult.toString());
                                        // An error code of 0 is treated as success, and the token,
                                        // uin and account name are then read back from the API
                                        // object.
                                        if (gpUserResult.mErrCode == 0) {
                                            loginSuccess(mIGPApi.getLoginToken(), mIGPApi.getLoginUin(), mIGPApi.getAccountName());
                                        } else {
                                            loginFailure(gpUserResult.mExt);
                                        }
                                    }
                                });
                                // Registered after login has been started. A logout inside the SDK
                                // reloads the union login page; switching accounts triggers
                                // nothing.
                                mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
                                    @Override
                                    public void onSdkLogout() {
                                        loadUnionLogin();
                                    }

                                    @Override
                                    public void onSdkSwitchAccount() {

                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted only after login has created mIGPApi. Before that, the
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mIGPApi != null) {
            mIGPApi.exit(new IGPExitObsv() {
                @Override
                public void onExitFinish(GPExitResult gpExitResult) {
                    // The app is killed whenever the SDK's exit callback fires, whatever
                    // GPExitResult holds.
                    AppUtils.exitApp();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void sdkLogin() {
    }

    @JavascriptInterface
    public void payOrder(final String json) {
        LogUtils.e(json);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OrderBean orderBean = GsonUtils.fromJson(json, OrderBean.class);
                GPSDKGamePayment gpsdkGamePayment = new GPSDKGamePayment();
                gpsdkGamePayment.mItemName = orderBean.getItemName();
                gpsdkGamePayment.mPaymentDes = orderBean.getPaymentDes();
                // Float.parseFloat turns "6.00" into 6.0f. A non-numeric price throws
                // NumberFormatException, and a null price throws NullPointerException.
                gpsdkGamePayment.mItemPrice = Float.parseFloat(orderBean.getItemPrice());
                gpsdkGamePayment.mItemOrigPrice = Float.parseFloat(orderBean.getItemOrigPrice());
                gpsdkGamePayment.mItemId = orderBean.getItemId();
                gpsdkGamePayment.mItemCount = orderBean.getItemCount();
                gpsdkGamePayment.mSerialNumber = orderBean.getSerialNumber();
                // The SDK's payment UI is attached to this activity.
                gpsdkGamePayment.mCurrentActivity = MainActivity.this;
                gpsdkGamePayment.mPlayerId = orderBean.getPlayerId();
                gpsdkGamePayment.mPlayerNickName = orderBean.getPlayerNickName();
                gpsdkGamePayment.mServerId = orderBean.getServerId();
                gpsdkGamePayment.mServerName = orderBean.getServerName();
                gpsdkGamePayment.mRate = orderBean.getRate();
                mIGPApi.buy(gpsdkGamePayment, new IGPPayObsv() {
                    @Override
                    public void onPayFinish(GPPayResult gpPayResult) {
                        // The payment result is only logged; nothing is reported back to the page.
                        LogUtils.e(gpPayResult.toString());
                    }
                });
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @JavascriptInterface
    public void notifyZone(String json) {
        LogUtils.e(json);
        InfoBean bean = GsonUtils.fromJson(json, InfoBean.class);
        // player info types: 100 enter game, 101 level up, 102 create role, 103 exit game
        int type;
        // The page's type names are mapped to the SDK's numeric player-info codes.
        if (bean.getType().equals("TYPE_CREATE_ROLE")) {
            type = 102;
        } else if (bean.getType().equals("TYPE_ENTER_GAME")) {
            type = 100;
        } else if (bean.getType().equals("TYPE_LEVEL_UP")) {
            type = 101;
        } else if (bean.getType().equals("TYPE_EXIT_GAME")) {
            type = 103;
        } else {
            // Any unrecognised type is reported as entering the game.
            type = 100;
        }
        GPSDKPlayerInfo gpsdkPlayerInfo = new GPSDKPlayerInfo();
        gpsdkPlayerInfo.mGameLevel = bean.getGameLevel();
        gpsdkPlayerInfo.mPlayerId = bean.getPlayerId();
        gpsdkPlayerInfo.mPlayerNickName = bean.getPlayerNickName();
        gpsdkPlayerInfo.mServerId = bean.getServerId();
        gpsdkPlayerInfo.mServerName = bean.getServerName();
        gpsdkPlayerInfo.mType = type;
        // The upload result is ignored.
        mIGPApi.uploadPlayerInfo(gpsdkPlayerInfo, new IGPUploadPlayerInfoObsv() {
            @Override
            public void onUploadFinish(GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {

            }
        });
    }


    @JavascriptInterface
    public void downloadApk(String url, String fileName) {
        // Creates a download task tagged "apk" and saves it. The listener is registered under the
        // same tag, and save() is called again after registering. Each call replaces the task
        // field.
        task = OkDownload.request("apk", OkGo.get(url))
                .save()
                .fileName(fileName)
                .register(new DownloadListener("apk") {

                    // Per-download listener state: the progress dialog and the last reported
                    // percentage. delta is stored but never read.
                    ProgressDialog progressDialog;
                    int lastPercent = 0;
                    int delta = 0;

                    @Override
                    public void onStart(Progress progress) {
                        // The dialog is created on start with a 0–100 scale, so fractions from
                        // onProgress must be scaled to percent.
                        progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setProgress(0);
                        progressDialog.setTitle("正在下载");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMax(100);
                        progressDialog.show();
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog removes the task through remove(false),
                                // which ends the download.
                                task.remove(false);
                            }
                        });
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        LogUtils.e("currentSize:" + progress.currentSize);
                        LogUtils.e("onProgress:" + progress.fraction * 10000f);
                        if (progressDialog != null) {
                            // The fraction runs from 0 to 1, and the cast truncates: 0.457 becomes
                            // 45.
                            int percent = (int) (progress.fraction * 100f);
                            LogUtils.e("materialDialog :" + percent);
                            delta = percent - lastPercent;
                            lastPercent = percent;
                            progressDialog.setProgress(percent);
                        }
                    }

                    @Override
                    public void onError(Progress progress) {
                        // The exception message is logged and shown twice, once on its own and
                        // once with a failure prefix, before the dialog closes.
                        LogUtils.e(progress.exception.getMessage());
                        ToastUtils.showLong(progress.exception.getMessage());
                        ToastUtils.showLong("下载失败..." + progress.exception.getMessage());
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        LogUtils.e("onFinish", file.toString());
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The finished task record is removed before the downloaded APK file is
                        // handed to the system installer.
                        task.remove(false);
                        AppUtils.installApp(file);
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                })
                .save();
        // The saved task is started only when the builder chain returned one.
        if (task != null) {
            task.start();
        }
    }

}
