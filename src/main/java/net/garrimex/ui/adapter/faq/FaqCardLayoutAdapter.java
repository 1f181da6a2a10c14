/*
 * Feeds a RecyclerView with FAQ entries and, optionally, one trailing contact entrance. update
 * replaces the entries, and setup supplies the bundle, flow listener and fragment that the footer
 * needs. The footer exists only when the adapter was built withContactFooter and setup has been
 * given a non-null bundle. Each entry row shows an optional icon, the title and an arrow. A tap
 * goes to the selected listener: to a sub-list for an entry with children, and to the article
 * otherwise.
 */
package net.garrimex.ui.adapter.faq;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.ui.faq.FaqFlowListener;
import net.garrimex.ui.faq.IFaqSelectedListener;
import net.garrimex.ui.widget.GarriMexServiceEntrance;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * The entries of a GarriMexFaqCardLayout. An entry with children opens its list, any other its
 * article, through the listener. With withContactFooter, a contact entrance follows the entries
 * once setup has given it its bundle.
 */
public class FaqCardLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final boolean withContactFooter;
    private final List<FaqListEntity> items = new ArrayList<>();
    /**
     * May stay null, in which case taps are ignored.
     */
    private IFaqSelectedListener onFaqSelectedListener;
    private boolean showItemIcon;
    /**
     * Null until setup; while it is null, no footer row exists.
     */
    private Bundle bundle;
    private FaqFlowListener flowListener;
    private Fragment fragment;

    public FaqCardLayoutAdapter(Context context, boolean withContactFooter) {
        this.context = context;
        this.withContactFooter = withContactFooter;
    }

    /**
     * Nothing is redrawn here; the footer row is counted once the list is next refreshed, for
     * example by update.
     */
    public void setup(Bundle bundle, FaqFlowListener flowListener, Fragment fragment) {
        this.bundle = bundle;
        this.flowListener = flowListener;
        this.fragment = fragment;
    }

    public void setOnFaqSelectedListener(IFaqSelectedListener listener) {
        this.onFaqSelectedListener = listener;
    }

    /**
     * Read at bind time, so it affects only rows bound afterwards.
     */
    public void setShowItemIcon(boolean showItemIcon) {
        this.showItemIcon = showItemIcon;
    }

    public void update(List<FaqListEntity> list) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list do
        // not reach the adapter; null leaves it empty.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public boolean isFooterPosition(int position) {
        // The footer sits right after the last entry: with 3 entries, position 3 is the footer
        // when withContactFooter is set and a bundle is present.
        return withContactFooter && bundle != null && position == items.size();
    }

    @Override
    public int getItemCount() {
        // The entries plus one for the footer. With no entries and a footer, the count is 1 and
        // position 0 is the footer.
        return items.size() + (withContactFooter && bundle != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            GarriMexServiceEntrance entrance = new GarriMexServiceEntrance(context);
            entrance.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(entrance) {
            };
        }
        // Inflated with the parent for its layout params but not attached, since the RecyclerView
        // attaches it.
        View view = LayoutInflater.from(context).inflate(ResResolver.getLayoutId("garrimex_ada_faq_card_item"),
                parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer is rebound with setup's current values and skips the entry-row steps.
        if (isFooterPosition(position)) {
            ((GarriMexServiceEntrance) holder.itemView).setup(bundle, flowListener, fragment);
            return;
        }
        final FaqListEntity item = items.get(position);
        View root = holder.itemView;
        ImageView ivIcon = root.findViewById(ResResolver.getViewId("garrimex_iv_faq_item_icon"));
        TextView tvTitle = root.findViewById(ResResolver.getViewId("garrimex_tv_faq_item_title"));
        ImageView ivArrow = root.findViewById(ResResolver.getViewId("garrimex_iv_faq_item_arrow"));
        int textColor = Styles.getColor(ConfigDefaults.StyleConfig.iconColor);
        // Visibility is set on every bind, so a recycled row hides its icon again when icons are
        // off.
        ivIcon.setVisibility(showItemIcon ? View.VISIBLE : View.GONE);
        if (showItemIcon) {
            Styles.reRenderImageView(ivIcon, item.hasChildren() ? "garrimex_svg_ic_section" : "garrimex_svg_ic_faq",
                    Styles.getColor(ConfigDefaults.StyleConfig.buttonColor));
        }
        Styles.reRenderTextView(tvTitle, item.getTitle(), textColor);
        // The arrow uses the title color at 40% alpha.
        Styles.reRenderImageView(ivArrow, "garrimex_svg_ic_arrow_right", Styles.getColorWithAlpha(textColor, 0.4));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so a listener set after binding still receives taps.
                if (onFaqSelectedListener == null) {
                    return;
                }
                if (item.hasChildren()) {
                    onFaqSelectedListener.onIntentToSubSectionOrQuestionList(item);
                } else {
                    onFaqSelectedListener.onIntentToQuestionContent(item);
                }
            }
        });
    }
}
