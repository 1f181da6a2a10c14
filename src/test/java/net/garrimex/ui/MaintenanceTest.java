/*
 * Checks the maintenance page: a GarriMexStubServer is put into maintenance with a text before
 * TestHost initialises against it, the test waits until MaintenanceState reports maintaining, then
 * opens HostActivity on the help center page and checks the shown text and the back button.
 * tearDown stops HealthCheckPoller and clears MaintenanceState before stopping the stub, since
 * both are reached through getInstance and live beyond one test.
 */
package net.garrimex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import net.garrimex.TestHost;
import net.garrimex.data.logic.health.HealthCheckPoller;
import net.garrimex.data.logic.maintenance.MaintenanceState;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.utils.ResResolver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * While the server reports maintenance, HostActivity shows the maintenance page with the
 * server's text, and its back button closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    private GarriMexStubServer stub;

    @After
    public void tearDown() {
        // Stops the poller first so it no longer calls the stub that is about to stop.
        HealthCheckPoller.getInstance().stopAndClear();
        MaintenanceState.getInstance().clear();
        stub.stop();
    }

    @Test
    public void maintenancePageShowsTheServersTextAndClosesOnBack() throws Exception {
        stub = new GarriMexStubServer().start();
        // Maintenance is set before init, so initialisation starts against a server that already
        // reports it.
        stub.setMaintenance(true, "Back at noon");
        TestHost.init(stub);
        // HostActivity is built only after the state flips, so it is created with maintenance
        // already known.
        TestHost.idleUntil(() -> MaintenanceState.getInstance().isMaintaining());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra(HostActivity.EXTRA_PAGE, HostActivity.PAGE_HELP_CENTER);
        // The activity is started with the help center page extra, yet shows the maintenance
        // layout.
        try (ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup()) {
            HostActivity activity = controller.get();
            TextView text = activity.findViewById(ResResolver.getViewId("garrimex_maintenance_text"));
            assertEquals("Back at noon", text.getText().toString());
            activity.findViewById(ResResolver.getViewId("garrimex_maintenance_back")).performClick();
            // The back button finishes the activity.
            assertTrue(activity.isFinishing());
        }
    }
}
