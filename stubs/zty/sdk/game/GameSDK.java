package zty.sdk.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import zty.sdk.em.AgeEnum;
import zty.sdk.listener.GameSDKLoginListener;
import zty.sdk.listener.GameSDKPayResultListener;
import zty.sdk.listener.GameSDKStoreListener;
import zty.sdk.model.PayResultInfo;
import zty.sdk.model.StoreInfo;
import zty.sdk.model.em.PayInfoEnum;

/**
 * Stand-in for the publisher's login, payment and cloud-save SDK, which no registry serves. Sign-in
 * and billing are plain stand-ins (every login is a new guest, every order stays unpaid); the save
 * server is a folder inside the activity's files folder. Every answer comes on the main looper.
 */
public class GameSDK {
    protected static Activity s_activity;
    protected static GameSDKLoginListener s_login_listener;

    public static void initSDK(Activity activity, GameSDKLoginListener listener, boolean debug,
                               boolean landscape, AgeEnum.AGEHINT age_hint) {
        s_activity = activity;
        s_login_listener = listener;
    }

    public static void Login() {
        post(() -> s_login_listener.onLoginSucess(UUID.randomUUID().toString(),
                                                  UUID.randomUUID().toString(), 18, "guest"));
    }

    /**
     * The order and activity are ignored here; the real SDK starts paying for the order it is
     * given.
     */
    public static void startPay(Activity activity, JSONObject order,
                                GameSDKPayResultListener listener) {
        PayResultInfo info = new PayResultInfo();
        info.retCode = PayInfoEnum.PayResult.PAY_FAIL;
        post(() -> listener.onPayResult(info));
    }

    /** Copies each file into the store under its own absolute path. */
    public static void UploadStore(String[] files, GameSDKStoreListener listener) {
        try {
            for (String name : files) {
                if (!new File(name).isFile()) {
                    throw new IOException("no save file " + name);
                }
            }
            for (String name : files) {
                Path source = Paths.get(name).toAbsolutePath();
                Path stored = store().resolve(source.getRoot().relativize(source));
                Files.createDirectories(stored.getParent());
                Files.copy(source, stored, StandardCopyOption.REPLACE_EXISTING);
            }
            post(() -> listener.onStoreSucess(new StoreInfo()));
        } catch (IOException e) {
            post(() -> listener.onStoreFailed(e.getMessage()));
        }
    }

    /** Copies every stored file back to the path it came from. */
    public static void ReloadStore(GameSDKStoreListener listener) {
        try {
            if (!Files.isDirectory(store())) {
                throw new IOException("no save stored");
            }
            List<Path> stored;
            try (Stream<Path> walk = Files.walk(store())) {
                stored = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            for (Path file : stored) {
                Path target = Paths.get("/").resolve(store().relativize(file));
                Files.createDirectories(target.getParent());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
            post(() -> listener.onStoreSucess(new StoreInfo()));
        } catch (IOException e) {
            post(() -> listener.onStoreFailed(e.getMessage()));
        }
    }

    protected static Path store() {
        return new File(s_activity.getFilesDir(), "save_store").toPath();
    }

    protected static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
