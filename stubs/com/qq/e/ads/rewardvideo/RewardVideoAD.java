// Stand-in for the GDT ad SDK's reward video ad. No ad service here: loadAD reports load and cache,
// showAD plays the ad through show, expose, video complete, reward and close, each posted in order
// on the main looper. Loading before GDTAdSdk.init reports an error instead.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (!GDTAdSdk.isInitialized()) {
            main.post(() -> listener.onError(new AdError(1, "SDK未初始化")));
            return;
        }
        main.post(listener::onADLoad);
        main.post(listener::onVideoCached);
    }

    public boolean hasShown() {
        return shown;
    }

    public boolean isValid() {
        return true;
    }

    public void showAD() {
        shown = true;
        Map<String, Object> reward = new HashMap<>();
        reward.put("transId", posId + "-" + UUID.randomUUID());
        main.post(listener::onADShow);
        main.post(listener::onADExpose);
        main.post(listener::onVideoComplete);
        main.post(() -> listener.onReward(reward));
        main.post(listener::onADClose);
    }
}
