/*
 * Connects the native game layer to Android services: account login, payment and cloud saves
 * through GameSDK, a rewarded video ad, analytics and crash reporting. Native code calls the
 * static methods here, and most of them post their work to the main thread. Results come back
 * through SDK callbacks on the single instance, which forward them to native code via the declared
 * native methods. onCreate must run first, because every helper reaches the activity through the
 * singleton. Three kinds of static state link calls: the screen size that showBoard reads, the
 * pending order that startOrder saves and onPayResult consumes, and the ad object that loadAd and
 * showAd need.
 */
package com.privelin.ew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATGDPRAuthCallback;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.core.api.NetTrafficeCallback;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TalkingDataGA;
import com.wexgames.llt.R;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

import zty.sdk.em.AgeEnum;
import zty.sdk.game.GameSDK;
import zty.sdk.listener.GameSDKLoginListener;
import zty.sdk.listener.GameSDKPayResultListener;
import zty.sdk.listener.GameSDKStoreListener;
import zty.sdk.model.PayResultInfo;
import zty.sdk.model.StoreInfo;
import zty.sdk.model.em.PayInfoEnum;

/**
 * Implements the login, payment and ad listener interfaces, so the one instance returned by
 * singleton() can be handed to each SDK and receive all their callbacks.
 */
public class MuZhiGame implements GameSDKLoginListener, GameSDKPayResultListener,
    ATRewardVideoListener
{
    /**
     * Created on the first call to singleton(); static methods called from native code reach the
     * activity through it.
     */
    protected static MuZhiGame s_muzhi_game;
    public static String TAG = "iMonsterMZYW";
    public static String TD_CHANNEL = "MZYW_And_taptap";
    protected Activity _main_activity;
    protected String _uuid;

    /**
     * Set by setScreenSize. While either value is zero, showBoard treats the size as unknown and
     * adds no bars.
     */
    protected static float s_screen_width = 0;
    protected static float s_screen_height = 0;

    /**
     * Hold the last order passed to startOrder, so onPayResult can tell native code which order
     * finished. onPayResult resets all three to null.
     */
    protected static String s_pending_pid;
    protected static String s_pending_order_id;
    protected static String s_pending_role_id;

    public static String AD2_APP_ID = "YOUR_AD_APP_ID";
    public static String AD2_APP_KEY = "YOUR_AD_APP_KEY";
    public static String AD2_PLACE_ID = "YOUR_AD_PLACEMENT_ID";

    /**
     * The onCreate, loadAd and showAd ad paths only run when this is 2.
     */
    public static int AD_PLATFORM = 2;

    /**
     * Stays null until initAd succeeds. Until then loadAd and showAd return early, so ad calls
     * made before the consent check finishes do nothing.
     */
    protected ATRewardVideoAd _reward_ad_2 = null;

    public MuZhiGame() {}

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static MuZhiGame singleton() {
        if (s_muzhi_game == null) {
            s_muzhi_game = new MuZhiGame();
        }
        return s_muzhi_game;
    }

    public Activity getMainActivity() {
        return _main_activity;
    }

    /**
     * Registers the native plugin before setting up any SDK. The activity is stored early because
     * initAd and the static helpers read it through getMainActivity.
     */
    public void onCreate(final Activity activity, String uuid) {
        nativeRegisterPlugin();
        TalkingDataGA.init(activity, "YOUR_TALKINGDATA_APP_ID", TD_CHANNEL);
        _main_activity = activity;
        _uuid = uuid;

        // Passes this instance as the login listener, so onLoginSucess and onLogoutSucess are
        // delivered here.
        GameSDK.initSDK(activity, this, false, true, AgeEnum.AGEHINT.EIGHT);

        // tx_bugly
        CrashReport.initCrashReport(activity.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        if (AD_PLATFORM == 2) {
            ATSDK.setNetworkLogDebug(true);
            // Ad setup is asynchronous: initAd is called from one of the callbacks below, not
            // directly. The ad object can therefore still be null after onCreate returns.
            ATSDK.checkIsEuTraffic(activity, new NetTrafficeCallback() {
                public void onResultCallback(boolean is_eu_traffic) {
                    // EU traffic with an undecided GDPR level: ask the user first
                    if (is_eu_traffic && ATSDK.getGDPRDataLevel(activity) == 2) {
                        ATSDK.showGdprAuth(activity, new ATGDPRAuthCallback() {
                            public void onAuthResult(int level) {
                                nativeUploadLog("onAuthResult: " + level);
                                // Stores the level the user chose before initAd runs, so initAd no
                                // longer sees level 2 and leaves this choice in place.
                                ATSDK.setGDPRUploadDataLevel(activity, level);
                                initAd();
                            }

                            // No initAd call on this path, so _reward_ad_2 stays null and every
                            // later loadAd or showAd returns early.
                            public void onPageLoadFail() {
                                nativeUploadLog("onPageLoadFail");
                                Log.e(TAG, "showGdprAuth failed.");
                            }
                        });
                    } else {
                        initAd();
                    } 
                }

                // When the region check itself errors, ads are still set up, using initAd's
                // handling of an undecided level.
                public void onErrorCallback(String msg) {
                    Log.i(TAG, "onErrorCallback:" + msg);
                    initAd();
                }
            });
        }
    }

    /**
     * If the data level is still 2 when this runs (for example after the region check reported an
     * error), it is set to 0 before the SDK starts. Any exception is sent to the native log and
     * swallowed, which leaves _reward_ad_2 null.
     */
    public void initAd() {
        try {
            if (ATSDK.getGDPRDataLevel(_main_activity) == 2) {
                ATSDK.setGDPRUploadDataLevel(_main_activity, 0);
            }
            ATSDK.init(_main_activity, AD2_APP_ID, AD2_APP_KEY);
            _reward_ad_2 = new ATRewardVideoAd(_main_activity, AD2_PLACE_ID);
            _reward_ad_2.setAdListener(this);
        }
        catch (Exception e) {
            nativeUploadLog("initAd exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void openMiniGames () {
    }

    // Adds border images on the long sides when the screen ratio differs from the design ratio
    public static void showBoard() {
        // Read on the calling thread before posting, so onCreate must already have stored the
        // activity.
        final Activity activity = MuZhiGame.singleton().getMainActivity();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                float w = s_screen_width;
                float h = s_screen_height;
                Log.i(MuZhiGame.TAG, "screen size: " + w + " x " + h);
                // A zero width or height means setScreenSize has not been called yet. In that case
                // nothing is drawn.
                if (w != 0 && h != 0) {
                    int bar_size;
                    float ratio = h / w;
                    int[] images;
                    int[] offsets;
                    // Ratios from 1.76 to 1.8 are close enough to the design ratio that no bars
                    // are added. For example, 1080 x 1920 gives 1.777.
                    if (ratio >= 1.76 && ratio <= 1.8)
                    {
                        return;
                    }
                    // Consumes every touch on a bar, so taps on the bars never reach the game view
                    // under them.
                    View.OnTouchListener touch_blocker = new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent e) {
                                return true;
                            } 
                        };
                    // The bars are added after the existing children of the first view under the
                    // content root, so they draw on top of the game view.
                    ViewGroup vg = (ViewGroup) ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
                    // Design ratio of height to width. For 1080 x 2400, ratio is about 2.22, so
                    // bar_size = (2400 - 1080 * 1.7786666) / 2 = 239 and the bottom bar starts at
                    // y = 2161.
                    float design_ratio = 1.7786666f;
                    if (ratio > design_ratio) {
                        bar_size = (int) ((h - w * design_ratio) / 2);
                        images = new int[] {R.drawable.board_u, R.drawable.board_d};
                        // The top bar starts at y 0 and the bottom bar ends at the bottom edge.
                        // This leaves a middle band about w * design_ratio pixels tall uncovered.
                        offsets = new int[] {0, (int)(h - bar_size)};
                        Log.i(TAG, "hh: " + bar_size + ", y: " + offsets[1]);
                        // Each pass adds one bar, full width and bar_size tall, placed by its top
                        // margin.
                        for (int i = 0; i < 2; ++i) {
                            ImageView iv = new ImageView(activity);
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)w, bar_size);
                            lp.setMargins(0, offsets[i],0, 0);
                            iv.setImageResource(images[i]);
                            iv.setLayoutParams(lp); 
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            iv.setOnTouchListener(touch_blocker);
                            vg.addView(iv);
                        }
                    } else {
                        // Wider than the design ratio, so bars go on the left and right. For 1080
                        // x 1600, bar_size = (1080 - 1600 / 1.7786666) / 2 = 90 and the right bar
                        // starts at x = 990.
                        bar_size = (int) ((w - h / design_ratio) / 2);
                        images = new int[] {R.drawable.board_l, R.drawable.board_r};
                        // The left bar starts at x 0 and the right bar ends at the right edge.
                        // This leaves a middle band about h / design_ratio pixels wide.
                        offsets = new int[] {0, (int)(w - bar_size)};
                        Log.i(TAG, "hh: " + bar_size + ", x: " + offsets[1]);
                        for (int i = 0; i < 2; ++i) {
                            ImageView iv = new ImageView(activity);
                            // Each side bar is bar_size wide and full height, placed by its left
                            // margin.
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bar_size, (int)h);
                            lp.setMargins(offsets[i],0,0,0);
                            iv.setImageResource(images[i]);
                            iv.setLayoutParams(lp);
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            iv.setOnTouchListener(touch_blocker);
                            vg.addView(iv);
                        }
                        
                    }
                }
            } 
        });

    }
    
    /**
     * Returns at once and loads on the main thread. The outcome arrives later in
     * onRewardedVideoAdLoaded or onRewardedVideoAdFailed.
     */
    public void loadAd() {
        if (AD_PLATFORM == 2) {
            if (_reward_ad_2 == null) return;
            Log.i(TAG, "ad load begin.");
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                public void run() {
                    _reward_ad_2.load();
                } 
            });
        }
    }

    /**
     * Returns false when the ad was never created or is not ready, and that check runs on the
     * calling thread. Playback itself is posted to the main thread, so true means a show was
     * requested, not that the video has started.
     */
    public boolean showAd() {
        if (AD_PLATFORM == 2) {
            if (_reward_ad_2 == null) return false;
            Log.i(TAG, "ad show begin.");
            if (!_reward_ad_2.isAdReady()) {
                return false; 
            }
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                public void run() {
                    _reward_ad_2.show(_main_activity); 
                }
            });
        }
        return true; 
    }


    // native call java
    public static void onLogoFinished() {
        // Launches the native game before posting the bars. showBoard reads the screen size when
        // its task runs, so setScreenSize must have been called by then.
        nativeLaunchGame();
        showBoard();
    }

    public static void login() {
        GameSDK.Login();
    }

    /**
     * Builds the payment request and starts payment on the main thread. The price goes into
     * requestAmount unchanged, and both server fields are fixed to "1". The order id is sent under
     * two keys.
     */
    public static void startOrder(final String pid, final String order_id, 
                                  final String role_id, final int role_level,
                                  final String role_name, final int price, 
                                  final String order_name, 
                                  final String callback_url) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                Log.i(TAG, "startOrder: " + pid + ", role: " + role_id);
            
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("productId", pid);
                    obj.put("serverId", "1");
                    obj.put("roleId", role_id);
                    obj.put("level", role_level);
                    obj.put("serverName", "1");
                    obj.put("accountName", role_name);
                    obj.put("cpOrderId", order_id);
                    obj.put("cpOderId", order_id);
                    obj.put("requestAmount", price); 
                    obj.put("ratio", 100); 
                    obj.put("coinName", order_name); 
                    obj.put("verifyHost", callback_url);
                    GameSDK.startPay(MuZhiGame.singleton().getMainActivity(), 
                                     obj, MuZhiGame.singleton());
                    // Saved only after startPay returns without throwing, so onPayResult can
                    // report this order to native code. A second startOrder before the result
                    // arrives replaces these values.
                    s_pending_pid = pid;
                    s_pending_role_id = role_id;
                    s_pending_order_id = order_id;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads the save file and the id file in a single call. Only success is reported to native
     * code; a failure is just logged.
     */
    public static void uploadSave(final String filename, final String id_filename) {
        Log.i(TAG, "upload save '" + filename + "', '" + id_filename + "'.");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                String[] fns = {filename, id_filename};
                GameSDK.UploadStore(fns, new GameSDKStoreListener() {
                    public void onStoreSucess(StoreInfo storeInfo) {
                        Log.i(TAG, "upload save '" + filename + "' success.");
                        nativeUpSaveSucceed();
                    }

                    public void onStoreFailed(String reason) {
                        Log.i(TAG, "upload save '" + filename + "' fail: " + reason);
                    }
                    
                });
            }
        });        
    }
    
    /**
     * Both outcomes of the reload go back to native code, and a failure includes the SDK's reason
     * string.
     */
    public static void downloadSave() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                GameSDK.ReloadStore(
                    new GameSDKStoreListener() {
                        public void onStoreSucess(StoreInfo storeInfo) {
                            Log.i(TAG, "download save success.");
                            nativeDownSaveSucceed();
                        }

                        public void onStoreFailed(String reason) {
                            Log.i(TAG, "download save fail: " + reason);
                            nativeDownSaveFailed(reason);
                        }
                    }
                );
            }
        });
    }
    
    /**
     * Writes the given uuid under "unique_id", then shows a dialog whose only button ends the
     * process with System.exit(0).
     */
    public static void restoreSave(final String uuid) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                Log.i(TAG, "restore save: " + uuid);
                MuZhiGame self = MuZhiGame.singleton();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(self.getMainActivity()); 
                // commit() writes synchronously, so the id is stored before the dialog can end the
                // process.
                prefs.edit().putString("unique_id", uuid).commit();
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                };
                AlertDialog.Builder dialog = new AlertDialog.Builder(self.getMainActivity());
                dialog.setTitle("提示");
                dialog.setMessage("下载存档成功，请重新启动游戏。");
                dialog.setPositiveButton("ok", listener);
                dialog.show();
            }
        });
    }

    /**
     * Reports success to native code only when there is a session id and a non-zero age; any other
     * call sends nothing. Native code receives AppActivity.getUniqueID(), not the SDK's uid.
     */
    public void onLoginSucess(String uid, String session_id, int age, String nickname) {
        if (session_id != null && age != 0) {
            Log.i(TAG, "sdk login finished 10: " + uid + ", " + session_id + ", " +
                  nickname + ", " + age);
            nativeLoginFinish(true, AppActivity.getUniqueID());
            Log.i(TAG, "sdk login finished 20: " + uid + ", " + session_id + ", " +
                  nickname + ", " + age);
        
        }
    }

    public void onLoginCancelled() {
    }

    /**
     * Forwards a logout from the SDK to native code.
     */
    public void onLogoutSucess() {
        Log.i(TAG, "onLogoutSucess");
        nativeLogout();
    }

    /**
     * Kept static because showBoard takes no arguments and reads the size from here.
     */
    public static void setScreenSize(float screen_width, float screen_height) {
        s_screen_width = screen_width;
        s_screen_height = screen_height;
    }
    
    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i(TAG, "ad onRewardedVideoAdLoaded");
    }
    
    /**
     * Load failures go to the native log as well as to logcat. Nothing here retries the load.
     */
    @Override
    public void onRewardedVideoAdFailed(AdError adError) {
        nativeUploadLog("onRewardedVideoAdFailed: " + adError.getDesc());
        Log.i(TAG, "ad onRewardedVideoAdFailed: " + adError.getDesc());
    }
    
    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
        Log.i(TAG, "ad onRewardedVideoAdPlayStart");
    }
    
    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
        Log.i(TAG, "ad onRewardedVideoAdPlayEnd");
    }
    
    /**
     * Playback failures are logged the same way as load failures, and native code is not told
     * through nativeAdClose.
     */
    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
        nativeUploadLog("onRewardedVideoAdPlayFailed: " + adError.getDesc());
        Log.i(TAG, "ad onRewardedVideoAdPlayFailed: " + adError.getDesc());
    }
    
    /**
     * Native code hears about the close and the reward through separate calls, so a close can
     * arrive with no reward before it.
     */
    @Override
    public void onRewardedVideoAdClosed(ATAdInfo entity) {
        Log.i(TAG, "ad onRewardedVideoAdClosed");
        nativeAdClose();
    }
    
    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
    }
    
    /**
     * Calls nativeAdReward, which native code treats as the point where the reward is granted.
     */
    @Override
    public void onReward(ATAdInfo entity) {
        Log.i(TAG, "ad onReward");
        nativeAdReward();
    }

    /**
     * The interstitial entry points used by native code are routed to the rewarded video ad.
     */
    public static boolean showInterstitial() {
        return MuZhiGame.singleton().showAd();
    }

    public static void loadInterstitial() {
        MuZhiGame.singleton().loadAd();
    }
    
    public static boolean isInterstitialReady() {
        return true; 
    }
    
    /**
     * Implemented in native code. onCreate calls this before anything else.
     */
    public static native void nativeRegisterPlugin();
    
    public static native void nativeDownSaveSucceed();
    
    public static native void nativeDownSaveFailed(String reason);

    public static native void nativeUpSaveSucceed();

    public static native void nativeLoginFinish(boolean suc, String uuid);

    /**
     * Receives the order fields that startOrder saved, not values taken from the payment result.
     */
    public static native void nativePayFinish(boolean suc, String order_id, String pid,
                                              String role_id);

    public static native void nativeSystemBack();

    public static native void nativeLaunchGame();

    public static native void nativeAdReward();

    public static native void nativeAdClose();

    public static native void nativeLogout();

    public static native void nativeUploadLog(String msg);
    
    /**
     * Any return code other than PAY_SUCC is reported as a failure. The pending fields are reset
     * to null after reporting, whatever the outcome.
     */
    public void onPayResult(PayResultInfo result) {
        if (result.retCode == PayInfoEnum.PayResult.PAY_SUCC) {
            nativePayFinish(true, s_pending_order_id, s_pending_pid, s_pending_role_id);
        }
        else {
            nativePayFinish(false, s_pending_order_id, s_pending_pid, s_pending_role_id);
        }
        s_pending_pid = null;
        s_pending_role_id = null;
        s_pending_order_id = null;
    }

}
