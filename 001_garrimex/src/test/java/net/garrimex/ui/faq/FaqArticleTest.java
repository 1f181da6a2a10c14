package net.garrimex.ui.faq;

import static net.garrimex.ui.faq.HelpCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 8: an article opened from the home shows the server's text; "No" reaches the server and,
 * with support moment 4, offers the contact entrance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class FaqArticleTest {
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
    public void articleShowsTheServersTextAndReportsTheRating() throws Exception {
        final HostActivity activity = open(() -> GarriMexSupport.showHelpCenter(app(), "4")).get();
        final RecyclerView home = find(activity.getWindow().getDecorView(), "garrimex_rv_faq_home");
        waitFor(() -> texts(home).contains("How do I contact support?"));
        View hotTopic = null;
        for (View row : rowsWithText(home, "How do I contact support?")) {
            hotTopic = row;
        }
        hotTopic.performClick();
        waitFor(() -> page(activity) instanceof FaqCacheContentFragment
                && shadowOf((WebView) find(activity.getWindow().getDecorView(), "garrimex_web_view"))
                .getLastLoadDataWithBaseURL() != null);
        View root = activity.getWindow().getDecorView();
        String html = shadowOf((WebView) find(root, "garrimex_web_view")).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<b>Contact us</b> at the bottom of any article"));
        assertTrue(texts(root).contains("Report a problem"));

        find(root, "garrimex_tv_evaluate_no").performClick();
        assertEquals(View.VISIBLE, find(root, "garrimex_cs_entrance").getVisibility());
        waitFor(() -> !stub.data().received("/sdk/api/v1/track/statistic").isEmpty());
        JSONObject mark = new JSONObject(stub.data().received("/sdk/api/v1/track/statistic").get(0));
        assertEquals(153, mark.getInt("statsType"));
        assertEquals("1002", mark.getJSONObject("extendData").getString("mainId"));
    }

    private static java.util.List<View> rowsWithText(View root, String text) {
        java.util.List<View> rows = new java.util.ArrayList<>();
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            rows.add((View) root.getParent());
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                rows.addAll(rowsWithText(((android.view.ViewGroup) root).getChildAt(i), text));
            }
        }
        return rows;
    }
}
