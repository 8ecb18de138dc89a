package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/** Stand-in for TalkingData's game analytics SDK, which no registry serves: it only logs its start. */
public class TalkingDataGA {
    public static void init(Context context, String appId, String channel) {
        Log.i("TalkingDataGA", "init " + appId + ", channel " + channel);
    }
}
