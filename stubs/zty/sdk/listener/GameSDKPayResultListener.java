package zty.sdk.listener;

import zty.sdk.model.PayResultInfo;

/** Stand-in for the publisher's login, payment and cloud-save SDK, which no registry serves. */
public interface GameSDKPayResultListener {
    void onPayResult(PayResultInfo info);
}
