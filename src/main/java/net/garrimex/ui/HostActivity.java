/*
 * Shows each SDK page as a fragment in one container of a single activity, picked by page code:
 * start builds the intent, onCreate shows the first page, and PageHoppingEvents from the EventBus
 * show further pages on the back stack. Maintenance overrides any page: while MaintenanceState
 * reports maintaining, showPage builds the maintenance page instead, and onResume swaps it in on
 * return. The bar's back arrow and the system back both go through onBackPressed, which lets the
 * page keep the press before popping or finishing. A static weak reference holds the most recently
 * created or resumed instance for outside callers.
 */
package net.garrimex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.garrimex.common.ConfigDefaults.StyleConfig;
import net.garrimex.core.ui.BaseFragment;
import net.garrimex.core.util.bus.event.EventCenter;
import net.garrimex.data.event.HomeIconVisibilityEvent;
import net.garrimex.data.event.OrientationChangeEvent;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.event.UpdateTitleEvent;
import net.garrimex.data.logic.common.BulletinNotifyCoordinator;
import net.garrimex.data.logic.common.HomeNotifyCoordinator;
import net.garrimex.data.logic.maintenance.MaintenanceState;
import net.garrimex.ui.cs.ConversationFragment;
import net.garrimex.ui.cs.HistoryConversationDetailFragment;
import net.garrimex.ui.faq.FaqCacheContentFragment;
import net.garrimex.ui.faq.FaqFlowListener;
import net.garrimex.ui.faq.FaqHomeFragment;
import net.garrimex.ui.faq.FaqSearchFragment;
import net.garrimex.ui.cs.ElvaBotFragment;
import net.garrimex.ui.maintenance.MaintenanceFragment;
import net.garrimex.ui.task.TaskListFragment;
import net.garrimex.ui.task.detail.TaskDetailFragment;
import net.garrimex.ui.webkit.GarriMexWebFragment;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

/**
 * Hosts the SDK's pages under a bar. The page to open comes as a code in the intent, the same
 * codes that a PageHoppingEvent carries, with its bundle as the intent's extras.
 */
public class HostActivity extends AppCompatActivity {

    public static final String EXTRA_PAGE = "garrimex_page";
    /**
     * Codes without a constant here, such as 1008, 1009, 1010 and 1012, are matched by number in
     * createPage.
     */
    public static final int PAGE_MAINTENANCE = 1000;
    public static final int PAGE_HELP_CENTER = 1001;
    public static final int PAGE_CONVERSATION = 1002;
    public static final int PAGE_TASK_LIST = 1003;

    /**
     * Weak, so a finished activity can still be collected. Until an instance is created,
     * getHostActivity returns null.
     */
    private static WeakReference<Activity> sHostActivity = new WeakReference<>(null);

    public static Activity getHostActivity() {
        return sHostActivity.get();
    }

    /**
     * The bundle is copied in before EXTRA_PAGE is written, so a bundle key of that name is
     * overwritten by page.
     */
    public static void start(Context context, int page, Bundle bundle) {
        Intent intent = new Intent(context, HostActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(EXTRA_PAGE, page);
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sHostActivity = new WeakReference<>(this);
        setContentView(ResResolver.getLayoutId("garrimex_act_host"));
        setupBar();
        EventBus.getDefault().register(this);
        // On re-creation the framework restores the fragments itself, so a page is built only on a
        // fresh launch; showing one again would replace the restored page.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            // With no page code the maintenance page opens. The whole extras bundle, page code
            // included, is handed to the page.
            showPage(extras.getInt(EXTRA_PAGE, PAGE_MAINTENANCE), extras, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sHostActivity = new WeakReference<>(this);
        // Maintenance may begin while the activity is in the background. On return the shown page
        // is replaced, unless it is already the maintenance page.
        if (MaintenanceState.getInstance().isMaintaining() && !(currentPage() instanceof MaintenanceFragment)) {
            showPage(PAGE_MAINTENANCE, new Bundle(), false);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Only the instance the reference points at clears it. This way a newer activity, set in
        // its own onCreate or onResume, is not dropped when an older one is destroyed.
        if (sHostActivity.get() == this) {
            sHostActivity.clear();
            // the last of the SDK's pages closes
            if (isFinishing()) {
                BulletinNotifyCoordinator.getInstance().resetForSDKDismiss();
                HomeNotifyCoordinator.getInstance().resetForSDKDismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * The pages' bar: a back arrow, the page's title and the home icon (shown when a page asks),
     * which leads back to the help center's home. The icons are drawn in the bar's text colour,
     * their words in the bar's colour.
     */
    private void setupBar() {
        int barColor = Styles.getColorWithAlpha(StyleConfig.titleColor, StyleConfig.titleAlpha);
        findViewById(ResResolver.getViewId("garrimex_host_bar")).setBackgroundColor(barColor);
        ((TextView) findViewById(ResResolver.getViewId("garrimex_tv_host_back_label"))).setTextColor(barColor);
        ((TextView) findViewById(ResResolver.getViewId("garrimex_tv_host_home_label"))).setTextColor(barColor);
        int color = Styles.getColor(StyleConfig.textColor);
        ((TextView) findViewById(ResResolver.getViewId("garrimex_tv_host_title"))).setTextColor(color);
        ImageView back = findViewById(ResResolver.getViewId("garrimex_iv_host_back"));
        Styles.reRenderImageView(back, "garrimex_svg_ic_back", color, true);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView home = findViewById(ResResolver.getViewId("garrimex_iv_host_home"));
        Styles.reRenderImageView(home, "garrimex_svg_ic_home", color, true);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops every back-stack entry, down to the first page shown. The help center home
                // is put in place, with no back-stack entry, only when that page is not already
                // the home page.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (!(currentPage() instanceof FaqHomeFragment)) {
                    showPage(PAGE_HELP_CENTER, new Bundle(), false);
                }
            }
        });
    }

    /**
     * Runs on the main thread because it changes views and fragments. It hears the default bus,
     * which this activity joins in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter<?> event) {
        if (event instanceof PageHoppingEvent) {
            PageHoppingEvent hop = (PageHoppingEvent) event;
            // A hop adds a back-stack entry, so back returns to the page before it. A null bundle
            // becomes an empty one.
            showPage(hop.getEventCode(), hop.getData() == null ? new Bundle() : hop.getData(), true);
        } else if (event instanceof UpdateTitleEvent) {
            ((TextView) findViewById(ResResolver.getViewId("garrimex_tv_host_title")))
                    .setText(((UpdateTitleEvent) event).getTitle());
        } else if (event instanceof HomeIconVisibilityEvent) {
            // Only Boolean.TRUE shows the home icon; false or null data hides it.
            findViewById(ResResolver.getViewId("garrimex_host_home")).setVisibility(
                    Boolean.TRUE.equals(((HomeIconVisibilityEvent) event).getData()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only for configuration changes the activity takes without being re-created. The
        // pages learn of such a change through the bus.
        EventBus.getDefault().post(new OrientationChangeEvent());
    }

    /**
     * The current page may keep the back press (a web page's history, a question before
     * leaving): BaseFragment.onBackPressed answers false then.
     */
    @Override
    public void onBackPressed() {
        Fragment page = currentPage();
        // A page that is not a BaseFragment never keeps the press.
        if (page instanceof BaseFragment && !((BaseFragment<?>) page).onBackPressed()) {
            return;
        }
        // Hopped-to pages sit on the back stack, so back walks through them. The first page has no
        // entry, so back from it finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * The fragment now in the container, or null before any page has been shown.
     */
    private Fragment currentPage() {
        return getSupportFragmentManager().findFragmentById(ResResolver.getViewId("garrimex_host_container"));
    }

    private void showPage(int page, Bundle bundle, boolean addToBackStack) {
        Fragment fragment;
        // Maintenance wins over the requested page and adds no back-stack entry of its own.
        if (MaintenanceState.getInstance().isMaintaining() || page == PAGE_MAINTENANCE) {
            fragment = MaintenanceFragment.newInstance(bundle);
            addToBackStack = false;
        } else {
            fragment = createPage(page, bundle);
            // An unknown page code shows nothing and leaves the current page in place.
            if (fragment == null) {
                return;
            }
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(ResResolver.getViewId("garrimex_host_container"), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allowing state loss lets a hop that arrives after the state is saved go through without
        // an exception. The change may then be lost if the activity is re-created.
        transaction.commitAllowingStateLoss();
    }

    private Fragment createPage(int page, Bundle bundle) {
        switch (page) {
            case PAGE_TASK_LIST: return TaskListFragment.newInstance(bundle);
            case 1010: return TaskDetailFragment.newInstance(bundle);
            case PAGE_HELP_CENTER: return FaqHomeFragment.newInstance(bundle);
            case FaqFlowListener.PAGE_FAQ_CONTENT: return FaqCacheContentFragment.newInstance(bundle);
            case FaqFlowListener.PAGE_FAQ_SEARCH: return FaqSearchFragment.newInstance(bundle);
            // 1009 is the web page that GarriMexSupport.showUrl opens, with the address under
            // intent_url in its bundle.
            case 1009: return GarriMexWebFragment.newInstance(bundle);
            case PAGE_CONVERSATION: return ElvaBotFragment.newInstance(bundle);
            case 1008: return ConversationFragment.newInstance(bundle);
            case 1012: return HistoryConversationDetailFragment.newInstance(bundle);
            default:
                return null;
        }
    }
}
