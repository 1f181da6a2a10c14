/*
 * Opens the help center so the SDK's MQTT connection is up, then publishes "clientBulletinRefresh"
 * as the help desk and checks the bulletin popup, the view report sent to the stub, and the resend
 * after a failed report. Both tests keep the same order: open, wait for isConnected, push, wait
 * for a dialog. The push is not retained, so only a client already subscribed receives it.
 */
package net.garrimex.ui.faq;

import static net.garrimex.TestHost.idleUntil;
import static net.garrimex.TestHost.startAndInit;
import static net.garrimex.ui.faq.HelpCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.net.mqtt.config.MqttTopicConfig;
import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.helper.AnnouncementPagerDialogHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * With the help center shown, the help desk's bulletin push (MQTT, app-level topic) opens
 * the popup with the bulletins in force, which are reported as viewed and not shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletinPopupTest {
    private GarriMexStubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = startAndInit();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void pushShowsTheBulletinsInForceOnceAndMarksThemViewed() throws Exception {
        // the help center alone holds the help desk's pushes
        open(() -> GarriMexSupport.showHelpCenter(app()));
        idleUntil(() -> MqttConfig.getInstance().isConnected());
        push(stub, MqttTopicConfig.getInstance().getAppLevelNotifyTopic(), "clientBulletinRefresh");
        idleUntil(AnnouncementPagerDialogHelper::isAnyShowing);
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's whole view tree is searched for visible text, so the title must be on the
        // page shown.
        assertTrue(texts(popup.getWindow().getDecorView()).contains("Server maintenance"));
        idleUntil(() -> !stub.data().received("/sdk/api/v1/bulletin/view").isEmpty());
        JSONArray viewed = new JSONObject(stub.data().received("/sdk/api/v1/bulletin/view").get(0))
                .getJSONArray("bulletinIds");
        // The bulletins in force go out in one request with two ids, and b3 must be absent from
        // it.
        assertEquals(2, viewed.length());
        assertFalse(viewed.toString().contains("b3"));

        popup.dismiss();
        push(stub, MqttTopicConfig.getInstance().getAppLevelNotifyTopic(), "clientBulletinRefresh");
        // At least three list requests show that the second push has been handled before settle
        // lets late callbacks land and the popup is checked to stay closed.
        idleUntil(() -> stub.data().received("/sdk/api/v1/bulletin/list").size() >= 3);
        settle();
        assertFalse(AnnouncementPagerDialogHelper.isAnyShowing());
    }

    @Test
    public void viewReportThatFailsIsSentAgainOnTheNextPush() throws Exception {
        // the help desk cannot take view reports for now
        stub.register("/sdk/api/v1/bulletin/view", call -> call.raw(503, "text/plain", "busy"));
        open(() -> GarriMexSupport.showHelpCenter(app()));
        idleUntil(() -> MqttConfig.getInstance().isConnected());
        push(stub, MqttTopicConfig.getInstance().getAppLevelNotifyTopic(), "clientBulletinRefresh");
        idleUntil(AnnouncementPagerDialogHelper::isAnyShowing);
        ShadowDialog.getLatestDialog().dismiss();
        idleUntil(() -> !stub.data().received("/sdk/api/v1/bulletin/view").isEmpty());
        settle();
        // Counted after settle so reports already under way from the first push are included, and
        // only one caused by the second push can exceed it.
        int sent = stub.data().received("/sdk/api/v1/bulletin/view").size();

        push(stub, MqttTopicConfig.getInstance().getAppLevelNotifyTopic(), "clientBulletinRefresh");
        // This wait is the only check after the second push; it ends once a further view report
        // reaches the stub.
        idleUntil(() -> stub.data().received("/sdk/api/v1/bulletin/view").size() > sent);
    }
}
