package com.anythink.core.api;

/** Stand-in for the rewarded-video ad SDK, which no registry serves; no ad service is rebuilt. */
public interface NetTrafficeCallback {
    void onResultCallback(boolean isEU);

    void onErrorCallback(String msg);
}
