package zty.sdk.listener;

import zty.sdk.model.StoreInfo;

/** Stand-in for the publisher's login, payment and cloud-save SDK, which no registry serves. */
public interface GameSDKStoreListener {
    void onStoreSucess(StoreInfo storeInfo);

    void onStoreFailed(String reason);
}
