/*
 * Robolectric tests that drive MainActivity through its page. Each test builds a fresh activity,
 * takes the inner system WebView and its client, and then calls the client's hooks or the android
 * bridge methods directly. They check loaded URLs, started intents, dialogs and the state IGPApi
 * records. IGPApi's login succeeds only when the gp.account system property is set, so tests set
 * it before logging in and reset clears it. What the activity hands back to the page is read by
 * parsing the last javascript:userInfo(...) URL.
 */
package com.sydenex.xxsf.guopan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.Utils;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sydenex.xxsf.guopan.view.MyWebView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page a fresh activity loads first and reloads after an SDK logout.
     */
    private static final String UNION_LOGIN = "https://m.gameportal.example/unionapp/unionlogin.html?gid=3626"
            + "&packagename=com.sydenex.xxsf.guopan&version=2";
    /**
     * Rebuilt before every test by start; page is the system WebView inside MyWebView, the one
     * ShadowWebView can inspect.
     */
    private MainActivity activity;
    private android.webkit.WebView page;
    private ShadowWebView web;
    private WebViewClient client;

    @Before
    public void start() {
        // a device starts utilcodex once a process; here each test has a new application
        Utils.init(RuntimeEnvironment.getApplication());
        // The client comes from the shadow, so tests call its hooks directly instead of through a
        // real page load.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (android.webkit.WebView) activity.<MyWebView>findViewById(R.id.webView).getView();
        web = shadowOf(page);
        client = web.getWebViewClient();
    }

    @After
    public void reset() {
        // Both are global to the JVM: a scheduler handler one test installs and the account that
        // makes login succeed would otherwise leak into later tests.
        RxJavaPlugins.reset();
        System.clearProperty("gp.account");
    }

    @Test
    public void openShowsSplashOverUnionLoginWithBridge() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlView).getVisibility());
        assertEquals(UNION_LOGIN, web.getLastLoadedUrl());
        assertSame(activity, web.getJavascriptInterface("android"));
        assertTrue(page.getSettings().getBlockNetworkImage());
        // The handler and error are null, so this passes only if the client's handler tolerates
        // both; afterwards mixed content mode is 2, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE.
        client.onReceivedSslError(page, null, null);
        assertEquals(2, page.getSettings().getMixedContentMode());
    }

    @Test
    public void splashHidesTwoSecondsAfterPageStarts() {
        TestScheduler scheduler = new TestScheduler();
        // Must be installed before onPageStarted, because Schedulers.computation() consults the
        // handler when the delayed task is created.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        client.onPageStarted(page, UNION_LOGIN, null);
        client.onPageFinished(page, UNION_LOGIN);
        // onPageFinished lifts the image block MyWebView sets in its constructor.
        assertFalse(page.getSettings().getBlockNetworkImage());
        // The delay runs from onPageStarted: after 1000 ms the splash is still visible, and after
        // 2000 ms in all it is gone.
        scheduler.advanceTimeBy(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlView).getVisibility());
        scheduler.advanceTimeBy(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.rlView).getVisibility());
    }

    @Test
    public void payLinksWithNoAppDoNotCrash() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents
        // nothing resolves, as on a device without the payment apps; both links must still be
        // consumed.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "weixin://wap/pay?id=7"));
        assertTrue(client.shouldOverrideUrlLoading(page, "alipay://pay"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Turned off again so the browser intent from the button is recorded instead of throwing.
        shadowOf(activity.getApplication()).checkActivities(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper before reading started activities.
        shadowOf(Looper.getMainLooper()).idle();
        assertViewStarted("https://d.alipay.com");
    }

    @Test
    public void linksRouteByScheme() {
        // App schemes such as alipays and weixin leave the WebView and start an ACTION_VIEW
        // intent.
        assertTrue(client.shouldOverrideUrlLoading(page, "alipays://pay"));
        assertViewStarted("alipays://pay");
        assertTrue(client.shouldOverrideUrlLoading(page, "weixin://wap/pay?id=7"));
        assertViewStarted("weixin://wap/pay?id=7");
        // Web links load in the same view; only this one carries the portal Referer, and the
        // qq.com link below gets none.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://a.example/g"));
        assertEquals("https://a.example/g", web.getLastLoadedUrl());
        assertEquals("http://m.gameportal.example", web.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://qq.com/x"));
        assertEquals("http://qq.com/x", web.getLastLoadedUrl());
        assertNull(web.getLastAdditionalHttpHeaders().get("Referer"));
        // tel: returns true yet loads nothing: the last URL stays the qq.com one.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:123"));
        assertEquals("http://qq.com/x", web.getLastLoadedUrl());
    }

    @Test
    public void loginHandsPageTheUserEscapedForTheLiteral() {
        System.setProperty("gp.account", "O'Neil\\x");
        bridge().login();
        // Trace: the account O'Neil\x becomes O'Neil\\x in JSON because the backslash is doubled;
        // the single-quoted JavaScript literal then doubles each backslash again and puts one
        // before the quote, giving O\'Neil\\\\x.
        assertTrue(web.getLastLoadedUrl().contains("O\\'Neil\\\\\\\\x"));
        JsonObject event = userInfo();
        assertEquals("200", event.get("code").getAsString());
        JsonObject data = event.getAsJsonObject("data");
        assertEquals("O'Neil\\x", data.get("uname").getAsString());
        // xid and access_token come straight from IGPApi's getLoginUin and getLoginToken after a
        // successful login.
        assertEquals(activity.mIGPApi.getLoginUin(), data.get("xid").getAsString());
        assertEquals(activity.mIGPApi.getLoginToken(), data.get("access_token").getAsString());
    }

    @Test
    public void loginFailureHandsPageTheReason() {
        // gp.account is unset, so IGPApi.login reports mErrCode 1 with its mExt message.
        bridge().login();
        // Drains the main looper before the page's last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject event = userInfo();
        assertEquals("507", event.get("code").getAsString());
        // The page gets code 507 and the SDK's mExt text after the prefix resultMsg = .
        assertEquals("resultMsg = no account: set -Dgp.account", event.get("data").getAsString());
    }

    @Test
    public void sdkLogoutReloadsUnionLogin() {
        System.setProperty("gp.account", "tester");
        bridge().login();
        // Calls the observer the activity registered with setSDKInnerEventObserver, as the SDK
        // does on logout.
        activity.mIGPApi.innerEventObserver.onSdkLogout();
        assertEquals(UNION_LOGIN, web.getLastLoadedUrl());
    }

    @Test
    public void payOrderHandsSdkThePayment() {
        // Login fails here because gp.account is unset, yet payOrder still hands the payment to
        // buy.
        bridge().login();
        bridge().payOrder("{\"itemPrice\":\"6.5\",\"itemOrigPrice\":\"8\",\"itemCount\":3,\"rate\":10}");
        GPSDKGamePayment payment = activity.mIGPApi.payment;
        // 6.5 is exact in float, so a delta of 0 holds once the text "6.5" is parsed.
        assertEquals(6.5f, payment.mItemPrice, 0);
        assertEquals(3, payment.mItemCount);
        assertSame(activity, payment.mCurrentActivity);
    }

    @Test
    public void notifyZoneMapsPlayerTypes() {
        bridge().login();
        String[] types = {"TYPE_CREATE_ROLE", "TYPE_ENTER_GAME", "TYPE_LEVEL_UP", "TYPE_EXIT_GAME", "OTHER"};
        // Any unrecognized type, here OTHER, falls back to 100, the same code as TYPE_ENTER_GAME.
        int[] codes = {102, 100, 101, 103, 100};
        for (int i = 0; i < types.length; i++) {
            bridge().notifyZone("{\"type\":\"" + types[i] + "\",\"gameLevel\":\"9\"}");
            // uploadPlayerInfo replaces playerInfo each time, so it always holds the latest call's
            // values.
            assertEquals(types[i], codes[i], activity.mIGPApi.playerInfo.mType);
        }
        assertEquals("9", activity.mIGPApi.playerInfo.mGameLevel);
    }

    @Test
    public void backKeyExitsThroughTheSdk() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Before login the back key is consumed without exiting; no security manager is installed
        // yet, so a System.exit here would end the test JVM.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        bridge().login();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns the activity's System.exit into an exception carrying the status, so the
                // test checks for status 0 and keeps running.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only if onKeyDown returned without calling System.exit.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Always removed, so later tests and the runner can exit normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void downloadApkInstallsOrToastsFailure() throws Exception {
        // A 404 makes DownloadTask throw an IOException whose message holds HTTP 404, and the
        // activity shows it in a toast after its fixed failure text.
        Toast toast = download(404, new byte[1], ShadowToast::getLatestToast);
        String text = ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.startsWith("下载失败...") && text.contains("404"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 300 KiB takes at least 38 reads of 8192 bytes, so progress is posted many times before
        // the finish; the fixed seed keeps the bytes repeatable.
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        Intent install = download(200, apk, () -> shadowOf(activity.getApplication()).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载", shadowOf(dialog).getTitle().toString());
        // The last reported fraction is 1.0, which the dialog shows as 100.
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
        // DownloadTask writes to the public Downloads directory under the requested file name.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** Serves status and body on 127.0.0.1 to the page's download, until result has a value. */
    private <T> T download(int status, byte[] body, Supplier<T> result) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reports below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The declared length equals the body length, so DownloadTask knows the total and can
            // compute a fraction.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            bridge().downloadApk("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk", "game.apk");
            // Polls at most 1000 times with 10 ms sleeps. DownloadTask downloads on its own thread
            // and posts its callbacks to the main looper, which runs them only when idled here.
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = result.get();
                if (value != null) {
                    return value;
                }
                Thread.sleep(10);
            }
            throw new AssertionError("timed out");
        } finally {
            // stop(0) shuts the server at once, so each call frees its port even when it times
            // out.
            server.stop(0);
        }
    }

    private MainActivity bridge() {
        // The object registered under the JavaScript name android, which is the activity, so tests
        // call its bridge methods as page script would.
        return (MainActivity) web.getJavascriptInterface("android");
    }

    private JsonObject userInfo() {
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:userInfo('") && url.endsWith("')"));
        // 21 is the length of javascript:userInfo(' and 2 drops the closing ')'. Then \' becomes '
        // and each \\ becomes \, which undoes only these two escapes so the JSON parses.
        String literal = url.substring(21, url.length() - 2).replace("\\'", "'").replace("\\\\", "\\");
        return JsonParser.parseString(literal).getAsJsonObject();
    }

    private void assertViewStarted(String uri) {
        // Consumes the next recorded intent, so successive calls check starts in order; with none
        // recorded it is null and the next line throws.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }
}
