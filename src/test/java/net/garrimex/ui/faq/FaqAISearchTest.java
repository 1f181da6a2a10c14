/*
 * Opens the help center, taps the home's fake search bar to reach FaqSearchFragment, and runs two
 * queries through the search field: one whose answer the stub finds in its FAQ text, and one that
 * matches nothing. Each query is checked by waiting for its result or empty container to become
 * visible. The second query also asserts that the result container went back to GONE.
 */
package net.garrimex.ui.faq;

import static net.garrimex.TestHost.idleUntil;
import static net.garrimex.TestHost.startAndInit;
import static net.garrimex.ui.faq.HelpCenterTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.garrimex.init.GarriMexSupport;
import net.garrimex.stub.GarriMexStubServer;
import net.garrimex.ui.HostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home's search bar opens the search page; a query gets the server's answer from its
 * FAQ text, and one that matches nothing shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqAISearchTest {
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
    public void queryGetsTheServersAnswerOrTheEmptyState() throws Exception {
        final HostActivity activity = open(() -> GarriMexSupport.showHelpCenter(app())).get();
        final View root = activity.getWindow().getDecorView();
        find(root, "garrimex_ll_fake_search").performClick();
        idleUntil(() -> page(activity) instanceof FaqSearchFragment && find(root, "garrimex_ll_ai_search_default") != null);

        search(root, "I forgot my password, how to reset it?");
        idleUntil(() -> find(root, "garrimex_ll_ai_search_result").getVisibility() == View.VISIBLE);
        String answer = ((TextView) find(root, "garrimex_tv_ai_search_answer")).getText().toString();
        // The answer is passed as the assertion's message, so a failure shows what the server
        // returned.
        assertTrue(answer, answer.contains("Reset password"));

        search(root, "xylophone");
        idleUntil(() -> find(root, "garrimex_ll_ai_search_empty").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find(root, "garrimex_ll_ai_search_result").getVisibility());
    }

    /**
     * Setting the text and calling onEditorAction with IME_ACTION_SEARCH stands in for the
     * keyboard's search key; onEditorAction hands the action to the field's
     * OnEditorActionListener, so nothing is sent before that call.
     */
    private static void search(View root, String text) {
        EditText input = find(root, "garrimex_et_search");
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
