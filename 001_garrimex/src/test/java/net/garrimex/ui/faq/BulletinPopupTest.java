package net.garrimex.ui.faq;

import static net.garrimex.TestHost.idleUntil;
import static net.garrimex.TestHost.startAndInit;
import static net.garrimex.ui.faq.HelpCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.nio.charset.StandardCharsets;

import net.garrimex.core.net.mqtt.GarriMexMqtt;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.net.mqtt.config.MqttTopicConfig;
import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.helper.AnnouncementPagerDialogHelper;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 10: the help desk's bulletin push (MQTT, app-level topic) opens the popup with the bulletins
 * in force, which are reported as viewed and not shown again.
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
        open(() -> GarriMexSupport.showHelpCenter(app()));
        GarriMexMqtt.getInstance().prepare(1, null);
        idleUntil(() -> MqttConfig.getInstance().isConnected());
        push();
        idleUntil(AnnouncementPagerDialogHelper::isAnyShowing);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(texts(popup.getWindow().getDecorView()).contains("Server maintenance"));
        idleUntil(() -> !stub.data().received("/sdk/api/v1/bulletin/view").isEmpty());
        JSONArray viewed = new JSONObject(stub.data().received("/sdk/api/v1/bulletin/view").get(0))
                .getJSONArray("bulletinIds");
        assertEquals(2, viewed.length());
        assertFalse(viewed.toString().contains("b3"));

        popup.dismiss();
        push();
        idleUntil(() -> stub.data().received("/sdk/api/v1/bulletin/list").size() >= 3);
        settle();
        assertFalse(AnnouncementPagerDialogHelper.isAnyShowing());
    }

    /**
     * The help desk's push on the app-level topic, to the SDK's MQTT connection.
     */
    private void push() throws Exception {
        MqttClient desk = new MqttClient("tcp://127.0.0.1:" + stub.mqttPort(), "bulletin-desk", new MemoryPersistence());
        desk.connect();
        desk.publish(MqttTopicConfig.getInstance().getAppLevelNotifyTopic(),
                "{\"type\":\"clientBulletinRefresh\"}".getBytes(StandardCharsets.UTF_8), 1, false);
        desk.disconnect();
        desk.close();
    }
}
