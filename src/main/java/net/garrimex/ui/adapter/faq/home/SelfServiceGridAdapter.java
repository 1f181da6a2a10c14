/*
 * Renders self-service entries as tiles in a RecyclerView and reports each position's width and
 * height units to SelfServiceFlowLayoutManager through SpanSizeProvider. Callers set a shared JSON
 * style and text color with setItemStyle, replace the data with update, and register a click
 * listener. The style is read again on every bind and setItemStyle does not notify, so a style
 * change only appears on the next rebind. Each bind pads the content, applies a card shadow, and
 * paints a color or gradient face. When the item asks for one, it then loads a background image
 * over that face with Glide. Finally it arranges the icon and title according to which of them are
 * present.
 */
package net.garrimex.ui.adapter.faq.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.ConfigDefaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import net.garrimex.ui.widget.HelpCenterCardShell;
import net.garrimex.ui.widget.SelfServiceFlowLayoutManager;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

public class SelfServiceGridAdapter extends RecyclerView.Adapter<SelfServiceGridAdapter.SelfServiceViewHolder>
                                                                                 implements SelfServiceFlowLayoutManager.SpanSizeProvider
{
    /**
     * Padding in dp on all four sides of the tile content, used when the style gives no positive
     * "space".
     */
    private static final int DEFAULT_ITEM_SPACE_DP = 12;
    private static final int DEFAULT_BORDER_RADIUS_DP = 12;
    private static final int DEFAULT_TITLE_LINE_COUNT = 2;
    /**
     * Values of the "imageTitleLayout" style key; any value other than LAYOUT_HORIZONTAL gives the
     * vertical arrangement.
     */
    private static final int LAYOUT_VERTICAL = 1;
    private static final int LAYOUT_HORIZONTAL = 2;
    /**
     * Gap between icon and title, applied as the title's start margin in the horizontal
     * arrangement or its top margin in the vertical one.
     */
    private static final float INNER_SPACING_DP = 4;
    private final Context context;
    private final List<SelfServiceModuleItem> items = new ArrayList<SelfServiceModuleItem>();
    /**
     * Optional style shared by every tile; while it is null, each resolve method returns its
     * default and no shadow object is passed.
     */
    private JSONObject sharedItemStyle;
    private int entryTextColor;
    private OnSelfServiceItemClickListener clickListener;

    public SelfServiceGridAdapter(Context context){
        this.context = context;
    }

    public void setItemStyle(JSONObject itemStyle, int entryTextColor){
        this.sharedItemStyle = itemStyle;
        this.entryTextColor = entryTextColor;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen; null simply empties the grid, and every visible tile is rebound.
     */
    public void update(List<SelfServiceModuleItem> data){
        items.clear();
        if(data != null){
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnSelfServiceItemClickListener(OnSelfServiceItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public SelfServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context)
                .inflate(ResResolver.getLayoutId("garrimex_ada_faq_self_service_item"), parent, false);
        return new SelfServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelfServiceViewHolder viewHolder, int position){
        // Final because the click listener below captures it, so a recycled holder always reports
        // the item it was last bound to.
        final SelfServiceModuleItem item = items.get(position);
        int spaceDp = resolveItemSpaceDp();
        int borderRadiusDp = resolveItemBorderRadiusDp();
        int titleLineCount = resolveTitleLineCount();
        int spacePx = Styles.dpToPx(context, spaceDp);
        int borderRadiusPx = Styles.dpToPx(context, borderRadiusDp);

        viewHolder.contentLayout.setPadding(spacePx, spacePx, spacePx, spacePx);
        // The shadow is given the radius in dp, while the background drawables below take the
        // pixel value.
        applyItemShadow(viewHolder.itemContainer, borderRadiusDp);
        bindItemBackground(viewHolder, item, borderRadiusPx);

        boolean hasIcon = bindSelfServiceIcon(viewHolder.iconView, item.icon);

        boolean hasTitle = !TextUtils.isEmpty(item.title);

        // Runs on every bind because recycled views still carry the orientation and margins set
        // for their previous item.
        applyContentLayout(viewHolder, hasIcon, hasTitle);

        viewHolder.textView.setMaxLines(titleLineCount);
        viewHolder.textView.setEllipsize(TextUtils.TruncateAt.END);
        if(hasTitle){
            viewHolder.textView.setVisibility(View.VISIBLE);
            Styles.reRenderTextView(viewHolder.textView, item.title, entryTextColor, true, 14);
        }else{
            viewHolder.textView.setVisibility(View.GONE);
        }
        // The listener is checked for null at click time, so a listener registered after binding
        // still receives clicks.
        viewHolder.itemContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view){
                if(clickListener != null){
                    clickListener.onSelfServiceItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    /**
     * Positions outside the list report one unit, the same as a SelfServiceModuleItem's default
     * size.
     */
    @Override
    public int getItemWidthUnits(int position){
        if(position >= 0 && position < items.size()){
            return items.get(position).widthUnits;
        }
        return 1;
    }

    @Override
    public int getItemHeightUnits(int position){
        if(position >= 0 && position < items.size()){
            return items.get(position).heightUnits;
        }
        return 1;
    }

    private int resolveItemSpaceDp(){
        if(sharedItemStyle == null){
            return DEFAULT_ITEM_SPACE_DP;
        }
        int space = sharedItemStyle.optInt("space", DEFAULT_ITEM_SPACE_DP);
        // Zero or negative spacing falls back to the default, so {"space":0} still yields 12 dp of
        // padding.
        return space > 0 ? space : DEFAULT_ITEM_SPACE_DP;
    }

    private int resolveItemBorderRadiusDp(){
        if(sharedItemStyle == null){
            return DEFAULT_BORDER_RADIUS_DP;
        }
        int borderRadius = sharedItemStyle.optInt("borderRadius", DEFAULT_BORDER_RADIUS_DP);
        // Unlike spacing, zero is accepted here and gives square corners; only a negative value
        // such as -4 falls back to 12.
        return borderRadius >= 0 ? borderRadius : DEFAULT_BORDER_RADIUS_DP;
    }

    private int resolveTitleLineCount(){
        if(sharedItemStyle == null){
            return DEFAULT_TITLE_LINE_COUNT;
        }
        int lineCount = sharedItemStyle.optInt("titleLineCount", DEFAULT_TITLE_LINE_COUNT);
        // A line count of 0 or less would hide the title or make no sense, so it falls back to two
        // lines.
        return lineCount > 0 ? lineCount : DEFAULT_TITLE_LINE_COUNT;
    }

    /**
     * Builds a fresh JSON with only the style's shadow and the resolved radius, so a missing or
     * negative radius in the style never reaches the shell; if building it throws, the shell is
     * called with null.
     */
    private void applyItemShadow(ViewGroup container, int borderRadiusDp){
        try {
            JSONObject resolved = new JSONObject();
            JSONObject shadow = sharedItemStyle != null ? sharedItemStyle.optJSONObject("shadow") : null;
            if (shadow != null) {
                resolved.put("shadow", shadow);
            }
            resolved.put("borderRadius", borderRadiusDp);
            HelpCenterCardShell.applyShadow(container, resolved);
        } catch (Exception e) {
            HelpCenterCardShell.applyShadow(container, null);
        }
    }

    /**
     * The color or gradient layer is always painted first, so the face has a background while the
     * image loads or if it fails. The face's tag holds the URL of the image it currently expects,
     * and it is cleared when no image is wanted.
     */
    private void bindItemBackground(final SelfServiceViewHolder holder, SelfServiceModuleItem item, int borderRadiusPx){
        applyColorPathBackground(holder, item, borderRadiusPx);
        if(!SelfServiceItemBackgroundResolver.shouldLoadImage(item)){
            holder.itemFace.setTag(null);
            return;
        }

        final String adjustImg = DomainSupportHelper.getAdjustedUrl(item.bgImage);
        holder.itemFace.setTag(adjustImg);

        Glide.with(holder.itemView.getContext()).load(adjustImg).asBitmap().into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Object tag = holder.itemFace.getTag();
                // If the holder was rebound to another item before the load finished, the tag no
                // longer matches and the bitmap is dropped instead of showing on the wrong tile.
                if(tag instanceof String && TextUtils.equals(adjustImg, (String)tag)){
                    holder.itemFace.setBackground(createRoundedBitmapBackground(resource, borderRadiusPx));
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Object tag = holder.itemFace.getTag();
                if(tag instanceof String && TextUtils.equals(adjustImg, (String)tag)){
                    // After a failure the tag is cleared and the color layer painted earlier stays
                    // visible.
                    holder.itemFace.setTag(null);
                }
            }
        });
    }

    private void applyColorPathBackground(SelfServiceViewHolder holder, SelfServiceModuleItem item, int borderRadiusPx){
        if (SelfServiceItemBackgroundResolver.resolveColorFill(item) ==
                SelfServiceItemBackgroundResolver.ColorFill.GRADIENT) {
            // Any negative bgAlpha (the item default is -1) means unset and takes the configured
            // border alpha; other values are clamped, so 1.5 becomes 1.0.
            double alpha = item != null && item.bgAlpha >= 0 ? Math.max(0.0, Math.min(1.0, item.bgAlpha))
                    : ConfigDefaults.StyleConfig.borderAlpha;
            int[] gradientColors = HelpCenterCardShell.resolveGradientColorInts(item.gradient, alpha);
            GradientDrawable gradientDrawable = new GradientDrawable(
                    HelpCenterCardShell.resolveGradientOrientation(item.gradient),
                    gradientColors);
            gradientDrawable.setCornerRadius(borderRadiusPx);
            holder.itemFace.setBackground(gradientDrawable);
        } else {
            int bgColor = resolveItemBgColor(item);
            holder.itemFace.setBackground(Styles.getDrawable(bgColor, borderRadiusPx));
        }
    }

    private int resolveItemBgColor(SelfServiceModuleItem item){
        // The fallback chain is: the item's color and alpha, then the configured border color and
        // alpha if parsing throws, and finally a fixed opaque gray.
        String bgColor = item != null && !TextUtils.isEmpty(item.bgColor) ? item.bgColor : ConfigDefaults.StyleConfig.borderColor;
        double alpha = item != null && item.bgAlpha >= 0 ? Math.max(0, Math.min(1, item.bgAlpha)) : (float) ConfigDefaults.StyleConfig.borderAlpha;
        try {
            return Styles.getColorWithAlpha(bgColor, alpha);
        } catch (Exception e) {
            try {
                return Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, ConfigDefaults.StyleConfig.borderAlpha);
            } catch (Exception ignore) {
                return Styles.getColorWithAlpha("#F2F3F4", 1);
            }
        }
    }

    private RoundedBitmapDrawable createRoundedBitmapBackground(Bitmap bitmap, int borderRadiusPx){
        RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        rbd.setCornerRadius(borderRadiusPx);
        return rbd;
    }

    /**
     * Returns whether an icon is shown, which drives applyContentLayout. Values with the
     * "garrimex_svg_" prefix are rendered as built-in vectors using the entry text color. Any
     * other value is loaded as an image with a placeholder.
     */
    private boolean bindSelfServiceIcon(ImageView iconView, String iconUrl) {
        if (iconView == null) {
            return false;
        }
        if (TextUtils.isEmpty(iconUrl)) {
            iconView.setVisibility(View.GONE);
            iconView.setImageDrawable(null);
            return false;
        }
        iconView.setVisibility(View.VISIBLE);
        if (iconUrl.startsWith("garrimex_svg_")) {
            Styles.reRenderImageView(iconView, iconUrl, entryTextColor, false);
            return true;
        }
        Styles.loadIcon(iconView, iconUrl, true, "garrimex_svg_ic_placeholder", false, false, true);
        // Clears any color filter on the view so a loaded image shows in its own colors.
        iconView.clearColorFilter();
        return true;
    }

    /**
     * Margins are first reset to zero so nothing from a recycled tile's previous arrangement
     * survives. Only a tile with both icon and title consults "imageTitleLayout": horizontal puts
     * the title after the icon, start-aligned with a 4 dp start margin, and vertical stacks it
     * below with a 4 dp top margin. A tile with just one of the two is centered in a column.
     */
    private void applyContentLayout(SelfServiceViewHolder holder, boolean hasIcon, boolean hasTitle) {
        LinearLayout contentLayout = holder.contentLayout;
        TextView textView = holder.textView;
        View iconView = holder.iconView;

        int innerSpacePx = Styles.dpToPx(context, INNER_SPACING_DP);
        ViewGroup.MarginLayoutParams iconParams = getMarginLayoutParams(iconView);
        ViewGroup.MarginLayoutParams textParams = getMarginLayoutParams(textView);
        if (iconParams != null) {
            iconParams.setMargins(0, 0, 0, 0);
            iconView.setLayoutParams(iconParams);
        }
        if (textParams != null) {
            textParams.setMargins(0, 0, 0, 0);
            textView.setLayoutParams(textParams);
        }

        if (hasIcon && hasTitle) {
            int layoutType = sharedItemStyle != null ?
                    sharedItemStyle.optInt("imageTitleLayout", LAYOUT_VERTICAL) : LAYOUT_VERTICAL;
            if (layoutType == LAYOUT_HORIZONTAL) {
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
                contentLayout.setGravity(Gravity.CENTER_VERTICAL);
                if (textParams != null) {
                    textParams.setMarginStart(innerSpacePx);
                    textView.setLayoutParams(textParams);
                }
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else {
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                contentLayout.setGravity(Gravity.CENTER);
                if (textParams != null) {
                    textParams.topMargin = innerSpacePx;
                    textView.setLayoutParams(textParams);
                }
                textView.setGravity(Gravity.CENTER);
            }
        } else {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER);
            textView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Returns null when the view or its parameters do not support margins, and callers then skip
     * the margin changes.
     */
    private ViewGroup.MarginLayoutParams getMarginLayoutParams(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) layoutParams;
        }
        return null;
    }

    public interface OnSelfServiceItemClickListener {
        void onSelfServiceItemClick(SelfServiceModuleItem item);
    }

    /**
     * Finds the tile's views by resource names resolved at runtime. The container gets the shadow
     * and clicks, the face gets the background, and the content layout gets the padding and
     * orientation.
     */
    static class SelfServiceViewHolder extends RecyclerView.ViewHolder
    {
        final ViewGroup itemContainer;
        final ViewGroup itemFace;
        final LinearLayout contentLayout;
        final ImageView iconView;
        final TextView textView;

        SelfServiceViewHolder(@NonNull View itemView){
            super(itemView);
            itemContainer = itemView.findViewById(ResResolver.getViewId("garrimex_ll_self_service_item"));
            itemFace = itemView.findViewById(ResResolver.getViewId("garrimex_fl_self_service_item_face"));
            contentLayout = itemView.findViewById(ResResolver.getViewId("garrimex_ll_self_service_content"));
            iconView = itemView.findViewById(ResResolver.getViewId("garrimex_iv_self_service_icon"));
            textView = itemView.findViewById(ResResolver.getViewId("garrimex_tv_self_service_title"));
        }
    }
}
