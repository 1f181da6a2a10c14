/*
 * Drives session handling through GarriMexSupport against a GarriMexStubServer that TestHost
 * starts and initialises before each test: login and logout, enterprise auth, async event
 * listeners, log upload, statistics and the sampled users' event log. Each test calls the public
 * API, waits with TestHost.idleUntil for the asynchronous outcome, then checks either the request
 * bodies the stub recorded per path or the JSON it keeps under its root's "session" object. The
 * login helper turns the callback into a returned status code, so tests can read the result in
 * line. Edits to and reads of the stub's JSON are wrapped in synchronized on stub.data(), the same
 * lock kept() uses. tearDown unregisters the ENTERPRISE_AUTH and UNREAD_TASK_COUNT listeners
 * before stopping the stub.
 */
package net.garrimex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.garrimex.TestHost;
import net.garrimex.common.AppConfig;
import net.garrimex.common.UserSession;
import net.garrimex.config.LoginConfig;
import net.garrimex.data.logic.auth.LoginStatus;
import net.garrimex.data.track.event.ActionTracker;
import net.garrimex.data.track.event.utils.ActionHelper;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.event.Dispatcher;
import net.garrimex.event.EventType;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Login and logout, enterprise auth, host event listeners (the unread task
 * count among them) and log upload, statistics, against the help desk's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GarriMexSessionTest {
    /**
     * Path of the token request; counting its recorded bodies tells whether a login went to the
     * network.
     */
    private static final String TOKEN_PATH = "/sdk/api/v1/auth/token";
    private static final String UPLOAD_PATH = "/sdk/api/v1/file/upload";

    /**
     * Replaced in each setUp; every assertion on requests reads this instance's recorded data.
     */
    private GarriMexStubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = TestHost.startAndInit();
    }

    @After
    public void tearDown() {
        // Removes the ENTERPRISE_AUTH and UNREAD_TASK_COUNT listeners by event type so they do not
        // carry into the next test.
        GarriMexSupport.unregisterAsyncEventListener(EventType.ENTERPRISE_AUTH);
        GarriMexSupport.unregisterAsyncEventListener(EventType.UNREAD_TASK_COUNT);
        stub.stop();
    }

    @Test
    public void loginKeepsTheIssuedTokenAndLogoutMakesTheUserAnonymous() throws Exception {
        assertEquals(LoginStatus.STATUS_SUCCESS, login("user_42"));
        // The token the stub issued is found under tokens, then the app id, then the user id, and
        // must equal what the session now holds.
        String issued = session().getJSONObject("tokens").getJSONObject(AppConfig.appId)
                .getJSONObject("user_42").getString("userToken");
        assertEquals(issued, UserSession.accessToken);

        GarriMexSupport.logout();
        // After logout the user key equals the device uuid and the access token is the empty
        // string.
        assertEquals(DeviceUuidFactory.id(RuntimeEnvironment.getApplication()), UserSession.userKey);
        assertEquals("", UserSession.accessToken);

        // The kept, unexpired token is reused without a request.
        assertEquals(LoginStatus.STATUS_SUCCESS, login("user_42"));
        assertEquals(issued, UserSession.accessToken);
        // Only one token request across both logins shows that the second login used the kept
        // token.
        assertEquals(1, stub.data().received(TOKEN_PATH).size());
    }

    @Test
    public void invalidUserIdIsRefusedWithoutARequest() throws Exception {
        // The empty id, "0" and "-1" each get STATUS_INVALID_UID.
        for (String userId : new String[]{"", "0", "-1"}) {
            assertEquals(LoginStatus.STATUS_INVALID_UID, login(userId));
        }
        // None of the three refused ids caused a token request.
        assertTrue(stub.data().received(TOKEN_PATH).isEmpty());
    }

    @Test
    public void enterpriseAuthSendsTheHostsTokenWithTheTokenRequest() throws Exception {
        String hostToken;
        synchronized (stub.data()) {
            // Turns on enterpriseAuth for this app in the seed and reads the enterprise token the
            // stub holds for ent_user_1, while holding the data's lock.
            JSONObject app = session().getJSONObject("apps").getJSONObject(AppConfig.appId).put("enterpriseAuth", true);
            hostToken = app.getJSONObject("enterpriseTokens").getString("ent_user_1");
        }
        // The callback answers at once with the host token; every later login in this test goes
        // through it until it is replaced.
        GarriMexSupport.setOnEnterpriseAuthCallback(ready -> ready.onAuthReady(hostToken));

        assertEquals(LoginStatus.STATUS_SUCCESS, login("ent_user_1"));
        // The first token request's JSON body carries the host token in its serverToken field.
        assertEquals(hostToken, new JSONObject(stub.data().received(TOKEN_PATH).get(0)).getString("serverToken"));
        // The help desk holds no enterprise token for this user: the login fails.
        assertEquals(LoginStatus.STATUS_AUTH_ERROR, login("ent_user_2"));
        // The host has no token: the request goes with an empty one and is refused.
        GarriMexSupport.setOnEnterpriseAuthCallback(ready -> ready.onAuthReady(null));
        assertEquals(LoginStatus.STATUS_AUTH_ERROR, login("ent_user_3"));
        List<String> sent = stub.data().received(TOKEN_PATH);
        // The last recorded token request is ent_user_3's; a null from the host is sent as an
        // empty serverToken.
        assertEquals("", new JSONObject(sent.get(sent.size() - 1)).getString("serverToken"));
    }

    @Test
    @Config(qualifiers = "w400dp-h3000dp")
    public void unreadTaskCountFromTheHomesTaskCardReachesTheHost() throws Exception {
        // Holds the latest UNREAD_TASK_COUNT payload; each event overwrites it, so waits look at
        // the newest value only.
        AtomicReference<String> payload = new AtomicReference<>();
        GarriMexSupport.registerAsyncEventListener(EventType.UNREAD_TASK_COUNT, (data, ack) -> payload.set(data));
        login("player_1");
        try (ActivityController<HostActivity> page = showHelpCenter()) {
            // The seed's newest unfinished task of player_1 is unread; the user opens it from the card.
            TestHost.idleUntil(() -> payload.get() != null && payload.get().contains("\"taskCount\":1"));
            // Tapping the task center module on the home page opens the unread task, and the next
            // payload is expected to report taskCount 0.
            page.get().findViewById(ResResolver.getViewId("garrimex_in_task_center_module")).performClick();
            TestHost.idleUntil(() -> payload.get().contains("\"taskCount\":0"));
            // The page is finished so the next showHelpCenter builds a fresh home.
            page.get().finish();
        }
        // The help desk adds an unread task: the next home counts it alone.
        synchronized (stub.data()) {
            // Reaches player_1's task list in the stub's seed under the data's lock.
            JSONArray tasks = stub.data().root().getJSONObject("taskCenter").getJSONObject("users")
                    .getJSONObject("player_1").getJSONArray("tasks");
            // Copies the first task as a new one with code T1004, unRead true and the current time
            // as createTime, so it is the newest task.
            tasks.put(new JSONObject(tasks.getJSONObject(0).toString()).put("taskCode", "T1004").put("unRead", true)
                    .put("createTime", System.currentTimeMillis()));
        }
        try (ActivityController<HostActivity> page = showHelpCenter()) {
            // Waits for a payload that is no longer taskCount 0, then requires it to be 1.
            TestHost.idleUntil(() -> !payload.get().contains("\"taskCount\":0"));
            assertTrue(payload.get(), payload.get().contains("\"taskCount\":1"));
            page.get().finish();
        }
    }

    @Test
    public void listenerReceivesUrlClickUntilUnregistered() throws Exception {
        AtomicReference<String> payload = new AtomicReference<>();
        GarriMexSupport.registerAsyncEventListener(EventType.URL_CLICK, (data, ack) -> payload.set(data));
        // With a URL_CLICK listener registered, isUrlStillNeedResponding returns false; the event
        // is posted to the listener.
        assertFalse(AppInfoUtil.isUrlStillNeedResponding(RuntimeEnvironment.getApplication(), "https://example.com/a"));
        TestHost.idleUntil(() -> payload.get() != null);
        JSONObject received = new JSONObject(payload.get());
        // The payload carries the event type's ordinal and the clicked url.
        assertEquals(EventType.URL_CLICK.ordinal(), received.getInt("eventType"));
        assertEquals("https://example.com/a", received.getString("url"));

        GarriMexSupport.unregisterAsyncEventListener(EventType.URL_CLICK);
        // With no listener left, the same call returns true.
        assertTrue(AppInfoUtil.isUrlStillNeedResponding(RuntimeEnvironment.getApplication(), "https://example.com/a"));
    }

    @Test
    public void logUploadAcknowledgedByTheHostReachesTheServer() throws Exception {
        login("user_42");
        // The listener acknowledges with a JSON body; its content is what the stub must keep in
        // logUploads.
        GarriMexSupport.registerAsyncEventListener(EventType.LOG_UPLOAD, (data, ack) -> ack.acknowledge("{\"content\":\"host log\"}"));
        // Dispatching LOG_UPLOAD directly starts the exchange without any UI.
        Dispatcher.getInstance().dispatch(EventType.LOG_UPLOAD);
        TestHost.idleUntil(() -> kept("logUploads").length() > 0);
        JSONObject upload = kept("logUploads").getJSONObject(0);
        assertEquals("host log", upload.getString("content"));
        // The stub tags the upload with the user id from the token, so it must be the logged-in
        // user.
        assertEquals("user_42", upload.getString("tokenUserId"));
    }

    @Test
    public void statisticReachesTheServerWithItsAggregateDims() throws Exception {
        login("user_42");
        StatisticTracker.getInstance().markedHelpful("1001", "5001", "How do I reset my password?");
        TestHost.idleUntil(() -> kept("statistics").length() > 0);
        JSONObject statistic = kept("statistics").getJSONObject(0);
        assertEquals(152, statistic.getInt("statsType"));
        // aggDim1 in extendData carries the second argument passed to markedHelpful.
        assertEquals("5001", statistic.getJSONObject("extendData").getString("aggDim1"));
        assertEquals("user_42", statistic.getString("tokenUserId"));
    }

    @Test
    public void sampledUsersEventLogReachesTheServerOnLogout() throws Exception {
        // The seed's sampling config (file 100) samples the users whose id starts with "qa_".
        login("qa_tester");
        // Waits until login has put at least one entry into ActionHelper's array before logging
        // action 205; logout then sends the log to UPLOAD_PATH.
        TestHost.idleUntil(() -> ActionHelper.INSTANCE.getJsonArray().length() > 0);
        ActionTracker.INSTANCE.log(205);
        GarriMexSupport.logout();
        TestHost.idleUntil(() -> !stub.data().received(UPLOAD_PATH).isEmpty());
        String log = stub.data().received(UPLOAD_PATH).get(0);
        // The first upload body must name the user and hold the logged action type.
        assertTrue(log.contains("\"userId\":\"qa_tester\""));
        assertTrue(log.contains("\"type\":205"));
    }

    private int login(String userId) throws Exception {
        AtomicReference<Integer> code = new AtomicReference<>();
        // Builds a LoginConfig with only the user id; the callback stores the status code and
        // ignores the message.
        GarriMexSupport.login(new LoginConfig.Builder().setUserId(userId).build(), (c, msg) -> code.set(c));
        // Waits until the callback has run, then unboxes the stored code.
        TestHost.idleUntil(() -> code.get() != null);
        return code.get();
    }

    private static ActivityController<HostActivity> showHelpCenter() {
        GarriMexSupport.showHelpCenter(RuntimeEnvironment.getApplication());
        // showHelpCenter only starts an activity on the application; the intent Robolectric
        // recorded is used to build HostActivity and drive it through setup.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(HostActivity.class, home).setup();
    }

    private JSONObject session() throws Exception {
        return stub.data().root().getJSONObject("session");
    }

    private JSONArray kept(String list) {
        // Reads a list kept under the session object while holding the data's lock; the callers
        // poll it in idleUntil until it has an entry.
        synchronized (stub.data()) {
            return stub.data().root().optJSONObject("session").optJSONArray(list);
        }
    }
}
