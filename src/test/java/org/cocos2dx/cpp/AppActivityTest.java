/*
 * Checks, under Robolectric, what the game receives when AppActivity starts and MuZhiGame's static
 * calls are driven, by reading log messages under the tag cocos2dcpp. game() hands back only
 * messages it has not returned before, so a test calls it once after start() to drop start-up
 * messages before the step it checks. Most answers are posted to the main looper, so idle() or
 * runOneTask must run before asserting. bars() starts its own activity and reads the views added
 * to the content frame.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.anythink.core.api.ATSDK;
import com.privelin.ew.MuZhiGame;
import com.wexgames.llt.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import zty.sdk.model.PayResultInfo;
import zty.sdk.model.em.PayInfoEnum;

/** Each job runs from AppActivity; the native stand-in logs what the game received. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Messages already returned by game(); its size marks where the next fresh slice of the tag's
     * log begins.
     */
    private final List<String> seen = new ArrayList<>();

    private AppActivity start() {
        // setup() drives create, start and resume, so onCreate and its MuZhiGame hand-over have
        // run when this returns.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper so far, including the answers GameSDK posts
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game received since the last call. */
    private List<String> game() {
        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
            all.add(item.msg);
        }
        // Relies on the log only growing: with 3 messages seen and 5 logged, subList(3, 5) yields
        // the 2 new ones; a log cleared mid-test would make seen larger than all and subList would
        // throw.
        List<String> fresh = new ArrayList<>(all.subList(seen.size(), all.size()));
        seen.addAll(fresh);
        return fresh;
    }

    @Test
    public void startKeepsOneIdAndRegistersWithTheGame() {
        AppActivity first = start();
        // The id must equal the stored key and stay the same after a second start, which shows it
        // is read back rather than made anew.
        String id = AppActivity.getUniqueID();
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(first).getString("unique_id", null));
        assertTrue(game().contains("nativeRegisterPlugin"));
        start();
        assertEquals(id, AppActivity.getUniqueID());
    }

    @Test
    public void backKeyReachesTheGame() {
        AppActivity activity = start();
        game();
        // Activity starts tracking back on the down event and calls onBackPressed on the up event,
        // so the pair is needed to produce exactly one nativeSystemBack.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("nativeSystemBack"), game());
    }

    /** The bars added over the game's frame, each as "drawable x y width height". */
    private List<String> bars(float w, float h) {
        AppActivity activity = start();
        // The size is set before onLogoFinished; the launch message is logged at once, while the
        // bars exist only after idle() runs the queued work.
        MuZhiGame.setScreenSize(w, h);
        MuZhiGame.onLogoFinished();
        assertTrue(game().contains("nativeLaunchGame"));
        idle();
        List<String> bars = new ArrayList<>();
        // Child 0 of the content view is the FrameLayout AppActivity set; every child of it is
        // cast to ImageView, so any other view added there would fail this helper.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < frame.getChildCount(); i++) {
            ImageView bar = (ImageView) frame.getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
            // Robolectric keeps the resource id a drawable was made from, which is turned back
            // into its entry name such as board_u.
            int drawable = shadowOf(bar.getDrawable()).getCreatedFromResId();
            bars.add(activity.getResources().getResourceEntryName(drawable) + " " + lp.leftMargin
                     + " " + lp.topMargin + " " + lp.width + " " + lp.height);
        }
        return bars;
    }

    @Test
    public void tallScreenGetsTopAndBottomBars() {
        // The bars are 239 high at top 0 and at 2161, so 2161 + 239 = 2400 reaches the bottom edge
        // and a band of 1922 pixels stays between them.
        assertEquals(Arrays.asList("board_u 0 0 1080 239", "board_d 0 2161 1080 239"), bars(1080, 2400));
    }

    @Test
    public void wideScreenGetsSideBarsAndNearDesignRatioOrNoSizeGetsNone() {
        // At 1080x1600 a 9:16 area is 1600 * 9 / 16 = 900 wide, leaving (1080 - 900) / 2 = 90 for
        // each side bar, the right one at 990; 1080x1920 is exactly 9:16 and gets none, as does a
        // 0x0 size.
        assertEquals(Arrays.asList("board_l 0 0 90 1600", "board_r 990 0 90 1600"), bars(1080, 1600));
        assertEquals(Arrays.asList(), bars(1080, 1920));
        assertEquals(Arrays.asList(), bars(0, 0));
    }

    @Test
    public void loginHandsTheUniqueIdToTheGame() {
        start();
        game();
        // GameSDK answers the login on the main looper, so idle() is needed; the game gets
        // AppActivity's id, not the random uid that login reported.
        MuZhiGame.login();
        idle();
        assertEquals(Arrays.asList("nativeLoginFinish true " + AppActivity.getUniqueID()), game());
    }

    @Test
    public void loginWithoutAgeOrSessionIsNotPassedOnAndLogoutIs() {
        start();
        game();
        // Age 0 and a null session are each dropped with no message, while logout reaches the game
        // at once, without any looper run.
        MuZhiGame.singleton().onLoginSucess("u", "s", 0, "n");
        MuZhiGame.singleton().onLoginSucess("u", null, 18, "n");
        assertEquals(Arrays.asList(), game());
        MuZhiGame.singleton().onLogoutSucess();
        assertEquals(Arrays.asList("nativeLogout"), game());
    }

    @Test
    public void unpaidOrderReachesTheGame() {
        start();
        game();
        // The stub answers every order with PAY_FAIL; the message lists the second, first and
        // third arguments in that order.
        MuZhiGame.startOrder("p-1", "o-7", "r-3", 5, "hero", 600, "gems", "");
        idle();
        assertEquals(Arrays.asList("nativePayFinish false o-7 p-1 r-3"), game());
    }

    @Test
    public void paidOrderReachesTheGameAndClearsThePendingOrder() {
        start();
        game();
        MuZhiGame.startOrder("p-1", "o-7", "r-3", 5, "hero", 600, "gems", "");
        // Runs only the first queued task, so GameSDK's PAY_FAIL answer is still waiting when the
        // success is delivered by hand; that success clears the pending order, which is why the
        // late failure carries null ids.
        shadowOf(Looper.getMainLooper()).runOneTask();
        PayResultInfo paid = new PayResultInfo();
        paid.retCode = PayInfoEnum.PayResult.PAY_SUCC;
        MuZhiGame.singleton().onPayResult(paid);
        idle();
        assertEquals(Arrays.asList("nativePayFinish true o-7 p-1 r-3",
                                   "nativePayFinish false null null null"), game());
    }

    @Test
    public void uploadNeedsEverySaveFile() throws Exception {
        AppActivity activity = start();
        File save = new File(activity.getFilesDir(), "save.dat");
        File id = new File(activity.getFilesDir(), "id.dat");
        Files.write(save.toPath(), "level 9".getBytes());
        game();
        // id.dat does not exist yet, so the upload fails before copying anything and the game gets
        // no message; once both files exist it succeeds.
        MuZhiGame.uploadSave(save.getPath(), id.getPath());
        idle();
        assertEquals(Arrays.asList(), game());
        Files.write(id.toPath(), "id".getBytes());
        MuZhiGame.uploadSave(save.getPath(), id.getPath());
        idle();
        assertEquals(Arrays.asList("nativeUpSaveSucceed"), game());
    }

    @Test
    public void downloadPutsTheUploadBackOrFailsWithNothingStored() throws Exception {
        AppActivity activity = start();
        File save = new File(activity.getFilesDir(), "save.dat");
        File id = new File(activity.getFilesDir(), "id.dat");
        game();
        // Nothing was uploaded, so the store folder is missing and its reason reaches the game;
        // after an upload, download writes "level 9" back over the later "level 1".
        MuZhiGame.downloadSave();
        idle();
        assertEquals(Arrays.asList("nativeDownSaveFailed no save stored"), game());
        Files.write(save.toPath(), "level 9".getBytes());
        Files.write(id.toPath(), "id".getBytes());
        MuZhiGame.uploadSave(save.getPath(), id.getPath());
        idle();
        Files.write(save.toPath(), "level 1".getBytes());
        MuZhiGame.downloadSave();
        idle();
        assertEquals("level 9", new String(Files.readAllBytes(save.toPath())));
        assertEquals(Arrays.asList("nativeUpSaveSucceed", "nativeDownSaveSucceed"), game());
    }

    @Test
    public void restoredIdIsUsedFromTheNextStart() {
        start();
        // restoreSave shows a dialog saying the save was downloaded and asking for a restart; the
        // new id is taken up when the next start() reads the stored key.
        MuZhiGame.restoreSave("restored-id");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("下载存档成功，请重新启动游戏。", shadowOf(dialog).getMessage().toString());
        start();
        game();
        MuZhiGame.login();
        idle();
        assertEquals(Arrays.asList("nativeLoginFinish true restored-id"), game());
    }

    /** Loads and shows one ad; a second show without a load finds none. */
    private void watchAd() {
        MuZhiGame.loadInterstitial();
        idle();
        game();
        // showInterstitial returns true only while an ad is ready; the first show uses the ad up,
        // so the second returns false and sends nothing.
        assertTrue(MuZhiGame.showInterstitial());
        idle();
        assertEquals(Arrays.asList("nativeAdReward", "nativeAdClose"), game());
        assertFalse(MuZhiGame.showInterstitial());
        idle();
        assertEquals(Arrays.asList(), game());
    }

    @Test
    public void rewardedAdWithoutConsentStepOutsideTheEu() {
        AppActivity activity = start();
        assertFalse(game().contains("nativeUploadLog onAuthResult: 1"));
        // No consent page runs outside the EU, yet something stores level 0, which differs from
        // ATSDK's unset default of 2.
        assertEquals(0, ATSDK.getGDPRDataLevel(activity));
        watchAd();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void euStartAsksForConsentBeforeTheAd() {
        AppActivity activity = start();
        // The de-rDE locale gives country DE, which ATSDK counts as EU, so consent is asked,
        // answers 1, is logged and is stored as the level.
        assertTrue(game().contains("nativeUploadLog onAuthResult: 1"));
        assertEquals(1, ATSDK.getGDPRDataLevel(activity));
        watchAd();
    }

    @Test
    public void adShownTwiceBeforeTheLooperRunsReportsTheFailure() {
        start();
        MuZhiGame.loadInterstitial();
        idle();
        game();
        // Each show only queues the playing, so the ad is still ready at both calls and both
        // return true; when idle runs them, the second finds the ad used up and its failure goes
        // out through nativeUploadLog.
        assertTrue(MuZhiGame.showInterstitial());
        assertTrue(MuZhiGame.showInterstitial());
        idle();
        assertEquals(Arrays.asList("nativeAdReward", "nativeAdClose",
                                   "nativeUploadLog onRewardedVideoAdPlayFailed: no ad ready"), game());
    }
}
