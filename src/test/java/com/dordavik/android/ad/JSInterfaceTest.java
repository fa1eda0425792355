/*
 * Robolectric tests that call the ad page's JavaScript bridge the way the page would. They check
 * what reaches the ad listener, the Android log, a local HTTP server and the web view's loaded
 * URLs. setUp serves the SDK's configured log address with a JDK HttpServer that records every
 * request. It then builds the Unity activity and a banner AdView for publisher PUB_T whose
 * listener writes each callback into events. Listener calls and page loads run on the main looper,
 * so tests call idle() before checking them. Fetches run on other threads, so awaitRequest and
 * awaitPage poll with timeouts.
 */
package com.dordavik.android.ad;

import static com.dordavik.android.ad.RecordingWebView.AD_VIEWS;
import static com.dordavik.android.ad.RecordingWebView.bridge;
import static com.dordavik.android.ad.RecordingWebView.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allerix.ZombieCrisis3D.UnityPlayerNativeActivity;
import com.dordavik.android.ad.eventlistener.AdListener;
import com.dordavik.android.ad.util.DatabaseHelper;
import com.dordavik.android.embedbrowser.EmbedBrowserActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class JSInterfaceTest {
    /**
     * Served for every .png path; the base64 check encodes these same bytes, so only their
     * identity matters, not their content.
     */
    private static final byte[] PNG = "\u0089PNG: a small image that stands in for an ad".getBytes();
    /**
     * Filled in callback order; tests compare the whole list, so both order and count are checked.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Filled on the server's thread as path + "?" + query; a missing query becomes the literal
     * text "null", as the expected list in requestSavesImagesAndAnswersTheCallback shows.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String base;
    private UnityPlayerNativeActivity activity;
    private AdView view;
    private JSInterface js;

    @Before
    public void setUp() throws Exception {
        // the ad server's log address in the settings names this machine's loopback; serve it here
        URI logUri = URI.create(AdSDKConfig.getInstance().getConfig(AdSDKConfig.ConfigKey.LOG_URI, ""));
        // Backlog 0 takes the system default; if the configured port is taken, create throws and
        // every test fails in setUp.
        server = HttpServer.create(new InetSocketAddress(logUri.getHost(), logUri.getPort()), 0);
        // Picks type and body by suffix: .png gives PNG, .json gives {"a":1}, anything else gives
        // text holding a quote, a newline and a percent sign so escaping can be checked; paths
        // starting /missing answer 404 but still send a body.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + exchange.getRequestURI().getQuery());
            String type = path.endsWith(".png") ? "image/png" : path.endsWith(".json") ? "text/json" : "text/plain";
            byte[] body = path.endsWith(".png") ? PNG : path.endsWith(".json") ? "{\"a\":1}".getBytes() : "it's\n50%".getBytes();
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://" + logUri.getHost() + ":" + logUri.getPort();

        // AD_VIEWS is static and outlives each test; clearing it keeps index 1 in
        // interstitialCloseHidesTheShownInterstitial pointing at a view registered in this setUp.
        AD_VIEWS.clear();
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        view = new AdView(activity, AdSize.BANNER);
        AdRequest request = new AdRequest();
        request.setPub("PUB_T");
        // The publisher set here reappears as pub= in log requests and in getPubInfo.
        view.loadAd(request);
        view.setAdListener(new AdListener() {
            public void onAdOpened() {
                events.add("opened");
            }

            public void onAdLoaded() {
                events.add("loaded");
            }

            public void onAdPlay(Message message) {
                events.add("played " + message.obj);
            }

            public void onAdClicked(Message message) {
                events.add("clicked " + message.obj);
            }
        });
        js = bridge(view);
    }

    @After
    public void tearDown() {
        // Stop delay 0 releases the port at once so the next setUp can bind the same address.
        server.stop(0);
    }

    /**
     * Passing null makes the device look offline.
     */
    private void setNetwork(NetworkInfo network) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /**
     * Runs the main looper up to 100 times, sleeping 50 ms between tries, so about 5 s. It returns
     * the last loaded URL once it starts with prefix. Only the last URL is seen, so callers wait
     * for each answer before issuing the next request.
     */
    private String awaitPage(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            String url = shadowOf(view).getLastLoadedUrl();
            if (url.startsWith(prefix)) {
                return url;
            }
            Thread.sleep(50);
        }
        fail("no " + prefix);
        // Never reached, since fail throws; it only satisfies the compiler.
        return null;
    }

    private String awaitRequest() throws InterruptedException {
        String request = requests.poll(5, TimeUnit.SECONDS);
        assertTrue("no request", request != null);
        return request;
    }

    @Test
    public void pageEventsReachTheListener() {
        // Expected mapping: showAD gives opened, adLoadCompleted gives loaded and adPlay("1")
        // gives "played 1"; idle delivers the posted callbacks before the check.
        js.showAD();
        js.adLoadCompleted();
        js.adPlay("1");
        idle();
        assertEquals(List.of("opened", "loaded", "played 1"), events);
    }

    @Test
    public void impressionsAndClicksAreSentToTheLogAddressOnce() throws Exception {
        // The two-argument form also logs an impression carrying the id c-7 to /log with pub and
        // logs parameters.
        js.adPlay("2", "c-7");
        String sent = awaitRequest();
        assertTrue(sent, sent.startsWith("/log?pub=PUB_T&logs=") && sent.contains("impression") && sent.contains("c-7"));
        js.redirectAD("http://localhost/landing", "c-8");
        sent = awaitRequest();
        // No impression in the click request shows each log entry is sent once and not repeated
        // with the next.
        assertTrue(sent, sent.contains("click") && sent.contains("c-8") && !sent.contains("impression"));
        // Nothing is left in the pending-log table after both sends.
        assertFalse(DatabaseHelper.getHelper(activity).checkHasTranslog());
        idle();
        assertEquals(List.of("played 2", "clicked http://localhost/landing"), events);
    }

    @Test
    public void pageLogsAtItsLevel() {
        // 'X' is not a known level; the expected list shows it falls back to DEBUG.
        for (char level : new char[]{'I', 'E', 'D', 'X'}) {
            js.log("msg " + level, level);
        }
        List<Integer> levels = new ArrayList<>();
        ShadowLog.getLogsForTag("AD_WEBVIEW_JS").forEach(item -> levels.add(item.type));
        assertEquals(List.of(Log.INFO, Log.ERROR, Log.DEBUG, Log.DEBUG), levels);
    }

    @Test
    public void requestSavesImagesAndAnswersTheCallback() throws Exception {
        // BASE64 saves the image under its file name and answers cb(id, 1, 'name').
        js.request(1, base + "/img/123.png", "cb", "BASE64");
        assertEquals("javascript:cb(1,1,'123.png')", awaitPage("javascript:cb(1,"));
        assertEquals("data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP), js.getAdFile("123.png"));
        // A file never saved gives an empty string, not null.
        assertEquals("", js.getAdFile("456.png"));
        // Consumes the first /img/123.png fetch, so the list checked below starts at banner.png.
        awaitRequest();
        js.request(7, base + "/img/banner.png", "cb", "BASE64");
        assertEquals("javascript:cb(7,1,'banner.png')", awaitPage("javascript:cb(7,"));
        js.request(8, base + "/img/other.png", "cb", "BASE64");
        assertEquals("javascript:cb(8,1,'other.png')", awaitPage("javascript:cb(8,"));
        // Asking again for 123.png answers from the saved file: the request list below has no
        // second /img/123.png entry.
        js.request(2, base + "/img/123.png", "cb", "BASE64");
        assertEquals("javascript:cb(2,1,'123.png')", awaitPage("javascript:cb(2,"));

        js.request(3, base + "/data.json", "cb", "JSON");
        // JSON answers with the body as a double-quoted JavaScript string, inner quotes escaped:
        // {"a":1} becomes "{\"a\":1}".
        assertEquals("javascript:cb(3,1,\"{\\\"a\\\":1}\")", awaitPage("javascript:cb(3,"));
        js.request(4, base + "/text", "cb", "TEXT");
        assertEquals("javascript:cb(4,1,\"it's\\n50\\u0025\")", awaitPage("javascript:cb(4,"));
        js.request(5, base + "/missing", "cb", "TEXT");
        // A 404 answers with status 0 and an empty string.
        assertEquals("javascript:cb(5,0,'')", awaitPage("javascript:cb(5,"));
        assertEquals(List.of("/img/banner.png?null", "/img/other.png?null", "/data.json?null", "/text?null", "/missing?null"), new ArrayList<>(requests));

        setNetwork(null);
        js.request(6, base + "/text", "cb", "TEXT");
        // Gives any background fetch time to happen before checking that none did.
        Thread.sleep(200);
        idle();
        // Offline, the request is dropped: no new callback loads and the server count stays at 5.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:cb(5,"));
        assertEquals(5, requests.size());
    }

    @Test
    public void sizesFollowTheMaterialAndTheDisplay() {
        js.setMaterialSize(300, 250);
        // The size reported to the page is the material size just set, written as JSON.
        assertEquals("{\"width\":300,\"height\":250}", js.getViewSize());
        assertEquals(activity.getResources().getDisplayMetrics().density, js.getDeviceDensity(), 0f);
    }

    @Test
    public void deviceParamsComeFromTheDevice() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460001");
        shadowOf(telephony).setAllCellInfo(List.of(CellInfoGsmBuilder.newBuilder().setCellIdentity(
                CellIdentityGsmBuilder.newBuilder().setCid(42).setLac(7).setMcc("460").setMnc("01").build()).build()));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Unequal sides ensure that swapped screen_width and screen_height values would fail.
        assertTrue(metrics.widthPixels != metrics.heightPixels);

        assertEquals("a1b2", js.getUUID());
        assertEquals("a1b2", js.getDeviceParam("android_id"));
        assertEquals(String.valueOf(metrics.widthPixels), js.getDeviceParam("screen_width"));
        assertEquals(String.valueOf(metrics.heightPixels), js.getDeviceParam("screen_height"));
        assertEquals(String.valueOf(metrics.density), js.getDeviceParam("density"));
        assertEquals("460001", js.getDeviceParam("imsi"));
        // With Robolectric's default active network the type reads gprs.
        assertEquals("gprs", js.getDeviceParam("network_type"));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The apn value is read from the active network's extra info.
        shadowOf(connectivity.getActiveNetworkInfo()).setExtraInfo("cmnet");
        assertEquals("cmnet", js.getDeviceParam("apn"));
        assertEquals("portrait", js.getDeviceParam("orientation"));
        assertEquals(view.getUA(), js.getDeviceParam("user_agent"));
        assertEquals("35", js.getDeviceParam("sdk_version"));
        assertEquals("cell", js.getDeviceParam("location_type"));
        // Built from the single GSM cell set up above, with numeric cid and lac and string mcc and
        // mnc.
        assertEquals("[{\"type\":\"gsm\",\"cid\":42,\"lac\":7,\"mcc\":\"460\",\"mnc\":\"01\"}]", js.getDeviceParam("cell_id_info"));
        assertTrue(js.getDeviceParam("mac").contains(":"));
        // An unknown key gives the string "null", not a null reference.
        assertEquals("null", js.getDeviceParam("unknown"));
        assertTrue(js.isNetworkAvailable());

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", js.getDeviceParam("network_type"));
        // On this wifi network the address reads as 0.0.0.0.
        assertEquals("0.0.0.0", js.getDeviceParam("ip_address"));
        setNetwork(null);
        assertFalse(js.isNetworkAvailable());
    }

    @Test
    public void settingsAreComparedWithTheManifest() {
        assertEquals(10000, js.getMarqueeFrequency());
        assertEquals(5.0, js.getAdExpireMinute(), 0);
        // getAdsQuantity gives 5 while getSDKConfig("ads_quantity") gives "8", so the two read
        // different settings.
        assertEquals(5, js.getAdsQuantity());
        assertEquals("http://127.0.0.1:47231/slot", js.getSlotUri());
        assertEquals("http://127.0.0.1:47231/click", js.getClickUri());
        assertEquals("8", js.getSDKConfig("ads_quantity"));
        assertEquals("1.0.0", js.getSDKVersion());
        assertEquals("PUB_T", js.getPubInfo());
    }

    @Test
    public void redirectOpensTheEmbeddedBrowserOnTheUrl() {
        // The one-argument form opens the embedded browser and reports the click with the URL.
        js.redirectAD("http://localhost/landing");
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(EmbedBrowserActivity.class.getName(), started.getComponent().getClassName());
        // Building the browser from the started intent shows the URL is loaded into the WebView
        // that is the first child of its content view.
        EmbedBrowserActivity browser = Robolectric.buildActivity(EmbedBrowserActivity.class, started).setup().get();
        ViewGroup content = browser.findViewById(android.R.id.content);
        assertEquals("http://localhost/landing", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        idle();
        assertEquals(List.of("clicked http://localhost/landing"), events);

        setNetwork(null);
        js.redirectAD("http://localhost/other");
        // Offline, no browser is started.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void interstitialCloseHidesTheShownInterstitial() {
        // Index 1 is the second view to register a bridge after the clear; this test treats it as
        // the interstitial.
        AdView interstitial = AD_VIEWS.get(1);
        // Marking the interstitial loaded lets DisplayInterstitial show its dialog.
        bridge(interstitial).adLoadCompleted();
        activity.DisplayInterstitial();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        bridge(interstitial).interstitialClose();
        // Checked without idle, so the close hides the dialog at once.
        assertFalse(dialog.isShowing());
    }
}
