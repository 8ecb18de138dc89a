package zty.sdk.listener;

/** Stand-in for the publisher's login, payment and cloud-save SDK, which no registry serves. */
public interface GameSDKLoginListener {
    void onLoginSucess(String uid, String session_id, int age, String nickname);

    void onLoginCancelled();

    void onLogoutSucess();
}
