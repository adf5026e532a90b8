/*
 * Wraps a reward video ad SDK so a caller can start an ad and then read its progress from public
 * flags. initGDTSDK initializes the SDK with the app ID. Each openAds call stores a code, builds a
 * new ad for the position ID with this object as listener, and loads it. The SDK's callbacks then
 * drive the flags: a successful load shows the ad right away, reward and completion mark it
 * earned, and close or error mark it finished. canReceive and videoCompleted persist across ads
 * until the caller clears them with the setter methods.
 */
package com.obtario.hzdlm.gdt;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Locale;
import java.util.Map;

public class GDTManager implements RewardVideoADListener {
    public boolean adLoaded;
    public boolean videoCached;
    public boolean canReceive;
    public boolean videoCompleted;
    public boolean showing;
    public boolean isClosed = true;
    public boolean exposing;
    public boolean isError;
    /**
     * Caller-supplied value from openAds; it survives the close only if the reward or completion
     * callback fired, otherwise it is emptied.
     */
    public String code;
    private String PosId = "YOUR_GDT_POS_ID";
    private String APPID = "YOUR_GDT_APP_ID";
    /**
     * Used for toasts; openAds replaces it on each call, so messages appear on the latest activity
     * passed in.
     */
    private Activity mActivity;
    RewardVideoAD rewardVideoAD;
    private String demoGameUrlDefault = "https://developers.adnet.qq.com/open/tryable?debug=unsdk";

    /**
     * Each call builds a new ad object and loads it, open and clear of errors until it closes or
     * fails. Showing happens automatically in onADLoad.
     */
    public void openAds(Activity activity, String code) {
        this.code = code;
        isClosed = false;
        isError = false;
        mActivity = activity;
        // A fresh ad object per call; load, show and close results come back through this object's
        // listener methods.
        rewardVideoAD = new RewardVideoAD(mActivity, PosId, this);
        rewardVideoAD.loadAD();
    }

    public void initGDTSDK(Activity activity) {
        mActivity = activity;
        GDTAdSdk.init(activity, APPID);
    }

    @Override
    public void onADLoad() {
        adLoaded = true;
        Log.i("GDTManager", "load ad success ! ");
        if (adLoaded) {
            // The ad is shown only if it has not been shown yet and is still valid; otherwise a
            // toast explains why, and no flag changes, so isClosed stays false.
            if (!rewardVideoAD.hasShown()) {
                if (rewardVideoAD.isValid()) {
                    rewardVideoAD.showAD(); // 展示广告
                } else {
                    Toast.makeText(mActivity, "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mActivity, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mActivity, "成功加载广告后再进行广告展示！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVideoCached() {
        videoCached = true;
        Log.i("GDTManager", "onVideoCached");
    }

    @Override
    public void onADShow() {
        Log.i("GDTManager", "onADShow");
        showing = true;
    }

    @Override
    public void onADExpose() {
        Log.i("GDTManager", "onADExpose");
        exposing = true;
    }

    @Override
    public void onReward(Map<String, Object> map) {
        Log.i("GDTManager", "onReward " + map.get("transId"));
        canReceive = true;

    }

    @Override
    public void onADClick() {
        Log.i("GDTManager", "onADClick");
    }

    @Override
    public void onVideoComplete() {
        Log.i("GDTManager", "onVideoComplete");
        videoCompleted = true;
    }

    @Override
    public void onADClose() {
        Log.i("GDTManager", "onADClose");
        // An ad closed before reward or completion loses its code; for example, closing early
        // leaves code as an empty string.
        if (!canReceive && !videoCompleted) {
            code = "";
        }
        adLoaded = false;
        videoCached = false;
        isClosed = true;
        showing = false;
        exposing = false;
        isError = false;
    }

    @Override
    public void onError(AdError adError) {
        String msg = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
        // isClosed is not set here, so after a failure the caller sees isError true and isClosed
        // false until setIsClosed or a later close.
        isError = true;
    }

    /**
     * Clears videoCompleted despite the name; nothing else in this class resets it, so completion
     * stays flagged until this is called.
     */
    public void setVideoCompleted() {
        Log.i("GDTManager", "setVideoCompleted");
        videoCompleted = false;
    }

    /**
     * Clears canReceive; it is otherwise only ever set, by onReward, so a reward stays flagged
     * across later ads until this runs.
     */
    public void setCanReceive() {
        Log.i("GDTManager", "setCanReceive");
        canReceive = false;
    }

    public void setIsClosed() {
        Log.i("GDTManager", "setIsClosed");
        isClosed = true;
    }
}
