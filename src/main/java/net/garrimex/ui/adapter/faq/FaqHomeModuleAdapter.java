/*
 * Drives the FAQ home screen list, whose items are Integers. The nine TYPE constants are the keys
 * the module delegates are registered under, and all the delegates share one binder passed to
 * setModuleBinder. Delegates exist only after that call, and later calls are ignored. Each created
 * row wraps the module's view in a FrameLayout, as the Javadoc below explains. setData replaces
 * the whole list and treats null as empty.
 */
package net.garrimex.ui.adapter.faq;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.faq.home.AnnouncementModuleAdapter;
import net.garrimex.ui.adapter.faq.home.FaqHomeModuleBinder;
import net.garrimex.ui.adapter.faq.home.FaqListModuleAdapter;
import net.garrimex.ui.adapter.faq.home.FaqSearchModuleAdapter;
import net.garrimex.ui.adapter.faq.home.FaqSectionModuleAdapter;
import net.garrimex.ui.adapter.faq.home.NotificationModuleAdapter;
import net.garrimex.ui.adapter.faq.home.OngoingTaskEntryModuleAdapter;
import net.garrimex.ui.adapter.faq.home.OngoingTicketEntryModuleAdapter;
import net.garrimex.ui.adapter.faq.home.SelfServiceModuleAdapter;
import net.garrimex.ui.adapter.faq.home.UserProfileModuleAdapter;

public class FaqHomeModuleAdapter extends MultiItemTypeAdapter<Integer> {
    public static final int TYPE_USER_PROFILE = 1;
    public static final int TYPE_ANNOUNCEMENT = 2;
    public static final int TYPE_ONGOING_TICKET = 3;
    public static final int TYPE_ONGOING_TASK = 4;
    public static final int TYPE_SELF_SERVICE = 5;
    public static final int TYPE_NOTIFICATION = 6;
    public static final int TYPE_FAQ_LIST = 7;
    public static final int TYPE_FAQ_SECTION = 8;
    public static final int TYPE_SEARCH = 9;

    /**
     * Set after the first registration so that a second binder never adds duplicate delegates. The
     * first binder stays in use.
     */
    private boolean delegatesRegistered;

    public FaqHomeModuleAdapter(Context context) {
        super(context);
    }

    public void setModuleBinder(FaqHomeModuleBinder binder) {
        if (delegatesRegistered) {
            return;
        }
        addItemViewDelegate(TYPE_NOTIFICATION, new NotificationModuleAdapter(binder));
        addItemViewDelegate(TYPE_ANNOUNCEMENT, new AnnouncementModuleAdapter(binder));
        addItemViewDelegate(TYPE_FAQ_LIST, new FaqListModuleAdapter(binder));
        addItemViewDelegate(TYPE_FAQ_SECTION, new FaqSectionModuleAdapter(binder));
        addItemViewDelegate(TYPE_SEARCH, new FaqSearchModuleAdapter(binder));
        addItemViewDelegate(TYPE_USER_PROFILE, new UserProfileModuleAdapter(binder));
        addItemViewDelegate(TYPE_ONGOING_TICKET, new OngoingTicketEntryModuleAdapter(binder));
        addItemViewDelegate(TYPE_ONGOING_TASK, new OngoingTaskEntryModuleAdapter(binder));
        addItemViewDelegate(TYPE_SELF_SERVICE, new SelfServiceModuleAdapter(binder));
        delegatesRegistered = true;
    }

    /**
     * Each module's row is framed: a module that hides itself (GONE) leaves its frame, and so its
     * row, no height, where the list would lay the module out at its measured height.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The frame is the list's direct child, so it takes RecyclerView params, full width and
        // wrapping its content.
        FrameLayout row = new FrameLayout(mContext);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The module view is created with the frame as parent so its layout params resolve against
        // the frame. The holder from super is discarded and a new one wraps the frame.
        row.addView(super.onCreateViewHolder(row, viewType).getConvertView());
        return new ViewHolder(row);
    }

    public void setData(List<Integer> data) {
        if (data == null) {
            // Null is turned into an empty list so setDataList always receives a list.
            data = Collections.emptyList();
        }
        setDataList(data);
    }
}
