package net.garrimex.ui.faq;

import static net.garrimex.TestHost.idleUntil;
import static net.garrimex.TestHost.startAndInit;
import static net.garrimex.ui.faq.HelpCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.webkit.GarriMexWebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An article opened from the home shows the server's text; "No" reaches the server and,
 * with support moment 4, offers the contact entrance; the attached form opens as a web page.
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
        // the attached form's link carries a parameter with no value
        synchronized (stub.data()) {
            stub.data().root().getJSONArray("faqs").getJSONObject(1).put("formUrl", "/form/report?lang=");
        }
        final HostActivity activity = open(() -> GarriMexSupport.showHelpCenter(app(), "4")).get();
        final RecyclerView home = find(activity.getWindow().getDecorView(), "garrimex_rv_faq_home");
        idleUntil(() -> texts(home).contains("How do I contact support?"));
        List<TextView> titles = withText(home, "How do I contact support?");
        // The last is the hot topic's entry (the notice bar is not in the template's order).
        ((View) titles.get(titles.size() - 1).getParent()).performClick();
        idleUntil(() -> page(activity) instanceof FaqCacheContentFragment
                && shadowOf((WebView) find(activity.getWindow().getDecorView(), "garrimex_web_view"))
                .getLastLoadDataWithBaseURL() != null);
        View root = activity.getWindow().getDecorView();
        String html = shadowOf((WebView) find(root, "garrimex_web_view")).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<b>Contact us</b> at the bottom of any article"));
        assertTrue(texts(root).contains("Report a problem"));

        // the help desk's init turns the rating on
        View no = find(root, "garrimex_tv_evaluate_no");
        assertTrue(no.isShown());
        no.performClick();
        assertEquals(View.VISIBLE, find(root, "garrimex_cs_entrance").getVisibility());
        idleUntil(() -> statistic(stub, 153) != null);
        assertEquals("1002", statistic(stub, 153).getJSONObject("extendData").getString("mainId"));

        find(root, "garrimex_btn_form").performClick();
        idleUntil(() -> page(activity) instanceof GarriMexWebFragment);
        WebView form = find(activity.getWindow().getDecorView(), "garrimex_web_view");
        assertEquals(stub.baseUrl() + "/form/report?lang=", shadowOf(form).getLastLoadedUrl());

        // the bar's back arrow leads back to the article
        find(activity.getWindow().getDecorView(), "garrimex_iv_host_back").performClick();
        idleUntil(() -> page(activity) instanceof FaqCacheContentFragment);
    }
}
