/*
 * Bridges JavaScript running in an ad WebView to the native ad view, the database helper and the
 * SDK configuration. The page calls the @JavascriptInterface methods directly. Simple answers come
 * back as return values, while request results come back as "javascript:" strings handed to the ad
 * view with message code 21, calling a page-supplied callback as callback(tag, status, payload).
 * Image responses are saved as base64 data-URI text files in app-private storage, looked up by
 * file name before any network call, and read back through getAdFile. Impression and click events
 * are written to the database helper, and checkLog then forwards pending logs.
 */
package com.dordavik.android.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.dordavik.android.ad.util.DatabaseHelper;
import com.dordavik.android.ad.util.DeviceInfoManager;
import com.dordavik.android.ad.util.DeviceParamType;
import com.dordavik.android.ad.util.HttpRequestCallback;
import com.dordavik.android.ad.util.HttpRequestHelper;
import com.dordavik.android.ad.util.UtilTools;
import com.dordavik.android.embedbrowser.EmbedBrowserActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor reads the user agent from the ad view straight away, so the view must already be
 * able to supply it.
 */
public class JSInterface {
    private static final String LOG_TAG = JSInterface.class.getSimpleName();
    public Context mContext;
    private IAdView mAdView;
    private final HttpRequestHelper httpHelper;
    private final PackageManager mManager;
    /**
     * Shared scratch field that each of the three config getters overwrites with a fresh
     * ApplicationInfo carrying manifest metadata.
     */
    private ApplicationInfo info;
    private DatabaseHelper _sqldb;
    /**
     * Stays null until setInterstitialAd is called; interstitialClose checks for that.
     */
    private InterstitialAd _mInterstitialAd;

    public JSInterface(Context context, IAdView bannerView) {
        mContext = context;
        mAdView = bannerView;
        mManager = mContext.getPackageManager();
        httpHelper = new HttpRequestHelper(mContext);
        httpHelper.setUA(mAdView.getUA());
        // Impression and click logging, plus the pending-log check in checkLog, all go through
        // this helper.
        _sqldb = DatabaseHelper.getHelper(mContext);
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        _mInterstitialAd = interstitialAd;
    }

    public InterstitialAd getInterstitialAd() {
        return _mInterstitialAd;
    }

    @JavascriptInterface
    public void showAD(){
        UtilTools.debugLog("AD_JS_CALL", "start show ad.");
        mAdView.SendMessage(0);
    }
    @JavascriptInterface
    public void adLoadCompleted() {
        UtilTools.debugLog("AD_JS_CALL", "completed load ad.");
        mAdView.SendMessage(23);
    }

    @JavascriptInterface
    public void adPlay(final String adIndex) {
        UtilTools.debugLog("AD_JS_CALL", "start play ad.");
        UtilTools.benchmark(mContext, "Ad Exposed", ("Ad Index:"+adIndex));
        // Unlike the two-argument overload, this one records no impression in the database; it
        // only benchmarks and notifies the view.
        mAdView.SendMessageWithObj(22, adIndex);
    }

    @JavascriptInterface
    public void adPlay(final String adIndex, final String campaignId) {
        UtilTools.debugLog("AD_JS_CALL", "start play ad.");
        UtilTools.benchmark(mContext, "Ad Exposed", ("Ad Index:"+ adIndex+" campainId:"+campaignId));
        // The impression is logged and possibly transferred before the view is told the ad played.
        appPlay(campaignId);
        mAdView.SendMessageWithObj(22, adIndex);
    }

    @JavascriptInterface
    public void appPlay(final String campaignId) {
        _sqldb.impressionLog(campaignId, mContext);
        // Each impression gives checkLog a chance to send pending logs right away.
        checkLog();
    }

    @JavascriptInterface
    public void log(final String log, final char type) {
        // Any type other than 'I' or 'E', including 'D', goes to the debug log.
        switch (type) {
            case 'I':
                UtilTools.infoLog("AD_WEBVIEW_JS", log);
                break;
            case 'E':
                UtilTools.errorLog("AD_WEBVIEW_JS", log);
                break;
            case 'D':
                UtilTools.debugLog("AD_WEBVIEW_JS", log);
                break;
            default:
                UtilTools.debugLog("AD_WEBVIEW_JS", log);
        }
    }

    @JavascriptInterface
    public void request(final int tag, String url, final String callback, final String encodetype) {
        UtilTools.debugLog("request ctag:", Integer.toString(tag));
        UtilTools.debugLog("url:", url);
        Pattern p = Pattern.compile("(([\\w.-]*)\\.(jpg|jpeg|png|gif))");
        Matcher m = p.matcher(url);
        if (m.find()) {
            String adCacheFile = m.group(1);
            File adFile = new File(mContext.getFilesDir() + "/" + adCacheFile);
            // A cache hit answers with status 1 and the bare file name, with no network access.
            // The page is expected to load the content through getAdFile.
            if (adFile.exists()) {
                String callFunc = "javascript:" + callback + "(" + tag + ",1,'" + adFile.getName() + "')";
                mAdView.SendMessageWithObj(21, callFunc);
                return;
            }
        }
        // When offline the method returns without calling the callback, so the page never gets a
        // reply for this tag.
        if (!DeviceInfoManager.getTheManager().isNetworkAvailable(mContext)) {
            UtilTools.debugLog("Request is network unavailable ", url);
            return;
        }
        // A new helper is built for every request and given the ad view's current user agent.
        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(mContext);
        httpRequestHelper.setUA(mAdView.getUA());
        UtilTools.benchmark(mContext, "Network Request Start", url);
        httpRequestHelper.requestByGet(url, new HttpRequestCallback() {
            @Override
            public void onRequestReceived(ByteBuffer receiveData, HttpURLConnection connection) throws FileNotFoundException {
                UtilTools.debugLog("callback ctag:", Integer.toString(tag));
                UtilTools.benchmark(mContext, "Network Request Received", connection.getURL());
                // Only these four exact content-type strings count as images; any other value,
                // such as one with a charset suffix, falls through to the text branches below.
                if (
                        (connection.getContentType().equals("image/png")) ||
                                (connection.getContentType().equals("image/jpg")) ||
                                (connection.getContentType().equals("image/jpeg")) ||
                                (connection.getContentType().equals("image/gif"))
                        ) {
                    if (encodetype.equals("BASE64")) {
                        // NO_WRAP keeps the encoding on one line, so it can be embedded in a
                        // single data URI.
                        String base64 = Base64.encodeToString(receiveData.array(), Base64.NO_WRAP);

                        try {
                            // Fallback name when the URL path holds no image name: a dot plus the
                            // first 32 base64 characters with slashes removed, since a slash
                            // cannot appear in an openFileOutput name. A body encoding to fewer
                            // than 32 characters throws here and lands in the generic catch below.
                            String adFile = "." + (base64.replace("/", "")).substring(0, 32);
                            Matcher m = p.matcher(connection.getURL().getFile());
                            if (m.find()) {
                                adFile = m.group(1);
                            }

                            // The file stores a complete data URI such as
                            // "data:image/png;base64,…", so the text getAdFile returns can be used
                            // as an image source as is.
                            base64 = "data:" + connection.getContentType() + ";base64," + base64.trim();
                            // MODE_PRIVATE replaces any existing file with the same name, so a
                            // later download of the same image name overwrites the cache.
                            FileOutputStream fos = mContext.openFileOutput(adFile, Context.MODE_PRIVATE);
                            PrintStream ps = new PrintStream(fos);
                            ps.write(base64.getBytes());
                            ps.close();

                            // Answers with the saved file name rather than the data, which keeps
                            // the javascript: string short; the page fetches the content through
                            // getAdFile.
                            String callFunc = "javascript:" + callback + "(" + tag + ",1,'" + adFile + "')";
                            UtilTools.debugLog(LOG_TAG, "Ad is received and "+callFunc);
                            mAdView.SendMessageWithObj(21, callFunc);
                        } catch (FileNotFoundException e) {
                            UtilTools.toast(mContext, "Ad file save error of FileNotFoundException...");
                            e.printStackTrace();
                        } catch (IOException e) {
                            UtilTools.toast(mContext, "Ad file save error of IOException...");
                            e.printStackTrace();
                        } catch (Exception e) {
                            UtilTools.toast(mContext, "Ad file save error of Exception...");
                            e.printStackTrace();
                        }

                    } else {
                        // An image fetched without BASE64 encoding is reported to the page as
                        // failure (status 0).
                        onRequestFailed(-1);
                    }
                } else if (connection.getContentType().equals("text/json") && encodetype.equals("JSON")) {
                    String res = new String(receiveData.array());
                    // JSONObject.quote turns the body into a valid JS string literal. Replacing
                    // "%" keeps percent signs from being read as URL escapes inside the
                    // javascript: URL.
                    String callFunc = "javascript:" + callback + "(" + tag + ",1," + JSONObject.quote(res).replace("%", "\\u0025") + ")";
                    mAdView.SendMessageWithObj(21, callFunc);
                } else {
                    // Any other content type gets the same quoted-text reply as the JSON branch,
                    // so "JSON" encoding makes no difference to the result.
                    String res = new String(receiveData.array());
                    String callFunc = "javascript:" + callback + "(" + tag + ",1," + JSONObject.quote(res).replace("%", "\\u0025") + ")";
                    mAdView.SendMessageWithObj(21, callFunc);
                }
            }

            @Override
            public void onRequestFailed(int err_code) {
                // Failure replies carry status 0 and an empty string, whatever error code is
                // passed.
                String callFunc = "javascript:" + callback + "(" + tag + ",0,'')";
                mAdView.SendMessageWithObj(21, callFunc);
            }
        });
    }

    @JavascriptInterface
    public String getViewSize() {
        // Returns "" when there is no ad view or JSON building fails. Otherwise it returns
        // something like {"width":320,"height":50}.
        String szJsonStr = "";
        try {
            if(mAdView != null) {
                JSONObject jsonObj = new JSONObject();
                int adWidth = mAdView.getAdWidth();
                int adHeight = mAdView.getAdHeight();
                UtilTools.debugLog("JSInterface,getViewSize,ViewWidth:" + adWidth);
                UtilTools.debugLog("JSInterface,getViewSize,ViewHeight:" + adHeight);
                jsonObj.put("width", adWidth);
                jsonObj.put("height", adHeight);
                szJsonStr = jsonObj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return szJsonStr;
    }

    @JavascriptInterface
    public String getUUID() {
        return DeviceInfoManager.getTheManager().getDeviceAndroidID(mContext);
    }

    @JavascriptInterface
    public int getMarqueeFrequency() {
        int serverTimeLimit;
        int timeLimit;
        // Server value in milliseconds, default 1000. A non-numeric config value makes parseInt
        // throw out of this method, because it sits outside the try.
        serverTimeLimit = Integer.parseInt(AdSDKConfig.getInstance().getConfig(AdSDKConfig.ConfigKey.REFRESH_FREQUENCY_LIMIT, Integer.toString(1000)));

        try {
            info = mManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Manifest metadata is given in seconds. If the key is missing or metaData is null,
            // unboxing throws, is caught below and falls back to 1000.
            timeLimit = (Integer) info.metaData.get("adCarouselFrequency");
            timeLimit *= 1000;
        } catch (PackageManager.NameNotFoundException e) {
            timeLimit = 1000;
            UtilTools.debugLog(LOG_TAG, "Application data is existed.");
        } catch (Exception e) {
            timeLimit = 1000;
        }
        // The larger value wins. With metadata 5 the result is 5000 ms; with server 8000 and
        // metadata 5 it stays 8000.
        if (timeLimit > serverTimeLimit) {
            serverTimeLimit = timeLimit;
        }
        return serverTimeLimit;
    }

    @JavascriptInterface
    public double getAdExpireMinute() {
        int serverExpireLongTime;
        int expireLongTime;
        // Server default is 2 minutes; parseInt sits outside the try, as in getMarqueeFrequency.
        serverExpireLongTime = Integer.parseInt(AdSDKConfig.getInstance().getConfig(AdSDKConfig.ConfigKey.EXPIRE_MIN, Integer.toString(2)));

        try {
            info = mManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            expireLongTime = (Integer) info.metaData.get("adLifeMinute");
        } catch (PackageManager.NameNotFoundException e) {
            expireLongTime = 2;
            UtilTools.debugLog(LOG_TAG, "Application data is not existed.");
        } catch (Exception e) {
            expireLongTime = 2;
        }
        // Takes the larger of server and manifest values. The int is widened to double on return,
        // so it is always a whole number of minutes.
        if (expireLongTime > serverExpireLongTime) {
            serverExpireLongTime = expireLongTime;
        }
        return serverExpireLongTime;
    }

    @JavascriptInterface
    public int getAdsQuantity() {
        int serverAdsQuantity;
        int adsQuantity;
        serverAdsQuantity = Integer.parseInt(AdSDKConfig.getInstance().getConfig(AdSDKConfig.ConfigKey.ADS_QUANTITY, Integer.toString(10)));
        UtilTools.debugLog(LOG_TAG, "Ad Master Quantity: " + serverAdsQuantity);
        try {
            info = mManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key, a missing metaData bundle or a non-Integer value all throw and fall
            // back to 10.
            adsQuantity = (Integer) info.metaData.get("adQuantity");
        } catch (PackageManager.NameNotFoundException e) {
            adsQuantity = 10;
            UtilTools.debugLog(LOG_TAG, "Application data is not existed.");
        } catch (Exception e) {
            adsQuantity = 10;
        }
        // Unlike the other two getters, this one keeps the smaller value. With server 10 and
        // metadata 6 it returns 6; with metadata 15 it returns 10.
        if (adsQuantity <= serverAdsQuantity) {
            serverAdsQuantity = adsQuantity;
        }
        return serverAdsQuantity;
    }

    @JavascriptInterface
    public String getSlotUri() {
        return AdSDKConfig.getInstance().getConfig(AdSDKConfig.ConfigKey.SLOT_URI, "");
    }

    @JavascriptInterface
    public String getClickUri() {
        return AdSDKConfig.getInstance().getConfig(AdSDKConfig.ConfigKey.CLICK_URI, "");
    }

    @JavascriptInterface
    public void redirectAD(final String url) {
        // Offline clicks are ignored entirely: no browser, no message to the view.
        if(!DeviceInfoManager.getTheManager().isNetworkAvailable(mContext))  return ;

        UtilTools.debugLog(LOG_TAG, "redirect URL:" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Required because mContext is not necessarily an Activity, and starting an activity from
        // a non-Activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setClass sends the VIEW intent explicitly to the embedded browser rather than to any
        // external app that handles the URL.
        intent.setClass(mContext, EmbedBrowserActivity.class);
        mContext.startActivity(intent);
        mAdView.SendMessageWithObj(24, url);
    }

    @JavascriptInterface
    public void redirectAD(final String url,final String campaignId) {
        if(!DeviceInfoManager.getTheManager().isNetworkAvailable(mContext))  return ;

        UtilTools.debugLog(LOG_TAG, "redirect URL:" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, EmbedBrowserActivity.class);
        mContext.startActivity(intent);

        // The click is recorded only after the browser launch has been requested.
        _sqldb.clickLog(campaignId);
        checkLog();
        mAdView.SendMessageWithObj(24, url);
    }
    /**
     * Sends logs only when the helper reports pending ones. The current timestamp is passed to
     * queryLog, and the ad view's request goes along with the result to transferLog.
     */
    private void checkLog() {
        if(_sqldb.checkHasTranslog()) {
            UtilTools.transferLog(_sqldb.queryLog(UtilTools.getTimestamp()),
                    mAdView.getAdRequest(), mContext);
        }
    }
    @JavascriptInterface
    public boolean isNetworkAvailable() {
        return mAdView.isNetworkAvailable();
    }

    @JavascriptInterface
    public String getPubInfo() {
        return UtilTools.getPubFromApplicationInfo(mAdView.getAdRequest(), mContext);
    }

    @JavascriptInterface
    public String getSDKVersion() {
        return AdSDKConfig.getInstance().getSDKVersion();
    }

    @JavascriptInterface
    public void setMaterialSize(final int width,final int height) {
        mAdView.setMaterialSize(width, height);
    }

    @JavascriptInterface
    public float getDeviceDensity() {
        return mAdView.getDensity();
    }

    @JavascriptInterface
    public String getAdFile(String adFileURI) {
        // The name is resolved inside app-private storage, the same place request() writes to;
        // try-with-resources closes the stream on every path.
        try (FileInputStream inputStream = mContext.openFileInput(adFileURI)) {
            byte[] buff = new byte[1024];
            StringBuilder sb = new StringBuilder("");
            int hasRead;
            while ((hasRead = inputStream.read(buff)) > 0) {
                // US-ASCII decoding per 1024-byte chunk is enough because the stored data URIs are
                // pure ASCII, so no character can span two chunks.
                sb.append(new String(buff, 0, hasRead, "US-ASCII"));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            UtilTools.debugLog("AD_HTTP", "json parse failed.");
        }
        // A missing file or read error yields "", not null.
        return "";
    }

    @JavascriptInterface
    public String getDeviceParam(String paramType) {
        // An unrecognised parameter type returns the literal string "null", not a Java null.
        String paramValue = "null";
        DeviceInfoManager theMgr = DeviceInfoManager.getTheManager();

        if (paramType.equals(DeviceParamType.DEVICE_ANDROID_ID)) {
            paramValue = theMgr.getDeviceAndroidID(mContext);
        } else if (paramType.equals(DeviceParamType.DEVICE_DENSITY)) {
            paramValue = String.valueOf(theMgr.getDensity(mContext));
        } else if (paramType.equals(DeviceParamType.DEVICE_IMSI)) {
            paramValue = theMgr.getIMSI(mContext);
        } else if (paramType.equals(DeviceParamType.DEVICE_MAC)) {
            paramValue = theMgr.getMAC(mContext);
        } else if (paramType.equals(DeviceParamType.DEVICE_NETWORK_TYPE)) {
            paramValue = theMgr.getNetWorkType(mContext);
        } else if (paramType.equals(DeviceParamType.APN)) {
            paramValue = theMgr.getAPN(mContext);
        } else if (paramType.equals(DeviceParamType.DEVICE_ORIENTATION)) {
            paramValue = theMgr.getOrientation(mContext);
        } else if (paramType.equals(DeviceParamType.DEVICE_SCREEN_HEIGHT)) {
            paramValue = String.valueOf(theMgr.getScreenHeight(mContext));
        } else if (paramType.equals(DeviceParamType.DEVICE_SCREEN_WIDTH)) {
            paramValue = String.valueOf(theMgr.getScreenWidth(mContext));
        } else if (paramType.equals(DeviceParamType.LOCATION_TYPE)) {
            paramValue = String.valueOf(theMgr.getLocationType());
        } else if (paramType.equals(DeviceParamType.USER_AGENT)) {
            paramValue = mAdView.getUA();
        } else if (paramType.equals(DeviceParamType.ANDROID_SDK_VERSION)) {
            paramValue = theMgr.getOSVersion();
        } else if (paramType.equals(DeviceParamType.DEVICE_NETWORK_IP_ADDRESS)) {
            paramValue = (!"gprs".equals(theMgr.getNetWorkType(mContext))) ? AdSDKConfig.getInstance().getConfig(AdSDKConfig.ConfigKey.REMOTE_IP, "0.0.0.0") :
                    theMgr.checkOSVersionAdvanced(Build.VERSION_CODES.ICE_CREAM_SANDWICH, true) ? DeviceInfoManager.getLocalIpAddressV4() : theMgr.getLocalIpAddress();
        } else if (paramType.equals(DeviceParamType.CELL_ID_INFO)) {
            ArrayList<String> info = new ArrayList<String>();
            JSONArray cellInfos = theMgr.getCellIDInfo(mContext);
            if (cellInfos != null) {
                for (int i = 0; i < cellInfos.length(); i++) {
                    try {
                        // Entries that fail to read are skipped silently. A null cell array yields
                        // "[]", and otherwise the result looks like "[a, b]" from
                        // ArrayList.toString.
                        info.add(cellInfos.get(i).toString());
                    } catch (Exception e) {
                    }
                }
            }
            paramValue = info.toString();
        }
        return paramValue;
    }

    @JavascriptInterface
    public String getSDKConfig(String keyName) {
        // Passes any raw key straight through to the config, with "" as the default.
        return AdSDKConfig.getInstance().getConfig(keyName, "");
    }

    //For Interstitial
    @JavascriptInterface
    public void interstitialClose() {
        // Does nothing when no interstitial has been attached with setInterstitialAd.
        if(_mInterstitialAd != null)
            _mInterstitialAd.hide();
    }
}
