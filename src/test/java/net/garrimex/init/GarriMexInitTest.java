/*
 * Runs GarriMexSupport.init against a fresh stub server in each test. It checks that the
 * downloaded config reaches the locale-string and style helpers, and that bad app ids are refused.
 * The private init helper waits on a latch while idling the main looper, so callbacks posted there
 * can run.
 */
package net.garrimex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.garrimex.data.localize.config.StyleSheetHelper;
import net.garrimex.data.localize.data.LocaleStringHelper;
import net.garrimex.stub.GarriMexStubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Init against the help desk's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GarriMexInitTest {
    private GarriMexStubServer stub;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and seed, so an edit like the one below stays within its
        // test.
        stub = new GarriMexStubServer().start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void initDownloadsTheConfigAndReportsSuccess() throws Exception {
        JSONObject app = stub.data().root().getJSONArray("apps").getJSONObject(0);
        assertTrue(init(app.getString("appId"), app.getString("appKey")));
        // Config file "11" is a JSON array; after init, its first entry's code must resolve to
        // that entry's value through LocaleStringHelper.
        JSONObject localeString = new JSONArray(stub.data().configFile("11")).getJSONObject(0);
        assertEquals(localeString.getString("value"), LocaleStringHelper.INSTANCE.getString(localeString.getString("code")));
    }

    @Test
    public void customStylesHoldWhenTheStyleFileLacksTheHelpSection() throws Exception {
        // the style file has custom component styles and no help-center section
        synchronized (stub.data()) {
            // Edited under the data's lock before init, since the running server may read the same
            // data.
            stub.data().root().getJSONObject("configFiles").getJSONObject("21").remove("help");
        }
        JSONObject app = stub.data().root().getJSONArray("apps").getJSONObject(0);
        assertTrue(init(app.getString("appId"), app.getString("appKey")));
        JSONObject searchBar = new JSONObject(stub.data().configFile("21")).getJSONObject("customStyle").getJSONObject("searchBar");
        // The radius is compared with the config file as served, showing the component style
        // survives without the help section.
        assertEquals(searchBar.getInt("borderRadius"), StyleSheetHelper.INSTANCE.componentStyle("searchBar").getInt("borderRadius"));
    }

    @Test
    public void emptyOrUnknownAppIdFails() throws Exception {
        // Any key is paired with an empty or unknown id here, so only the id decides the failure.
        assertFalse(init("", "gmx_any_app_key_2024"));
        assertFalse(init("no_such_app", "gmx_any_app_key_2024"));
    }

    private boolean init(String appId, String appKey) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // An array lets the lambda write the result; it stays false if init never reports, but the
        // count check below fails first.
        final boolean[] result = new boolean[1];
        GarriMexSupport.init(RuntimeEnvironment.getApplication(), appKey, stub.baseUrl(), appId, (ret, msg) -> {
            result[0] = ret;
            done.countDown();
        });
        // Up to 200 waits of 50 ms, about ten seconds, with the main looper idled between them.
        for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Makes a silent init fail the test instead of returning the default false.
        assertEquals("init reported", 0, done.getCount());
        return result[0];
    }
}
