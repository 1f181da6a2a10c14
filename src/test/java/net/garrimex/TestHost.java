package net.garrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.garrimex.config.LoginConfig;
import net.garrimex.data.logic.auth.LoginStatus;
import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the stub server with the SDK initialised against it, a user's login, and
 * a wait that keeps the main looper running.
 */
public final class TestHost {
    private TestHost() {
    }

    /**
     * Starts the stub server and initialises the SDK with its first app; fails unless init
     * reports success.
     */
    public static GarriMexStubServer startAndInit() throws Exception {
        return init(new GarriMexStubServer().start());
    }

    public static GarriMexStubServer init(GarriMexStubServer stub) throws Exception {
        JSONObject app = stub.data().root().getJSONArray("apps").getJSONObject(0);
        AtomicReference<Boolean> result = new AtomicReference<>();
        GarriMexSupport.init(RuntimeEnvironment.getApplication(), app.getString("appKey"), stub.baseUrl(),
                app.getString("appId"), (ret, msg) -> result.set(ret));
        idleUntil(() -> result.get() != null);
        assertTrue("init succeeded", result.get());
        return stub;
    }

    /**
     * Logs the user in as a host does; fails unless the login succeeds. The stub's seed holds
     * tasks, past tickets and an open ticket for "player_1".
     */
    public static void login(String userId) throws InterruptedException {
        AtomicReference<Integer> code = new AtomicReference<>();
        GarriMexSupport.login(new LoginConfig.Builder().setUserId(userId).build(), (c, msg) -> code.set(c));
        idleUntil(() -> code.get() != null);
        assertEquals(LoginStatus.STATUS_SUCCESS, (int) code.get());
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition reached in time", condition.getAsBoolean());
    }
}
