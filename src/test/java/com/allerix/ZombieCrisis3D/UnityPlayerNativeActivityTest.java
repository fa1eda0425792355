/*
 * Robolectric tests that drive the game activity and check what it does with the ad views, the ad
 * SDK, the payment SDK and the Unity player. The checks mostly use recorded log lines and the
 * views collected in RecordingWebView.AD_VIEWS. Ad views are identified by creation order: index 0
 * is the banner, 1 the interstitial and 2 the app wall. Main-looper work runs through idle or by
 * advancing the looper clock, and SDKCore test switches choose the product list and whether a
 * payment succeeds.
 */
package com.allerix.ZombieCrisis3D;

import static com.dordavik.android.ad.RecordingWebView.AD_VIEWS;
import static com.dordavik.android.ad.RecordingWebView.bridge;
import static com.dordavik.android.ad.RecordingWebView.idle;
import static com.dordavik.android.ad.RecordingWebView.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dordavik.android.ad.AdView;
import com.dordavik.android.ad.RecordingWebView;
import com.iinmobi.adsdk.AdSdk;
import com.ninegame.payment.sdk.Product;
import com.ninegame.payment.sdk.SDKCore;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class UnityPlayerNativeActivityTest {
    private ActivityController<UnityPlayerNativeActivity> controller;

    @Before
    public void setUp() {
        // AD_VIEWS is static, so it is emptied before each test to keep indices 0 to 2 pointing at
        // this test's views.
        AD_VIEWS.clear();
        SDKCore.setTestProducts(Collections.emptyList());
        // Each test starts with no products and with payments set to fail, unless the test changes
        // these.
        SDKCore.setTestPaySucceeds(false);
    }

    private UnityPlayerNativeActivity start() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        return controller.get();
    }

    private static boolean sent(String message) {
        return logged("Unity", message);
    }

    @Test
    public void launchLoadsAdsStartsSdksAndForwardsLifecycle() {
        UnityPlayerNativeActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // Creation order matters here: the banner's view comes first and the interstitial's
        // second, each loaded with its own pub.
        assertEquals("http://127.0.0.1:47231/slot?pub=YOUR_BANNER_PUB_ID", shadowOf(AD_VIEWS.get(0)).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:47231/slot?pub=YOUR_INTERSTITIAL_PUB_ID", shadowOf(AD_VIEWS.get(1)).getLastLoadedUrl());
        assertTrue(logged("AdSdk", "start"));
        assertTrue(logged("SDKCore", "initSDK YOUR_APP_ID"));

        controller.pause().resume().windowFocusChanged(true);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // KEYCODE_A is 29 and the repeat count is 3, which is why the forwarded call reads
        // "onKeyMultiple 29 x3".
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3)));
        controller.pause().stop().destroy();
        // Each lifecycle step above must show up as one of these messages under the "Unity" tag,
        // with "quit" expected once the activity is destroyed.
        for (String call : new String[]{"created", "init 1", "pause", "resume", "windowFocusChanged true",
                "configurationChanged", "onKeyMultiple 29 x3", "quit"}) {
            assertTrue(call, sent(call));
        }
        assertTrue(logged("SDKCore", "exitSDK"));
    }

    @Test
    public void adSettingDrivesTheAdBox() {
        UnityPlayerNativeActivity activity = start();
        AdSdk sdk = AdSdk.getInstance();
        activity.ADSetting(0);
        idle();
        assertTrue(sdk.showAppList && sdk.showPictureAd && sdk.chestAnimation && sdk.running);
        // Setting 0 is expected to switch on the app list, picture ad, chest animation and running
        // state with two ad locations, and to start the box with that count.
        assertEquals(2, sdk.locationQuantity);
        assertTrue(logged("AdSdk", "activityStart 2"));
        activity.ADSetting(1);
        activity.ADSetting(2);
        activity.ADSetting(3);
        activity.ADSetting(7);
        // After settings 1, 2, 3 and 7, the box must have stopped, a jump to the app list with 10
        // must be logged, and the "haha" error line must appear.
        idle();
        assertFalse(sdk.running);
        assertTrue(logged("AdSdk", "gotoAppList 10"));
        assertTrue(logged("haha", "ADSetting ERROR "));
    }

    @Test
    public void paymentInitSendsTheCurrencyIdThreeSecondsLater() {
        SDKCore.setTestProducts(List.of(new Product("CNY-7")));
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // At 2900 ms the currency message is still pending, and 200 ms more (3100 ms in all)
        // delivers it, which brackets a three-second delay.
        assertFalse(sent("LeTangSDK.SetCurrencyID(CNY-7)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(sent("LeTangSDK.SetCurrencyID(CNY-7)"));
    }

    @Test
    public void purchaseReportsTheProductIndexOrFailure() {
        UnityPlayerNativeActivity activity = start();
        // With no products and a failing payment, the purchase logs the failure and reports no
        // PayOK.
        activity.PAYNow(3);
        idle();
        assertTrue(logged("haha", " ------- Pay Fail -------"));
        assertFalse(sent("LeTangSDK.PayOK(3)"));

        SDKCore.setTestProducts(List.of(new Product("CNY-7")));
        SDKCore.setTestPaySucceeds(true);
        activity.PAYNow(3);
        idle();
        assertTrue(sent("LeTangSDK.PayOK(3)"));
        activity.ProductShow();
        idle();
        // ProductShow is expected to log a JSON parse error and still report PayOK with index 0.
        assertTrue(logged("haha", "JSONObject pase error"));
        assertTrue(sent("LeTangSDK.PayOK(0)"));
    }

    @Test
    public void bannerShowsOnlyWhenLoadedAndAsked() {
        UnityPlayerNativeActivity activity = start();
        AdView banner = AD_VIEWS.get(0);
        activity.SetUCADShow(true);
        idle();
        // Asking to show before the page has reported loading leaves the banner hidden.
        assertEquals(View.GONE, banner.getVisibility());
        bridge(banner).adLoadCompleted();
        idle();
        activity.SetUCADShow(true);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getParent());
        activity.SetUCADShow(false);
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void ucadOpenPutsTheBannerInABottomLeftPopup() {
        UnityPlayerNativeActivity activity = start();
        activity.UCADOpen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(AD_VIEWS.get(0), popup.getContentView());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) AD_VIEWS.get(0).getRootView().getLayoutParams();
        // The popup holds the banner itself, anchored bottom-left through its root window's
        // gravity.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, params.gravity);
    }

    @Test
    public void interstitialShowsOnlyOnceLoadedAndBackHidesIt() {
        UnityPlayerNativeActivity activity = start();
        activity.DisplayInterstitial();
        idle();
        // Asking to display the interstitial before it has loaded opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        bridge(AD_VIEWS.get(1)).adLoadCompleted();
        activity.DisplayInterstitial();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog does not dismiss itself on back, so this close must come through the ad's
        // listener.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appWallShowsTheWallAdOnceLoaded() {
        UnityPlayerNativeActivity activity = start();
        activity.UCADAppWall();
        AdView wall = AD_VIEWS.get(2);
        // The wall is the third ad view, created only when the app wall is requested, and it loads
        // with the wall pub.
        assertEquals("http://127.0.0.1:47231/slot?pub=YOUR_WALL_PUB_ID", shadowOf(wall).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
        bridge(wall).adLoadCompleted();
        idle();
        // A dialog must be showing only after the wall's load is reported and the looper has run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noInternalTipsShowsTheNoNetworkToast() {
        start().noInternalTips();
        idle();
        assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
    }
}
